// Stand-in for Mega Showdown's MegaShowdownConfig: the settings that switch its battle HUD, its stat changes and its
// move tooltips on or off (all on unless something switches them off).
package com.github.yajatkaul.mega_showdown.config;

public final class MegaShowdownConfig {
    public static boolean showBattleHUD = true;
    public static boolean showStatChanges = true;
    public static boolean showMoveTooltips = true;

    private MegaShowdownConfig() {
    }
}
