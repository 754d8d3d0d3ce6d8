// Stand-in for Cobblemon 1.7's ShowdownActionResponse: the answer to one action request that the client sends to the
// server (its kinds MoveActionResponse, SwitchActionResponse and ForfeitActionResponse share Cobblemon's file).
package com.cobblemon.mod.common.battles;

public abstract class ShowdownActionResponse {
}
