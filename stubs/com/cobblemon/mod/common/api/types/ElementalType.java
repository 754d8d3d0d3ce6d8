// Stand-in for Cobblemon 1.7's ElementalType: a type's name (capitalised; showdownId() is the lower-case id), display
// name, colour and column in types.png.
package com.cobblemon.mod.common.api.types;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class ElementalType {
    private final String name;
    private final int hue;
    private final int textureXMultiplier;

    public ElementalType(String name, int hue, int textureXMultiplier) {
        this.name = name;
        this.hue = hue;
        this.textureXMultiplier = textureXMultiplier;
    }

    public String getName() {
        return name;
    }

    public String showdownId() {
        return name.toLowerCase(Locale.ROOT);
    }

    public class_5250 getDisplayName() {
        return class_2561.method_43471("cobblemon.type." + showdownId());
    }

    public int getHue() {
        return hue;
    }

    public int getTextureXMultiplier() {
        return textureXMultiplier;
    }

    @Override
    public String toString() {
        return name;
    }
}
