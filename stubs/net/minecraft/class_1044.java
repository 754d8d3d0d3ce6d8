// Stand-in for Minecraft 1.21.1's AbstractTexture (intermediary net.minecraft.class_1044): a texture with a filter.
package net.minecraft;

public class class_1044 {
    private boolean bilinear;

    /** setFilter */
    public void method_4527(boolean bilinear, boolean mipmap) {
        this.bilinear = bilinear;
    }

    public boolean isBilinear() {
        return bilinear;
    }
}
