/*
 * Draws a centred text panel at the top of the battle screen listing the field state. init
 * registers a screen-render hook that calls render only for the battle GUI; render builds its text
 * from lines, which reads the turn from TurnCounterRenderer and the weather, terrain, screens,
 * tailwind and hazards from BattleMessageSubscriber. It then sizes the panel to the widest scaled
 * line and draws each line at 0.7 scale. The lines are rebuilt on every frame, so the class holds
 * no state of its own.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The battle info panel: while a battle runs and {@link BattleExtrasConfig#isBattleInfoPanelEnabled()} is on, a small
 * panel at the top of the battle screen (under the turn counter and the weather pills) with the field state that
 * the battle's messages set ({@link BattleMessageSubscriber}): the turn, the weather and the terrain with their turns
 * left, and each side's screens, tailwind and entry hazards.
 */
public final class BattleInfoPanelRenderer {

    /**
     * Top edge of the panel in GUI pixels; the panel is centred horizontally, so it has no fixed
     * X.
     */
    private static final int PANEL_Y = 30;
    private static final int PADDING = 3;
    /**
     * Spacing between lines in screen pixels after the 0.7 text scale is applied.
     */
    private static final int LINE_HEIGHT = 7;
    private static final float TEXT_SCALE = 0.7f;

    private BattleInfoPanelRenderer() {
    }

    public static void init() {
        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            // Any exception or error thrown while rendering is caught and only logged at debug
            // level, so a failing panel does not propagate out of the screen-render hook.
            try {
                if (OpponentInfoSideRenderer.isBattleGUI(screen)) {
                    render(gui);
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[BattleInfoPanel] render failed: {}", t.toString());
            }
        });
        CobblemonBattleInfoClient.debug("BattleInfoPanelRenderer initialized");
    }

    /** The panel's lines: a title with the turn, weather, terrain, then the player's and the opponent's side. */
    static List<String> lines() {
        List<String> lines = new ArrayList<>();
        String title = tr("battle.info_panel.title");
        int turn = TurnCounterRenderer.getCurrentTurn();
        // A turn of 0 or less means no turn has been counted yet, so the title stands alone; at
        // turn 3 it reads the title, " - ", then the translated turn counter text for 3.
        lines.add(turn > 0 ? title + " - " + class_2561.method_43469("battle.turn_counter", turn).getString() : title);

        String weather = BattleMessageSubscriber.getWeather();
        // The weather id is appended to a translation key to get its display name; a null id shows
        // the translated "none" text.
        lines.add(class_2561.method_43469("battle.info_panel.weather", weather != null
                ? withTurns(tr("battle.weather." + weather), BattleMessageSubscriber.getWeatherTurns())
                : tr("battle.info_panel.none")).getString());
        String terrain = BattleMessageSubscriber.getTerrain();
        lines.add(class_2561.method_43469("battle.info_panel.terrain", terrain != null
                ? withTurns(tr("battle.terrain." + terrain), BattleMessageSubscriber.getTerrainTurns())
                : tr("battle.info_panel.none")).getString());

        lines.add(class_2561.method_43469("battle.info_panel.player_side", sideEffects("player")).getString());
        lines.add(class_2561.method_43469("battle.info_panel.opponent_side", sideEffects("opponent")).getString());
        return lines;
    }

    /** A side's screens and tailwind with their turns left, then its hazards with their layers; or "None". */
    private static String sideEffects(String side) {
        List<String> effects = new ArrayList<>();
        // Screen keys are shown as they are, without translation, in the map's iteration order.
        for (Map.Entry<String, Integer> screen : BattleMessageSubscriber.getScreensForSide(side).entrySet()) {
            effects.add(withTurns(screen.getKey(), screen.getValue()));
        }
        int tailwind = BattleMessageSubscriber.getTailwindTurns(side);
        if (tailwind > 0) {
            effects.add(withTurns("Tailwind", tailwind));
        }
        for (Map.Entry<String, Integer> hazard : BattleMessageSubscriber.getHazardsForSide(side).entrySet()) {
            // A single layer shows only the hazard name; 3 layers uses the layers translation with
            // the name and 3.
            effects.add(hazard.getValue() > 1
                    ? class_2561.method_43469("battle.info_panel.layers", hazard.getKey(), hazard.getValue()).getString()
                    : hazard.getKey());
        }
        return effects.isEmpty() ? tr("battle.info_panel.none") : String.join(", ", effects);
    }

    private static String withTurns(String name, int turnsLeft) {
        // Only a positive count adds the turns-left text; 5 gives the turns_left translation with
        // the name and 5, while 0 shows the name alone.
        return turnsLeft > 0 ? class_2561.method_43469("battle.field.turns_left", name, turnsLeft).getString() : name;
    }

    private static String tr(String key) {
        return class_2561.method_43471(key).getString();
    }

    private static void render(class_332 gui) {
        // Draws nothing when the panel is switched off or the client has no battle.
        if (!BattleExtrasConfig.isBattleInfoPanelEnabled() || CobblemonClient.INSTANCE.getBattle() == null) {
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        List<String> lines = lines();
        int textWidth = 0;
        for (String line : lines) {
            // Each line is measured at full size, then scaled and rounded, so a 100px line counts
            // as 70.
            textWidth = Math.max(textWidth, Math.round(font.method_1727(line) * TEXT_SCALE));
        }
        int width = textWidth + 2 * PADDING;
        // Five lines give 5 * 7 + 2 * 3 - 1 = 40 pixels.
        int height = lines.size() * LINE_HEIGHT + 2 * PADDING - 1;
        int x = (gui.method_51421() - width) / 2;

        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // The border colour fills the whole box first; the gradient is then drawn 1px inside it,
        // leaving a 1px frame.
        gui.method_25294(x, PANEL_Y, x + width, PANEL_Y + height, theme.borderColor());
        gui.method_25296(x + 1, PANEL_Y + 1, x + width - 1, PANEL_Y + height - 1, theme.panelBgGradient(), theme.panelBgBottom());
        int y = PANEL_Y + PADDING;
        for (int i = 0; i < lines.size(); i++) {
            // Only the first line, the title, uses the accent colour.
            int color = i == 0 ? theme.headerAccent() : theme.headerText();
            // Pushing the matrix before translating and scaling, and popping it afterwards, keeps
            // the 0.7 scale from carrying into later lines or other renderers.
            gui.method_51448().method_22903();
            gui.method_51448().method_46416(x + PADDING, y, 0f);
            gui.method_51448().method_22905(TEXT_SCALE, TEXT_SCALE, 1f);
            gui.method_51433(font, lines.get(i), 0, 0, color, false);
            gui.method_51448().method_22909();
            y += LINE_HEIGHT;
        }
    }
}
