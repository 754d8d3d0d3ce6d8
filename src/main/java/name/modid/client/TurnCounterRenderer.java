/*
 * Draws the current battle turn number at the top centre of the HUD while a client battle is
 * active. The static currentTurn is updated through setTurn and reset, and the HUD callback that
 * init registers reads it each frame. render runs its guards and then takes one of two layouts.
 * One blits a fixed 80x10 texture with the text centred on it. The other hands off to
 * renderCustomTurnCounter, which builds a beveled panel from filled rectangles in colours mixed
 * from the active theme. All drawing is faded by the shared battle opacity.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.blaze3d.systems.RenderSystem;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class TurnCounterRenderer {

    /**
     * Last turn number received. Any value of 0 or below hides the counter, and reset returns it
     * to that hidden state.
     */
    private static int currentTurn = 0;
    private static final class_2960 TURNBAR_TEXTURE = class_2960.method_60654("cobblemon-battle-extras:textures/gui/turnbar.png");
    /**
     * Used both as the drawn size and as the full texture size, so the image is drawn once,
     * unscaled, and the default layout centres on this width.
     */
    private static final int TURNBAR_WIDTH = 80;
    private static final int TURNBAR_HEIGHT = 10;

    public static void init() {
        Services.EVENTS.registerHudRender((guiGraphics, partialTick) -> {
            try {
                render(guiGraphics);
            } catch (Throwable t) {
                // Prevent crashes from render errors
            }
        });
        CobblemonBattleInfoClient.debug("Turn counter renderer initialized");
    }

    public static void setTurn(int turn) {
        currentTurn = turn;
        CobblemonBattleInfoClient.debug("Turn counter set to: {}", turn);
    }

    public static int getCurrentTurn() {
        return currentTurn;
    }

    public static void reset() {
        currentTurn = 0;
    }

    /**
     * Each guard returns before anything is drawn: counter disabled in config, no client battle,
     * no turn received yet, no client or player, or opacity at or below 0.01.
     */
    private static void render(class_332 guiGraphics) {
        if (!BattleExtrasConfig.isTurnCounterEnabled()) return;

        var battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;

        if (currentTurn <= 0) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        class_327 font = mc.field_1772;
        int screenWidth = mc.method_22683().method_4486();
        float battleOpacity = BattleOpacityHelper.getBattleOpacity();
        if (battleOpacity <= 0.01f) return;

        // The turn is formatted through the translation key battle.turn_counter with currentTurn
        // as its argument. Its pixel width drives the centring in both layouts.
        String turnString = class_2561.method_43469("battle.turn_counter", currentTurn).getString();
        int textWidth = font.method_1727(turnString);

        int y = 0;

        if (BattleExtrasConfig.useCustomTurnCounterUi()) {
            renderCustomTurnCounter(guiGraphics, font, turnString, textWidth, screenWidth, y, battleOpacity);
            return;
        }

        // Centres the bar. A 427-pixel-wide screen gives (427 - 80) / 2 = 173, and integer
        // division drops the half pixel when the leftover is odd.
        int x = (screenWidth - TURNBAR_WIDTH) / 2;

        // Draw the turnbar texture at the top center
        RenderSystem.setShaderTexture(0, TURNBAR_TEXTURE);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, battleOpacity);
        guiGraphics.method_25290(TURNBAR_TEXTURE, x, y, 0f, 0f, TURNBAR_WIDTH, TURNBAR_HEIGHT, TURNBAR_WIDTH, TURNBAR_HEIGHT);
        // Restoring opaque white right after the blit keeps the opacity fade from tinting whatever
        // is drawn next.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Draw turn text centered on the turnbar (1px down from top)
        int textColor = BattleOpacityHelper.applyOpacity(0xFFFFFFFF, battleOpacity);
        // A 30-pixel string on a bar at x = 173 starts at 173 + (80 - 30) / 2 = 198. Text wider
        // than 80 gets a negative offset and overhangs both ends evenly.
        int textX = x + (TURNBAR_WIDTH - textWidth) / 2;
        int textY = y + 1;

        // The final true asks for the font's own drop shadow, unlike the custom panel, which draws
        // its own offset shadow.
        guiGraphics.method_51433(font, turnString, textX, textY, textColor, true);
    }

    /**
     * Draws a panel 12 pixels high and at least 82 wide, growing to the text width plus 14 pixels
     * per side: 60-pixel text gives 88. Each colour comes from the active theme, is mixed toward
     * white, near-black or another theme colour, may get a fixed alpha, and is then faded by
     * opacity.
     */
    private static void renderCustomTurnCounter(class_332 guiGraphics, class_327 font, String turnString, int textWidth,
            int screenWidth, int y, float battleOpacity) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        int panelWidth = Math.max(82, textWidth + 28);
        int panelHeight = 12;
        int x = (screenWidth - panelWidth) / 2;

        int outerBorder = BattleOpacityHelper.applyOpacity(mixColor(theme.borderHighlight(), 0xFFFFFFFF, 0.20f),
            battleOpacity);
        int outerShadow = BattleOpacityHelper.applyOpacity(mixColor(theme.borderColor(), theme.panelBgBottom(), 0.28f),
            battleOpacity);
        int panelFillTop = BattleOpacityHelper.applyOpacity(mixColor(theme.headerBgLight(), theme.headerAccent(), 0.16f),
            battleOpacity);
        int panelFillBottom = BattleOpacityHelper.applyOpacity(mixColor(theme.headerBg(), theme.panelBgBottom(), 0.22f),
            battleOpacity);
        int panelHighlight = BattleOpacityHelper.applyOpacity(withAlpha(mixColor(theme.headerText(), 0xFFFFFFFF, 0.38f), 92),
            battleOpacity);
        int capShadow = BattleOpacityHelper.applyOpacity(withAlpha(mixColor(theme.panelBgBottom(), 0xFF030407, 0.46f), 132),
            battleOpacity);
        int accentColor = BattleOpacityHelper.applyOpacity(withAlpha(mixColor(theme.headerAccent(), 0xFFFFFFFF, 0.12f), 188),
            battleOpacity);
        int textColor = BattleOpacityHelper.applyOpacity(mixColor(theme.headerText(), 0xFFFFFFFF, 0.14f), battleOpacity);
        int textShadow = BattleOpacityHelper.applyOpacity(withAlpha(theme.headerTextShadow(), 220), battleOpacity);

        // Layering order matters. The border goes first, then the gradient fill inset by one
        // pixel, then the highlight, cap shadow and accents, then the text, and last the outline
        // over the bottom rows.
        fillBeveledBox(guiGraphics, x, y, panelWidth, panelHeight, outerBorder);
        fillBeveledGradient(guiGraphics, x + 1, y + 1, panelWidth - 2, panelHeight - 2, panelFillTop, panelFillBottom);
        // One-pixel highlight on the panel's second row, inset 6 pixels from each side.
        guiGraphics.method_25294(x + 6, y + 1, x + panelWidth - 6, y + 2, panelHighlight);
        guiGraphics.method_25294(x + 4, y + panelHeight - 2, x + panelWidth - 4, y + panelHeight - 1, capShadow);
        // Two 2x3 accent marks rising from the bottom edge, 8 pixels in from each end.
        guiGraphics.method_25294(x + 8, y + panelHeight - 4, x + 10, y + panelHeight - 1, accentColor);
        guiGraphics.method_25294(x + panelWidth - 10, y + panelHeight - 4, x + panelWidth - 8, y + panelHeight - 1, accentColor);

        int textX = x + (panelWidth - textWidth) / 2;
        // The shadow copy goes first, one pixel right and down, so the main text drawn next covers
        // it.
        guiGraphics.method_51433(font, turnString, textX + 1, y + 3, textShadow, false);
        guiGraphics.method_51433(font, turnString, textX, y + 2, textColor, false);

        fillBeveledOutline(guiGraphics, x, y, panelWidth, panelHeight, outerShadow);
    }

    /**
     * Fills a beveled shape row by row, with the top and bottom rows inset 4 and 2 pixels and the
     * middle band inset 1, which clips the corners. At height 12 the middle band covers rows 2 to
     * 9.
     */
    private static void fillBeveledBox(class_332 guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.method_25294(x + 4, y, x + width - 4, y + 1, color);
        guiGraphics.method_25294(x + 2, y + 1, x + width - 2, y + 2, color);
        guiGraphics.method_25294(x + 1, y + 2, x + width - 1, y + height - 2, color);
        guiGraphics.method_25294(x + 2, y + height - 2, x + width - 2, y + height - 1, color);
        guiGraphics.method_25294(x + 4, y + height - 1, x + width - 4, y + height, color);
    }

    /**
     * Same stepped outline as fillBeveledBox but with insets 3, 1 and 0. The corner rows take flat
     * top or bottom colours, and only the middle band is a vertical gradient. On the 10-pixel
     * inner area, that band covers inner rows 2 to 7.
     */
    private static void fillBeveledGradient(class_332 guiGraphics, int x, int y, int width, int height,
            int topColor, int bottomColor) {
        guiGraphics.method_25296(x + 3, y, x + width - 3, y + 1, topColor, topColor);
        guiGraphics.method_25296(x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        guiGraphics.method_25296(x, y + 2, x + width, y + height - 2, topColor, bottomColor);
        guiGraphics.method_25296(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        guiGraphics.method_25296(x + 3, y + height - 1, x + width - 3, y + height, bottomColor, bottomColor);
    }

    /**
     * Repaints only the two stepped bottom rows, at fillBeveledBox's insets, so the lower edge
     * takes this darker colour over what was drawn there.
     */
    private static void fillBeveledOutline(class_332 guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.method_25294(x + 4, y + height - 1, x + width - 4, y + height, color);
        guiGraphics.method_25294(x + 2, y + height - 2, x + width - 2, y + height - 1, color);
    }

    /**
     * Replaces the alpha byte and keeps RGB, using only the low 8 bits of alpha:
     * withAlpha(0xFF112233, 92) gives 0x5C112233.
     */
    private static int withAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Blends each ARGB channel on its own, with amount clamped to 0..1 and each channel rounded.
     * Mixing 0xFF000000 toward 0xFFFFFFFF by 0.20 gives 255 * 0.2 = 51 per colour channel, so the
     * result is 0xFF333333 with alpha still 255.
     */
    private static int mixColor(int from, int to, float amount) {
        float clamped = Math.max(0.0f, Math.min(1.0f, amount));
        int fa = (from >>> 24) & 0xFF;
        int fr = (from >>> 16) & 0xFF;
        int fg = (from >>> 8) & 0xFF;
        int fb = from & 0xFF;
        int ta = (to >>> 24) & 0xFF;
        int tr = (to >>> 16) & 0xFF;
        int tg = (to >>> 8) & 0xFF;
        int tb = to & 0xFF;
        int a = Math.round(fa + ((ta - fa) * clamped));
        int r = Math.round(fr + ((tr - fr) * clamped));
        int g = Math.round(fg + ((tg - fg) * clamped));
        int b = Math.round(fb + ((tb - fb) * clamped));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
