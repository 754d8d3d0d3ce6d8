// Stand-in for Cobblemon 1.7's PokeBall: its id and the texture of its 2D model.
package com.cobblemon.mod.common.pokeball;

import net.minecraft.class_2960;

public class PokeBall {
    private final class_2960 name;

    public PokeBall(class_2960 name) {
        this.name = name;
    }

    public class_2960 getName() {
        return name;
    }

    public class_2960 getModel2d() {
        return class_2960.method_60655(name.method_12836(), "textures/gui/ball/" + name.method_12832() + ".png");
    }
}
