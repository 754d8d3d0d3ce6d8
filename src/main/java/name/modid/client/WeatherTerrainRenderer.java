/*
 * Draws one pill for the current weather and one for the terrain that BattleMessageSubscriber
 * tracks, centred across the screen at a fixed height, while a battle is active and the option is
 * on. A HUD-render callback calls render each frame. render builds parallel lists of labels and
 * accent colours and measures them to centre the row. It then draws each pill with the theme's
 * border and gradient, every colour scaled by the battle overlay's opacity.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The battle's weather and terrain with their turns left, as small pills under the turn counter.
 */
public class WeatherTerrainRenderer {

    private static final int PILL_Y = 14;
    private static final int PILL_HEIGHT = 12;
    private static final int PILL_GAP = 4;

    public static void init() {
        // Any exception from drawing is swallowed so the HUD keeps rendering; the pills just do
        // not show that frame.
        Services.EVENTS.registerHudRender((guiGraphics, partialTick) -> {
            try {
                render(guiGraphics);
            } catch (Throwable t) {
                // Prevent crashes from render errors
            }
        });
        CobblemonBattleInfoClient.debug("Weather/terrain renderer initialized");
    }

    private static void render(class_332 guiGraphics) {
        if (!BattleExtrasConfig.isWeatherTerrainEnabled() || CobblemonClient.INSTANCE.getBattle() == null) return;

        float battleOpacity = BattleOpacityHelper.getBattleOpacity();
        // Skips drawing once the battle overlay has faded to nearly nothing.
        if (battleOpacity <= 0.01f) return;

        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        String weather = BattleMessageSubscriber.getWeather();
        if (weather != null) {
            labels.add(label("battle.weather." + weather, BattleMessageSubscriber.getWeatherTurns()));
            colors.add(getFieldColor(weather));
        }
        String terrain = BattleMessageSubscriber.getTerrain();
        if (terrain != null) {
            labels.add(label("battle.terrain." + terrain, BattleMessageSubscriber.getTerrainTurns()));
            colors.add(getFieldColor(terrain));
        }
        if (labels.isEmpty()) return;

        class_327 font = class_310.method_1551().field_1772;
        // Starts at minus one gap so n pills add up to n - 1 gaps. Labels 40 and 60 wide give
        // (40+10+4) + (60+10+4) - 4 = 124, and on a screen 400 wide the row starts at x = 138.
        int totalWidth = -PILL_GAP;
        for (String label : labels) totalWidth += font.method_1727(label) + 10 + PILL_GAP;
        int x = (guiGraphics.method_51421() - totalWidth) / 2;

        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            // Each pill is its label's width plus 10: the text starts 6 in, after the border and
            // the 2-wide accent strip, and leaves 4 at the right.
            int width = font.method_1727(label) + 10;
            int accent = BattleOpacityHelper.applyOpacity(colors.get(i), battleOpacity);
            guiGraphics.method_25294(x, PILL_Y, x + width, PILL_Y + PILL_HEIGHT,
                    BattleOpacityHelper.applyOpacity(theme.borderColor(), battleOpacity));
            guiGraphics.method_25296(x + 1, PILL_Y + 1, x + width - 1, PILL_Y + PILL_HEIGHT - 1,
                    BattleOpacityHelper.applyOpacity(theme.headerBgLight(), battleOpacity),
                    BattleOpacityHelper.applyOpacity(theme.panelBgBottom(), battleOpacity));
            guiGraphics.method_25294(x + 1, PILL_Y + 1, x + 3, PILL_Y + PILL_HEIGHT - 1, accent);
            guiGraphics.method_51433(font, label, x + 6, PILL_Y + 2, accent, true);
            x += width + PILL_GAP;
        }
    }

    private static String label(String nameKey, int turnsLeft) {
        String name = class_2561.method_43471(nameKey).getString();
        // With no positive turn count the label is the weather or terrain name alone.
        return turnsLeft > 0 ? class_2561.method_43469("battle.field.turns_left", name, turnsLeft).getString() : name;
    }

    private static int getFieldColor(String id) {
        // Ids not listed here, including any unknown weather, get the default colour; hail and
        // snow share one.
        return switch (id) {
            case "raindance" -> 0xFF5C9BFF;
            case "sunnyday" -> 0xFFFFA53D;
            case "sandstorm" -> 0xFFD8B86A;
            case "hail", "snow" -> 0xFFA8E4F0;
            case "electricterrain" -> 0xFFF9D94C;
            case "grassyterrain" -> 0xFF6FD05A;
            case "mistyterrain" -> 0xFFF5A8E0;
            case "psychicterrain" -> 0xFFC07CF0;
            default -> 0xFFFFFFFF;
        };
    }
}
