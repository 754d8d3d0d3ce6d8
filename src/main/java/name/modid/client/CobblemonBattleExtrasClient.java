package name.modid.client;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.battlelog.EnhancedBattleLogRenderer;
import name.modid.client.battlelog.EnhancedBattleLogWidget;
import name.modid.client.battlelog.XPTracker;

/**
 * Main entry point for the Cobblemon Battle Extras client-side mod.
 * Handles initialization of all battle UI enhancement systems.
 *
 * Contains: Type badges, stat stages, weather, hazards, turn counter,
 * enhanced battle log, XP tracking, and more.
 */
public class CobblemonBattleExtrasClient {

    private static boolean initialized = false;

    /**
     * Initialize all client-side systems. Runs only once.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        CobblemonBattleInfoClient.debug("Cobblemon Battle Extras client initializing...");

        // ============ CORE SYSTEMS ============

        // Load configuration
        BattleExtrasConfig.load();
        CobblemonBattleInfoClient.debug("Configuration loaded");
        MegaShowdownRuntimeCompat.init();

        // ============ BATTLE RENDERING SYSTEMS ============
        TypeIconRenderer.init();
        StatStageRenderer.init();
        WeatherTerrainRenderer.init();
        EntryHazardRenderer.init();
        TurnCounterRenderer.init();

        // ============ CUSTOM BATTLE UI ============
        CustomBattleController.init();
        BattleLogger.init();

        // ============ ENHANCED BATTLE LOG ============
        EnhancedBattleLogWidget.init();
        EnhancedBattleLogRenderer.init();

        PartyInfoSideRenderer.init();
        OpponentInfoSideRenderer.init();
        BattleStatTabRenderer.init();
        BattleSpeedButton.init();
        BattleInfoPanelRenderer.init();
        WeaknessTooltipRenderer.init();
        MoveTooltipOverlayRenderer.init();
        EnhancedBattleLogWidget.init();
        EnhancedBattleLogRenderer.init();
        UpdateChecker.init();
        AbilityPopupRenderer.init();

        CobblemonBattleInfoClient.debug("Cobblemon Battle Extras client initialized!");
    }

    /**
     * Called every client tick during gameplay.
     */
    public static void onClientTick() {
        MegaShowdownRuntimeCompat.tick();
        // Poll battle messages for new entries
        BattleMessageSubscriber.tick();
        XPTracker.tick();

    }
}
