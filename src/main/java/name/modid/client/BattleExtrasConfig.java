/*
 * Holds every client-side feature toggle and layout value in one lazily created instance, stored
 * as pretty-printed JSON in the platform config directory through Gson. get() calls load() on
 * first use. load() first reads the raw JSON tree to capture legacy keys, then deserializes the
 * file into INSTANCE. After that it either resets to defaults or applies the legacy migrations,
 * and it writes the file back whenever a migration changed something. Most static accessors read
 * the shared INSTANCE and clamp stored values into their valid ranges, so a hand-edited file still
 * yields usable modes, scales and offsets. Setters either write and call save() at once or, in the
 * Transient variants, change memory only until a later save().
 */
package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

/**
 * Client-side configuration for CobblemonBattleInfo.
 * Features can be toggled on/off here.
 */
public class BattleExtrasConfig {
    /**
     * One shared Gson instance handles both reading and writing. Pretty printing keeps the saved
     * file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "cobblemon-battle-extras.json";
    /**
     * Any file whose configResetVersion is missing or lower than this value is replaced wholesale
     * by defaults during load(). Raising this number forces one more reset for every existing
     * file.
     */
    private static final int CURRENT_CONFIG_RESET_VERSION = 1;
    /**
     * Symmetric bound used by every party-info tooltip offset getter. For example, a stored 500
     * reads as 300 and a stored -400 reads as -300.
     */
    private static final int PARTY_TOOLTIP_OFFSET_LIMIT = 300;
    /**
     * Stays null until get(), load() or save() first runs. After that, every accessor reads and
     * writes this one object, and any replacement by load() is seen by all later calls.
     */
    private static BattleExtrasConfig INSTANCE;

    public boolean enableDebugLogging = false;
    /**
     * Serialized with the rest of the fields, so any file written by save() carries the current
     * reset version and skips the one-time reset on the next load.
     */
    public int configResetVersion = CURRENT_CONFIG_RESET_VERSION;

    // Client-only UI features
    public boolean enableTypeIcons = true;
    public boolean enableStatStages = true;
    public int abilityPopupStyleMode = 1; // 0=off, 1=classic, 2=custom
    /**
     * While false, the next load sets abilityPopupStyleMode from enableAbilityPopups (true gives
     * 1, false gives 0). After that the flag stays true and the style mode is used as stored.
     */
    public boolean abilityPopupModeMigrated = false;
    public boolean enableAbilityPopups = true; // retained for legacy migration support
    public float abilityPopupDuration = 3.0f;
    public boolean abilityPopupCentered = false;
    public int standbyHudTransparencyMode = 0; // 0=off, 1-2 = transparency variants
    public boolean enableWeatherTerrain = true;
    public boolean enableEntryHazards = true; // Spikes, Rocks, Webs below Pokemon
    public boolean enableControllerNavigation = false; // Enable gamepad menu nav as fallback
    public boolean enableAutoExpandLog = true; // Auto-expand battle log when new messages arrive

    public int battleNameplateMode = 1; // 0=off, 1=simplified(app/basics), 2=vanilla, 3=alternative(fraction)
    /**
     * Once true, migrateLegacyBattleNameplateModeIfNeeded returns at once, so legacy nameplate
     * keys still in the file are ignored.
     */
    public boolean battleNameplateModeMigrated = false;
    public float battleNameplateOpacity = 1.0f;
    /**
     * Stored in the range 0 to 1. getBattleNameplateBrightness doubles it, so this default of 0.5
     * yields a multiplier of 1.0.
     */
    public float battleNameplateBrightness = 0.5f;

    public boolean enableScreensDisplay = true; // Screens info display
    public boolean enableVolatileStatusIcons = true; // Confusion, Leech Seed damage, Salt Cure, partial trap
    public int moveTooltipStyleMode = 1; // 0=off, 1=classic, 2=custom
    /**
     * A value of 0.75 in classic move-tooltip mode is read back as 0.97 by getMoveTooltipScale.
     * The stored number therefore does not always equal the effective scale.
     */
    public float moveTooltipScale = 0.75f;
    public int moveTooltipAnchorMode = 1; // 0=bottom-left, 1=mouse
    /**
     * These defaults of 6 and 13 match the values written by the one-time migration that replaces
     * a stored 0,0 offset pair.
     */
    public int moveTooltipOffsetX = 6;
    public int moveTooltipOffsetY = 13;
    /**
     * Each party-info tooltip offset below is clamped to plus or minus PARTY_TOOLTIP_OFFSET_LIMIT
     * only when read through its getter. The raw field keeps whatever was stored.
     */
    public int partyInfoTooltipPlayerOffsetX = 0;
    public int partyInfoTooltipPlayerOffsetY = 0;
    public int partyInfoTooltipOpponentOffsetX = 0;
    public int partyInfoTooltipOpponentOffsetY = 0;
    public int partyInfoTooltipPlayerTextOffsetX = 0;
    public int partyInfoTooltipPlayerTextOffsetY = 0;
    public int partyInfoTooltipPlayerHorizontalTextOffsetX = -25;
    public int partyInfoTooltipPlayerHorizontalTextOffsetY = 23;
    public int partyInfoTooltipPlayer4TextOffsetX = -25;
    public int partyInfoTooltipPlayer4TextOffsetY = 0;
    public int partyInfoTooltipPlayer5TextOffsetX = -25;
    public int partyInfoTooltipPlayer5TextOffsetY = 0;
    public int partyInfoTooltipOpponentTextOffsetX = 0;
    public int partyInfoTooltipOpponentTextOffsetY = 0;
    public int partyInfoTooltipPlayer8OffsetX = 0;
    public int partyInfoTooltipPlayer8OffsetY = 0;
    public int partyInfoTooltipPlayer2OffsetX = 0;
    public int partyInfoTooltipPlayer2OffsetY = -23;
    public int partyInfoTooltipPlayer5OffsetX = 0;
    public int partyInfoTooltipPlayer5OffsetY = 0;
    public int partyInfoTooltipPlayer6OffsetX = 0;
    public int partyInfoTooltipPlayer6OffsetY = 23;
    public int partyInfoTooltipPlayer7OffsetX = 0;
    public int partyInfoTooltipPlayer7OffsetY = 23;
    public int partyInfoTooltipOpponent5OffsetX = 0;
    public int partyInfoTooltipOpponent5OffsetY = 0;
    /**
     * One-shot flags checked by migrateLegacyDefaultsIfNeeded. Each becomes true the first time
     * its block runs, and that block never runs again for this file.
     */
    public boolean moveTooltipAnchorDefaultMigrated = false;
    public boolean moveTooltipModeMigrated = false;
    public boolean moveTooltipOffsetDefaultMigrated = false;
    public boolean partyInfoOpponentTooltipOffsetMigrated = false;
    public int switchTooltipStyleMode = 1; // 0=off, 1=simple, 2=custom
    public boolean switchTooltipModeMigrated = false;
    public boolean enableSwitchTooltips = true; // retained for legacy migration support
    public boolean showSwitchTooltipDamageRange = true;
    public boolean enableSwitchMatchupBorder = true; // Show glow after using switch move
    public boolean enableMoveDamageRange = true;
    public boolean enableInstantNPCForfeit = false; // Instantly forfeit/lose wild/NPC/trainer PvE battles when entering the battle screen
    public boolean enableBattleLogChatMessages = true; // Mirror Cobblemon battle-log messages to the chat HUD
    public boolean enableInstantWildRun = true;
    public boolean enableTurnCounter = true; // Show turn counter during battles
    public boolean enablePokemonCount = true; // Show remaining/fainted party-count display during battles
    public boolean hideOpponentPokeballTypes = false; // Hide opponent non-modern ball icons in the header
    public boolean enableBButtonReenterBattle = true; // Enable pressing back during PvE battles to return to the battle screen
    /**
     * Stored as a raw int key code. getBattleBackKey returns it without any range check.
     */
    public int battleBackKey = 340; // Back key to return/re-enter battle
    public float battleAnimationSpeed = 1.0f; // Battle animation/text speed multiplier (1.0=normal, up to 4.0=4x faster)
    /**
     * Unlike most mode getters, the getters for this field and the next two replace any value
     * outside 0 to 2 with 2 instead of clamping to the nearest end.
     */
    public int battleSpeedButtonStyleMode = 1; // 0=off, 1=classic, 2=custom
    public int battleSpeedPopupStyleMode = 1; // 0=off, 1=classic, 2=custom
    public int buttonTooltipStyleMode = 1; // 0=off, 1=classic, 2=custom
    public int weaknessTooltipStyleMode = 1; // 0=off, 1=classic, 2=custom
    public boolean weaknessTooltipModeMigrated = false;
    public boolean enableWeaknessTooltip = true;

    // Battle log coloring
    public boolean enableBattleLogColoring = true; // Color battle log messages by type
    public boolean enableBattleLogRecording = false; // Record battle logs
    public boolean enableSpeedRange = true;

    public boolean hideBattleTiles = false;
    public boolean enableCustomTopBattleTiles = false;
    public boolean enableClassicTopTileAttachments = true;
    public boolean enableCustomEdgeStatTabs = false;
    public boolean enableCustomActionButtons = false;
    public boolean enableCustomMoveTiles = false;
    public boolean enableCustomTurnCounterUi = false;
    public boolean enableCustomPokemonCountUi = false;

    public boolean suppressMegaShowdownHudElements = true;

    public boolean customBattleUiSplitMigrated = false;

    // Draggable stat tab offsets (relative to each player's side)
    public int playerStatTabOffsetX = 0;
    public int playerStatTabOffsetY = 0;
    public int opponentStatTabOffsetX = 0;
    public int opponentStatTabOffsetY = 0;
    
    // Draggable party info panel offsets
    public int partyInfoPanelOffsetX = 0;
    public int partyInfoPanelOffsetY = 0;
    /**
     * Read only by the one-time layout migration, which copies it, clamped to 0 or 1, into both
     * per-side layout fields below.
     */
    public int partyInfoSlotsLayoutMode = 0; // legacy: 0=vertical, 1=horizontal
    /**
     * Mode 2 hides that side's slots. The getters clamp this field into 0 to 2.
     */
    public int playerPartyInfoSlotsLayoutMode = 0; // 0=vertical, 1=horizontal, 2=off
    public int opponentPartyInfoSlotsLayoutMode = 0; // 0=vertical, 1=horizontal, 2=off
    public boolean enableGimmickUsageDisplay = true;
    public boolean partyInfoSlotsLayoutModeMigrated = false;
    
    // Draggable opponent info panel offsets (for single-Pokemon layout)
    public int opponentInfoPanelOffsetX = 0;
    public int opponentInfoPanelOffsetY = 0;
    public boolean enableXPGainedDisplay = true; // Show XP gain display after winning battles

    public boolean useEnhancedBattleLogStyle = true;

    public boolean enableBattleInfoPanel = true;

    // Draggable battle log position
    public boolean battleLogCustomPosition = false;
    /**
     * The value -1 in both coordinates goes with battleLogCustomPosition being false.
     * resetBattleLogPosition restores that pair.
     */
    public int battleLogX = -1;
    public int battleLogY = -1;
    public float battleLogScale = 1.0f;

    /**
     * Width and height are returned exactly as stored. The getters apply no bounds.
     */
    public int battleLogWidth = 180;
    public int battleLogHeight = 120;
    public boolean battleLogExpanded = true;
    // Font scale for battle log text (0.5-2.0).
    public float battleLogFontScale = 0.9f;

    // Visual theme for enhanced battle log. See BattleUiThemePalette for preset ordering.
    public int enhancedBattleLogTheme = 0;

    /**
     * Lazy initialisation. The first caller triggers load(), which always leaves INSTANCE non-null
     * because every branch assigns it.
     */
    public static BattleExtrasConfig get() {
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    /**
     * Order matters here. Legacy keys are collected from the raw tree before Gson maps the known
     * fields, because keys with no matching field are dropped by deserialization and could not be
     * recovered afterwards.
     */
    public static void load() {
        File configFile = getConfigFile();

        // When the file is absent, defaults are written out at once, so the next load finds a
        // current configResetVersion and skips the reset.
        if (configFile.exists()) {
            // Any IOException while reading falls to the first catch block, and parse or type
            // errors fall to the second. In both cases defaults are used and the file on disk is
            // left unchanged.
            try (FileReader reader = new FileReader(configFile)) {
                // The whole file is parsed once into a tree. That same tree is read for legacy
                // keys and then passed to Gson, so the file is not read twice.
                JsonElement json = JsonParser.parseReader(reader);
                JsonObject root = null;
                // These stay null when their key is missing or is not a primitive. Null tells each
                // migration helper that there is nothing to migrate.
                Boolean legacyCustomBattleTilesMaster = null;
                Integer legacyMoveTooltipMode = null;
                Boolean legacyBattleNameplatesEnabled = null;
                Integer legacyNameplateStyle = null;
                Integer loadedConfigResetVersion = null;

                Boolean legacyShowSpeedRange = null;
                Boolean legacyShowMoveDamageRange = null;
                Boolean legacyShowSwitchDamageRange = null;

                if (json != null && json.isJsonObject()) {
                    root = json.getAsJsonObject();
                    // A configResetVersion that is a non-numeric string throws from getAsInt. The
                    // RuntimeException catch below then falls back to defaults.
                    if (root.has("configResetVersion") && root.get("configResetVersion").isJsonPrimitive()) {
                        loadedConfigResetVersion = root.get("configResetVersion").getAsInt();
                    }
                    if (root.has("enableCustomBattleTiles") && root.get("enableCustomBattleTiles").isJsonPrimitive()) {
                        legacyCustomBattleTilesMaster = root.get("enableCustomBattleTiles").getAsBoolean();
                    }
                    if (root.has("enableMoveTooltips") && root.get("enableMoveTooltips").isJsonPrimitive()) {
                        boolean legacyEnabled = root.get("enableMoveTooltips").getAsBoolean();
                        // An absent or non-primitive vanilla-style key counts as false here.
                        boolean legacyVanillaStyle = root.has("enableVanillaStyleMoveTooltips")
                                && root.get("enableVanillaStyleMoveTooltips").isJsonPrimitive()
                                && root.get("enableVanillaStyleMoveTooltips").getAsBoolean();
                        // Example: enableMoveTooltips false gives 0 (off). True with
                        // enableVanillaStyleMoveTooltips true gives 1 (classic). True without it
                        // gives 2 (custom).
                        legacyMoveTooltipMode = !legacyEnabled ? 0 : (legacyVanillaStyle ? 1 : 2);
                    }
                    // The nameplate flag and style are captured separately because
                    // migrateLegacyBattleNameplateModeIfNeeded needs both, and either may be
                    // missing on its own.
                    if (root.has("enableBattleNameplates") && root.get("enableBattleNameplates").isJsonPrimitive()) {
                        legacyBattleNameplatesEnabled = root.get("enableBattleNameplates").getAsBoolean();
                    }
                    if (root.has("nameplateStyle") && root.get("nameplateStyle").isJsonPrimitive()) {
                        legacyNameplateStyle = root.get("nameplateStyle").getAsInt();
                    }

                    // Older configs used these shorter names for the range settings.
                    legacyShowSpeedRange = getLegacyBoolean(root, "showSpeedRange", "show_speed_range");
                    legacyShowMoveDamageRange = getLegacyBoolean(root, "showDamageRange", "showMoveDamageRange", "show_move_damage_range");
                    legacyShowSwitchDamageRange = getLegacyBoolean(root, "showSwitchDamageRange", "show_switch_damage_range");
                }

                // Gson fills the fields present in the JSON. Fields missing from the file keep the
                // values from their declarations, since Gson starts from a default instance for
                // this class.
                INSTANCE = GSON.fromJson(json, BattleExtrasConfig.class);

                // Gson can yield null for a JSON null tree. Defaults are substituted so the code
                // below can rely on INSTANCE.
                if (INSTANCE == null) {
                    INSTANCE = new BattleExtrasConfig();
                }

                // A file with no configResetVersion key counts as outdated. For example, a file
                // with the version set to 0 is reset, while a file with 1 keeps its values.
                boolean applyOneTimeReset = loadedConfigResetVersion == null || loadedConfigResetVersion < CURRENT_CONFIG_RESET_VERSION;
                if (applyOneTimeReset) {
                    // One-time reset to defaults for configs older than the current reset version.
                    INSTANCE = new BattleExtrasConfig();
                } else {
                    // These three migrations run only for files that survived the reset. A reset
                    // instance has no legacy state worth carrying over.
                    migrateRemovedCustomBattleTilesMasterIfNeeded(legacyCustomBattleTilesMaster);
                    migrateLegacyMoveTooltipModeIfNeeded(legacyMoveTooltipMode);
                    migrateLegacyBattleNameplateModeIfNeeded(legacyBattleNameplatesEnabled, legacyNameplateStyle);
                }
                // This runs even after a reset, so legacy speed and damage range choices are
                // carried into the fresh defaults. It saves only when at least one alias was
                // copied.
                if (migrateLegacyRangeAliasKeysIfNeeded(root, legacyShowSpeedRange, legacyShowMoveDamageRange, legacyShowSwitchDamageRange)) {
                    save();
                }
                // This runs last and on both branches. On a freshly reset instance all the
                // one-shot flags are false, so every block runs and the result is saved.
                migrateLegacyDefaultsIfNeeded();
                CobblemonBattleInfoClient.debug("Loaded config from {}", configFile.getAbsolutePath());
            } catch (IOException e) {
                // The instance is replaced with defaults but not saved. A later save() would
                // overwrite the unreadable file.
                CobblemonBattleInfoClient.LOGGER.error("Failed to load config: {}", e.getMessage());
                INSTANCE = new BattleExtrasConfig();
            } catch (RuntimeException e) {
                CobblemonBattleInfoClient.LOGGER.error("Failed to parse config, using defaults: {}", e.getMessage());
                INSTANCE = new BattleExtrasConfig();
            }
        } else {
            // This first-run path also goes through save(). migrateLegacyDefaultsIfNeeded is not
            // called here, so the one-shot flags are written as false and are processed on the
            // next load.
            INSTANCE = new BattleExtrasConfig();
            save();
        }
    }

    /**
     * Writes the whole INSTANCE, including migration flags and configResetVersion. A call before
     * any load() creates defaults first, and those defaults then overwrite the file.
     */
    public static void save() {
        if (INSTANCE == null) {
            INSTANCE = new BattleExtrasConfig();
        }

        File configFile = getConfigFile();

        try {
            // Creates missing parent directories so a first save into a fresh config folder
            // succeeds. Its return value is not checked, so a failure shows up as the IOException
            // from the writer.
            configFile.getParentFile().mkdirs();
            // FileWriter truncates the file before writing. If serialization fails midway, the
            // file can be left partial.
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(INSTANCE, writer);
                CobblemonBattleInfoClient.debug("Saved config to {}", configFile.getAbsolutePath());
            }
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }

    /**
     * The path is resolved through the platform service on every call, so each load and save uses
     * the directory the platform reports at that moment.
     */
    private static File getConfigFile() {
        return Services.PLATFORM.getConfigDir().resolve(CONFIG_FILE).toFile();
    }

    /**
     * A set of independent one-shot upgrades, each guarded by its own flag. Because setting a flag
     * also sets changed, the first load that runs any block always saves, which persists the
     * flags.
     */
    private static void migrateLegacyDefaultsIfNeeded() {
        if (INSTANCE == null) {
            return;
        }

        boolean changed = false;

        // Only the anchor value 0 (bottom-left) is moved to 1. Any other stored value, in or out
        // of range, is left for getMoveTooltipAnchorMode to clamp.
        if (!INSTANCE.moveTooltipAnchorDefaultMigrated) {
            // One-time: move bottom-left anchored configs to the mouse-follow anchor.
            if (INSTANCE.moveTooltipAnchorMode == 0) {
                INSTANCE.moveTooltipAnchorMode = 1;
                changed = true;
            }

            INSTANCE.moveTooltipAnchorDefaultMigrated = true;
            changed = true;
        }

        // This runs after migrateLegacyMoveTooltipModeIfNeeded in load(). Setting the flag here is
        // what stops the legacy enableMoveTooltips keys from being applied on later loads.
        if (!INSTANCE.moveTooltipModeMigrated) {
            INSTANCE.moveTooltipStyleMode = Math.max(0, Math.min(2, INSTANCE.moveTooltipStyleMode));
            INSTANCE.moveTooltipModeMigrated = true;
            changed = true;
        }

        if (!INSTANCE.moveTooltipOffsetDefaultMigrated) {
            // One-time: replace zero offsets with the current default offsets.
            if (INSTANCE.moveTooltipOffsetX == 0 && INSTANCE.moveTooltipOffsetY == 0) {
                INSTANCE.moveTooltipOffsetX = 6;
                INSTANCE.moveTooltipOffsetY = 13;
                changed = true;
            }

            INSTANCE.moveTooltipOffsetDefaultMigrated = true;
            changed = true;
        }

        // Example: a legacy partyInfoSlotsLayoutMode of 1 sets both sides to horizontal. A stray 5
        // is clamped to 1 first, so this migration never produces the new off mode 2.
        if (!INSTANCE.partyInfoSlotsLayoutModeMigrated) {
            int legacyMode = Math.max(0, Math.min(1, INSTANCE.partyInfoSlotsLayoutMode));
            INSTANCE.playerPartyInfoSlotsLayoutMode = legacyMode;
            INSTANCE.opponentPartyInfoSlotsLayoutMode = legacyMode;
            INSTANCE.partyInfoSlotsLayoutModeMigrated = true;
            changed = true;
        }
        // These clamps run on every load, not just once. They do not set changed, so they are
        // saved only when some other step saves.
        INSTANCE.playerPartyInfoSlotsLayoutMode = Math.max(0, Math.min(2, INSTANCE.playerPartyInfoSlotsLayoutMode));
        INSTANCE.opponentPartyInfoSlotsLayoutMode = Math.max(0, Math.min(2, INSTANCE.opponentPartyInfoSlotsLayoutMode));

        // Only the exact old value -14 is reset to 0. Any other custom X offset is kept.
        if (!INSTANCE.partyInfoOpponentTooltipOffsetMigrated) {
            if (INSTANCE.partyInfoTooltipOpponentOffsetX == -14) {
                INSTANCE.partyInfoTooltipOpponentOffsetX = 0;
                changed = true;
            }
            INSTANCE.partyInfoOpponentTooltipOffsetMigrated = true;
            changed = true;
        }

        // The same pattern repeats for switch and weakness tooltips. The boolean kept for legacy
        // support decides between off (0) and classic (1), so a stored custom mode of 2 is
        // overwritten once.
        if (!INSTANCE.abilityPopupModeMigrated) {
            INSTANCE.abilityPopupStyleMode = INSTANCE.enableAbilityPopups ? 1 : 0;
            INSTANCE.abilityPopupModeMigrated = true;
            changed = true;
        }

        if (!INSTANCE.switchTooltipModeMigrated) {
            INSTANCE.switchTooltipStyleMode = INSTANCE.enableSwitchTooltips ? 1 : 0;
            INSTANCE.switchTooltipModeMigrated = true;
            changed = true;
        }

        if (!INSTANCE.weaknessTooltipModeMigrated) {
            INSTANCE.weaknessTooltipStyleMode = INSTANCE.enableWeaknessTooltip ? 1 : 0;
            INSTANCE.weaknessTooltipModeMigrated = true;
            changed = true;
        }

        // No field values change here. Only the flag is set, which still forces one save.
        if (!INSTANCE.customBattleUiSplitMigrated) {
            INSTANCE.customBattleUiSplitMigrated = true;
            changed = true;
        }

        // A single save covers every block above that ran during this call.
        if (changed) {
            save();
        }
    }


    /**
     * Copies a legacy alias into its current field only when the current key is absent from the
     * file, so an explicit new-style value always wins. The boolean result tells load() whether to
     * save.
     */
    private static boolean migrateLegacyRangeAliasKeysIfNeeded(JsonObject root, Boolean legacyShowSpeedRange,
                                                               Boolean legacyShowMoveDamageRange,
                                                               Boolean legacyShowSwitchDamageRange) {
        if (INSTANCE == null) {
            return false;
        }

        boolean changed = false;
        // For example, a file with showSpeedRange false and no enableSpeedRange key ends with
        // enableSpeedRange false. If both keys are present, the legacy one is ignored.
        if (legacyShowSpeedRange != null && !hasBooleanKey(root, "enableSpeedRange")) {
            INSTANCE.enableSpeedRange = legacyShowSpeedRange;
            changed = true;
        }
        if (legacyShowMoveDamageRange != null && !hasBooleanKey(root, "enableMoveDamageRange")) {
            INSTANCE.enableMoveDamageRange = legacyShowMoveDamageRange;
            changed = true;
        }
        if (legacyShowSwitchDamageRange != null && !hasBooleanKey(root, "showSwitchTooltipDamageRange")) {
            INSTANCE.showSwitchTooltipDamageRange = legacyShowSwitchDamageRange;
            changed = true;
        }
        return changed;
    }

    /**
     * Checks the keys in the order given and returns the first one that reads as a boolean. It
     * returns null when none does, which means "no legacy value".
     */
    private static Boolean getLegacyBoolean(JsonObject root, String... keys) {
        if (root == null || keys == null) {
            return null;
        }
        for (String key : keys) {
            // Missing keys, null names and non-primitive values such as objects or arrays are
            // skipped instead of failing.
            if (key == null || !root.has(key) || !root.get(key).isJsonPrimitive()) {
                continue;
            }
            // A value that cannot be read as a boolean is swallowed by the catch, and the loop
            // moves on to the next alias.
            try {
                return root.get(key).getAsBoolean();
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Any primitive counts as present, including a number or a string. A new-style key with a
     * non-boolean value still blocks the legacy alias.
     */
    private static boolean hasBooleanKey(JsonObject root, String key) {
        return root != null && key != null && root.has(key) && root.get(key).isJsonPrimitive();
    }

    /**
     * Maps the old enable flag and three-way style onto the four-value battleNameplateMode. It
     * runs at most once per file because it sets battleNameplateModeMigrated and saves.
     */
    private static void migrateLegacyBattleNameplateModeIfNeeded(Boolean legacyEnabled, Integer legacyStyle) {
        if (INSTANCE == null || INSTANCE.battleNameplateModeMigrated) {
            return;
        }

        boolean changed = false;
        // If neither legacy key exists, the stored mode is only clamped into range.
        if (legacyEnabled != null || legacyStyle != null) {
            // A missing legacy style counts as 2. So a file with only enableBattleNameplates true
            // becomes mode 1.
            int resolvedLegacyStyle = legacyStyle == null ? 2 : Math.max(0, Math.min(2, legacyStyle));
            // The disabled flag wins over any style. Otherwise legacy style 2 gives mode 1, style
            // 0 gives mode 2, and style 1 gives mode 3.
            if (legacyEnabled != null && !legacyEnabled) {
                INSTANCE.battleNameplateMode = 0;
            } else if (resolvedLegacyStyle == 2) {
                INSTANCE.battleNameplateMode = 1;
            } else if (resolvedLegacyStyle == 0) {
                INSTANCE.battleNameplateMode = 2;
            } else {
                INSTANCE.battleNameplateMode = 3;
            }
            changed = true;
        } else {
            // Example: a stored mode of 7 becomes 3 and -1 becomes 0.
            INSTANCE.battleNameplateMode = Math.max(0, Math.min(3, INSTANCE.battleNameplateMode));
        }

        // The flag is set on both branches, so the save below always runs on the first migration.
        INSTANCE.battleNameplateModeMigrated = true;
        changed = true;
        if (changed) {
            save();
        }
    }

    /**
     * Spreads the single legacy master switch across the six separate custom-UI toggles. It writes
     * nothing to disk itself, so the value lasts only if a later save happens during load().
     */
    private static void migrateRemovedCustomBattleTilesMasterIfNeeded(Boolean legacyCustomBattleTilesMaster) {
        if (INSTANCE == null || legacyCustomBattleTilesMaster == null) {
            return;
        }
        INSTANCE.enableCustomTopBattleTiles = legacyCustomBattleTilesMaster.booleanValue();
        INSTANCE.enableCustomEdgeStatTabs = legacyCustomBattleTilesMaster.booleanValue();
        INSTANCE.enableCustomActionButtons = legacyCustomBattleTilesMaster.booleanValue();
        INSTANCE.enableCustomMoveTiles = legacyCustomBattleTilesMaster.booleanValue();
        INSTANCE.enableCustomTurnCounterUi = legacyCustomBattleTilesMaster.booleanValue();
        INSTANCE.enableCustomPokemonCountUi = legacyCustomBattleTilesMaster.booleanValue();
    }

    /**
     * Applies the mode derived in load() from the legacy tooltip keys, clamped into 0 to 2. It
     * does nothing once moveTooltipModeMigrated is true.
     */
    private static void migrateLegacyMoveTooltipModeIfNeeded(Integer legacyMoveTooltipMode) {
        if (INSTANCE == null || INSTANCE.moveTooltipModeMigrated || legacyMoveTooltipMode == null) {
            return;
        }
        INSTANCE.moveTooltipStyleMode = Math.max(0, Math.min(2, legacyMoveTooltipMode));
    }

    // Convenience accessors

    public static boolean isTypeIconsEnabled() {
        return get().enableTypeIcons;
    }

    public static boolean isStatStagesEnabled() {
        return get().enableStatStages;
    }

    public static boolean isSpeedRangeEnabled() {
        return get().enableSpeedRange;
    }

    public static boolean isHideBattleTilesEnabled() {
        return get().hideBattleTiles;
    }

    public static boolean useCustomTopBattleTiles() {
        return get().enableCustomTopBattleTiles;
    }

    public static boolean isClassicTopTileAttachmentsEnabled() {
        return get().enableClassicTopTileAttachments;
    }

    public static boolean useCustomEdgeStatTabs() {
        return get().enableCustomEdgeStatTabs;
    }

    /**
     * True only when custom top tiles are on and custom edge stat tabs are off.
     */
    public static boolean useClassicTopTileStatHud() {
        return useCustomTopBattleTiles() && !useCustomEdgeStatTabs();
    }

    /**
     * Given the guard, this returns true whenever stat stages are on and edge tabs are off. With
     * custom top tiles on, useClassicTopTileStatHud holds. With them off, the second term holds.
     */
    public static boolean shouldRenderCompactClassicStatHud() {
        if (!isStatStagesEnabled() || useEdgeStatTabs()) {
            return false;
        }

        return useClassicTopTileStatHud() || !useCustomTopBattleTiles();
    }

    /**
     * True when custom top tiles are on or the compact classic stat HUD is drawn.
     */
    public static boolean shouldUseExpandedCompactTileSpacing() {
        return useCustomTopBattleTiles() || shouldRenderCompactClassicStatHud();
    }

    public static boolean useCustomActionButtons() {
        return get().enableCustomActionButtons;
    }

    public static boolean useCustomMoveTiles() {
        return get().enableCustomMoveTiles;
    }

    public static boolean useCustomTurnCounterUi() {
        return get().enableCustomTurnCounterUi;
    }

    public static boolean useCustomPokemonCountUi() {
        return get().enableCustomPokemonCountUi;
    }

    /**
     * An alias of useCustomEdgeStatTabs, so both names always agree.
     */
    public static boolean useEdgeStatTabs() {
        return useCustomEdgeStatTabs();
    }

    /**
     * Ability activation popup overlays (e.g., "Zygarde Unbound!").
     */
    public static boolean isAbilityPopupsEnabled() {
        // Any clamped mode other than 0 counts as enabled, so a stored out-of-range value such as
        // 9 reads as custom (2) and therefore as enabled.
        return getAbilityPopupMode() != 0;
    }

    /**
     * Ability popup mode.
     * 0=off, 1=classic, 2=custom.
     */
    public static int getAbilityPopupMode() {
        // Clamping means a stored -3 reads as off and a stored 5 reads as custom.
        int mode = get().abilityPopupStyleMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static boolean isClassicAbilityPopupsEnabled() {
        return getAbilityPopupMode() == 1;
    }

    public static boolean isCustomAbilityPopupsEnabled() {
        return getAbilityPopupMode() == 2;
    }

    /**
     * A NaN from a hand-edited file falls back to the 3-second default instead of spreading
     * through the timing math.
     */
    public static float getAbilityPopupDurationSeconds() {
        float seconds = get().abilityPopupDuration;
        if (Float.isNaN(seconds)) {
            return 3.0f;
        }
        // Example: 0.5 reads as 1.0 second and 20 reads as 15.0 seconds.
        return Math.max(1.0f, Math.min(15.0f, seconds));
    }

    public static boolean isAbilityPopupCentered() {
        return get().abilityPopupCentered;
    }

    public static int getStandbyHudTransparencyMode() {
        int mode = get().standbyHudTransparencyMode;
        return Math.max(0, Math.min(2, mode));
    }

    /**
     * Weather/terrain display overlays (e.g., rain/sun/sandstorm + terrain).
     */
    public static boolean isWeatherTerrainEnabled() {
        return get().enableWeatherTerrain;
    }

    /**
     * Entry hazards display (Spikes, Rocks, Toxic Spikes, Sticky Web on player's side).
     */
    public static boolean isEntryHazardsEnabled() {
        return get().enableEntryHazards;
    }

    /**
     * Controller navigation fallback.
     */
    public static boolean isControllerNavigationEnabled() {
        return get().enableControllerNavigation;
    }

    /**
     * Auto-expand battle log when new messages arrive.
     */
    public static boolean isAutoExpandLogEnabled() {
        return get().enableAutoExpandLog;
    }

    /**
     * Selection highlight is always enabled.
     */
    public static boolean isSelectionHighlightEnabled() {
        return true;
    }

    /**
     * Battle nameplate overlays; enabled unless the nameplate mode is off.
     */
    public static boolean isBattleNameplatesEnabled() {
        return getBattleNameplateMode() != 0;
    }

    /**
     * Use alternative nameplate style with shadowed text and fraction HP display.
     */
    public static boolean useAlternativeNameplateStyle() {
        return getBattleNameplateMode() == 3;
    }

    /**
     * Use simplified nameplate style (app/basics modes).
     */
    public static boolean useSimplifiedNameplateStyle() {
        return getBattleNameplateMode() == 1;
    }

    /**
     * Get the current nameplate display style.
     * 0=vanilla, 1=alternative, 2=simplified.
     */
    public static int getNameplateStyle() {
        // Translates the stored mode into the older style numbering. Mode 1 gives 2, mode 2 gives
        // 0, mode 3 gives 1, and off (0) also gives 2.
        return switch (getBattleNameplateMode()) {
            case 1 -> 2;
            case 2 -> 0;
            case 3 -> 1;
            default -> 2;
        };
    }

    /**
     * Cycle to the next nameplate style.
     */
    public static void cycleNameplateStyle() {
        get().battleNameplateMode = (getBattleNameplateMode() + 1) % 4;
    }

    /**
     * Get the nameplate display mode.
     * 0=off, 1=simplified(app/basics), 2=vanilla, 3=alternative(fraction)
     */
    public static int getBattleNameplateMode() {
        // Every nameplate predicate above goes through this clamp, so a stored value out of range
        // acts as the nearest valid mode.
        int mode = get().battleNameplateMode;
        return Math.max(0, Math.min(3, mode));
    }

    /**
     * Get the nameplate section opacity (0.0 = fully transparent, 1.0 = fully opaque).
     */
    public static float getBattleNameplateOpacity() {
        float v = get().battleNameplateOpacity;
        if (Float.isNaN(v)) return 1.0f;
        return Math.max(0.0f, Math.min(1.0f, v));
    }

    /**
     * Get the nameplate brightness multiplier (stored as 0.0-1.0, returned as 0.0-2.0).
     */
    public static float getBattleNameplateBrightness() {
        // NaN gives 1.0, the same multiplier that the default stored value of 0.5 yields.
        float v = get().battleNameplateBrightness;
        if (Float.isNaN(v)) return 1.0f;
        v = Math.max(0.0f, Math.min(1.0f, v));
        // Maps the stored 0 to 1 range onto a multiplier of 0 to 2. For example, a stored 0.25
        // gives 0.5.
        return v * 2.0f;
    }

    /**
     * Screens info display (Reflect, Light Screen, Aurora Veil, Safeguard).
     */
    public static boolean isScreensDisplayEnabled() {
        return get().enableScreensDisplay;
    }

    /**
     * Volatile status icons (Confusion, Leech Seed, Salt Cure, partial trap) shown inline near HP bar.
     */
    public static boolean isVolatileStatusIconsEnabled() {
        return get().enableVolatileStatusIcons;
    }

    /**
     * Effectiveness-colored move tooltips on hover.
     */
    public static boolean isMoveTooltipsEnabled() {
        return getMoveTooltipMode() != 0;
    }

    public static boolean isMegaShowdownHudSuppressionEnabled() {
        return get().suppressMegaShowdownHudElements;
    }

    public static boolean shouldSuppressMegaShowdownBattleHud() {
        return isMegaShowdownHudSuppressionEnabled();
    }

    public static boolean shouldSuppressMegaShowdownStatChanges() {
        return isMegaShowdownHudSuppressionEnabled();
    }

    public static boolean shouldSuppressMegaShowdownMoveInspector() {
        return isMegaShowdownHudSuppressionEnabled();
    }

    /**
     * The effective scale depends on both the stored scale and the tooltip mode, so a change in
     * either setting can change the result.
     */
    public static float getMoveTooltipScale() {
        float scale = get().moveTooltipScale;
        // A NaN, zero or negative value takes the mode's default: 0.97 in classic mode and 0.75
        // otherwise.
        if (Float.isNaN(scale) || scale <= 0.0f) {
            return isVanillaStyleMoveTooltipsEnabled() ? 0.97f : 0.75f;
        }
        scale = Math.max(0.5f, Math.min(2.0f, scale));
        // After clamping to 0.5 to 2.0, a value equal to the non-classic default (within 0.0001)
        // is swapped for the classic default in classic mode. An explicit 0.75 therefore cannot be
        // kept while classic is selected.
        if (isVanillaStyleMoveTooltipsEnabled() && Math.abs(scale - 0.75f) < 0.0001f) {
            return 0.97f;
        }
        return scale;
    }


    /**
     * Move tooltip mode.
     * 0=off, 1=classic, 2=custom.
     */
    public static int getMoveTooltipMode() {
        int mode = get().moveTooltipStyleMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static int getMoveTooltipAnchorMode() {
        // Only 0 (bottom-left) and 1 (mouse) are valid. Anything larger reads as 1.
        int mode = get().moveTooltipAnchorMode;
        return Math.max(0, Math.min(1, mode));
    }

    public static int getMoveTooltipOffsetX() {
        // Move tooltip offsets use a tighter bound of plus or minus 80. A stored 100 reads as 80.
        return Math.max(-80, Math.min(80, get().moveTooltipOffsetX));
    }

    public static int getMoveTooltipOffsetY() {
        return Math.max(-80, Math.min(80, get().moveTooltipOffsetY));
    }

    public static int getPartyInfoTooltipPlayerOffsetX() {
        // Each getter in this run applies the same clamp to its own field, so any new offset field
        // needs a matching clamped getter to get the same protection.
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerOffsetX));
    }

    public static int getPartyInfoTooltipPlayerOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerOffsetY));
    }

    public static int getPartyInfoTooltipOpponentOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponentOffsetX));
    }

    public static int getPartyInfoTooltipOpponentOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponentOffsetY));
    }

    public static int getPartyInfoTooltipPlayerTextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerTextOffsetX));
    }
    public static int getPartyInfoTooltipPlayerTextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerTextOffsetY));
    }
    public static int getPartyInfoTooltipPlayerHorizontalTextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerHorizontalTextOffsetX));
    }
    public static int getPartyInfoTooltipPlayerHorizontalTextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerHorizontalTextOffsetY));
    }
    public static int getPartyInfoTooltipPlayer4TextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer4TextOffsetX));
    }
    public static int getPartyInfoTooltipPlayer4TextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer4TextOffsetY));
    }
    public static int getPartyInfoTooltipPlayer5TextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer5TextOffsetX));
    }
    public static int getPartyInfoTooltipPlayer5TextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer5TextOffsetY));
    }
    public static int getPartyInfoTooltipOpponentTextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponentTextOffsetX));
    }

    public static int getPartyInfoTooltipOpponentTextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponentTextOffsetY));
    }

    public static int getPartyInfoTooltipPlayer8OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer8OffsetX));
    }

    public static int getPartyInfoTooltipPlayer8OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer8OffsetY));
    }

    public static int getPartyInfoTooltipPlayer2OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer2OffsetX));
    }

    public static int getPartyInfoTooltipPlayer2OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer2OffsetY));
    }

    public static int getPartyInfoTooltipPlayer5OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer5OffsetX));
    }

    public static int getPartyInfoTooltipPlayer5OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer5OffsetY));
    }

    public static int getPartyInfoTooltipPlayer6OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer6OffsetX));
    }

    public static int getPartyInfoTooltipPlayer6OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer6OffsetY));
    }

    public static int getPartyInfoTooltipPlayer7OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer7OffsetX));
    }

    public static int getPartyInfoTooltipPlayer7OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer7OffsetY));
    }

    public static int getPartyInfoTooltipOpponent5OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponent5OffsetX));
    }

    public static int getPartyInfoTooltipOpponent5OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponent5OffsetY));
    }

    public static boolean isVanillaStyleMoveTooltipsEnabled() {
        // Classic mode (1) is the one called vanilla style here. It also selects the 0.97 scale
        // default in getMoveTooltipScale.
        return getMoveTooltipMode() == 1;
    }

    public static boolean isSwitchTooltipsEnabled() {
        return getSwitchTooltipMode() != 0;
    }

    /**
     * Switch tooltip mode.
     * 0=off, 1=simple, 2=custom.
     */
    public static int getSwitchTooltipMode() {
        int mode = get().switchTooltipStyleMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static boolean isClassicSwitchTooltipsEnabled() {
        return getSwitchTooltipMode() == 1;
    }

    public static boolean isCustomSwitchTooltipsEnabled() {
        return getSwitchTooltipMode() == 2;
    }

    public static boolean showSwitchTooltipDamageRange() {
        return get().showSwitchTooltipDamageRange;
    }

    public static boolean isSwitchMatchupBorderEnabled() {
        return get().enableSwitchMatchupBorder;
    }

    public static boolean isMoveDamageRangeEnabled() {
        return get().enableMoveDamageRange;
    }

    public static boolean isInstantNPCForfeitEnabled() {
        return get().enableInstantNPCForfeit;
    }

    public static boolean isBattleLogChatMessagesEnabled() {
        return get().enableBattleLogChatMessages;
    }

    public static boolean isInstantWildRunEnabled() {
        return get().enableInstantWildRun;
    }

    public static boolean isTurnCounterEnabled() {
        return get().enableTurnCounter;
    }

    public static boolean isPokemonCountEnabled() {
        return get().enablePokemonCount;
    }

    public static boolean hideOpponentPokeballTypes() {
        return get().hideOpponentPokeballTypes;
    }

    public static boolean isBButtonReenterBattleEnabled() {
        return get().enableBButtonReenterBattle;
    }

    /**
     * Returned exactly as stored, with no check against valid key codes.
     */
    public static int getBattleBackKey() {
        return get().battleBackKey;
    }

    /**
     * Any int is accepted and written to disk at once.
     */
    public static void setBattleBackKey(int keyCode) {
        get().battleBackKey = keyCode;
        save();
    }

    /**
     * Battle animation/text speed multiplier.
     * 1.0 = normal speed, up to 4.0 = 4x faster animations and text.
     */
    public static float getBattleAnimationSpeed() {
        float speed = get().battleAnimationSpeed;
        if (Float.isNaN(speed)) {
            return 1.0f;
        }
        return Math.max(1.0f, Math.min(4.0f, speed));
    }

    /**
     * Battle speed button mode.
     * 0=off, 1=classic, 2=custom.
     */
    public static int getBattleSpeedButtonStyleMode() {
        // Example: a stored 3 or -1 reads as 2 (custom), not as the nearest valid mode, so a
        // corrupt value turns the button on in custom style.
        int mode = get().battleSpeedButtonStyleMode;
        return (mode < 0 || mode > 2) ? 2 : mode;
    }

    public static boolean isBattleSpeedButtonEnabled() {
        return getBattleSpeedButtonStyleMode() != 0;
    }

    public static boolean isClassicBattleSpeedButtonEnabled() {
        return getBattleSpeedButtonStyleMode() == 1;
    }

    public static boolean isCustomBattleSpeedButtonEnabled() {
        return getBattleSpeedButtonStyleMode() == 2;
    }

    /**
     * Battle speed popup mode.
     * 0=off, 1=classic, 2=custom.
     */
    public static int getBattleSpeedPopupStyleMode() {
        int mode = get().battleSpeedPopupStyleMode;
        return (mode < 0 || mode > 2) ? 2 : mode;
    }

    public static boolean isBattleSpeedPopupEnabled() {
        return getBattleSpeedPopupStyleMode() != 0;
    }

    public static boolean isClassicBattleSpeedPopupEnabled() {
        return getBattleSpeedPopupStyleMode() == 1;
    }

    public static boolean isCustomBattleSpeedPopupEnabled() {
        return getBattleSpeedPopupStyleMode() == 2;
    }

    /**
     * Button tooltip mode.
     * 0=off, 1=classic, 2=custom.
     */
    public static int getButtonTooltipStyleMode() {
        int mode = get().buttonTooltipStyleMode;
        return (mode < 0 || mode > 2) ? 2 : mode;
    }

    public static boolean isButtonTooltipEnabled() {
        return getButtonTooltipStyleMode() != 0;
    }

    public static boolean isClassicButtonTooltipEnabled() {
        return getButtonTooltipStyleMode() == 1;
    }

    public static boolean isCustomButtonTooltipEnabled() {
        return getButtonTooltipStyleMode() == 2;
    }

    /**
     * Weakness/resistance tooltip on mega evolution and tera type buttons.
     */
    public static boolean isWeaknessTooltipEnabled() {
        return getWeaknessTooltipMode() != 0;
    }

    /**
     * Weakness tooltip mode.
     * 0=off, 1=classic, 2=custom.
     */
    public static int getWeaknessTooltipMode() {
        int mode = get().weaknessTooltipStyleMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static boolean isClassicWeaknessTooltipEnabled() {
        return getWeaknessTooltipMode() == 1;
    }

    public static boolean isCustomWeaknessTooltipEnabled() {
        return getWeaknessTooltipMode() == 2;
    }

    /**
     * Battle log message coloring by type.
     */
    public static boolean isBattleLogColoringEnabled() {
        return get().enableBattleLogColoring;
    }

    public static boolean isBattleLogRecordingEnabled() {
        return get().enableBattleLogRecording;
    }

    public static boolean isXPGainedDisplayEnabled() {
        return get().enableXPGainedDisplay;
    }

    public static boolean isBattleLogCustomPosition() {
        return get().battleLogCustomPosition;
    }

    /**
     * Stays -1 unless a position has been set. Callers should check isBattleLogCustomPosition
     * before using it.
     */
    public static int getBattleLogX() {
        return get().battleLogX;
    }

    public static int getBattleLogY() {
        return get().battleLogY;
    }

    public static void setBattleLogPosition(int x, int y) {
        get().battleLogCustomPosition = true;
        get().battleLogX = x;
        get().battleLogY = y;
        // Persist immediately so the new position survives battle re-opens and game restarts
        save();
    }


    /**
     * Same writes as setBattleLogPosition without touching disk. The values persist only if some
     * later call runs save().
     */
    public static void setBattleLogPositionTransient(int x, int y) {
        get().battleLogCustomPosition = true;
        get().battleLogX = x;
        get().battleLogY = y;
    }
    /**
     * Restores the not-custom state (false with both coordinates -1) and saves, so the default
     * placement also survives restarts.
     */
    public static void resetBattleLogPosition() {
        get().battleLogCustomPosition = false;
        get().battleLogX = -1;
        get().battleLogY = -1;
        save();
    }

    /**
     * Clamped to 0.5 to 2.0 on read. A stored 3.0 reads as 2.0.
     */
    public static float getBattleLogScale() {
        float scale = get().battleLogScale;
        return Math.max(0.5f, Math.min(2.0f, scale));
    }

    public static int getPlayerStatTabOffsetX() { return get().playerStatTabOffsetX; }
    public static int getPlayerStatTabOffsetY() { return get().playerStatTabOffsetY; }
    public static int getOpponentStatTabOffsetX() { return get().opponentStatTabOffsetX; }
    public static int getOpponentStatTabOffsetY() { return get().opponentStatTabOffsetY; }

    /**
     * Writes one side's offsets and saves at once. The Transient variant below skips the save.
     */
    public static void setStatTabOffsets(boolean playerSide, int x, int y) {
        setStatTabOffsetsInternal(playerSide, x, y);
        save();
    }

    /**
     * Memory only. Pair it with saveStatTabLayout or another save() to persist.
     */
    public static void setStatTabOffsetsTransient(boolean playerSide, int x, int y) {
        setStatTabOffsetsInternal(playerSide, x, y);
    }

    /**
     * Writes the whole configuration, not only the stat tab fields.
     */
    public static void saveStatTabLayout() {
        save();
    }
    
    // Party info panel offset methods

    public static int getPartyInfoPanelOffsetX() {
        return get().partyInfoPanelOffsetX;
    }

    public static int getPartyInfoPanelOffsetY() {
        return get().partyInfoPanelOffsetY;
    }

    /**
     * Party-slot layout of the player side, limited to the legacy modes.
     * 0=vertical, 1=horizontal.
     */
    public static int getPartyInfoSlotsLayoutMode() {
        // Folds the three-way per-side mode into the legacy two-way range, so the player side's
        // off mode (2) is reported as horizontal (1).
        return Math.min(1, getPlayerPartyInfoSlotsLayoutMode());
    }

    public static boolean isPartyInfoSlotsHorizontalLayout() {
        return isPlayerPartyInfoSlotsHorizontalLayout();
    }

    public static int getPlayerPartyInfoSlotsLayoutMode() {
        int mode = get().playerPartyInfoSlotsLayoutMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static int getOpponentPartyInfoSlotsLayoutMode() {
        int mode = get().opponentPartyInfoSlotsLayoutMode;
        return Math.max(0, Math.min(2, mode));
    }

    /**
     * Only mode 2 hides the slots. Vertical and horizontal both count as enabled.
     */
    public static boolean isPlayerPartyInfoSlotsEnabled() {
        return getPlayerPartyInfoSlotsLayoutMode() != 2;
    }

    public static boolean isOpponentPartyInfoSlotsEnabled() {
        return getOpponentPartyInfoSlotsLayoutMode() != 2;
    }

    public static boolean isGimmickUsageDisplayEnabled() {
        return get().enableGimmickUsageDisplay;
    }

    public static boolean isPlayerPartyInfoSlotsHorizontalLayout() {
        return getPlayerPartyInfoSlotsLayoutMode() == 1;
    }

    public static boolean isOpponentPartyInfoSlotsHorizontalLayout() {
        return getOpponentPartyInfoSlotsLayoutMode() == 1;
    }

    /**
     * Goes through the Transient setter and then saves, so both paths write exactly the same
     * fields.
     */
    public static void setPartyInfoPanelOffsets(int x, int y) {
        setPartyInfoPanelOffsetsTransient(x, y);
        save();
    }

    /**
     * Values are stored without clamping, and the panel offset getters return them as stored.
     */
    public static void setPartyInfoPanelOffsetsTransient(int x, int y) {
        get().partyInfoPanelOffsetX = x;
        get().partyInfoPanelOffsetY = y;
    }

    public static void savePartyInfoPanelLayout() {
        save();
    }
    
    // Opponent info panel offset methods

    public static int getOpponentInfoPanelOffsetX() {
        return get().opponentInfoPanelOffsetX;
    }

    public static int getOpponentInfoPanelOffsetY() {
        return get().opponentInfoPanelOffsetY;
    }

    public static void setOpponentInfoPanelOffsets(int x, int y) {
        setOpponentInfoPanelOffsetsTransient(x, y);
        save();
    }

    public static void setOpponentInfoPanelOffsetsTransient(int x, int y) {
        get().opponentInfoPanelOffsetX = x;
        get().opponentInfoPanelOffsetY = y;
    }

    public static void saveOpponentInfoPanelLayout() {
        save();
    }

    /**
     * The boolean picks which side's pair of fields is overwritten. The other side is left
     * unchanged.
     */
    private static void setStatTabOffsetsInternal(boolean playerSide, int x, int y) {
        if (playerSide) {
            get().playerStatTabOffsetX = x;
            get().playerStatTabOffsetY = y;
        } else {
            get().opponentStatTabOffsetX = x;
            get().opponentStatTabOffsetY = y;
        }
    }

    /**
     * Clamped before storing, so the file never holds a scale outside 0.5 to 2.0 from this path.
     */
    public static void setBattleLogScale(float scale) {
        get().battleLogScale = Math.max(0.5f, Math.min(2.0f, scale));
        save();
    }

    public static boolean useEnhancedBattleLogStyle() {
        return get().useEnhancedBattleLogStyle;
    }

    public static int getBattleLogWidth() {
        return get().battleLogWidth;
    }

    public static int getBattleLogHeight() {
        return get().battleLogHeight;
    }

    public static boolean isBattleLogExpanded() {
        return get().battleLogExpanded;
    }

    public static void setBattleLogSize(int width, int height) {
        get().battleLogWidth = width;
        get().battleLogHeight = height;
        save();
    }

    /**
     * Memory only. saveBattleLogLayout or any later save() writes the new size.
     */
    public static void setBattleLogSizeTransient(int width, int height) {
        get().battleLogWidth = width;
        get().battleLogHeight = height;
    }

    public static void setBattleLogExpanded(boolean expanded) {
        get().battleLogExpanded = expanded;
        save();
    }

    public static void saveBattleLogLayout() {
        save();
    }

    public static float getBattleLogFontScale() {
        float scale = get().battleLogFontScale;
        return Math.max(0.5f, Math.min(2.0f, scale));
    }

    /**
     * Adds the delta to the clamped current scale and clamps again. For example, 1.95 plus 0.1
     * stores 2.0. This method does not save.
     */
    public static void adjustBattleLogFontScale(float delta) {
        // Starting from the clamped getter rather than the raw field means an out-of-range stored
        // value is first pulled into range before the delta applies.
        float current = getBattleLogFontScale();
        get().battleLogFontScale = Math.max(0.5f, Math.min(2.0f, current + delta));
    }

    public static int getEnhancedBattleLogTheme() {
        int theme = get().enhancedBattleLogTheme;
        // The upper bound comes from the palette's current theme count. If that count is 0, the
        // bounds collapse and the result is 0.
        return Math.max(0, Math.min(BattleUiThemePalette.getBattleLogThemeCount() - 1, theme));
    }

    /**
     * Clamped against the same palette count before storing, then saved at once.
     */
    public static void setEnhancedBattleLogTheme(int theme) {
        get().enhancedBattleLogTheme = Math.max(0, Math.min(BattleUiThemePalette.getBattleLogThemeCount() - 1, theme));
        save();
    }

    public static boolean isDebugLoggingEnabled() {
        return get().enableDebugLogging;
    }

    public static boolean isBattleInfoPanelEnabled() {
        return get().enableBattleInfoPanel;
    }

}
