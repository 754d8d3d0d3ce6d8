// Stand-in for Minecraft 1.21.1's TextColor (intermediary net.minecraft.class_5251): an RGB text colour.
package net.minecraft;

public final class class_5251 {
    private final int rgb;

    private class_5251(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    /** fromRgb */
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb);
    }

    /** fromFormatting */
    public static class_5251 method_27718(class_124 formatting) {
        // Makes a new, unnamed colour on each call, whereas Minecraft returns its shared, named
        // one.
        return new class_5251(formatting.method_532());
    }

    /** getRgb */
    public int method_27716() {
        return rgb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5251 other && other.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }
}
