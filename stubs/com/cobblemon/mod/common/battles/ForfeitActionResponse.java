// Stand-in for Cobblemon 1.7's ForfeitActionResponse: forfeit the battle (run, in a wild one).
package com.cobblemon.mod.common.battles;

public class ForfeitActionResponse extends ShowdownActionResponse {
    @Override
    public String toString() {
        return "forfeit";
    }
}
