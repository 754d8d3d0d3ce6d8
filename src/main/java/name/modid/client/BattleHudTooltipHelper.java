package name.modid.client;

import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Mouse position and small tooltips for icons drawn on the battle HUD.
 */
public final class BattleHudTooltipHelper {

    /** Above the HUD icons, which are drawn at z=100. */
    private static final float TOOLTIP_Z = 400.0f;
    private static final int CURSOR_OFFSET_X = 10;
    private static final int CURSOR_OFFSET_Y = 4;
    /** Below the cursor (clear of the pointer) when there is no room above it. */
    private static final int CURSOR_BELOW_OFFSET_Y = 12;
    private static final int PADDING_X = 4;
    private static final int SCREEN_MARGIN = 2;

    private BattleHudTooltipHelper() {
    }

    /**
     * True when the cursor is usable over the HUD: a screen is open (BattleGUI, for example) or the cursor is free.
     */
    public static boolean canRenderTooltips(class_310 mc) {
        if (mc == null || mc.field_1729 == null || mc.method_22683() == null) {
            return false;
        }
        return mc.field_1755 != null || !mc.field_1729.method_1613();
    }

    /** The cursor's X in GUI (scaled) coordinates; NaN when unknown. */
    public static double getMouseGuiX(class_310 mc) {
        if (mc == null || mc.field_1729 == null || mc.method_22683() == null) {
            return Double.NaN;
        }
        class_1041 window = mc.method_22683();
        if (window.method_4480() <= 0) {
            return Double.NaN;
        }
        return mc.field_1729.method_1603() * window.method_4486() / window.method_4480();
    }

    /** The cursor's Y in GUI (scaled) coordinates; NaN when unknown. */
    public static double getMouseGuiY(class_310 mc) {
        if (mc == null || mc.field_1729 == null || mc.method_22683() == null) {
            return Double.NaN;
        }
        class_1041 window = mc.method_22683();
        if (window.method_4507() <= 0) {
            return Double.NaN;
        }
        return mc.field_1729.method_1604() * window.method_4502() / window.method_4507();
    }

    /** Whether the point lies in the box [x, x+width) x [y, y+height); false for NaN coordinates. */
    public static boolean isHovered(double mouseX, double mouseY, int x, int y, int width, int height) {
        if (Double.isNaN(mouseX) || Double.isNaN(mouseY)) {
            return false;
        }
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Draws a one-line tooltip box just above and right of the cursor (flipped when it would leave the screen),
     * in the active battle UI theme, on top of the HUD icons.
     */
    public static void renderCompactThemedTooltip(class_332 gui, class_2561 text, double mouseX, double mouseY) {
        if (gui == null || text == null || Double.isNaN(mouseX) || Double.isNaN(mouseY)) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }

        class_327 font = mc.field_1772;
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();

        int width = font.method_27525(text) + PADDING_X * 2;
        // 1px border and 2px of space above and below the 8px glyphs.
        int height = font.field_2000 + 5;
        int screenWidth = gui.method_51421();
        int screenHeight = gui.method_51443();
        int cursorX = (int) Math.floor(mouseX);
        int cursorY = (int) Math.floor(mouseY);

        int x = cursorX + CURSOR_OFFSET_X;
        if (x + width > screenWidth - SCREEN_MARGIN) {
            x = cursorX - CURSOR_OFFSET_X - width;
        }
        int y = cursorY - CURSOR_OFFSET_Y - height;
        if (y < SCREEN_MARGIN) {
            y = cursorY + CURSOR_BELOW_OFFSET_Y;
        }
        x = Math.max(SCREEN_MARGIN, Math.min(x, screenWidth - SCREEN_MARGIN - width));
        y = Math.max(SCREEN_MARGIN, Math.min(y, screenHeight - SCREEN_MARGIN - height));

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0.0f, 0.0f, TOOLTIP_Z);

        gui.method_25294(x, y, x + width, y + height, withAlpha(theme.borderColor(), 0xF0));
        gui.method_25296(x + 1, y + 1, x + width - 1, y + height - 1,
                withAlpha(theme.panelBgGradient(), 0xF0), withAlpha(theme.panelBgBottom(), 0xF0));
        gui.method_25294(x + 1, y + 1, x + width - 1, y + 2, withAlpha(theme.borderHighlight(), 0x90));
        gui.method_51439(font, text, x + PADDING_X, y + 3, theme.headerText(), true);

        gui.method_51448().method_22909();
    }

    private static int withAlpha(int rgbOrArgb, int alpha) {
        return ((alpha & 0xFF) << 24) | (rgbOrArgb & 0x00FFFFFF);
    }
}
