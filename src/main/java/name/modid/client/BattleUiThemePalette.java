package name.modid.client;

import java.util.List;

/**
 * Colour presets of the battle UI (enhanced battle log, custom tiles, turn counter, speed button), in the order
 * that {@link BattleExtrasConfig#getEnhancedBattleLogTheme()} indexes.
 */
public final class BattleUiThemePalette {

    /** One preset; every colour is ARGB. */
    public record Theme(String name, int panelBg, int panelBgGradient, int panelBgBottom, int headerBg, int headerBgLight,
                        int headerAccent, int headerText, int headerTextShadow, int borderColor, int borderHighlight,
                        int dimText) {
    }

    private static final List<Theme> THEMES = List.of(
            new Theme("Cobblemon Navy", 0xE0141C2A, 0xE01C2840, 0xE00C1220, 0xFF1E3050, 0xFF2C4670,
                    0xFF4FA3E0, 0xFFFFFFFF, 0xFF0A1018, 0xFF3A5A86, 0xFF6FA8DC, 0xFF9AA8BC),
            new Theme("Midnight", 0xE0101014, 0xE0181820, 0xE008080C, 0xFF202028, 0xFF30303C,
                    0xFF9C7CFF, 0xFFF0F0F0, 0xFF000000, 0xFF3C3C4C, 0xFF7C7C9C, 0xFF8C8C9C),
            new Theme("Crimson", 0xE0200E12, 0xE02C1418, 0xE0140809, 0xFF4A1A22, 0xFF6A2430,
                    0xFFFF5C6C, 0xFFFFF4F4, 0xFF140406, 0xFF7A2E3A, 0xFFD06070, 0xFFC0A0A4),
            new Theme("Forest", 0xE00E1A12, 0xE0142618, 0xE008120A, 0xFF1C3A24, 0xFF285234,
                    0xFF5CD080, 0xFFF2FFF4, 0xFF06100A, 0xFF2E5A3A, 0xFF70B884, 0xFF9CB8A4)
    );

    private BattleUiThemePalette() {
    }

    public static int getBattleLogThemeCount() {
        return THEMES.size();
    }

    /** The preset the config selects; the same instance while the selection is unchanged. */
    public static Theme getActiveBattleLogTheme() {
        return THEMES.get(BattleExtrasConfig.getEnhancedBattleLogTheme());
    }
}
