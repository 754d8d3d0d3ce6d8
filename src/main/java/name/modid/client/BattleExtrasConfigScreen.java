/*
 * Builds a client settings screen that edits the battle HUD options in BattleExtrasConfig,
 * switches and renames config profiles, and sends two server settings to the server. Setup lays
 * out a centered panel and fills a scrolling StyledOptionsList with section headers and rows. Each
 * row is bound to a config field through getter and setter lambdas. Setup then adds the Done,
 * profile and rename buttons. Rows that show or hide dependent sub-rows, and the profile and
 * rename actions, clear every widget and run setup again with the scroll kept, so the rows always
 * match the config at build time. An open rename dialog or a pending key capture changes how keys,
 * clicks and drawing are routed until it is cleared.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import name.modid.net.payload.UpdateServerConfigPayload;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Modern config screen with dark blue theme and styled rendering.
 */
public class BattleExtrasConfigScreen extends class_437 {
    // Colors - dark blue theme
    private static final int PANEL_BG = color(20, 25, 35, 250);
    /**
     * Every color is a packed ARGB int made by color(). The list rows and header use the highlight
     * and border values for their edges, and the ON, OFF, CLASSIC and CUSTOM values color option
     * labels by meaning.
     */
    private static final int HEADER_BG = color(30, 40, 60, 255);
    private static final int SECTION_BG = color(28, 35, 50, 255);
    private static final int BORDER_COLOR = color(50, 70, 110, 255);
    private static final int BORDER_HIGHLIGHT = color(100, 140, 200, 255);
    private static final int ACCENT_COLOR = color(120, 180, 255, 255);
    private static final int ACCENT_GOLD = color(255, 200, 100, 255);
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(200, 220, 240, 255);
    private static final int TEXT_DIM = color(140, 160, 180, 255);
    private static final int COLOR_ON = color(100, 255, 150, 255);
    private static final int COLOR_OFF = color(255, 100, 120, 255);
    private static final int COLOR_CLASSIC = color(120, 180, 255, 255);
    private static final int COLOR_CUSTOM = color(255, 180, 100, 255);
    private static final int SECTION_HEADER = color(180, 200, 255, 255);

    /**
     * A sub-option row moves right by SUB_OPTION_INDENT and loses that indent plus
     * SUB_OPTION_WIDTH_REDUCTION from its width. A 326-pixel row becomes a 290-pixel button that
     * starts 18 pixels in.
     */
    private static final int SUB_OPTION_INDENT = 18;
    private static final int SUB_OPTION_WIDTH_REDUCTION = 18;
    /**
     * Profile slot buttons are 52 by 14 with 3-pixel gaps, followed by a 14-wide rename button.
     * initProfileWidgets right-aligns this whole group inside the header.
     */
    private static final int PROFILE_BUTTON_WIDTH = 52;
    private static final int PROFILE_BUTTON_HEIGHT = 14;
    private static final int PROFILE_BUTTON_GAP = 3;
    private static final int PROFILE_RENAME_BUTTON_WIDTH = 14;
    private static final int PROFILE_GROUP_RIGHT_PADDING = 3;
    private static final int PROFILE_RENAME_DIALOG_WIDTH = 220;
    private static final int PROFILE_RENAME_DIALOG_HEIGHT = 56;
    /**
     * Label scale passed to each profile button. buildProfileButtonLabel divides the usable button
     * width by it, because it measures names at full font size.
     */
    private static final float PROFILE_BUTTON_TEXT_SCALE = 0.72f;

    /**
     * Shifts alpha into bits 24 to 31, then red, green and blue below it, so color(20, 25, 35,
     * 250) gives 0xFA141923. Inputs are not masked, so each channel must already be in 0..255 or
     * it spills into the next one.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Screen set again when this one closes, whether through the Done button or the close
     * override.
     */
    private final class_437 parent;
    /**
     * Made anew on every setup pass, so a reference held across a rebuild points at a list that is
     * no longer shown.
     */
    private StyledOptionsList optionsList;
    
    /**
     * Computed in setup and reused by the draw helpers, the profile group layout and the rename
     * dialog position.
     */
    private int panelX, panelY;
    private int panelWidth, panelHeight;
    
    /**
     * Static, so one pending key capture is shared by every instance of this screen and survives a
     * rebuild. It holds the row waiting for a key, or null. editStartTime is the capture start in
     * epoch milliseconds, which the render pass checks for the five-second timeout.
     */
    private static Object editingKeybindEntry = null;
    private static long editStartTime = 0;

    /**
     * Holds one button per profile slot in slot order, so index i is profile i. The right-click
     * handler relies on this order to rename the slot under the mouse.
     */
    private final List<CobblemonStyledButton> profileButtons = new ArrayList<>();
    private CobblemonStyledButton profileRenameButton;

    /**
     * The rename widgets exist only while the dialog is open. Setup nulls them, and closing the
     * dialog runs setup again, which drops them from the screen.
     */
    private class_342 profileRenameField;
    private CobblemonStyledButton profileRenameConfirmButton;
    private CobblemonStyledButton profileRenameCancelButton;
    /**
     * profileRenameTargetIndex is -1 when no rename is pending. applyRename treats any negative
     * index as nothing to rename.
     */
    private boolean profileRenameActive = false;
    private int profileRenameTargetIndex = -1;
    /**
     * Local copy of the manager's active slot. It decides which profile button is built
     * highlighted and which slot the R button renames.
     */
    private int activeProfileIndex = 0;
    
    public BattleExtrasConfigScreen(class_437 parent) {
        super(class_2561.method_43471("config.cobblemon-battle-extras.title"));
        this.parent = parent;
    }
    
    @Override
    protected void method_25426() {
        // Setup runs on first open and again on every rebuild, after all widgets have been
        // cleared, so everything below must build the screen from nothing.
        super.method_25426();

        // The manager is initialized before its active index and profile names are read, and that
        // happens on every pass through setup.
        BattleExtrasProfileManager.initialize();
        this.activeProfileIndex = BattleExtrasProfileManager.getActiveProfileIndex();
        this.profileRenameActive = false;
        this.profileRenameTargetIndex = -1;
        // Resets the profile and dialog references because a rebuild enters here with the previous
        // widgets already removed. Without the clear, profileButtons would keep growing with
        // buttons that are no longer on screen, and the right-click loop would scan them too.
        this.profileButtons.clear();
        this.profileRenameButton = null;
        this.profileRenameField = null;
        this.profileRenameConfirmButton = null;
        this.profileRenameCancelButton = null;
        
        // The panel is at most 360 wide, keeps at least 20 pixels of margin on each side, and
        // fills the height less 20 at top and bottom. On a 480x270 screen that gives width 360,
        // height 230, x 60 and y 20.
        panelWidth = Math.min(360, this.field_22789 - 40);
        panelHeight = this.field_22790 - 40;
        panelX = (this.field_22789 - panelWidth) / 2;
        panelY = 20;
        
        // Options list (leave space for Done button)
        int listTop = panelY + 38;
        // In the same example the list runs from y 58 to y 205, a height of 147. That leaves the
        // 38-pixel header above it and 45 pixels below it. The list starts at x 70 and is 340
        // wide.
        int listBottom = panelY + panelHeight - 45;
        int listLeft = panelX + 10;
        int listWidth = panelWidth - 20;
        
        // Rows are 22 pixels tall, and each row draws its buttons 2 pixels shorter, at 20.
        optionsList = new StyledOptionsList(this.field_22787, listWidth, listBottom - listTop, listTop, 22);
        // The constructor takes no x position, so the left edge is set here.
        optionsList.method_46421(listLeft);
        
        // Every row lambda below captures this object. A rebuild calls get again, so rows bind to
        // whatever get returns at build time, for example after a profile switch.
        var config = BattleExtrasConfig.get();

        // Labels and tooltips are resolved to plain strings once per build from translation keys.
        optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.display").getString());
        // A two-value cycle over one boolean, where index 1 means custom. The setter rebuilds
        // because the classic-attachments sub-row exists only in classic mode.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.display_top_tiles").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.display_top_tiles.tooltip").getString(),
                () -> config.enableCustomTopBattleTiles ? 1 : 0, val -> {
                    config.enableCustomTopBattleTiles = (val == 1);
                    rebuildOptionsListPreservingScroll();
                }, 2, cycleValuesClassicCustom());
        // Sub-rows are added only when their parent setting allows them. They appear or vanish
        // through the parent's rebuild, not on their own.
        if (!config.enableCustomTopBattleTiles) {
            optionsList.addSubToggle(class_2561.method_43471("config.cobblemon-battle-extras.classic_attachments").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.classic_attachments.tooltip").getString(),
                    () -> config.enableClassicTopTileAttachments, val -> config.enableClassicTopTileAttachments = val);
        }
        // A three-state cycle over two booleans: classic 0, custom 1, off 2. The getter returns 2
        // whenever the count is disabled, whatever the custom flag holds.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.team_ball_count").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.team_ball_count.tooltip").getString(),
                () -> {
                    if (!config.enablePokemonCount) return 2;
                    return config.enableCustomPokemonCountUi ? 1 : 0;
                },
                val -> {
                    switch (val) {
                        case 0 -> {
                            config.enablePokemonCount = true;
                            config.enableCustomPokemonCountUi = false;
                        }
                        case 1 -> {
                            config.enablePokemonCount = true;
                            config.enableCustomPokemonCountUi = true;
                        }
                        // Off clears only enablePokemonCount and leaves enableCustomPokemonCountUi
                        // as it was. The next press wraps to 0, classic, which sets both flags
                        // again.
                        default -> config.enablePokemonCount = false;
                    }
                }, 3, cycleValuesClassicCustomOff());
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.type_icons").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.type_icons.tooltip").getString(),
                () -> config.enableTypeIcons, val -> config.enableTypeIcons = val);
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.screens_display").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.screens_display.tooltip").getString(),
                () -> config.enableScreensDisplay, val -> config.enableScreensDisplay = val);
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.buff_debuff_icons").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.buff_debuff_icons.tooltip").getString(),
                () -> config.enableVolatileStatusIcons, val -> config.enableVolatileStatusIcons = val);
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.speed_range").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.speed_range.tooltip").getString(),
                () -> config.enableSpeedRange, val -> config.enableSpeedRange = val);
        // Same classic, custom and off mapping as the ball count, but off also clears the
        // custom-tab flag.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.stat_stages").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.stat_stages.tooltip").getString(),
                () -> {
                    if (!config.enableStatStages) return 2;
                    return config.enableCustomEdgeStatTabs ? 1 : 0;
                },
                val -> {
                    switch (val) {
                        case 0 -> {
                            config.enableStatStages = true;
                            config.enableCustomEdgeStatTabs = false;
                        }
                        case 1 -> {
                            config.enableStatStages = true;
                            config.enableCustomEdgeStatTabs = true;
                        }
                        default -> {
                            config.enableStatStages = false;
                            config.enableCustomEdgeStatTabs = false;
                        }
                    }
                }, 3, cycleValuesClassicCustomOff());
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.field_effects").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.field_effects.tooltip").getString(),
                () -> config.enableWeatherTerrain, val -> config.enableWeatherTerrain = val);
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.entry_hazards").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.entry_hazards.tooltip").getString(),
                () -> config.enableEntryHazards, val -> config.enableEntryHazards = val);
        // Same three-state mapping for the turn counter, with off clearing both flags.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.turn_counter").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.turn_counter.tooltip").getString(),
                () -> {
                    if (!config.enableTurnCounter) return 2;
                    return config.enableCustomTurnCounterUi ? 1 : 0;
                },
                val -> {
                    switch (val) {
                        case 0 -> {
                            config.enableTurnCounter = true;
                            config.enableCustomTurnCounterUi = false;
                        }
                        case 1 -> {
                            config.enableTurnCounter = true;
                            config.enableCustomTurnCounterUi = true;
                        }
                        default -> {
                            config.enableTurnCounter = false;
                            config.enableCustomTurnCounterUi = false;
                        }
                    }
                }, 3, cycleValuesClassicCustomOff());
        // The stored style mode and the cycle index use different orders. Mode 0 is off, 1 classic
        // and 2 custom, while the cycle shows classic, custom, off. The two helper functions
        // translate between them. The setter also keeps enableAbilityPopups equal to mode != 0 and
        // rebuilds so the duration and centering sub-rows follow.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.ability_popups").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.ability_popups.tooltip").getString(),
                () -> styleModeToClassicCustomOffCycle(config.abilityPopupStyleMode), val -> {
                    config.abilityPopupStyleMode = classicCustomOffCycleToStyleMode(val);
                    config.enableAbilityPopups = config.abilityPopupStyleMode != 0;
                    rebuildOptionsListPreservingScroll();
                }, 3, cycleValuesClassicCustomOff());
        if (config.abilityPopupStyleMode != 0) {
            // Duration moves in 0.5 steps between 1 and 15 and shows one decimal with an s suffix,
            // for example 2.5s.
            optionsList.addSubSlider(class_2561.method_43471("config.cobblemon-battle-extras.popup_duration").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.popup_duration.tooltip").getString(),
                    () -> config.abilityPopupDuration, val -> config.abilityPopupDuration = val, 1.0f, 15.0f, 0.5f, "s");
            optionsList.addSubToggle(class_2561.method_43471("config.cobblemon-battle-extras.popup_centered").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.popup_centered.tooltip").getString(),
                    () -> config.abilityPopupCentered, val -> config.abilityPopupCentered = val);
        }
        // Both rows below are plain two-value cycles with no dependent sub-rows, so their setters
        // do not rebuild.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.action_buttons").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.action_buttons.tooltip").getString(),
                () -> config.enableCustomActionButtons ? 1 : 0, val -> config.enableCustomActionButtons = (val == 1), 2, cycleValuesClassicCustom());
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.move_tiles").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.move_tiles.tooltip").getString(),
                () -> config.enableCustomMoveTiles ? 1 : 0, val -> config.enableCustomMoveTiles = (val == 1), 2, cycleValuesClassicCustom());
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.hide_battle_tiles").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.hide_battle_tiles.tooltip").getString(),
                () -> config.hideBattleTiles, val -> config.hideBattleTiles = val);
        // The stored int is the cycle index itself: 0 default, 1 invisible, 2 opaque.
        // getCycleColor does not recognise these labels, so they take palette colors by index.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.standby_hud_transparency").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.standby_hud_transparency.tooltip").getString(),
                () -> config.standbyHudTransparencyMode, val -> config.standbyHudTransparencyMode = val, 3,
                new String[]{class_2561.method_43471("config.cobblemon-battle-extras.standby_hud_transparency.default").getString(), class_2561.method_43471("config.cobblemon-battle-extras.standby_hud_transparency.invisible").getString(), class_2561.method_43471("config.cobblemon-battle-extras.standby_hud_transparency.opaque").getString()});
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.xp_gained").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.xp_gained.tooltip").getString(),
                () -> config.enableXPGainedDisplay, val -> config.enableXPGainedDisplay = val);
        // Uses the same mode translation as the ability popups. The rebuild shows the popup-style
        // sub-row only while the button style is not off, mode 0.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.battle_speed_button_style").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.battle_speed_button_style.tooltip").getString(),
                () -> styleModeToClassicCustomOffCycle(config.battleSpeedButtonStyleMode), val -> {
                    config.battleSpeedButtonStyleMode = classicCustomOffCycleToStyleMode(val);
                    rebuildOptionsListPreservingScroll();
                }, 3, cycleValuesClassicCustomOff());
        if (config.battleSpeedButtonStyleMode != 0) {
            optionsList.addSubCycle(class_2561.method_43471("config.cobblemon-battle-extras.battle_speed_popup_style").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.battle_speed_popup_style.tooltip").getString(),
                    () -> styleModeToClassicCustomOffCycle(config.battleSpeedPopupStyleMode),
                    val -> config.battleSpeedPopupStyleMode = classicCustomOffCycleToStyleMode(val), 3, cycleValuesClassicCustomOff());
        }
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.switch_matchup_border").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.switch_matchup_border.tooltip").getString(),
                () -> config.enableSwitchMatchupBorder, val -> config.enableSwitchMatchupBorder = val);
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.suppress_mega_showdown_hud").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.suppress_mega_showdown_hud.tooltip").getString(),
                () -> config.suppressMegaShowdownHudElements, val -> config.suppressMegaShowdownHudElements = val);
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.gimmick_usage_display").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.gimmick_usage_display.tooltip").getString(),
                () -> config.enableGimmickUsageDisplay, val -> config.enableGimmickUsageDisplay = val);
        // The stored value is the cycle index itself: vertical 0, horizontal 1, off 2. The
        // opponent row below uses the same labels.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout_player").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout_player.tooltip").getString(),
                () -> config.playerPartyInfoSlotsLayoutMode,
                val -> {
                    config.playerPartyInfoSlotsLayoutMode = val;
                    rebuildOptionsListPreservingScroll();
                }, 3, new String[]{class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout.vertical").getString(), class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout.horizontal").getString(), optionValue("off")});
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout_opponent").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout_opponent.tooltip").getString(),
                () -> config.opponentPartyInfoSlotsLayoutMode,
                val -> {
                    config.opponentPartyInfoSlotsLayoutMode = val;
                    rebuildOptionsListPreservingScroll();
                }, 3, new String[]{class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout.vertical").getString(), class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout.horizontal").getString(), optionValue("off")});

        // ============ NAMEPLATES ============
        optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.nameplates").getString());
        // The stored value is the index itself: off 0, simplified 1, full 2, alternative 3.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.battle_nameplates").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.battle_nameplates.tooltip").getString(),
                () -> config.battleNameplateMode,
                val -> {
                    config.battleNameplateMode = val;
                    rebuildOptionsListPreservingScroll();  // Rebuild to show/hide brightness
                }, 
                4, new String[]{class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style.off").getString(), class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style.simplified").getString(),
                        class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style.full").getString(), class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style.alternative").getString()});
        
        // Only show brightness slider when nameplates are enabled
        if (BattleExtrasConfig.getBattleNameplateMode() != 0) {
            // Brightness is a 0..1 fraction in 0.1 steps, shown as a percentage, so 0.7 reads 70%.
            // This block is guarded by the static getBattleNameplateMode() rather than by the
            // captured config field.
            optionsList.addSubSlider(class_2561.method_43471("config.cobblemon-battle-extras.nameplate_brightness").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.nameplate_brightness.tooltip").getString(),
                    () -> config.battleNameplateBrightness, val -> config.battleNameplateBrightness = val,
                    0.0f, 1.0f, 0.1f, "%");
        }
        
        // ============ TOOLTIPS ============
        optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.tooltips").getString());
        // Here the cycle order matches the stored mode directly (off 0, classic 1, custom 2), so
        // no translation is needed.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.move_tooltips").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.move_tooltips.tooltip").getString(),
                () -> config.moveTooltipStyleMode,
                val -> {
                    config.moveTooltipStyleMode = val;
                    rebuildOptionsListPreservingScroll();
                },
                3, cycleValuesOffClassicCustom());
        // The scale and anchor rows appear only for the custom style, 2. The damage-range row
        // appears for any style except off.
        if (config.moveTooltipStyleMode == 2) {
            optionsList.addSubSlider(class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_scale").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_scale.tooltip").getString(),
                    () -> config.moveTooltipScale, val -> config.moveTooltipScale = val,
                    0.5f, 2.0f, 0.1f, "x");
            // A two-value anchor index: right 0, above 1.
            optionsList.addSubCycle(class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_anchor").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_anchor.tooltip").getString(),
                    () -> config.moveTooltipAnchorMode, val -> config.moveTooltipAnchorMode = val,
                    2, new String[]{class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_anchor.right").getString(), class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_anchor.above").getString()});
        }
        if (config.moveTooltipStyleMode != 0) {
            optionsList.addSubToggle(class_2561.method_43471("config.cobblemon-battle-extras.move_damage_range").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.move_damage_range.tooltip").getString(),
                    () -> config.enableMoveDamageRange, val -> config.enableMoveDamageRange = val);
        }
        // The switch tooltip style uses the same off, classic, custom order, and its setter
        // rebuilds for the damage-range sub-row.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.switch_tooltips").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.switch_tooltips.tooltip").getString(),
                () -> config.switchTooltipStyleMode, val -> {
                    config.switchTooltipStyleMode = val;
                    rebuildOptionsListPreservingScroll();
                }, 3, cycleValuesOffClassicCustom());
        if (config.switchTooltipStyleMode != 0) {
            optionsList.addSubToggle(class_2561.method_43471("config.cobblemon-battle-extras.switch_damage_range").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.switch_damage_range.tooltip").getString(),
                    () -> config.showSwitchTooltipDamageRange, val -> config.showSwitchTooltipDamageRange = val);
        }
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.button_tooltips").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.button_tooltips.tooltip").getString(),
                () -> config.buttonTooltipStyleMode, val -> config.buttonTooltipStyleMode = val, 3, cycleValuesOffClassicCustom());
        // The setter keeps enableWeaknessTooltip equal to mode != 0, so both classic and custom
        // count as enabled.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.weakness_tooltip").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.weakness_tooltip.tooltip").getString(),
                () -> config.weaknessTooltipStyleMode, val -> {
                    config.weaknessTooltipStyleMode = val;
                    config.enableWeaknessTooltip = val != 0;
                }, 3, cycleValuesOffClassicCustom());
        
        // ============ CONTROLS ============
        optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.controls").getString());
        // The setter rebuilds so the B-button and back-key sub-rows follow this toggle.
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.controller_nav").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.controller_nav.tooltip").getString(),
                () -> config.enableControllerNavigation, val -> {
                    config.enableControllerNavigation = val;
                    rebuildOptionsListPreservingScroll();
                });
        
        if (config.enableControllerNavigation) {
            optionsList.addSubToggle(class_2561.method_43471("config.cobblemon-battle-extras.b_button_reenter").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.b_button_reenter.tooltip").getString(),
                    () -> config.enableBButtonReenterBattle, val -> config.enableBButtonReenterBattle = val);
            // Clicking this row starts a capture through the static editing slot, and the next key
            // the screen handles is stored. A right-click stores -1, which means unbound.
            optionsList.addSubKeybind(class_2561.method_43471("config.cobblemon-battle-extras.battle_back_key").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.battle_back_key.tooltip").getString(),
                    () -> config.battleBackKey, val -> config.battleBackKey = val);
        }

        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.instant_npc_forfeit").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.instant_npc_forfeit.tooltip").getString(),
                () -> config.enableInstantNPCForfeit, val -> config.enableInstantNPCForfeit = val);
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.instant_wild_run").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.instant_wild_run.tooltip").getString(),
                () -> config.enableInstantWildRun, val -> config.enableInstantWildRun = val);
        
        // ============ BATTLE LOG ============
        optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.battle_log").getString());
        // Enhanced is index 1. The coloring and auto-expand sub-rows exist only for the classic
        // style.
        optionsList.addCycle(class_2561.method_43471("config.cobblemon-battle-extras.log_style").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.log_style.tooltip").getString(),
                () -> config.useEnhancedBattleLogStyle ? 1 : 0, val -> {
                    config.useEnhancedBattleLogStyle = (val == 1);
                    rebuildOptionsListPreservingScroll();
                }, 2, cycleValuesClassicEnhanced());
        
        if (!config.useEnhancedBattleLogStyle) {
            optionsList.addSubToggle(class_2561.method_43471("config.cobblemon-battle-extras.log_coloring").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.log_coloring.tooltip").getString(),
                    () -> config.enableBattleLogColoring, val -> config.enableBattleLogColoring = val);
            optionsList.addSubToggle(class_2561.method_43471("config.cobblemon-battle-extras.auto_expand_log").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.auto_expand_log.tooltip").getString(),
                    () -> config.enableAutoExpandLog, val -> config.enableAutoExpandLog = val);
        }

        // The setter rebuilds so the log-to-chat sub-row follows recording.
        optionsList.addToggle(class_2561.method_43471("config.cobblemon-battle-extras.log_recording").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.log_recording.tooltip").getString(),
                () -> config.enableBattleLogRecording, val -> {
                    config.enableBattleLogRecording = val;
                    rebuildOptionsListPreservingScroll();
                });
        if (config.enableBattleLogRecording) {
            optionsList.addSubToggle(class_2561.method_43471("config.cobblemon-battle-extras.log_to_chat").getString(),
                    class_2561.method_43471("config.cobblemon-battle-extras.log_to_chat.tooltip").getString(),
                    () -> config.enableBattleLogChatMessages, val -> config.enableBattleLogChatMessages = val);
        }
        
        // ============ SERVER CONFIG ============
        optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.server").getString());
        // Server rows read their values from ServerConfigHolder and never write them locally. A
        // change is sent as an UpdateServerConfigPayload that carries both server settings, so the
        // other setting is copied from the holder's current value. The last argument gates
        // editing.
        optionsList.addServerToggle(class_2561.method_43471("config.cobblemon-battle-extras.hide_opponent_balls").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.hide_opponent_balls.tooltip").getString(),
                () -> ServerConfigHolder.hideOpponentPokeballTypes(),
                val -> Services.NETWORK.sendToServer(new UpdateServerConfigPayload(val, ServerConfigHolder.getBattleSpeedMultiplier())),
                () -> ServerConfigHolder.canEditServerConfig());
        // Maps the float multiplier to a slot using thresholds at 1.5, 2.5 and 3.5. For example,
        // 2.0 gives 1 (2x), 2.7 gives 2 (3x), and anything at or above 3.5 gives 3 (4x).
        optionsList.addServerCycle(class_2561.method_43471("config.cobblemon-battle-extras.battle_speed").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.battle_speed.tooltip").getString(),
                () -> { float s = ServerConfigHolder.getBattleSpeedMultiplier(); return s < 1.5f ? 0 : s < 2.5f ? 1 : s < 3.5f ? 2 : 3; },
                val -> {
                    // Turns the slot back into a whole multiplier from 1 to 4. The label keeps
                    // showing the holder's value until the holder itself changes.
                    float newSpeed = val == 0 ? 1.0f : val == 1 ? 2.0f : val == 2 ? 3.0f : 4.0f;
                    Services.NETWORK.sendToServer(new UpdateServerConfigPayload(ServerConfigHolder.hideOpponentPokeballTypes(), newSpeed));
                }, 4, new String[]{"1x", "2x", "3x", "4x"},
                () -> ServerConfigHolder.canEditServerConfig());

        // The list is registered through method_25429 rather than method_37063 like the buttons.
        // The render pass draws it explicitly.
        this.method_25429(optionsList);
        
        // Done button at the bottom
        int buttonWidth = 100;
        // Centered below the list, 32 pixels above the panel bottom.
        this.method_37063(new CobblemonStyledButton(
                panelX + (panelWidth - buttonWidth) / 2,
                panelY + panelHeight - 32,
                buttonWidth, 18,
                class_2561.method_43471("config.cobblemon-battle-extras.done"),
                button -> {
                    // Saves before leaving, the same as the close override, so edits made on this
                    // screen are written out.
                    BattleExtrasConfig.save();
                    this.field_22787.method_1507(parent);
                }));

        // The profile group depends on panelX and panelWidth, which are computed above.
        initProfileWidgets();
    }

    /**
     * Rebuilds the whole screen in place. It remembers the list's scroll offset, clears every
     * widget, and reruns setup, which makes a new list and reads the config again. It then applies
     * the old offset to the new list. It is used whenever a setting adds or removes sub-rows, and
     * after profile switches and renames.
     */
    private void rebuildOptionsListPreservingScroll() {
        // optionsList is null only before the first setup, in which case scrolling starts at 0.
        double scrollAmount = optionsList == null ? 0D : optionsList.method_25341();
        this.method_37067();
        this.method_25426();
        if (optionsList != null) {
            // Keeps the view near where the user was, even though rows above it may have been
            // added or removed.
            optionsList.method_25307(scrollAmount);
        }
    }

    /**
     * Right-aligns the profile group in the header. With three slots as an example, the buttons
     * span 3*52 + 2*3 = 162 and the whole group is 179 wide. On a 360-wide panel at x 60, the
     * first button starts at x 238 and the rename button at x 403, ending 3 pixels inside the
     * panel edge.
     */
    private void initProfileWidgets() {
        int profileCount = BattleExtrasProfileManager.PROFILE_COUNT;
        // Math.max keeps the gap count at zero when there are no profiles.
        int profileButtonsWidth = profileCount * PROFILE_BUTTON_WIDTH + Math.max(0, profileCount - 1) * PROFILE_BUTTON_GAP;
        int totalWidth = profileButtonsWidth + PROFILE_GROUP_RIGHT_PADDING + PROFILE_RENAME_BUTTON_WIDTH;
        int startX = panelX + panelWidth - PROFILE_GROUP_RIGHT_PADDING - totalWidth;
        int topY = panelY + 8;

        for (int i = 0; i < profileCount; i++) {
            // A copy for the lambda, because the loop variable is not effectively final.
            int slotIndex = i;
            String profileName = BattleExtrasProfileManager.getProfileName(i);
            // The slot equal to activeProfileIndex is built in its selected state. Names are
            // shortened to fit by buildProfileButtonLabel.
            CobblemonStyledButton profileButton = new CobblemonStyledButton(
                    startX + i * (PROFILE_BUTTON_WIDTH + PROFILE_BUTTON_GAP),
                    topY,
                    PROFILE_BUTTON_WIDTH,
                    PROFILE_BUTTON_HEIGHT,
                    class_2561.method_43470(buildProfileButtonLabel(profileName)),
                    btn -> switchToProfile(slotIndex),
                    slotIndex == activeProfileIndex,
                    PROFILE_BUTTON_TEXT_SCALE
            );
            // Kept in profileButtons as well as added to the screen, so right-clicks can be
            // matched to a slot.
            profileButtons.add(profileButton);
            this.method_37063(profileButton);
        }

        int renameX = startX + profileButtonsWidth + PROFILE_GROUP_RIGHT_PADDING;
        // R reads activeProfileIndex when it is pressed, not when it is built.
        profileRenameButton = new CobblemonStyledButton(
                renameX,
                topY,
                PROFILE_RENAME_BUTTON_WIDTH,
                PROFILE_BUTTON_HEIGHT,
                class_2561.method_43470("R"),
                btn -> openRenameDialog(activeProfileIndex)
        );
        this.method_37063(profileRenameButton);
    }

    /**
     * Ignored while the rename dialog is open. It saves the current profile's config before
     * switching so edits are not lost. It then takes the active index from the manager rather than
     * assuming the requested one, and rebuilds so the rows bind to the new profile's values.
     */
    private void switchToProfile(int profileIndex) {
        if (profileRenameActive) {
            return;
        }
        BattleExtrasConfig.save();
        BattleExtrasProfileManager.switchProfile(profileIndex);
        activeProfileIndex = BattleExtrasProfileManager.getActiveProfileIndex();
        rebuildOptionsListPreservingScroll();
    }

    private void openRenameDialog(int profileIndex) {
        // Clamps the slot to 0..2, so -1 becomes 0 and 5 becomes 2.
        int normalizedIndex = Math.max(0, Math.min(2, profileIndex));
        profileRenameActive = true;
        profileRenameTargetIndex = normalizedIndex;

        int dialogWidth = PROFILE_RENAME_DIALOG_WIDTH;
        int dialogHeight = PROFILE_RENAME_DIALOG_HEIGHT;
        int dialogX = getProfileRenameDialogX();
        int dialogY = getProfileRenameDialogY();

        String currentName = BattleExtrasProfileManager.getProfileName(normalizedIndex);
        // With the 360x230 panel at (60, 20), the dialog sits at (130, 99) and the field at (138,
        // 107), 204 wide and 16 tall.
        profileRenameField = new class_342(this.field_22793, dialogX + 8, dialogY + 8, dialogWidth - 16, 16, class_2561.method_43473());
        // Names are limited to 20 characters. The field is filled with the current name and
        // focused so typing goes straight to it.
        profileRenameField.method_1880(20);
        profileRenameField.method_1852(currentName);
        profileRenameField.method_1856(false);
        this.method_25395(profileRenameField);
        // The field and buttons are added as screen widgets, which gives them input. The render
        // pass also draws them a second time on top of the dialog.
        this.method_37063(profileRenameField);

        int actionY = dialogY + dialogHeight - 20;
        int actionWidth = 70;
        int actionGap = 8;
        // The two buttons are right-aligned with an 8-pixel inset and are 70, 8 and 70 wide. In
        // the example they sit at x 194 and x 272, at y 135.
        int actionsX = dialogX + dialogWidth - (actionWidth * 2 + actionGap + 8);

        profileRenameConfirmButton = new CobblemonStyledButton(
                actionsX,
                actionY,
                actionWidth,
                14,
                class_5244.field_24334,
                btn -> applyRename()
        );
        profileRenameCancelButton = new CobblemonStyledButton(
                actionsX + actionWidth + actionGap,
                actionY,
                actionWidth,
                14,
                class_5244.field_24335,
                btn -> closeRenameDialog()
        );
        this.method_37063(profileRenameConfirmButton);
        this.method_37063(profileRenameCancelButton);
    }

    /**
     * Writes the field's text to the target slot, then closes the dialog. A missing field yields
     * an empty string, and how a blank name is handled is up to renameProfile. Called by the
     * confirm button and by Enter.
     */
    private void applyRename() {
        if (!profileRenameActive || profileRenameTargetIndex < 0) {
            closeRenameDialog();
            return;
        }
        String renamed = profileRenameField != null ? profileRenameField.method_1882() : "";
        BattleExtrasProfileManager.renameProfile(profileRenameTargetIndex, renamed);
        closeRenameDialog();
    }

    /**
     * Clears the dialog state and focus, then rebuilds. The rebuild is what removes the field and
     * both buttons, and it also shows the new name on the profile button.
     */
    private void closeRenameDialog() {
        profileRenameActive = false;
        profileRenameTargetIndex = -1;
        this.method_25395(null);
        rebuildOptionsListPreservingScroll();
    }

    /**
     * Fits a profile name onto a button. A null or blank name shows P. Names are measured at full
     * font size, so 46 usable pixels divided by the 0.72 scale gives floor(63.9) = 63. Longer
     * names lose one character at a time until the name plus ... fits. If no prefix fits with ...,
     * the bare first character is returned.
     */
    private String buildProfileButtonLabel(String rawName) {
        String text = rawName == null ? "" : rawName.trim();
        if (text.isBlank()) {
            return "P";
        }

        // The division is in float, because the scale is a float, and Math.max keeps at least 8
        // pixels.
        int maxWidth = Math.max(8, (int) Math.floor((PROFILE_BUTTON_WIDTH - 6) / PROFILE_BUTTON_TEXT_SCALE));
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = this.field_22793.method_1727(ellipsis);
        String trimmed = text;
        // Measures the trimmed text plus the ellipsis's own width on every pass.
        while (!trimmed.isEmpty() && this.field_22793.method_1727(trimmed) + ellipsisWidth > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }

        if (trimmed.isEmpty()) {
            return text.substring(0, 1);
        }
        return trimmed + ellipsis;
    }

    /**
     * Centers the 220-wide dialog horizontally within the panel.
     */
    private int getProfileRenameDialogX() {
        return panelX + (panelWidth - PROFILE_RENAME_DIALOG_WIDTH) / 2;
    }

    /**
     * Centers the dialog vertically within the panel, then lifts it by 8 pixels.
     */
    private int getProfileRenameDialogY() {
        return panelY + (panelHeight - PROFILE_RENAME_DIALOG_HEIGHT) / 2 - 8;
    }

    /**
     * Resolves a shared value translation such as off, classic or custom. getCycleColor compares
     * row labels against these to pick colors.
     */
    private static String optionValue(String suffix) {
        return class_2561.method_43471("config.cobblemon-battle-extras.value." + suffix).getString();
    }

    /**
     * Each helper builds a fresh array in its own display order. The cycle index a row stores is a
     * position in that array.
     */
    private static String[] cycleValuesClassicCustom() {
        return new String[]{optionValue("classic"), optionValue("custom")};
    }

    private static String[] cycleValuesClassicEnhanced() {
        return new String[]{optionValue("classic"), optionValue("enhanced")};
    }

    private static String[] cycleValuesClassicCustomOff() {
        return new String[]{optionValue("classic"), optionValue("custom"), optionValue("off")};
    }

    private static String[] cycleValuesOffClassicCustom() {
        return new String[]{optionValue("off"), optionValue("classic"), optionValue("custom")};
    }

    /**
     * Converts a stored style mode (0 off, 1 classic, 2 custom) into a cycle index (classic 0,
     * custom 1, off 2). Out-of-range modes are clamped first, so 7 acts as 2 and reads custom,
     * while -1 acts as 0 and reads off.
     */
    private static int styleModeToClassicCustomOffCycle(int styleMode) {
        int clamped = Math.max(0, Math.min(2, styleMode));
        return switch (clamped) {
            case 1 -> 0;
            case 2 -> 1;
            default -> 2;
        };
    }

    /**
     * The inverse mapping: 0 gives 1 (classic), 1 gives 2 (custom), and any other index gives 0
     * (off).
     */
    private static int classicCustomOffCycleToStyleMode(int cycleValue) {
        return switch (cycleValue) {
            case 0 -> 1;
            case 1 -> 2;
            default -> 0;
        };
    }
    
    /**
     * Draw order sets the layering. First comes translucent black over the whole screen, then the
     * panel, the header and the list. Registered widgets follow through super, then the rename
     * dialog, and last the tooltips or the key prompt.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Dark background overlay
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, color(0, 0, 0, 180));
        
        // Main panel
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        
        // Header
        drawHeader(graphics, panelX, panelY, panelWidth);
        
        // Options list
        optionsList.method_25394(graphics, mouseX, mouseY, partialTick);

        super.method_25394(graphics, mouseX, mouseY, partialTick);

        if (profileRenameActive) {
            // Pushes the pose and moves it 600 units along z so the dialog covers everything drawn
            // before it. The matching pop is at the end of this block.
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0.0F, 0.0F, 600.0F);
            
            // Draw backdrop and dialog frame
            drawProfileRenameDialogFrame(graphics);
            
            // super has already drawn these widgets beneath the backdrop, and drawing them again
            // here puts them above it.
            if (profileRenameField != null) {
                profileRenameField.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            if (profileRenameConfirmButton != null) {
                profileRenameConfirmButton.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            if (profileRenameCancelButton != null) {
                profileRenameCancelButton.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            graphics.method_51448().method_22909();
        }
        
        // Tooltips are skipped while the dialog is open. When they run, they read the drawn flags
        // the list set this frame and then clear them.
        if (!profileRenameActive) {
            // Render tooltips
            optionsList.renderTooltips(graphics, this.field_22793, mouseX, mouseY);
        }
        
        // Render editing indicator
        if (editingKeybindEntry != null && !profileRenameActive) {
            // The prompt is centered 55 pixels above the panel bottom, just over the Done button.
            // A capture expires only here, during rendering, once more than 5000 ms have passed
            // since startEditingKeybind.
            graphics.method_25300(this.field_22793,
                    class_2561.method_43471("config.cobblemon-battle-extras.press_key").getString(), this.field_22789 / 2, panelY + panelHeight - 55, ACCENT_GOLD);
            
            // Timeout check
            if (System.currentTimeMillis() - editStartTime > 5000) {
                editingKeybindEntry = null;
            }
        }
    }

    /**
     * Dims the list area below the header and frames the 220x56 box. The top and left edges use
     * the highlight color, and the bottom and right edges use the darker border.
     */
    private void drawProfileRenameDialogFrame(class_332 graphics) {
        int dialogWidth = PROFILE_RENAME_DIALOG_WIDTH;
        int dialogHeight = PROFILE_RENAME_DIALOG_HEIGHT;
        int dialogX = getProfileRenameDialogX();
        int dialogY = getProfileRenameDialogY();

        // Backdrop
        graphics.method_25294(panelX + 2, panelY + 38, panelX + panelWidth - 2, panelY + panelHeight - 4, color(0, 0, 0, 160));

        // Dialog box
        graphics.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, SECTION_BG);
        graphics.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + 1, BORDER_HIGHLIGHT);
        graphics.method_25294(dialogX, dialogY + dialogHeight - 1, dialogX + dialogWidth, dialogY + dialogHeight, BORDER_COLOR);
        graphics.method_25294(dialogX, dialogY, dialogX + 1, dialogY + dialogHeight, BORDER_HIGHLIGHT);
        graphics.method_25294(dialogX + dialogWidth - 1, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, BORDER_COLOR);
    }
    
    /**
     * Draws a layered bevel: a 1-pixel shadow around the panel, the fill, and a 2-pixel border
     * that is light on top and left and dark on bottom and right. It finishes with a 1-pixel inner
     * highlight and a 1-pixel inner shadow.
     */
    private void drawPanel(class_332 g, int x, int y, int width, int height) {
        // Outer shadow
        g.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, color(0, 0, 0, 100));
        
        // Panel background
        g.method_25294(x, y, x + width, y + height, PANEL_BG);
        
        // Outer border
        g.method_25294(x, y, x + width, y + 2, BORDER_COLOR);
        g.method_25294(x, y + height - 2, x + width, y + height, color(30, 40, 60, 255));
        g.method_25294(x, y, x + 2, y + height, BORDER_COLOR);
        g.method_25294(x + width - 2, y, x + width, y + height, color(30, 40, 60, 255));
        
        // Inner highlight
        g.method_25294(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT);
        g.method_25294(x + 2, y + 2, x + 3, y + height - 2, color(80, 110, 160, 255));
        
        // Inner shadow
        g.method_25294(x + 3, y + height - 3, x + width - 2, y + height - 2, color(15, 20, 30, 255));
        g.method_25294(x + width - 3, y + 3, x + width - 2, y + height - 2, color(15, 20, 30, 255));
    }
    
    /**
     * The header band covers y+2 to y+36, with its last 4 pixels darker. A 3-pixel accent bar with
     * translucent 1-pixel edges spans x+7 to x+12. The title and subtitle start at x+18. Two
     * 1-pixel lines at y+36 and y+37 end exactly where the list begins, at y+38.
     */
    private void drawHeader(class_332 g, int x, int y, int width) {
        // Header background
        g.method_25294(x + 2, y + 2, x + width - 2, y + 36, HEADER_BG);
        
        // Header bottom accent
        g.method_25294(x + 2, y + 32, x + width - 2, y + 36, color(25, 35, 50, 255));
        
        // Accent bar on left
        g.method_25294(x + 7, y + 8, x + 8, y + 30, color(80, 140, 220, 150));
        g.method_25294(x + 8, y + 8, x + 11, y + 30, ACCENT_COLOR);
        g.method_25294(x + 11, y + 8, x + 12, y + 30, color(80, 140, 220, 150));
        
        // Title
        g.method_51433(this.field_22793, this.field_22785.getString(), x + 18, y + 11, TEXT_PRIMARY, true);
        
        // Subtitle
        g.method_51433(this.field_22793, class_2561.method_43471("config.cobblemon-battle-extras.subtitle").getString(), x + 18, y + 23, TEXT_DIM, false);
        
        // Header bottom line
        g.method_25294(x + 8, y + 36, x + width - 8, y + 37, BORDER_COLOR);
        g.method_25294(x + 8, y + 37, x + width - 8, y + 38, color(15, 20, 30, 255));
    }
    
    /**
     * Left empty because the render pass draws its own full-screen overlay first.
     */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {}
    
    @Override
    public void method_25393() { super.method_25393(); }
    
    /**
     * Key handling has three modes, checked in order: rename dialog open, key capture pending, and
     * normal. In the dialog, Escape cancels and Enter or keypad Enter confirms before the field
     * sees the key.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (profileRenameActive) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closeRenameDialog();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                applyRename();
                return true;
            }
            if (profileRenameField != null && profileRenameField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            return super.method_25404(keyCode, scanCode, modifiers);
        }

        // A pending capture takes the next key, whatever it is. Escape cancels and leaves the
        // binding unchanged, so Escape itself cannot be bound here. Any other key goes to the
        // waiting row. The slot is cleared in both cases.
        if (editingKeybindEntry != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                editingKeybindEntry = null;
                return true;
            }
            
            // Only rows implementing KeybindSetter can take the key. In this screen that is
            // KeybindEntry, which stores and saves it at once.
            if (editingKeybindEntry instanceof KeybindSetter setter) {
                setter.setKey(keyCode);
            }
            editingKeybindEntry = null;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the rename field only while the dialog is open. Otherwise they follow
     * the normal route.
     */
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        if (profileRenameActive && profileRenameField != null && profileRenameField.method_25400(codePoint, modifiers)) {
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }
    
    /**
     * Lets the screen's key handler give a captured key to a row without knowing the row's class.
     */
    interface KeybindSetter { void setKey(int keyCode); }
    
    /**
     * Marks a row as waiting for a key and stamps the start time. Only one capture exists at a
     * time, so starting another replaces the first.
     */
    static void startEditingKeybind(Object entry) {
        editingKeybindEntry = entry;
        editStartTime = System.currentTimeMillis();
    }
    
    /**
     * Compares by identity. KeybindEntry uses it to swap its label for the press-a-key prompt.
     */
    static boolean isEditingKeybind(Object entry) { return editingKeybindEntry == entry; }

    /**
     * While the dialog is open it is modal. Clicks reach only the field and the two dialog
     * buttons, and every other click is swallowed so nothing behind the dialog reacts.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (profileRenameActive) {
            if (profileRenameField != null && profileRenameField.method_25402(mouseX, mouseY, button)) {
                return true;
            }
            if (profileRenameConfirmButton != null && profileRenameConfirmButton.method_25405(mouseX, mouseY)) {
                return profileRenameConfirmButton.method_25402(mouseX, mouseY, button);
            }
            if (profileRenameCancelButton != null && profileRenameCancelButton.method_25405(mouseX, mouseY)) {
                return profileRenameCancelButton.method_25402(mouseX, mouseY, button);
            }
            return true;
        }

        // Button 1 is the right mouse button in GLFW numbering. A right-click on a profile button
        // renames that slot, and a right-click on R renames the active slot. Both are checked
        // before the list or other widgets see the click.
        if (button == 1) {
            for (int i = 0; i < profileButtons.size(); i++) {
                CobblemonStyledButton profileButton = profileButtons.get(i);
                if (profileButton.method_25405(mouseX, mouseY)) {
                    openRenameDialog(i);
                    return true;
                }
            }
            if (profileRenameButton != null && profileRenameButton.method_25405(mouseX, mouseY)) {
                openRenameDialog(activeProfileIndex);
                return true;
            }
        }
        // The list sees the click before the other widgets, so its right-click keybind reset runs
        // first.
        if (optionsList.method_25402(mouseX, mouseY, button)) return true;
        boolean clicked = super.method_25402(mouseX, mouseY, button);
        // R's press opened the dialog, then ParentElement focused R: the field takes the typing
        if (profileRenameActive) this.method_25395(profileRenameField);
        return clicked;
    }
    
    /**
     * Release, drag and scroll are all swallowed while the dialog is open, so the list beneath
     * cannot move or react.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (profileRenameActive) {
            return true;
        }
        if (optionsList.method_25406(mouseX, mouseY, button)) return true;
        return super.method_25406(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (profileRenameActive) {
            return true;
        }
        if (optionsList.method_25403(mouseX, mouseY, button, dragX, dragY)) return true;
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }
    
    /**
     * Scroll goes to the list first, then to the base screen.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (profileRenameActive) {
            return true;
        }
        if (optionsList.method_25401(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }
    
    /**
     * Also runs when the base screen handles Escape, because no mode above intercepted it. It
     * saves and returns to the parent just like Done.
     */
    @Override
    public void method_25419() { BattleExtrasConfig.save(); this.field_22787.method_1507(parent); }
    
    /**
     * Small primitive functional interfaces used by the row types for their getter and setter
     * lambdas.
     */
    @FunctionalInterface interface BooleanSupplier { boolean get(); }
    @FunctionalInterface interface BooleanConsumer { void accept(boolean value); }
    @FunctionalInterface interface IntSupplier { int get(); }
    @FunctionalInterface interface IntConsumer { void accept(int value); }
    @FunctionalInterface interface FloatSupplier { float get(); }
    @FunctionalInterface interface FloatConsumer { void accept(float value); }
    
    /**
     * A scrolling list of rows. Each add method builds a row and records it both in entries and in
     * the base list. entries keeps add order and is what the tooltip and right-click lookups scan.
     */
    private class StyledOptionsList extends class_4265<StyledOptionsList.Entry> {
        private final List<Entry> entries = new ArrayList<>();
        
        public StyledOptionsList(class_310 mc, int width, int height, int top, int itemHeight) {
            super(mc, width, height, top, itemHeight);
        }
        
        public void addSectionHeader(String title) {
            SectionHeaderEntry entry = new SectionHeaderEntry(title);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        public void addToggle(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter) {
            ToggleEntry entry = new ToggleEntry(name, tooltip, getter, setter, false);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        public void addSubToggle(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter) {
            ToggleEntry entry = new ToggleEntry(name, tooltip, getter, setter, true);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        /**
         * min and max bound the plus and minus buttons and set the ends of the value color
         * gradient.
         */
        public void addSlider(String name, String tooltip, FloatSupplier getter, FloatConsumer setter, float min, float max, float step, String suffix) {
            float effectiveMin = min;
            float effectiveMax = max;
            
            // A -120..120 range is widened to -300..300
            if (min == -120f && max == 120f) {
                effectiveMin = -300f;
                effectiveMax = 300f;
            }
            
            SliderEntry entry = new SliderEntry(name, tooltip, getter, setter, effectiveMin, effectiveMax, step, suffix, false);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        /**
         * The indented variant, with the same range handling.
         */
        public void addSubSlider(String name, String tooltip, FloatSupplier getter, FloatConsumer setter, float min, float max, float step, String suffix) {
            float effectiveMin = min;
            float effectiveMax = max;
            
            // A -120..120 range is widened to -300..300
            if (min == -120f && max == 120f) {
                effectiveMin = -300f;
                effectiveMax = 300f;
            }
            
            SliderEntry entry = new SliderEntry(name, tooltip, getter, setter, effectiveMin, effectiveMax, step, suffix, true);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        /**
         * maxValues is the wrap point for a press, and valueNames gives the label for each index.
         * A value outside the array shows the unknown label.
         */
        public void addCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames) {
            CycleEntry entry = new CycleEntry(name, tooltip, getter, setter, maxValues, valueNames, false);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        public void addSubCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames) {
            CycleEntry entry = new CycleEntry(name, tooltip, getter, setter, maxValues, valueNames, true);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        /**
         * Both keybind adders differ only in indentation. The stored value is a GLFW key code, or
         * -1 for unbound.
         */
        public void addKeybind(String name, String tooltip, IntSupplier getter, IntConsumer setter) {
            KeybindEntry entry = new KeybindEntry(name, tooltip, getter, setter, false);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        public void addSubKeybind(String name, String tooltip, IntSupplier getter, IntConsumer setter) {
            KeybindEntry entry = new KeybindEntry(name, tooltip, getter, setter, true);
            entries.add(entry);
            this.method_25321(entry);
        }

        /**
         * Server rows are never indented and take an extra canEdit supplier that is read on every
         * frame.
         */
        public void addServerToggle(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter, BooleanSupplier canEdit) {
            ServerToggleEntry entry = new ServerToggleEntry(name, tooltip, getter, setter, canEdit);
            entries.add(entry);
            this.method_25321(entry);
        }

        public void addServerCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames, BooleanSupplier canEdit) {
            ServerCycleEntry entry = new ServerCycleEntry(name, tooltip, getter, setter, maxValues, valueNames, canEdit);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        /**
         * Rows are 14 pixels narrower than the list, which leaves room for the scrollbar. A
         * 340-wide list gives 326-wide rows.
         */
        @Override
        public int method_25322() {
            return this.field_22758 - 14;
        }

        /**
         * Rows start at the list's own left edge instead of being centered.
         */
        @Override
        public int method_25342() {
            return this.method_46426();
        }
        
        /**
         * Shows the tooltip of the first row, in add order, that was drawn this frame, is under
         * the mouse and has text. Rows not drawn this frame, such as rows scrolled out of view,
         * keep their old bounds but are skipped by the drawn flag. This must run after the list
         * renders in the same frame.
         */
        public void renderTooltips(class_332 g, class_327 font, int mouseX, int mouseY) {
            for (Entry entry : entries) {
                if (entry.drawn && entry.isMouseOver(mouseX, mouseY) && !entry.tooltip.isEmpty()) {
                    g.method_51438(font, class_2561.method_43470(entry.tooltip), mouseX, mouseY);
                    break;
                }
            }
            entries.forEach(entry -> entry.drawn = false); // the next frame draws them anew
        }
        
        // Scrollbar sits just inside the right edge of the list
        @Override
        protected int method_25329() {
            // In the example the list is at x 70 and 340 wide, so the bar sits at x 402.
            return this.method_46426() + this.field_22758 - 8;
        }
        
        /**
         * Both hooks are left empty, so the base list draws nothing here over the screen's own
         * panel.
         */
        @Override
        protected void method_57715(class_332 guiGraphics) {}
        
        @Override
        protected void method_57713(class_332 guiGraphics) {}
        
        /**
         * A right-click on a keybind row stores -1 and saves at once, updating the label if the
         * button already exists. Handling stops here, so the row's own handler does not see that
         * click.
         */
        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Right-click on keybind entries resets to unbound (-1)
            if (button == 1) {
                for (Entry entry : entries) {
                    if (entry instanceof KeybindEntry keybindEntry) {
                        if (entry.method_25405(mouseX, mouseY)) {
                            keybindEntry.setter.accept(-1);
                            BattleExtrasConfig.save();
                            if (keybindEntry.button != null) {
                                keybindEntry.button.method_25355(keybindEntry.getButtonText());
                            }
                            return true;
                        }
                    }
                }
            }
            return super.method_25402(mouseX, mouseY, button);
        }

        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
        
        /**
         * The base row remembers the bounds it was last drawn at, because the tooltip pass needs
         * them outside the render call. It also knows whether it is an indented sub-option.
         */
        private abstract class Entry extends class_4265.class_4266<Entry> {
            protected final String name;
            protected final String tooltip;
            protected final boolean subOption;
            protected int lastTop, lastLeft, lastWidth, lastHeight;
            /**
             * Set to true by updateBounds during the row's render and reset to false by
             * renderTooltips after each frame.
             */
            protected boolean drawn;
            
            public Entry(String name, String tooltip, boolean subOption) {
                this.name = name;
                this.tooltip = tooltip;
                this.subOption = subOption;
            }

            /**
             * Called at the start of every row render, which also marks the row as drawn for this
             * frame's tooltip pass.
             */
            protected void updateBounds(int top, int left, int width, int height) {
                this.lastTop = top;
                this.lastLeft = left;
                this.lastWidth = width;
                this.lastHeight = height;
                this.drawn = true;
            }
            
            /**
             * Inclusive on all edges, so a 22-high row at top 58 counts y 58 through 80.
             */
            public boolean isMouseOver(int mouseX, int mouseY) {
                return mouseX >= lastLeft && mouseX <= lastLeft + lastWidth 
                    && mouseY >= lastTop && mouseY <= lastTop + lastHeight;
            }

            protected int getContentLeft(int left) {
                return subOption ? left + SUB_OPTION_INDENT : left;
            }

            /**
             * A sub-row loses 36 pixels in all but never shrinks below 40. A width of 326 becomes
             * 290, while 60 would give 40.
             */
            protected int getContentWidth(int width) {
                return subOption ? Math.max(40, width - SUB_OPTION_INDENT - SUB_OPTION_WIDTH_REDUCTION) : width;
            }
        }
        
        // Section headers with visual distinction
        private class SectionHeaderEntry extends Entry {
            /**
             * A header carries an empty tooltip, which renderTooltips skips.
             */
            public SectionHeaderEntry(String title) { super(title, "", false); }
            
            /**
             * The background is inset 3 pixels from the row's top and bottom and reaches 2 pixels
             * past each side, with a 4-pixel accent on the left. The text is centered for 8-pixel
             * font, so it sits at top+7 in a 22-pixel row.
             */
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height, 
                             int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Section background and left accent bar
                graphics.method_25294(left - 2, top + 3, left + width + 2, top + height - 3, color(30, 40, 55, 200));
                graphics.method_25294(left - 2, top + 3, left + 2, top + height - 3, ACCENT_COLOR);
                
                // Section title with icon
                graphics.method_51433(BattleExtrasConfigScreen.this.field_22793, "▸ " + name, left + 6, top + (height - 8) / 2, SECTION_HEADER, true);
            }
            
            /**
             * A header has no child widgets, so it takes no input, focus or narration.
             */
            @Override
            public List<? extends class_364> method_25396() { return List.of(); }
            
            @Override
            public List<? extends class_6379> method_37025() { return List.of(); }
        }
        
        /**
         * An on/off row: one styled button whose press flips the bound boolean and relabels
         * itself.
         */
        private class ToggleEntry extends Entry {
            private final BooleanSupplier getter;
            private final BooleanConsumer setter;
            private class_4185 button;
            
            public ToggleEntry(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter, boolean subOption) {
                super(name, tooltip, subOption);
                this.getter = getter;
                this.setter = setter;
            }
            
            /**
             * The label is the name, a colon, then a translated on or off in green or red.
             */
            private class_2561 getButtonText() {
                boolean enabled = getter.get();
                return class_2561.method_43470(name + ": ")
                        .method_10852(class_2561.method_43471(enabled ? "config.cobblemon-battle-extras.value.on" : "config.cobblemon-battle-extras.value.off")
                        .method_27694(s -> s.method_36139(enabled ? COLOR_ON : COLOR_OFF)));
            }
            
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                             int mouseX, int mouseY, boolean hovering, float partialTick) {
                int contentLeft = getContentLeft(left);
                int contentWidth = getContentWidth(width);
                updateBounds(top, contentLeft, contentWidth, height);
                
                // The button is made on the first draw, because the row's position is known only
                // then. Later draws move, resize and relabel it, so the label follows the config
                // every frame.
                if (button == null) {
                    button = new CobblemonStyledButton(contentLeft, top, contentWidth, height - 2, getButtonText(), 
                            btn -> { setter.accept(!getter.get()); btn.method_25355(getButtonText()); });
                } else {
                    button.method_46421(contentLeft);
                    button.method_46419(top);
                    button.method_25358(contentWidth);
                    button.method_25355(getButtonText());
                }
                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            
            /**
             * Before the first draw there are no children, so the row cannot take focus or
             * narration yet.
             */
            @Override
            public List<? extends class_364> method_25396() { return button != null ? List.of(button) : List.of(); }
            
            @Override
            public List<? extends class_6379> method_37025() { return button != null ? List.of(button) : List.of(); }
            
            /**
             * Forwards a click only when it lands on the button.
             */
            @Override
            public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    return button.method_25402(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }
        
        // Fancy slider with gradient colors
        private class SliderEntry extends Entry {
            /**
             * A stepper row. Minus and plus change the value by step within min..max, and a middle
             * button with no action shows the value.
             */
            private final FloatSupplier getter;
            private final FloatConsumer setter;
            private final float min, max, step;
            private final String suffix;
            private class_4185 minusButton, plusButton;
            private class_4185 valueButton;
            
            public SliderEntry(String name, String tooltip, FloatSupplier getter, FloatConsumer setter, 
                             float min, float max, float step, String suffix, boolean subOption) {
                super(name, tooltip, subOption);
                this.getter = getter;
                this.setter = setter;
                this.min = min;
                this.max = max;
                this.step = step;
                this.suffix = suffix;
            }
            
            /**
             * Formats by suffix. % scales a 0..1 fraction, so 0.7 becomes 70%. px rounds to a
             * whole number. Any other suffix shows one decimal, for example 1.2x. String.format
             * here uses the default locale, which decides the decimal mark.
             */
            private class_2561 getValueText() {
                float value = getter.get();
                String formatted;
                if (suffix.equals("%")) {
                    formatted = String.valueOf(Math.round(value * 100)) + "%";
                } else if (suffix.equals("px")) {
                    formatted = String.valueOf(Math.round(value)) + "px";
                } else {
                    formatted = String.format("%.1f", value) + suffix;
                }
                
                // Color gradient based on value - always color the number/percentage
                float percent = (value - min) / (max - min);
                // percent is the value's position within the range. A duration of 8 in 1..15 gives
                // (8-1)/14 = 0.5.
                int valueColor = getGradientColor(percent);
                
                return class_2561.method_43470(name + ": ")
                        .method_10852(class_2561.method_43470(formatted).method_27694(s -> s.method_36139(valueColor)));
            }
            
            /**
             * Builds the color from two linear halves. Below 0.5, green rises from 0 with red
             * full. From 0.5 up, red falls to 0 with green full. So 0 gives (255,0,80), 0.5 gives
             * (255,255,100) and 1 gives (0,255,100).
             */
            private int getGradientColor(float percent) {
                // Red through yellow to green as the value rises
                if (percent < 0.5f) {
                    int r = 255;
                    int g = (int)(255 * (percent * 2));
                    int b = 80;
                    return color(r, g, b, 255);
                } else {
                    int r = (int)(255 * (1 - (percent - 0.5f) * 2));
                    int g = 255;
                    int b = 100;
                    return color(r, g, b, 255);
                }
            }
            
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                             int mouseX, int mouseY, boolean hovering, float partialTick) {
                int contentLeft = getContentLeft(left);
                int contentWidth = getContentWidth(width);
                updateBounds(top, contentLeft, contentWidth, height);
                
                // Layout: a 20-wide minus, a 2-pixel gap, the value button taking the rest,
                // another 2-pixel gap, and a 20-wide plus. A 290-wide sub-row gives a 246-wide
                // value button.
                int btnWidth = 20;
                int valueWidth = contentWidth - btnWidth * 2 - 4;
                
                // All three buttons are made together on the first draw. The minus and plus
                // lambdas use valueButton, which is assigned before any press can run. Clamping
                // keeps the value in range: at 1.0 with step 0.5 and min 1.0, minus leaves 1.0.
                if (minusButton == null) {
                    minusButton = new CobblemonStyledButton(contentLeft, top, btnWidth, height - 2, class_2561.method_43470("-"),
                            btn -> { setter.accept(Math.max(min, getter.get() - step)); valueButton.method_25355(getValueText()); });
                    
                    valueButton = new CobblemonStyledButton(contentLeft + btnWidth + 2, top, valueWidth, height - 2, getValueText(), btn -> {});
                    
                    plusButton = new CobblemonStyledButton(contentLeft + btnWidth + valueWidth + 4, top, btnWidth, height - 2, class_2561.method_43470("+"),
                            btn -> { setter.accept(Math.min(max, getter.get() + step)); valueButton.method_25355(getValueText()); });
                } else {
                    minusButton.method_46421(contentLeft);
                    minusButton.method_46419(top);
                    valueButton.method_46421(contentLeft + btnWidth + 2);
                    valueButton.method_46419(top);
                    valueButton.method_25358(valueWidth);
                    valueButton.method_25355(getValueText());
                    plusButton.method_46421(contentLeft + btnWidth + valueWidth + 4);
                    plusButton.method_46419(top);
                }
                
                minusButton.method_25394(graphics, mouseX, mouseY, partialTick);
                valueButton.method_25394(graphics, mouseX, mouseY, partialTick);
                plusButton.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            
            /**
             * The value button is listed as a child for focus and narration even though clicks
             * never reach it.
             */
            @Override
            public List<? extends class_364> method_25396() { return minusButton != null ? List.of(minusButton, valueButton, plusButton) : List.of(); }
            
            @Override
            public List<? extends class_6379> method_37025() { return minusButton != null ? List.of(minusButton, valueButton, plusButton) : List.of(); }
            
            /**
             * Clicks reach only minus and plus. The value button has no action and is not
             * forwarded.
             */
            @Override
            public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
                if (minusButton != null && minusButton.method_25405(mouseX, mouseY)) {
                    return minusButton.method_25402(mouseX, mouseY, mouseButton);
                }
                if (plusButton != null && plusButton.method_25405(mouseX, mouseY)) {
                    return plusButton.method_25402(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }
        
        // Cycle button with vibrant colors
        private class CycleEntry extends Entry {
            /**
             * A row that steps through maxValues indexed choices and wraps, so a press at 2 of 3
             * goes to 0.
             */
            private final IntSupplier getter;
            private final IntConsumer setter;
            private final int maxValues;
            private final String[] valueNames;
            private class_4185 button;
            
            public CycleEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames, boolean subOption) {
                super(name, tooltip, subOption);
                this.getter = getter;
                this.setter = setter;
                this.maxValues = maxValues;
                this.valueNames = valueNames;
            }
            
            private class_2561 getButtonText() {
                int value = getter.get();
                // A value outside the label array, from a stored number the row does not know,
                // shows the translated unknown label instead of throwing.
                String valueName = (value >= 0 && value < valueNames.length) ? valueNames[value] : class_2561.method_43471("config.cobblemon-battle-extras.value.unknown").getString();
                
                // Vibrant cycle colors
                int valueColor = getCycleColor(valueName, value);
                
                return class_2561.method_43470(name + ": ")
                        .method_10852(class_2561.method_43470(valueName).method_27694(s -> s.method_36139(valueColor)));
            }

            /**
             * Picks the value color by meaning rather than by index. It strips § formatting codes,
             * lowercases with the root locale, and compares with the translated classic, custom,
             * on, off and enhanced labels, so the mapping holds in any language. Other labels,
             * such as the transparency and layout choices, take a five-color palette by index.
             */
            private int getCycleColor(String valueName, int index) {
                String normalized = valueName.replaceAll("§.", "").trim().toLowerCase(Locale.ROOT);
                if (matchesLocalizedValue(normalized, "classic")) return COLOR_CLASSIC;
                if (matchesLocalizedValue(normalized, "custom")) return COLOR_CUSTOM;
                if (matchesLocalizedValue(normalized, "on")) return COLOR_ON;
                if (matchesLocalizedValue(normalized, "off")) return COLOR_OFF;
                if (matchesLocalizedValue(normalized, "enhanced")) return ACCENT_GOLD;

                final int[] colors = {
                        color(100, 220, 255, 255),
                        color(255, 180, 100, 255),
                        color(180, 255, 150, 255),
                        color(255, 150, 220, 255),
                        color(200, 180, 255, 255)
                };
                return colors[index % colors.length];
            }

            /**
             * Fetches the translation on each call and normalizes it the same way as the row
             * label, so both sides of the comparison match.
             */
            private boolean matchesLocalizedValue(String normalized, String valueKey) {
                String localized = optionValue(valueKey).replaceAll("§.", "").trim().toLowerCase(Locale.ROOT);
                return normalized.equals(localized);
            }
            
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                             int mouseX, int mouseY, boolean hovering, float partialTick) {
                int contentLeft = getContentLeft(left);
                int contentWidth = getContentWidth(width);
                updateBounds(top, contentLeft, contentWidth, height);
                
                // Created lazily and relabeled every frame, as in ToggleEntry. A press adds one
                // modulo maxValues and relabels at once. If the setter triggers a rebuild, this
                // row is replaced entirely.
                if (button == null) {
                    button = new CobblemonStyledButton(contentLeft, top, contentWidth, height - 2, getButtonText(),
                            btn -> { setter.accept((getter.get() + 1) % maxValues); btn.method_25355(getButtonText()); });
                } else {
                    button.method_46421(contentLeft);
                    button.method_46419(top);
                    button.method_25358(contentWidth);
                    button.method_25355(getButtonText());
                }
                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            
            @Override
            public List<? extends class_364> method_25396() { return button != null ? List.of(button) : List.of(); }
            
            @Override
            public List<? extends class_6379> method_37025() { return button != null ? List.of(button) : List.of(); }
            
            @Override
            public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    return button.method_25402(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }
        
        // Keybind with gold styling and right-click to reset
        private class KeybindEntry extends Entry implements KeybindSetter {
            /**
             * A row that binds a key code. Clicking puts it in the screen's capture slot, and the
             * screen calls setKey with the next key.
             */
            final IntSupplier getter;
            final IntConsumer setter;
            class_4185 button;
            
            public KeybindEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter, boolean subOption) {
                super(name, tooltip, subOption);
                this.getter = getter;
                this.setter = setter;
            }
            
            /**
             * Stores and saves the key immediately, without waiting for Done, then relabels if the
             * button exists.
             */
            @Override
            public void setKey(int keyCode) {
                setter.accept(keyCode);
                BattleExtrasConfig.save();
                if (button != null) {
                    button.method_25355(getButtonText());
                }
            }
            
            /**
             * While this row holds the capture slot, the label shows the translated press prompt
             * instead of the key name.
             */
            class_2561 getButtonText() {
                if (isEditingKeybind(this)) {
                    return class_2561.method_43470(name + ": ")
                            .method_10852(class_2561.method_43471("config.cobblemon-battle-extras.keybind.press").method_27694(s -> s.method_36139(ACCENT_GOLD)));
                }
                return class_2561.method_43470(name + ": ")
                        .method_10852(class_2561.method_43470(getKeyName(getter.get())).method_27694(s -> s.method_36139(ACCENT_GOLD)));
            }
            
            /**
             * -1 is the unbound marker set by right-click, and a few non-printing keys get
             * translated names. Otherwise GLFW's layout-dependent name is uppercased. Keys GLFW
             * gives no name for show their numeric code through a translated format.
             */
            private String getKeyName(int keyCode) {
                // Check for unbound state first
                if (keyCode == -1) {
                    return class_2561.method_43471("config.cobblemon-battle-extras.key_name.unbound").getString();
                }
                return switch (keyCode) {
                    case GLFW.GLFW_KEY_SPACE -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.space").getString();
                    case GLFW.GLFW_KEY_ESCAPE -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.escape").getString();
                    case GLFW.GLFW_KEY_ENTER -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.enter").getString();
                    case GLFW.GLFW_KEY_TAB -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.tab").getString();
                    case GLFW.GLFW_KEY_BACKSPACE -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.backspace").getString();
                    case GLFW.GLFW_KEY_LEFT_SHIFT -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.left_shift").getString();
                    case GLFW.GLFW_KEY_RIGHT_SHIFT -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.right_shift").getString();
                    case GLFW.GLFW_KEY_LEFT_CONTROL -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.left_ctrl").getString();
                    case GLFW.GLFW_KEY_RIGHT_CONTROL -> class_2561.method_43471("config.cobblemon-battle-extras.key_name.right_ctrl").getString();
                    default -> {
                        String glfwName = GLFW.glfwGetKeyName(keyCode, 0);
                        yield glfwName != null && !glfwName.isEmpty() ? glfwName.toUpperCase() : class_2561.method_43469("config.cobblemon-battle-extras.key_name.key_code", keyCode).getString();
                    }
                };
            }
            
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                             int mouseX, int mouseY, boolean hovering, float partialTick) {
                int contentLeft = getContentLeft(left);
                int contentWidth = getContentWidth(width);
                updateBounds(top, contentLeft, contentWidth, height);
                
                // The press lambda passes this row itself, so isEditingKeybind matches it by
                // identity.
                if (button == null) {
                    button = new CobblemonStyledButton(contentLeft, top, contentWidth, height - 2, getButtonText(),
                            btn -> BattleExtrasConfigScreen.startEditingKeybind(this));
                } else {
                    button.method_46421(contentLeft);
                    button.method_46419(top);
                    button.method_25358(contentWidth);
                    button.method_25355(getButtonText());
                }
                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            
            @Override
            public List<? extends class_364> method_25396() { return button != null ? List.of(button) : List.of(); }
            
            @Override
            public List<? extends class_6379> method_37025() { return button != null ? List.of(button) : List.of(); }
            
            /**
             * A right-click on the button unbinds and saves. Other buttons go to the styled
             * button, whose press starts a capture.
             */
            @Override
            public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    // Right-click to unbind
                    if (mouseButton == 1) {
                        setter.accept(-1);
                        BattleExtrasConfig.save();
                        button.method_25355(getButtonText());
                        return true;
                    }
                    return button.method_25402(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }
        
        /**
         * A server-backed on/off row. Its state comes from the getter every frame and its setter
         * sends to the server, so the label shows the reported value rather than the last click.
         * It is never indented.
         */
        private class ServerToggleEntry extends Entry {
            private final BooleanSupplier getter;
            private final BooleanConsumer setter;
            private final BooleanSupplier canEdit;
            private class_4185 button;

            public ServerToggleEntry(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter, BooleanSupplier canEdit) {
                super(name, tooltip, false);
                this.getter = getter;
                this.setter = setter;
                this.canEdit = canEdit;
            }

            /**
             * When editing is not allowed, the label gets a dimmed server suffix after the value.
             */
            private class_2561 getButtonText() {
                boolean enabled = getter.get();
                boolean editable = canEdit.get();
                class_2561 status = class_2561.method_43471(enabled ? "config.cobblemon-battle-extras.value.on" : "config.cobblemon-battle-extras.value.off")
                        .method_27694(s -> s.method_36139(enabled ? COLOR_ON : COLOR_OFF));
                if (!editable) {
                    return class_2561.method_43470(name + ": ").method_10852(status)
                            .method_10852(class_2561.method_43471("config.cobblemon-battle-extras.server_suffix").method_27694(s -> s.method_36139(TEXT_DIM)));
                }
                return class_2561.method_43470(name + ": ").method_10852(status);
            }

            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                             int mouseX, int mouseY, boolean hovering, float partialTick) {
                updateBounds(top, left, width, height);
                boolean editable = canEdit.get();
                // canEdit is checked twice: once per frame to set the button's flag, and again
                // inside the press, so a press sends only if editing is allowed at that moment.
                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(), btn -> {
                        if (canEdit.get()) { setter.accept(!getter.get()); }
                    });
                } else {
                    button.method_46421(left); button.method_46419(top); button.method_25358(width);
                    button.method_25355(getButtonText());
                }
                // Writing this flag from editable every frame lets the button follow permission
                // changes without a rebuild.
                button.field_22763 = editable;
                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends class_364> method_25396() { return button != null ? List.of(button) : List.of(); }

            @Override
            public List<? extends class_6379> method_37025() { return button != null ? List.of(button) : List.of(); }

            @Override
            public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    return button.method_25402(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }

        /**
         * A server-backed cycle whose values are shown in gold, with the same per-frame permission
         * gate as the server toggle. A press sends (current + 1) % maxValues, so at 4x (3) it
         * sends 0, which the screen maps to 1x.
         */
        private class ServerCycleEntry extends Entry {
            private final IntSupplier getter;
            private final IntConsumer setter;
            private final BooleanSupplier canEdit;
            private final int maxValues;
            private final String[] valueNames;
            private class_4185 button;

            public ServerCycleEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames, BooleanSupplier canEdit) {
                super(name, tooltip, false);
                this.getter = getter;
                this.setter = setter;
                this.maxValues = maxValues;
                this.valueNames = valueNames;
                this.canEdit = canEdit;
            }

            /**
             * The out-of-range fallback and the dimmed server suffix follow the same rules as the
             * other row labels.
             */
            private class_2561 getButtonText() {
                int value = getter.get();
                String valueName = (value >= 0 && value < valueNames.length) ? valueNames[value] : class_2561.method_43471("config.cobblemon-battle-extras.value.unknown").getString();
                boolean editable = canEdit.get();
                class_2561 valueComp = class_2561.method_43470(valueName).method_27694(s -> s.method_36139(ACCENT_GOLD));
                if (!editable) {
                    return class_2561.method_43470(name + ": ").method_10852(valueComp)
                            .method_10852(class_2561.method_43471("config.cobblemon-battle-extras.server_suffix").method_27694(s -> s.method_36139(TEXT_DIM)));
                }
                return class_2561.method_43470(name + ": ").method_10852(valueComp);
            }

            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                             int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Always uses the full row bounds, with no sub-option indent.
                updateBounds(top, left, width, height);
                boolean editable = canEdit.get();
                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(), btn -> {
                        if (canEdit.get()) { setter.accept((getter.get() + 1) % maxValues); }
                    });
                } else {
                    button.method_46421(left); button.method_46419(top); button.method_25358(width);
                    button.method_25355(getButtonText());
                }
                button.field_22763 = editable;
                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends class_364> method_25396() { return button != null ? List.of(button) : List.of(); }

            @Override
            public List<? extends class_6379> method_37025() { return button != null ? List.of(button) : List.of(); }

            @Override
            public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    return button.method_25402(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }
    }
}
