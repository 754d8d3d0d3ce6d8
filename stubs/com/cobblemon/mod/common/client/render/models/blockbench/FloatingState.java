// Stand-in for Cobblemon 1.7's FloatingState: the pose state of a model drawn outside the world (portraits).
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState extends PosableState {
}
