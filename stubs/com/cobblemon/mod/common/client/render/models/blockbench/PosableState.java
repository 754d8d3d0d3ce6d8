// Stand-in for Cobblemon 1.7's PosableState: the aspects a model is drawn with.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.HashSet;
import java.util.Set;

public abstract class PosableState {
    private Set<String> currentAspects = new HashSet<>();

    public Set<String> getCurrentAspects() {
        return currentAspects;
    }

    public void setCurrentAspects(Set<String> currentAspects) {
        this.currentAspects = currentAspects;
    }
}
