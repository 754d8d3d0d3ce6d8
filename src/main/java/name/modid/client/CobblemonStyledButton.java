/*
 * A custom flat button that draws its own chamfered, bordered background and centred text. The
 * look changes with the enabled flag field_22763, an active-style flag fixed at construction, and
 * hover. Packed ARGB colors are built by color and shifted by lighten and darken. A text scale
 * clamped to 0.5 to 1.0 chooses between the built-in centred draw and a manually scaled one.
 * Static getters expose some palette colors to other UI code.
 */
package name.modid.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * A styled button widget that matches Cobblemon's UI design.
 * 
 * Design:
 * - Dark blue/navy background
 * - Lighter border on hover
 * - White text
 * - Highlight and shadow edges
 */
public class CobblemonStyledButton extends class_4185 {

    // ARGB format helper
    private static int color(int r, int g, int b, int a) {
        // Components are shifted without masking, so each must be 0 to 255 or it spills into its
        // neighbour.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Adds amount to each RGB channel capped at 255 and keeps alpha: BTN_BG (35, 50, 75) lightened
     * by 20 becomes (55, 70, 95).
     */
    private static int lighten(int col, int amount) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(255, ((col >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((col >> 8) & 0xFF) + amount);
        int b = Math.min(255, (col & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Subtracts amount per channel floored at 0, alpha kept: BTN_BORDER (70, 100, 150) darkened by
     * 30 becomes (40, 70, 120).
     */
    private static int darken(int col, int amount) {
        int a = (col >> 24) & 0xFF;
        int r = Math.max(0, ((col >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((col >> 8) & 0xFF) - amount);
        int b = Math.max(0, (col & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Button states
    private static final int BTN_BG = color(35, 50, 75, 255);
    private static final int BTN_HOVER = color(50, 70, 105, 255);
    private static final int BTN_DISABLED = color(25, 30, 40, 255);
    private static final int BTN_ACTIVE = color(60, 90, 140, 255);

    // Border colors
    private static final int BTN_BORDER = color(70, 100, 150, 255);
    private static final int BTN_BORDER_HOVER = color(100, 140, 200, 255);

    // Text colors
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_DIM = color(120, 140, 160, 255);

    // Status colors
    private static final int COLOR_ON = color(100, 255, 150, 255);
    private static final int COLOR_OFF = color(255, 100, 120, 255);

    private final boolean isActiveStyle;
    private final class_327 font;
    private final float textScale;

    public CobblemonStyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        this(x, y, width, height, message, onPress, false, 1.0f);
    }

    public CobblemonStyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress,
            boolean isActiveStyle) {
        this(x, y, width, height, message, onPress, isActiveStyle, 1.0f);
    }

    public CobblemonStyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress,
            boolean isActiveStyle, float textScale) {
        super(x, y, width, height, message, onPress, field_40754);
        this.isActiveStyle = isActiveStyle;
        // The font is captured once at construction from the instance returned by
        // class_310.method_1551(), not looked up on each draw.
        this.font = class_310.method_1551().field_1772;
        this.textScale = Math.max(0.5f, Math.min(1.0f, textScale)); // Clamp between 0.5 and 1.0
    }

    @Override
    public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // hovered is false whenever field_22763 is false, so a disabled button never takes the
        // hover border.
        boolean hovered = this.field_22763 && this.method_49606();
        int x = this.method_46426();
        int y = this.method_46427();
        int w = this.field_22758;
        int h = this.field_22759;

        // Determine button state
        int bgColor;
        // Order sets priority: a disabled button stays dark even in active style, and active style
        // hides hover on the background.
        if (!this.field_22763) {
            bgColor = BTN_DISABLED;
        } else if (this.isActiveStyle) {
            bgColor = BTN_ACTIVE;
        } else if (hovered) {
            bgColor = BTN_HOVER;
        } else {
            bgColor = BTN_BG;
        }

        // === CHAMFERED CORNER EFFECT ===

        // Main background
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bgColor);

        // Bottom shadow for depth (only when enabled)
        if (this.field_22763) {
            // Painted after the background so it overwrites the bottom two inner rows with a shade
            // 15 darker.
            graphics.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bgColor, 15));
        }

        // Border colors
        int borderColor = hovered ? BTN_BORDER_HOVER : BTN_BORDER;

        // Draw border lines
        graphics.method_25294(x + 1, y, x + w - 1, y + 1, borderColor); // top
        // Bottom and right edges use a border 30 darker than top and left, giving a
        // lit-from-top-left edge.
        graphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h, darken(borderColor, 30)); // bottom
        graphics.method_25294(x, y + 1, x + 1, y + h - 1, borderColor); // left
        graphics.method_25294(x + w - 1, y + 1, x + w, y + h - 1, darken(borderColor, 30)); // right

        // Top highlight for 3D effect (only when enabled and not in active style)
        if (this.field_22763 && !this.isActiveStyle) {
            graphics.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bgColor, 20));
            graphics.method_25294(x + 1, y + 2, x + 2, y + h - 3, lighten(bgColor, 10));
        }

        // === CHAMFERED CORNERS ===
        graphics.method_25294(x, y, x + 1, y + 1, color(0, 0, 0, 0));
        // The background and all four border lines already stop one pixel short of each corner,
        // and these fills cover only those four corner pixels, which yields the chamfer.
        graphics.method_25294(x + w - 1, y, x + w, y + 1, color(0, 0, 0, 0));
        graphics.method_25294(x, y + h - 1, x + 1, y + h, color(0, 0, 0, 0));
        graphics.method_25294(x + w - 1, y + h - 1, x + w, y + h, color(0, 0, 0, 0));

        // Text
        int textColor = this.field_22763 ? TEXT_PRIMARY : TEXT_DIM;

        // The clamp keeps textScale at most 1.0, so this branch is taken only for a scale of 1.0.
        if (textScale >= 0.999f) {
            // Full size - use normal drawing
            graphics.method_27534(
                    font,
                    this.method_25369(),
                    x + w / 2,
                    y + (h - 8) / 2,
                    textColor);
        } else {
            // Scaled text - manually position
            int messageWidth = font.method_27525(this.method_25369());
            // Example: width 60 at scale 0.5 on a 100 by 20 button gives scaledWidth 30, textX
            // x+35 and textY y+8.
            float scaledWidth = messageWidth * textScale;
            float textX = x + (w - scaledWidth) / 2f;
            float textY = y + (h - (8 * textScale)) / 2f;

            graphics.method_51448().method_22903();
            graphics.method_51448().method_22905(textScale, textScale, 1.0f);

            // The coordinates are divided by textScale because they are applied after scaling; the
            // int cast truncates, so the text can sit up to a pixel off centre.
            graphics.method_51439(
                    font,
                    this.method_25369(),
                    (int) (textX / textScale),
                    (int) (textY / textScale),
                    textColor,
                    false);

            graphics.method_51448().method_22909();
        }
    }

    /**
     * Get the status color for the "on" state
     */
    public static int getOnColor() {
        return COLOR_ON;
    }

    /**
     * Get the status color for the "off" state
     */
    public static int getOffColor() {
        return COLOR_OFF;
    }

    /**
     * Get primary text color
     */
    public static int getTextPrimary() {
        return TEXT_PRIMARY;
    }

    /**
     * Get dim text color
     */
    public static int getTextDim() {
        return TEXT_DIM;
    }
}
