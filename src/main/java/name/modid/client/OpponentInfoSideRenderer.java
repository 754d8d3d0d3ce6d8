/*
 * Draws a draggable strip of up to six slots for the opponent's party on screens whose class name
 * contains "BattleGUI". Each slot shows a ball and, once the Pokémon is revealed, a model
 * portrait. Hovering a slot slides in a tooltip of what the battle has shown, and a gimmick usage
 * panel sits under the strip. Each frame, render calls syncOpponentSlots, which merges the client
 * battle, TeamBallClientData and the revealed-info trackers into the static OPPONENT_SLOTS map and
 * SLOT_ORDER list; layout, dragging and three drawing passes then read those. All state is static
 * and outlives frames; clearAllState wipes it off battle screens or with the feature off, and a
 * new battle object resets the slots.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.client.net.TeamBallClientData;
import name.modid.platform.Services;

import net.minecraft.class_1011;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Holds no instance state: the constructor is private and every member is static, so one strip is
 * shared by the whole client. init is called once; everything after it is driven from the screen
 * render callback it registers.
 */
public final class OpponentInfoSideRenderer {

    /**
     * Vertical strip background, drawn from its top-left corner at the strip's current size, so a
     * strip with fewer than six slots shows only the top part of the 26 × 139 texture.
     */
    private static final class_2960 PANEL_TEXTURE = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_slots.png");
    /**
     * Horizontal counterpart of PANEL_TEXTURE, 151 × 24; shorter strips are cut from its left end
     * the same way.
     */
    private static final class_2960 PANEL_TEXTURE_HORIZONTAL = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_slots2.png");

    /**
     * Tooltip frames are numbered variants picked by renderTooltip: 1 and 8 sit right of a
     * vertical strip, 4 and 5 left of it, 2 and 3 below a horizontal strip, and 6 and 7 above it.
     * Each variant has its own lazily read size and its own visible bounds.
     */
    private static final class_2960 TOOLTIP_TEXTURE_1 = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_tooltip1.png");
    private static final class_2960 TOOLTIP_TEXTURE_8 = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_tooltip8.png");
    private static final class_2960 TOOLTIP_TEXTURE_2 = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_tooltip2.png");
    private static final class_2960 TOOLTIP_TEXTURE_3 = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_tooltip3.png");
    private static final class_2960 TOOLTIP_TEXTURE_6 = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_tooltip6.png");
    private static final class_2960 TOOLTIP_TEXTURE_7 = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_tooltip7.png");
    private static final class_2960 TOOLTIP_TEXTURE_4 = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_tooltip4.png");
    private static final class_2960 TOOLTIP_TEXTURE_5 = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_tooltip5.png");

    /**
     * End caps drawn past the last slot when fewer than six slots show, so the cut-off texture
     * does not end open. A horizontal strip falls back to the vertical cap when its own texture is
     * missing.
     */
    private static final class_2960 PANEL_END_TEXTURE = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_slots_end.png");
    private static final class_2960 PANEL_END_TEXTURE_HORIZONTAL = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/party_info_slots2_end.png");

    /**
     * Gimmick usage panel background, 26 × 20; the Mega, G-Max and Tera icons below are drawn onto
     * it at fixed positions.
     */
    private static final class_2960 GIMMICK_USAGE_TEXTURE = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/gimmickusage.png");
    private static final class_2960 MEGA_ICON_TEXTURE = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/mega_symbol.png");
    private static final class_2960 TERA_GIMMICK_ICON_TEXTURE = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/tera.png");
    private static final class_2960 GMAX_ICON_TEXTURE = class_2960.method_60655("cobblemon-battle-extras",
            "textures/gui/gmax.png");

    /**
     * Sheet of type icons laid side by side, 36 px each, in TYPE_ORDER; its 648 px width is 18 ×
     * 36.
     */
    private static final class_2960 TYPE_SPRITE_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");
    /**
     * Drawn whenever a slot's ball cannot be resolved; package-visible so the player's panel can
     * use it too.
     */
    static final class_2960 FALLBACK_BALL_TEXTURE = class_2960.method_60655("cobblemon",
            "textures/gui/ball/poke_ball.png");
    /**
     * Prefix for the Mega Showdown tera icons; the file name is the normalized type plus ".png",
     * so a "Water" tera type gives ".../tera_types/water.png".
     */
    private static final String MEGA_SHOWDOWN_TERA_ICON_BASE = "mega_showdown:textures/gui/summary/tera_types/";
    /**
     * Checked once when the class loads; with that mod absent, tera icons fall back to the
     * ordinary type sprite.
     */
    private static final boolean MEGA_SHOWDOWN_LOADED = Services.PLATFORM.isModLoaded("mega_showdown");
    private static final int TERA_ICON_SIZE = 32;

    /**
     * Vertical layout width in pixels. Slots are SLOT_HEIGHT tall and share 1 px borders, so six
     * slots take 6 × 23 + 1 = 139, which is STRIP_TEXTURE_HEIGHT.
     */
    static final int STRIP_WIDTH = 26;
    private static final int STRIP_TEXTURE_HEIGHT = 139;
    private static final int STRIP_HORIZONTAL_TEXTURE_WIDTH = 151;
    private static final int STRIP_HORIZONTAL_TEXTURE_HEIGHT = 24;
    static final int STRIP_SLOTS = 6;
    static final int SLOT_HEIGHT = 23;
    /**
     * Horizontal slot pitch; six of them plus the shared border give 6 × 25 + 1 = 151, which is
     * STRIP_HORIZONTAL_TEXTURE_WIDTH.
     */
    static final int SLOT_HORIZONTAL_WIDTH = 25;
    /**
     * Border left out of the slot hover test and added once to partial strips. It is also the
     * overlap between a horizontal strip and the tooltip drawn below or above it.
     */
    static final int SLOT_VISIBLE_BORDER = 1;
    /**
     * Offsets from a slot's corner to where its ball and portrait are laid out; the horizontal
     * layout sits 1 px lower.
     */
    static final int SLOT_CONTENT_X = 4;
    static final int SLOT_CONTENT_Y = 2;
    static final int SLOT_HORIZONTAL_CONTENT_X = 4;
    static final int SLOT_HORIZONTAL_CONTENT_Y = 3;
    /**
     * The portrait is clipped to a 20 × 20 box starting 1 px up and left of the content corner.
     * The model is anchored at the box's horizontal centre, 16 px above its top, and scaled by
     * SLOT_MODEL_SCALE.
     */
    private static final int SLOT_MODEL_CLIP_SIZE = 20;
    private static final int SLOT_MODEL_CLIP_X_OFFSET = -1;
    private static final int SLOT_MODEL_CLIP_Y_OFFSET = -1;
    private static final int SLOT_MODEL_ANCHOR_Y_OFFSET = -16;
    private static final float SLOT_MODEL_SCALE = 3.7975f;
    /**
     * The ball is drawn at 14 × 16 px, 2 px inside the content corner.
     */
    private static final int SLOT_BALL_X = 2;
    private static final int SLOT_BALL_Y = 2;
    private static final int SLOT_BALL_WIDTH = 14;
    private static final int SLOT_BALL_HEIGHT = 16;
    /**
     * Moves the default strip 24 px above the screen's vertical centre before clamping.
     */
    private static final int DEFAULT_STRIP_Y_SHIFT = -24;
    /**
     * How far a vertical tooltip frame is pulled back over the strip. With the opponent's anchor
     * at stripX + 26, the right-side frame starts exactly at stripX.
     */
    private static final int TOOLTIP_OVERLAP = 26;
    /**
     * Sizes used when a tooltip texture cannot be read; every variant shares 140 × 117. Real sizes
     * are read once and cached in the tooltipNWidth and tooltipNHeight fields.
     */
    private static final int TOOLTIP4_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP4_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP5_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP5_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP1_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP1_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP8_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP8_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP2_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP2_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP3_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP3_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP6_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP6_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP7_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP7_FALLBACK_HEIGHT = 117;
    private static final int SLOTS_END_FALLBACK_WIDTH = 26;
    private static final int SLOTS_END_FALLBACK_HEIGHT = 7;
    private static final int SLOTS_END_HORIZONTAL_FALLBACK_WIDTH = 7;
    private static final int SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT = 24;
    /**
     * Margin kept between a tooltip's visible frame and the screen edges; zero lets frames touch
     * the edge.
     */
    private static final int TOOLTIP_SCREEN_PADDING = 0;
    /**
     * Z offset applied to tooltips so they draw over the strip, the portraits and other battle UI.
     */
    private static final int TOOLTIP_Z = 5000;
    /**
     * Length of both the tooltip slide-in and the slide-out, used by PanelAnimationState.
     */
    private static final long SLIDE_DURATION_MS = 180L;

    private static final int TYPE_ICON_SIZE = 36;
    private static final int TYPE_SHEET_WIDTH = 648;

    /**
     * Each type icon in the matchup row is 7 px with no gap, so the 18 icons span 126 px.
     */
    private static final int WEAKNESS_ICON_SIZE = 7;
    private static final int WEAKNESS_ICON_GAP = 0;

    /**
     * Gimmick panel size and icon boxes. Each icon is cut from its own source region (see
     * renderGimmickUsagePanel) and scaled into a box of about 6 px.
     */
    private static final int GIMMICK_PANEL_WIDTH = 26;
    private static final int GIMMICK_PANEL_HEIGHT = 20;
    private static final int GIMMICK_MEGA_X = 3;
    private static final int GIMMICK_MEGA_Y = 11;
    private static final int GIMMICK_MEGA_WIDTH = 6;
    private static final int GIMMICK_MEGA_HEIGHT = 6;
    private static final int GIMMICK_GMAX_X = 10;
    private static final int GIMMICK_GMAX_Y = 3;
    private static final int GIMMICK_GMAX_WIDTH = 6;
    private static final int GIMMICK_GMAX_HEIGHT = 5;
    private static final int GIMMICK_TERA_X = 17;
    private static final int GIMMICK_TERA_Y = 11;
    private static final int GIMMICK_TERA_WIDTH = 6;
    private static final int GIMMICK_TERA_HEIGHT = 7;
    private static final int MEGA_ICON_SOURCE_SIZE = 63;
    private static final int TERA_ICON_SOURCE_WIDTH = 21;
    private static final int TERA_ICON_SOURCE_HEIGHT = 24;
    private static final int GMAX_ICON_SOURCE_U = 4;
    private static final int GMAX_ICON_SOURCE_V = 6;
    private static final int GMAX_ICON_SOURCE_WIDTH = 24;
    private static final int GMAX_ICON_SOURCE_HEIGHT = 19;
    private static final int GMAX_ICON_TEXTURE_SIZE = 32;

    /**
     * Order of the icons in TYPE_SPRITE_SHEET and of the matchup row. getTypeIndex maps a
     * lowercase name to its position, so "water" gives 2 and a source u of 72.
     */
    private static final String[] TYPE_ORDER = new String[] {
            "normal", "fire", "water", "grass", "electric", "ice",
            "fighting", "poison", "ground", "flying", "psychic", "bug",
            "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };
    /**
     * Move name colours keyed by normalized type name. They are filled once in the static block
     * and read by renderTooltip; unknown types get a default grey.
     */
    static final Map<String, Integer> TYPE_COLORS = new HashMap<>();
    static {
        TYPE_COLORS.put("normal", 0xC6C6A7);
        TYPE_COLORS.put("fire", 0xF08030);
        TYPE_COLORS.put("water", 0x6890F0);
        TYPE_COLORS.put("electric", 0xF8D030);
        TYPE_COLORS.put("grass", 0x78C850);
        TYPE_COLORS.put("ice", 0x98D8D8);
        TYPE_COLORS.put("fighting", 0xC03028);
        TYPE_COLORS.put("poison", 0xA040A0);
        TYPE_COLORS.put("ground", 0xE0C068);
        TYPE_COLORS.put("flying", 0xA890F0);
        TYPE_COLORS.put("psychic", 0xF85888);
        TYPE_COLORS.put("bug", 0xA8B820);
        TYPE_COLORS.put("rock", 0xB8A038);
        TYPE_COLORS.put("ghost", 0x705898);
        TYPE_COLORS.put("dragon", 0x7038F8);
        TYPE_COLORS.put("dark", 0x705848);
        TYPE_COLORS.put("steel", 0xB8B8D0);
        TYPE_COLORS.put("fairy", 0xEE99AC);
    }

    /**
     * Hover animation per visible row index (0–5), not per slot key, so a row keeps its state
     * while different slots move through it. Entries are created on the first hover test and
     * cleared along with the slots.
     */
    private static final Map<Integer, PanelAnimationState> SLOT_STATES = new HashMap<>();
    /**
     * Portrait animation state per visible row, replaced whenever the Pokémon identity shown in
     * that row changes.
     */
    private static final Map<Integer, SlotPortraitState> SLOT_PORTRAIT_STATES = new HashMap<>();
    /**
     * Every known opponent slot by key: "<actorUuid>:team:<index>" for team-data slots and
     * "<actorUuid>:species:<name>" for fallback ones, with "no-actor" when there is no actor UUID.
     * Insertion order is the last fallback when SLOT_ORDER is rebuilt.
     */
    private static final Map<String, OpponentSlotData> OPPONENT_SLOTS = new LinkedHashMap<>();
    /**
     * Display order of slot keys, rebuilt at the end of every syncOpponentSlots. render shows the
     * first six keys that are still in OPPONENT_SLOTS.
     */
    private static final List<String> SLOT_ORDER = new ArrayList<>();
    /**
     * Cobblemon's portrait draw method, found by reflection on first use. The resolved flag stops
     * the lookup from being repeated, even when it found nothing.
     */
    private static Method drawPosablePortraitMethod = null;
    private static boolean drawPosablePortraitMethodResolved = false;

    /**
     * Battle object seen by the last sync, compared by reference, so a new battle instance clears
     * all slot data.
     */
    private static Object trackedBattle = null;
    /**
     * Cached texture sizes; -1 means not read yet. The first read stores either the real size or
     * the fallback.
     */
    private static int tooltip1Width = -1;
    private static int tooltip1Height = -1;
    private static int tooltip8Width = -1;
    private static int tooltip8Height = -1;
    private static int tooltip2Width = -1;
    private static int tooltip2Height = -1;
    private static int tooltip3Width = -1;
    private static int tooltip3Height = -1;
    private static int tooltip4Width = -1;
    private static int tooltip4Height = -1;
    private static int tooltip5Width = -1;
    private static int tooltip5Height = -1;
    private static int tooltip6Width = -1;
    private static int tooltip6Height = -1;
    private static int tooltip7Width = -1;
    private static int tooltip7Height = -1;
    private static int slotsEndWidth = -1;
    private static int slotsEndHeight = -1;
    private static int slotsEndHorizontalWidth = -1;
    private static int slotsEndHorizontalHeight = -1;
    /**
     * Drag state for handleInput: the previous frame's button state, whether a drag is under way,
     * where in the strip it was grabbed, the default position at grab time, and whether a release
     * should save the layout.
     */
    private static boolean wasMousePressed = false;
    private static boolean isDragging = false;
    private static int dragOffsetX = 0;
    private static int dragOffsetY = 0;
    private static int dragDefaultStripX = 0;
    private static int dragDefaultStripY = 0;
    private static boolean pendingLayoutSave = false;

    private OpponentInfoSideRenderer() {
    }

    /**
     * Registers the per-screen render hook once. When Cobblemon is not loaded nothing is
     * registered, and the strip never draws.
     */
    public static void init() {
        if (!Services.PLATFORM.isModLoaded("cobblemon")) {
            return;
        }

        // The hook runs for every screen render. Off a battle screen it clears everything, so
        // leaving one battle and entering another starts without old slots, hover or drag state.
        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            // Any Throwable from the strip is swallowed, so a failure here does not stop the
            // screen itself from rendering; the strip just misses that frame.
            try {
                if (isBattleGUI(screen)) {
                    render(gui, mouseX, mouseY, tickDelta);
                } else {
                    clearAllState();
                }
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * One frame of the strip: sync slot data, size and place the strip, process dragging, then
     * draw the shell, slot contents, tooltips and gimmick panel. Drawing in that order lets each
     * layer cover the one before it.
     */
    private static void render(class_332 gui, int mouseX, int mouseY, float tickDelta) {
        // Turning the feature off drops all slot data, so re-enabling it rebuilds the slots from
        // the battle.
        if (!BattleExtrasConfig.isOpponentPartyInfoSlotsEnabled()) {
            clearAllState();
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            clearAllState();
            return;
        }

        // Must run before layout, because the number of visible slots, and so the strip's size and
        // position, depend on what it leaves in SLOT_ORDER.
        syncOpponentSlots(battle);
        // With no slots, hover and drag state are dropped, but slot data and portrait states stay.
        if (SLOT_ORDER.isEmpty()) {
            SLOT_STATES.clear();
            resetInteractionState();
            return;
        }

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        boolean horizontalLayout = BattleExtrasConfig.isOpponentPartyInfoSlotsHorizontalLayout();

        // At most six slots show; further keys in SLOT_ORDER are kept but not drawn.
        int visibleSlots = Math.min(STRIP_SLOTS, SLOT_ORDER.size());
        int stripWidth = getStripWidth(visibleSlots, horizontalLayout);
        int stripHeight = getStripHeight(visibleSlots, horizontalLayout);

        // The default position hugs the right edge; config offsets are added on top of it.
        int defaultStripX = screenWidth - stripWidth;
        int defaultStripY = getDefaultStripY(stripHeight, screenHeight);

        // Resolved once before input, so handleInput hit-tests the strip where the saved offsets
        // currently put it.
        int stripX = resolveStripX(defaultStripX, screenWidth, stripWidth);
        int stripY = resolveStripY(defaultStripY, stripHeight, screenHeight);

        handleInput(mc, defaultStripX, defaultStripY, stripX, stripY, stripWidth, stripHeight, screenWidth, screenHeight);

        // Resolved again because a drag in handleInput may have just changed the config offsets.
        // Using the new values keeps the strip under the cursor in the same frame.
        stripX = resolveStripX(defaultStripX, screenWidth, stripWidth);
        stripY = resolveStripY(defaultStripY, stripHeight, screenHeight);

        renderStripShell(gui, stripX, stripY, stripWidth, stripHeight, visibleSlots, horizontalLayout);

        // Keys that left OPPONENT_SLOTS are filtered out before the limit, so index i below is the
        // row index used by SLOT_STATES and the portrait cache.
        List<String> visibleKeys = SLOT_ORDER.stream()
                .filter(OPPONENT_SLOTS::containsKey)
                .limit(visibleSlots)
                .toList();

        // The first pass updates hover for every row before anything is drawn, so the tooltip pass
        // below sees this frame's hover.
        for (int i = 0; i < visibleKeys.size(); i++) {
            int slotLeft = horizontalLayout ? (stripX + (i * SLOT_HORIZONTAL_WIDTH)) : stripX;
            int slotRight = horizontalLayout ? (slotLeft + SLOT_HORIZONTAL_WIDTH) : (stripX + STRIP_WIDTH);
            int slotTop = horizontalLayout ? stripY : (stripY + (i * SLOT_HEIGHT));
            int slotBottom = horizontalLayout ? (stripY + stripHeight) : (slotTop + SLOT_HEIGHT);

            // The hover box leaves out the 1 px border. Vertical, with stripY 100, row 2 has
            // slotTop 146 and slotBottom 169, so mouseY from 147 to 167 counts.
            boolean hovered = mouseX >= slotLeft + SLOT_VISIBLE_BORDER
                    && mouseX < slotRight - SLOT_VISIBLE_BORDER
                    && mouseY >= slotTop + SLOT_VISIBLE_BORDER
                    && mouseY < slotBottom - SLOT_VISIBLE_BORDER;
            PanelAnimationState state = SLOT_STATES.computeIfAbsent(i, key -> new PanelAnimationState());
            state.setHovered(hovered);
        }

        // The second pass draws the ball and portrait of each row at its layout's content offset.
        for (int i = 0; i < visibleKeys.size(); i++) {
            OpponentSlotData slotData = OPPONENT_SLOTS.get(visibleKeys.get(i));
            if (slotData == null) {
                continue;
            }

            int slotLeft = horizontalLayout ? (stripX + (i * SLOT_HORIZONTAL_WIDTH)) : stripX;
            int slotTop = horizontalLayout ? stripY : (stripY + (i * SLOT_HEIGHT));
            renderSlotForeground(
                    gui,
                    slotData,
                    slotLeft + (horizontalLayout ? SLOT_HORIZONTAL_CONTENT_X : SLOT_CONTENT_X),
                    slotTop + (horizontalLayout ? SLOT_HORIZONTAL_CONTENT_Y : SLOT_CONTENT_Y),
                    i,
                    tickDelta
            );
        }

        // The third pass draws tooltips after all rows so they cover neighbouring slots. A row the
        // pointer has left keeps drawing while its progress slides back to zero, so two tooltips
        // can show briefly.
        for (int i = 0; i < visibleKeys.size(); i++) {
            PanelAnimationState state = SLOT_STATES.get(i);
            if (state == null) {
                continue;
            }
            float progress = state.getSlideProgress();
            if (progress <= 0f) {
                continue;
            }
            OpponentSlotData slotData = OPPONENT_SLOTS.get(visibleKeys.get(i));
            if (slotData == null) {
                continue;
            }

            int slotLeft = horizontalLayout ? (stripX + (i * SLOT_HORIZONTAL_WIDTH)) : stripX;
            int slotTop = horizontalLayout ? stripY : (stripY + (i * SLOT_HEIGHT));
            // The vertical anchor is the strip's right edge and the horizontal anchor is the
            // hovered slot's left edge. The last argument marks the opponent side.
            renderTooltip(
                    gui,
                    mc,
                    buildTooltipView(slotData),
                    horizontalLayout ? slotLeft : (stripX + STRIP_WIDTH),
                    slotTop,
                    stripX,
                    stripY,
                    stripWidth,
                    stripHeight,
                    horizontalLayout,
                    progress,
                    false
            );
        }

        // Drawn last and guarded on its own, so a failure here leaves the strip already drawn.
        try {
            renderGimmickUsagePanel(gui, "opponent", stripX, stripY, stripWidth, stripHeight, horizontalLayout);
        } catch (Throwable ignored) {
            // Do not break strip rendering if the gimmick panel fails.
        }
    }

    /** The strip's width for that many slots: the full texture for six, else the slots shown and the border. */
    static int getStripWidth(int visibleSlots, boolean horizontalLayout) {
        // Vertical strips are always 26 wide. A horizontal strip of three slots is 3 × 25 + 1 = 76
        // wide; six or more use the full 151.
        return horizontalLayout
                ? (visibleSlots >= STRIP_SLOTS ? STRIP_HORIZONTAL_TEXTURE_WIDTH : (visibleSlots * SLOT_HORIZONTAL_WIDTH) + SLOT_VISIBLE_BORDER)
                : STRIP_WIDTH;
    }

    /**
     * Horizontal strips are always 24 tall. A vertical strip of four slots is 4 × 23 + 1 = 93
     * tall; six or more use the full 139.
     */
    static int getStripHeight(int visibleSlots, boolean horizontalLayout) {
        return horizontalLayout
                ? STRIP_HORIZONTAL_TEXTURE_HEIGHT
                : (visibleSlots >= STRIP_SLOTS ? STRIP_TEXTURE_HEIGHT : (visibleSlots * SLOT_HEIGHT) + SLOT_VISIBLE_BORDER);
    }

    /** A strip's place before any drag: a little above the screen's middle, kept on screen. */
    static int getDefaultStripY(int stripHeight, int screenHeight) {
        // With screenHeight 360 and stripHeight 139: (221 / 2) − 24 = 86, which lies within [4,
        // 217]. The Math.max keeps the upper bound at 4 or more on screens shorter than the strip,
        // so the clamp range never inverts.
        return class_3532.method_15340(
                ((screenHeight - stripHeight) / 2) + DEFAULT_STRIP_Y_SHIFT,
                4,
                Math.max(4, screenHeight - stripHeight - 4)
        );
    }

    /**
     * Rebuilds slot data for this frame in fixed steps: a reset on a new battle; team slots for
     * each non-wild actor with team ball data; removal of slots that team data makes obsolete; a
     * chain of fallbacks matching each active Pokémon to a slot key; seen marks from the trackers;
     * refreshed active, tera and type fields; and a new SLOT_ORDER. Slot objects are reused by
     * key, so fields such as seenInBattle and displayTypes carry over between frames.
     */
    private static void syncOpponentSlots(ClientBattle battle) {
        if (battle != trackedBattle) {
            trackedBattle = battle;
            OPPONENT_SLOTS.clear();
            SLOT_ORDER.clear();
            SLOT_STATES.clear();
            SLOT_PORTRAIT_STATES.clear();
        }

        // Called on every sync, not only when the battle changes, and passed the current battle
        // each time.
        RevealedBattleInfo.onBattleStart(battle);

        // activeNow holds keys matched to an active Pokémon this frame, and rosterOrderNow this
        // frame's preferred order. activeMatchedKeys holds keys already claimed, so two actives
        // never take the same team slot. teamDataActorUuids holds the actors whose team data was
        // used.
        Set<String> activeNow = new HashSet<>();
        List<String> rosterOrderNow = new ArrayList<>();
        Set<String> activeMatchedKeys = new HashSet<>();
        Set<UUID> teamDataActorUuids = new HashSet<>();

        // Cleared here and set again from activeNow near the end, so a slot whose Pokémon left the
        // field stops being active.
        for (OpponentSlotData slot : OPPONENT_SLOTS.values()) {
            slot.active = false;
        }

        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);
        // Sorted once here and used both for matching and for the fallback order. The sort order
        // decides which active claims a contested slot first.
        List<ActiveClientBattlePokemon> renderedActivePokemon = getRenderedOpponentActivePokemon(opponentSide);

        if (opponentSide != null) {
            for (ClientBattleActor actor : opponentSide.getActors()) {
                if (actor == null) {
                    continue;
                }

                UUID actorUuid = actor.getUuid();
                boolean isWildActor = ActorType.WILD.equals(actor.getType());
                // Wild actors never use team data, even when some exists for their UUID.
                boolean hasTeamData = !isWildActor && actorUuid != null && TeamBallClientData.hasData(actorUuid);
                List<Pokemon> actorParty = actor.getPokemon();

                if (hasTeamData) {
                    teamDataActorUuids.add(actorUuid);
                    // This actor's species fallback slots were made before its team data arrived.
                    // Dropping them keeps the same Pokémon from showing twice.
                    removeNonTeamSlotsForActor(actorUuid);

                    Map<Integer, String> teamBalls = TeamBallClientData.getTeamBalls(actorUuid);
                    List<Integer> slotIndices = new ArrayList<>(teamBalls.keySet());
                    // Sorting makes rosterOrderNow follow team slot order: indices {3, 0, 1} are
                    // visited as 0, 1, 3.
                    Collections.sort(slotIndices);

                    for (Integer slotIndexObj : slotIndices) {
                        if (slotIndexObj == null) {
                            continue;
                        }
                        int slotIndex = slotIndexObj;
                        // Only indices 0–5 fit the strip; other indices are ignored.
                        if (slotIndex < 0 || slotIndex >= STRIP_SLOTS) {
                            continue;
                        }

                        String slotKey = buildOpponentTeamSlotKey(actorUuid, slotIndex);
                        String teamSpecies = TeamBallClientData.getSpeciesName(actorUuid, slotIndex);
                        String normalizedSpecies = normalizePokemonName(teamSpecies);
                        // A slot's normalizedName is fixed when its key is first seen. Later
                        // frames update speciesName and the other fields through the capture
                        // calls, but never that name.
                        OpponentSlotData slotData = OPPONENT_SLOTS.computeIfAbsent(
                                slotKey,
                                ignored -> new OpponentSlotData(normalizedSpecies)
                        );
                        // Team data always sets the actor and slot index, which mark this as a
                        // team slot. Blank names and a null ball leave earlier values in place.
                        slotData.captureFromTeamData(
                                actorUuid,
                                slotIndex,
                                teamSpecies,
                                TeamBallClientData.getSpeciesDisplayName(actorUuid, slotIndex),
                                resolveTeamBallTexture(TeamBallClientData.getBallName(actorUuid, slotIndex)),
                                TeamBallClientData.isRevealed(actorUuid, slotIndex)
                        );

                        // Relies on the actor's party list using the same index as the team slot.
                        // When the list is shorter, the slot gets no roster Pokémon.
                        if (actorParty != null && slotIndex < actorParty.size()) {
                            slotData.captureFromRoster(actorParty.get(slotIndex), teamSpecies);
                        }

                        // Appended to SLOT_ORDER at once, so the key survives the pruning step
                        // that runs before the final order is built.
                        ensureSlotOrder(slotKey);
                        if (!rosterOrderNow.contains(slotKey)) {
                            rosterOrderNow.add(slotKey);
                        }
                    }
                }
            }
        }

        // Once any actor has team data, every species fallback slot is dropped, along with the
        // team slots of actors that no longer have data.
        if (!teamDataActorUuids.isEmpty()) {
            removeNonTeamSlotsWhenTeamDataPresent();
            removeTeamSlotsForMissingActors(teamDataActorUuids);
        }

        // Actives are matched in order. The first match claims its key through activeMatchedKeys,
        // so later actives skip that key.
        for (ActiveClientBattlePokemon activePokemon : renderedActivePokemon) {
            if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
                continue;
            }

            // If the active's own actor has no team data this frame, a team-data actor that owns
            // it is tried, or else the first team-data actor.
            ClientBattleActor resolvedActor = resolveTeamDataActorForActive(opponentSide, activePokemon);
            if ((resolvedActor == null || resolvedActor.getUuid() == null || !teamDataActorUuids.contains(resolvedActor.getUuid()))
                    && !teamDataActorUuids.isEmpty()) {
                resolvedActor = resolveAnyTeamDataActorForActive(opponentSide, activePokemon, teamDataActorUuids);
            }

            UUID actorUuid = resolvedActor != null ? resolvedActor.getUuid() : null;
            boolean hasTeamData = resolvedActor != null
                    && !ActorType.WILD.equals(resolvedActor.getType())
                    && actorUuid != null
                    && teamDataActorUuids.contains(actorUuid);

            ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
            String speciesName = resolveBattleSpeciesName(battlePokemon);
            String normalizedKey = normalizePokemonName(speciesName);
            // Actives without a usable species name get no slot.
            if (normalizedKey == null || normalizedKey.isBlank()) {
                continue;
            }

            String slotKey = null;
            if (hasTeamData) {
                // Tries the party index holding the same UUID, then the best species match; a
                // found slot is marked revealed in TeamBallClientData.
                Integer resolvedSlotIndex = resolveActiveTeamSlotIndex(resolvedActor, actorUuid, battlePokemon, activeMatchedKeys);
                if (resolvedSlotIndex != null) {
                    slotKey = buildOpponentTeamSlotKey(actorUuid, resolvedSlotIndex);
                    TeamBallClientData.markRevealed(actorUuid, resolvedSlotIndex);
                }
            }
            // Searches every team-data actor on the side; this also marks the found slot revealed.
            if (slotKey == null && !teamDataActorUuids.isEmpty()) {
                slotKey = resolveAnyTeamDataSlotKeyForActive(opponentSide, activePokemon, teamDataActorUuids, activeMatchedKeys);
            }
            // Next comes a slot that the ball strip renderer last recorded as active for this
            // actor.
            if (slotKey == null && hasTeamData) {
                slotKey = resolveActiveSlotKeyFromBallStrip(actorUuid, activeMatchedKeys);
            }
            // Last comes the first slot of this actor whose ball texture name contains "open".
            if (slotKey == null && hasTeamData) {
                slotKey = resolveOpenBallTeamSlotKey(actorUuid, activeMatchedKeys);
            }

            // With team data present, unmatched actives are skipped instead of getting fallback slots.
            if (slotKey == null && !teamDataActorUuids.isEmpty()) {
                continue;
            }

            // Without team data, a species fallback slot of the same actor is reused before a new
            // key is made.
            if (slotKey == null) {
                slotKey = findUnmatchedFallbackSlotBySpecies(actorUuid, normalizedKey, activeMatchedKeys);
            }
            if (slotKey == null) {
                // Builds a key such as "<actorUuid>:species:charizard". The key depends only on
                // actor and species, so two such actives of one species and actor share this key.
                slotKey = buildFallbackSpeciesSlotKey(actorUuid, normalizedKey);
            }
            activeMatchedKeys.add(slotKey);
            OpponentSlotData slotData = OPPONENT_SLOTS.computeIfAbsent(slotKey, ignored -> new OpponentSlotData(normalizedKey));
            slotData.captureFromActive(battlePokemon, speciesName);
            activeNow.add(slotKey);
            ensureSlotOrder(slotKey);
            if (!rosterOrderNow.contains(slotKey)) {
                rosterOrderNow.add(slotKey);
            }
        }

        // Union of both revealed-name sources, all normalized. A slot whose normalizedName is in
        // it is marked seen, and that mark stays for the life of the slot.
        Set<String> revealedSpecies = new HashSet<>();
        for (String normalizedName : RevealedBattleInfo.getTrackedOpponentPokemonNames()) {
            if (normalizedName != null && !normalizedName.isBlank()) {
                revealedSpecies.add(normalizedName);
            }
        }
        for (String trackedName : BattleMessageSubscriber.getTrackedOpponentPokemon()) {
            String normalizedName = normalizePokemonName(trackedName);
            if (normalizedName != null && !normalizedName.isBlank()) {
                revealedSpecies.add(normalizedName);
            }
        }

        if (!revealedSpecies.isEmpty()) {
            for (OpponentSlotData slotData : OPPONENT_SLOTS.values()) {
                if (slotData == null || slotData.normalizedName == null) {
                    continue;
                }
                if (revealedSpecies.contains(slotData.normalizedName)) {
                    slotData.seenInBattle = true;
                }
            }
        }

        // Per-slot refresh: active comes from this frame's matches, and the tera type from the
        // message trackers, every frame.
        for (Map.Entry<String, OpponentSlotData> entry : OPPONENT_SLOTS.entrySet()) {
            String slotKey = entry.getKey();
            OpponentSlotData slotData = entry.getValue();
            slotData.active = activeNow.contains(slotKey);
            String teraType = resolveOpponentTeraType(slotData);
            slotData.teraTypeName = teraType;
            slotData.terastallized = teraType != null && !teraType.isBlank();
            // Active slots read their types from the battle Pokémon, tera type first. An inactive
            // terastallized slot shows only its tera type unless that type is stellar. Otherwise
            // displayTypes keeps whatever it held when last set, such as the types seen while the
            // slot was active.
            if (slotData.active && slotData.battlePokemon != null) {
                slotData.displayTypes = resolveDisplayTypes(slotData.battlePokemon, slotData.speciesName, slotData.normalizedName);
            } else if (slotData.terastallized && slotData.teraTypeName != null && !slotData.teraTypeName.isBlank()
                    && !slotData.teraTypeName.equalsIgnoreCase("stellar")) {
                slotData.displayTypes = List.of(normalizeTypeName(slotData.teraTypeName));
            }
        }

        // Drops keys that were removed from the map, so the ordering passes below see only live
        // slots.
        SLOT_ORDER.removeIf(key -> !OPPONENT_SLOTS.containsKey(key));

        // Final order: this frame's roster order (or, when that is empty, the actives' species
        // keys), then the previous order, then map insertion order. Each key appears once.
        List<String> orderedKeys = new ArrayList<>();
        if (!rosterOrderNow.isEmpty()) {
            for (String key : rosterOrderNow) {
                if (!OPPONENT_SLOTS.containsKey(key)) {
                    continue;
                }
                if (!orderedKeys.contains(key)) {
                    orderedKeys.add(key);
                }
            }
        } else if (opponentSide != null) {
            for (ActiveClientBattlePokemon activePokemon : renderedActivePokemon) {
                if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
                    continue;
                }
                String speciesName = resolveBattleSpeciesName(activePokemon.getBattlePokemon());
                String normalizedKey = normalizePokemonName(speciesName);
                UUID actorUuid = activePokemon.getActor() != null ? activePokemon.getActor().getUuid() : null;
                String slotKey = buildFallbackSpeciesSlotKey(actorUuid, normalizedKey);
                if (normalizedKey == null || normalizedKey.isBlank() || !OPPONENT_SLOTS.containsKey(slotKey)) {
                    continue;
                }
                if (!orderedKeys.contains(slotKey)) {
                    orderedKeys.add(slotKey);
                }
            }
        }

        for (String key : SLOT_ORDER) {
            if (!OPPONENT_SLOTS.containsKey(key)) {
                continue;
            }
            if (!orderedKeys.contains(key)) {
                orderedKeys.add(key);
            }
        }

        for (String key : OPPONENT_SLOTS.keySet()) {
            if (!orderedKeys.contains(key)) {
                orderedKeys.add(key);
            }
        }

        // Replaced in place because SLOT_ORDER is a final list shared with render.
        SLOT_ORDER.clear();
        SLOT_ORDER.addAll(orderedKeys);
    }

    /**
     * Turns a ball strip key "<uuid>|<index>" into a team slot key, splitting at the last '|':
     * "abc|2" gives "abc:team:2". Returns null for null or blank input, a missing divider, a
     * divider at either end, a blank, non-numeric or negative index.
     */
    private static String convertRenderedSlotKeyToOpponentTeamSlotKey(String renderedSlotKey) {
        if (renderedSlotKey == null || renderedSlotKey.isBlank()) {
            return null;
        }
        int divider = renderedSlotKey.lastIndexOf('|');
        if (divider <= 0 || divider >= renderedSlotKey.length() - 1) {
            return null;
        }

        String uuidPart = renderedSlotKey.substring(0, divider).trim();
        String slotPart = renderedSlotKey.substring(divider + 1).trim();
        if (uuidPart.isBlank() || slotPart.isBlank()) {
            return null;
        }

        int slotIndex;
        try {
            slotIndex = Integer.parseInt(slotPart);
        } catch (NumberFormatException ignored) {
            return null;
        }

        if (slotIndex < 0) {
            return null;
        }
        return uuidPart + ":team:" + slotIndex;
    }

    private static List<String> resolveRenderedOpponentTeamSlotKeys(ClientBattle battle, Set<UUID> validActorUuids) {
        List<String> renderedKeys = PokemonCountRenderer.getLastOpponentRenderedSlotKeys();
        if (renderedKeys == null || renderedKeys.isEmpty()) {
            renderedKeys = PokemonCountRenderer.getOpponentRenderedTeamSlotKeysForSidePanel(battle);
        }
        if (renderedKeys == null || renderedKeys.isEmpty()) {
            return List.of();
        }

        List<String> converted = new ArrayList<>();
        for (String renderedKey : renderedKeys) {
            String teamSlotKey = convertRenderedSlotKeyToOpponentTeamSlotKey(renderedKey);
            if (teamSlotKey == null || converted.contains(teamSlotKey)) {
                continue;
            }

            OpponentSlotData slotData = OPPONENT_SLOTS.get(teamSlotKey);
            if (slotData == null || slotData.actorUuid == null || slotData.teamSlotIndex < 0) {
                continue;
            }
            if (validActorUuids != null && !validActorUuids.isEmpty() && !validActorUuids.contains(slotData.actorUuid)) {
                continue;
            }
            converted.add(teamSlotKey);
        }
        return converted;
    }

    /**
     * Returns the first of slots 0–5 for the actor that is not already claimed and whose ball name
     * contains "open" after normalizing. A missing ball name normalizes to "poke_ball" and never
     * matches.
     */
    private static String resolveOpenBallTeamSlotKey(UUID actorUuid, Set<String> excludedSlotKeys) {
        if (actorUuid == null) {
            return null;
        }

        for (int slotIndex = 0; slotIndex < STRIP_SLOTS; slotIndex++) {
            String slotKey = buildOpponentTeamSlotKey(actorUuid, slotIndex);
            if (excludedSlotKeys.contains(slotKey)) {
                continue;
            }

            String ballName = TeamBallClientData.getBallName(actorUuid, slotIndex);
            if (isOpenBallTexture(ballName)) {
                return slotKey;
            }
        }

        return null;
    }

    /**
     * Reads the active slot keys PokemonCountRenderer recorded last. Returns the first one that
     * converts, is not claimed and starts with "<actorUuid>:team:", or null.
     */
    private static String resolveActiveSlotKeyFromBallStrip(UUID actorUuid, Set<String> excludedSlotKeys) {
        if (actorUuid == null) {
            return null;
        }

        List<String> renderedActiveKeys = PokemonCountRenderer.getLastOpponentActiveSlotKeys();
        if (renderedActiveKeys == null || renderedActiveKeys.isEmpty()) {
            return null;
        }

        String actorPrefix = actorUuid + ":team:";
        for (String renderedKey : renderedActiveKeys) {
            String teamSlotKey = convertRenderedSlotKeyToOpponentTeamSlotKey(renderedKey);
            if (teamSlotKey == null || excludedSlotKeys.contains(teamSlotKey)) {
                continue;
            }
            if (!teamSlotKey.startsWith(actorPrefix)) {
                continue;
            }
            return teamSlotKey;
        }

        return null;
    }

    private static boolean isOpenBallTexture(String ballName) {
        String normalized = normalizeBallTexturePath(ballName);
        return normalized.contains("open");
    }

    private static int resolveActivePriorityTileY(String slotKey) {
        if (slotKey == null || slotKey.isBlank()) {
            return Integer.MAX_VALUE;
        }

        OpponentSlotData slotData = OPPONENT_SLOTS.get(slotKey);
        if (slotData == null || slotData.battlePokemon == null || slotData.battlePokemon.getUuid() == null) {
            return Integer.MAX_VALUE;
        }

        return CustomBattleTileRenderer.getOpponentTileY(slotData.battlePokemon.getUuid());
    }

    /**
     * Lists the active opponent Pokémon that have a battle Pokémon, in the order the matcher uses.
     * If any has a tile Y from CustomBattleTileRenderer, all are sorted by it with unknown ones
     * (Integer.MAX_VALUE) last, and List.sort keeps equal ones in side order. With no measured
     * tile, the side's order is reversed.
     */
    private static List<ActiveClientBattlePokemon> getRenderedOpponentActivePokemon(ClientBattleSide opponentSide) {
        List<ActiveClientBattlePokemon> rendered = new ArrayList<>();
        if (opponentSide == null) {
            return rendered;
        }

        for (ActiveClientBattlePokemon activePokemon : opponentSide.getActiveClientBattlePokemon()) {
            if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
                continue;
            }
            rendered.add(activePokemon);
        }

        boolean hasMeasuredTileY = rendered.stream().anyMatch(activePokemon -> {
            UUID battlePokemonUuid = activePokemon.getBattlePokemon().getUuid();
            if (battlePokemonUuid == null) {
                return false;
            }
            return CustomBattleTileRenderer.getOpponentTileY(battlePokemonUuid) != Integer.MAX_VALUE;
        });

        if (hasMeasuredTileY) {
            rendered.sort(Comparator.comparingInt(activePokemon -> {
                UUID battlePokemonUuid = activePokemon.getBattlePokemon().getUuid();
                if (battlePokemonUuid == null) {
                    return Integer.MAX_VALUE;
                }
                return CustomBattleTileRenderer.getOpponentTileY(battlePokemonUuid);
            }));
        } else {
            Collections.reverse(rendered);
        }

        return rendered;
    }

    /**
     * A linear contains check; the list holds only a handful of keys.
     */
    private static void ensureSlotOrder(String slotKey) {
        if (!SLOT_ORDER.contains(slotKey)) {
            SLOT_ORDER.add(slotKey);
        }
    }

    /**
     * Full reset of slot data, order, animation and portrait states, and drag state; the next sync
     * treats the battle as new.
     */
    private static void clearAllState() {
        trackedBattle = null;
        OPPONENT_SLOTS.clear();
        SLOT_ORDER.clear();
        SLOT_STATES.clear();
        SLOT_PORTRAIT_STATES.clear();
        resetInteractionState();
    }

    /**
     * Draws the strip background cut to stripWidth × stripHeight. A partial strip also gets an end
     * cap overlapping the last border by 3 px: below a vertical strip, centred across it, or right
     * of a horizontal strip, centred down it. A vertical four-slot strip is 93 tall, so the cap
     * goes at stripY + 90 with x offset (26 − 26) / 2 = 0 at the fallback cap width.
     */
    static void renderStripShell(class_332 gui, int stripX, int stripY, int stripWidth, int stripHeight, int visibleSlots, boolean horizontalLayout) {
        gui.method_25290(
                horizontalLayout ? PANEL_TEXTURE_HORIZONTAL : PANEL_TEXTURE,
                stripX,
                stripY,
                0.0F,
                0.0F,
                stripWidth,
                stripHeight,
                horizontalLayout ? STRIP_HORIZONTAL_TEXTURE_WIDTH : STRIP_WIDTH,
                horizontalLayout ? STRIP_HORIZONTAL_TEXTURE_HEIGHT : STRIP_TEXTURE_HEIGHT
        );

        // A full strip's texture already has its own end.
        if (visibleSlots >= STRIP_SLOTS) {
            return;
        }

        class_2960 panelEndTexture = getPanelEndTexture(horizontalLayout);
        if (panelEndTexture == null) {
            return;
        }

        int[] endDimensions = getSlotsEndDimensions(horizontalLayout);
        int endWidth = endDimensions[0];
        int endHeight = endDimensions[1];
        int endX = horizontalLayout
                ? (stripX + stripWidth - 3)
                : stripX + Math.max(0, (stripWidth - endWidth) / 2);
        int endY = horizontalLayout
                ? stripY + Math.max(0, (stripHeight - endHeight) / 2)
                : (stripY + stripHeight - 3);
        gui.method_25290(panelEndTexture, endX, endY, 0.0F, 0.0F, endWidth, endHeight, endWidth, endHeight);
    }

    /**
     * Fainted state exists only for team slots and is read by actor and slot index; fallback slots
     * never dim.
     */
    private static void renderSlotForeground(class_332 gui, OpponentSlotData slotData, int contentX, int contentY, int slotIndex, float tickDelta) {
        boolean fainted = slotData.actorUuid != null && slotData.teamSlotIndex >= 0
                && TeamBallClientData.isFainted(slotData.actorUuid, slotData.teamSlotIndex);
        // The tera type is passed only once the slot has terastallized; an active slot draws that
        // icon at full alpha, others at 0.85.
        renderSlotBall(gui, slotData.ballTexture, contentX, contentY, fainted, slotData.terastallized ? slotData.teraTypeName : null, slotData.active);

        if (!slotData.shouldRenderPortrait()) {
            return;
        }

        // A known roster Pokémon is drawn in preference to the battle Pokémon; neither draws until
        // the identity is revealed.
        if (slotData.rosterPokemon != null) {
            renderSlotPortrait(gui, slotData.rosterPokemon, slotIndex, contentX, contentY, tickDelta);
        } else if (slotData.battlePokemon != null) {
            renderSlotPortraitFromBattlePokemon(gui, slotData.battlePokemon, slotData.getPortraitIdentityUuid(), slotIndex, contentX, contentY, tickDelta);
        }
    }

    /**
     * A slot's ball (its top half; dimmed to half brightness once fainted) and, once the Pokémon has terastallized, a
     * small tera icon over it. {@code x}, {@code y}: the slot's content corner.
     */
    static void renderSlotBall(class_332 gui, class_2960 ballTexture, int x, int y, boolean fainted, String teraTypeName, boolean active) {
        // Sets the three channel factors to brightness with alpha kept at 1, so a fainted ball is
        // darker but still opaque.
        float brightness = fainted ? 0.5f : 1f;
        gui.method_51422(brightness, brightness, brightness, 1f);
        // Takes the 18 × 22 region at (0, 0) of an 18 × 44 texture and scales it into 14 × 16.
        gui.method_25293(
                ballTexture != null ? ballTexture : FALLBACK_BALL_TEXTURE,
                x + SLOT_BALL_X,
                y + SLOT_BALL_Y,
                SLOT_BALL_WIDTH,
                SLOT_BALL_HEIGHT,
                0.0F,
                0.0F,
                18,
                22,
                18,
                44
        );
        // Reset so later draws are not tinted.
        gui.method_51422(1f, 1f, 1f, 1f);

        if (teraTypeName != null && !teraTypeName.isBlank()) {
            // The tera icon is 8 px, placed at (9, 11) within the content area.
            renderSmallTeraIcon(gui, x + 9, y + 11, teraTypeName, active ? 1f : 0.85f, 8);
        }
    }

    private static void renderSlotPortrait(class_332 gui, Pokemon pokemon, int slotIndex, int x, int y, float tickDelta) {
        if (pokemon == null) {
            return;
        }
        renderSlotPortrait(gui, pokemon, getSlotPortraitState(slotIndex, pokemon), x, y, tickDelta);
    }

    /** A party Pokémon's model portrait in a slot, clipped to the slot; {@code state} keeps its animation. */
    static void renderSlotPortrait(class_332 gui, Pokemon pokemon, FloatingState state, int x, int y, float tickDelta) {
        // Nothing draws unless there is both a Pokémon and a state.
        if (pokemon == null || state == null) {
            return;
        }

        // Aspects are copied every frame, so a form change shows on the next draw.
        state.setCurrentAspects(pokemon.getAspects());

        // The clip box runs from (x − 1, y − 1) to 20 px right and down, and stays in force until
        // it is ended below.
        int clipX = x + SLOT_MODEL_CLIP_X_OFFSET;
        int clipY = y + SLOT_MODEL_CLIP_Y_OFFSET;
        gui.method_44379(clipX, clipY, clipX + SLOT_MODEL_CLIP_SIZE, clipY + SLOT_MODEL_CLIP_SIZE);

        // The model origin moves to the box's horizontal centre, 16 px above its top, and is
        // restored afterwards so later draws are unaffected.
        gui.method_51448().method_22903();
        gui.method_51448().method_22904(clipX + SLOT_MODEL_CLIP_SIZE / 2.0, clipY + SLOT_MODEL_ANCHOR_Y_OFFSET, 0.0);
        invokeDrawPosablePortrait(gui, pokemon, state, tickDelta);
        gui.method_51448().method_22909();

        gui.method_44380();
    }

    /**
     * Works like the roster version but is driven by the battle Pokémon's species and aspects. The
     * state is keyed by portraitIdentity, so it is kept while that identity stays in the row.
     */
    private static void renderSlotPortraitFromBattlePokemon(class_332 gui, ClientBattlePokemon battlePokemon, UUID portraitIdentity, int slotIndex, int x, int y, float tickDelta) {
        if (battlePokemon == null) {
            return;
        }

        Species species;
        try {
            species = battlePokemon.getSpecies();
        } catch (Throwable ignored) {
            return;
        }
        if (species == null) {
            return;
        }

        FloatingState state = getSlotPortraitState(slotIndex, portraitIdentity);

        // Aspects are optional here; a missing or failing state leaves the cached state's aspects
        // as they were.
        try {
            if (battlePokemon.getState() != null && battlePokemon.getState().getCurrentAspects() != null) {
                state.setCurrentAspects(battlePokemon.getState().getCurrentAspects());
            }
        } catch (Throwable ignored) {
        }

        int clipX = x + SLOT_MODEL_CLIP_X_OFFSET;
        int clipY = y + SLOT_MODEL_CLIP_Y_OFFSET;
        gui.method_44379(clipX, clipY, clipX + SLOT_MODEL_CLIP_SIZE, clipY + SLOT_MODEL_CLIP_SIZE);

        gui.method_51448().method_22903();
        gui.method_51448().method_22904(clipX + SLOT_MODEL_CLIP_SIZE / 2.0, clipY + SLOT_MODEL_ANCHOR_Y_OFFSET, 0.0);
        invokeDrawPosablePortrait(gui, species, state, tickDelta);
        gui.method_51448().method_22909();

        gui.method_44380();
    }

    /**
     * Calls the reflected method statically with the species id, the current matrices,
     * SLOT_MODEL_SCALE, the form's base scale for the state's aspects, the state and tickDelta;
     * the other arguments are fixed. Any failure, including a changed method signature, just skips
     * the portrait.
     */
    private static void invokeDrawPosablePortrait(class_332 gui, Pokemon pokemon, FloatingState state, float tickDelta) {
        Method method = getDrawPosablePortraitMethod();
        if (method == null || pokemon == null || pokemon.getSpecies() == null) {
            return;
        }

        try {
            float contextScale = pokemon.getSpecies().getForm(state.getCurrentAspects()).getBaseScale();
            method.invoke(
                    null,
                    pokemon.getSpecies().getResourceIdentifier(),
                    gui.method_51448(),
                    SLOT_MODEL_SCALE,
                    contextScale,
                    true,
                    state,
                    tickDelta,
                    0f, 0f, 0f, 0f, 0f,
                    false,
                    1f, 1f, 1f, 1f
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Species overload of the call above, used for battle Pokémon that have no roster entry.
     */
    private static void invokeDrawPosablePortrait(class_332 gui, Species species, FloatingState state, float tickDelta) {
        Method method = getDrawPosablePortraitMethod();
        if (method == null || species == null) {
            return;
        }

        try {
            float contextScale = species.getForm(state.getCurrentAspects()).getBaseScale();
            method.invoke(
                    null,
                    species.getResourceIdentifier(),
                    gui.method_51448(),
                    SLOT_MODEL_SCALE,
                    contextScale,
                    true,
                    state,
                    tickDelta,
                    0f, 0f, 0f, 0f, 0f,
                    false,
                    1f, 1f, 1f, 1f
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Scans GuiUtilsKt's public methods for one named drawPosablePortrait with 17 parameters: a
     * class_2960 first, a boolean fifth and a PosableState (or subtype) sixth. The first such
     * method is used. It is invoked with a null target, so it must be static.
     */
    private static Method getDrawPosablePortraitMethod() {
        if (drawPosablePortraitMethodResolved) {
            return drawPosablePortraitMethod;
        }
        // Marked resolved before the search, so a missing class or method is looked up only once
        // and leaves the method null.
        drawPosablePortraitMethodResolved = true;

        try {
            Class<?> guiUtilsClass = Class.forName("com.cobblemon.mod.common.api.gui.GuiUtilsKt");
            for (Method method : guiUtilsClass.getMethods()) {
                if (!method.getName().equals("drawPosablePortrait")) {
                    continue;
                }

                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 17) {
                    continue;
                }
                if (parameterTypes[0] != class_2960.class) {
                    continue;
                }
                if (parameterTypes[4] != boolean.class) {
                    continue;
                }
                if (!PosableState.class.isAssignableFrom(parameterTypes[5])) {
                    continue;
                }

                drawPosablePortraitMethod = method;
                break;
            }
        } catch (Throwable ignored) {
        }

        return drawPosablePortraitMethod;
    }

    private static FloatingState getSlotPortraitState(int slotIndex, Pokemon pokemon) {
        UUID pokemonUuid = pokemon != null ? pokemon.getUuid() : null;
        return getSlotPortraitState(slotIndex, pokemonUuid);
    }

    /**
     * A null identity becomes UUID(0, row + 1), so row 2 gives UUID(0, 3) and the row still keeps
     * one state.
     */
    private static FloatingState getSlotPortraitState(int slotIndex, UUID portraitUuid) {
        UUID resolvedUuid = portraitUuid != null ? portraitUuid : new UUID(0L, slotIndex + 1L);
        SlotPortraitState portraitState = SLOT_PORTRAIT_STATES.get(slotIndex);
        // A different identity in the row replaces the state, so a new Pokémon's animation starts
        // fresh rather than inheriting the old one.
        if (portraitState == null || !resolvedUuid.equals(portraitState.uuid)) {
            portraitState = new SlotPortraitState(resolvedUuid, new FloatingState());
            SLOT_PORTRAIT_STATES.put(slotIndex, portraitState);
        }
        return portraitState.state;
    }

    /**
     * Draws one slot's hover tooltip: picks the tooltip variant (frame texture) that fits on screen beside the strip,
     * places it with that side's offsets from the config, and draws the view into it. The player's party panel
     * ({@link PartyInfoSideRenderer}) draws its tooltips through here too, with {@code playerSide} set.
     */
    static void renderTooltip(
            class_332 gui,
            class_310 mc,
            TooltipView view,
            int anchorX,
            int slotTop,
            int stripX,
            int stripY,
            int stripWidth,
            int stripHeight,
            boolean horizontalLayout,
            float progress,
            boolean playerSide
    ) {
        // Depth testing and depth writes are turned off and blending on, so the frame and text
        // layer over the model portraits by draw order. Both depth settings are restored at the
        // end.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        gui.method_51448().method_22903();
        // Lifted to Z 5000 inside a pushed matrix that is popped at the end.
        gui.method_51448().method_46416(0.0F, 0.0F, TOOLTIP_Z);

        // Ease-out cubic of the slide: progress 0.5 gives 1 − 0.5³ = 0.875, so the frame fades in
        // quickly and then settles.
        float eased = easeOutCubic(progress);
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        int selectedVariant;
        int selectedFrameX;
        int selectedFrameY;

        // For a vertical strip, the right-side variants 1 then 8 are tried, then the left-side 4
        // then 5, and the first that fits with its config offsets wins. If none fits, the first
        // variant with a texture in getFirstAvailableTooltipVariant's order is used unchecked and
        // clamped later.
        if (!horizontalLayout) {
            int baseRightFrameX = anchorX - TOOLTIP_OVERLAP;
            // The left frame's visible part ends 26 px into the strip; with variant 4's visible
            // width of 174 it starts at stripX − 148.
            int baseLeftFrameX = stripX - getVisibleWidthForVariant(4) + TOOLTIP_OVERLAP;
            int baseFrameY = slotTop;
            selectedVariant = 1;
            selectedFrameX = baseRightFrameX;
            selectedFrameY = baseFrameY;
            boolean hasFittingVariant = false;

            int[] rightVariants = new int[] {1, 8};
            int[] leftVariants = new int[] {4, 5};

            for (int variant : rightVariants) {
                if (!hasTooltipVariant(variant)) {
                    continue;
                }
                int candidateFrameX = baseRightFrameX + getVariantOffsetX(variant, playerSide);
                // Variants 5 and 8 are lifted so they rise above the slot (see
                // getAnchoredFrameYForVariant).
                int candidateFrameY = getAnchoredFrameYForVariant(baseFrameY, variant) + getVariantOffsetY(variant, playerSide);
                if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight)) {
                    selectedVariant = variant;
                    selectedFrameX = candidateFrameX;
                    selectedFrameY = candidateFrameY;
                    hasFittingVariant = true;
                    break;
                }
            }

            if (!hasFittingVariant) {
                for (int variant : leftVariants) {
                    if (!hasTooltipVariant(variant)) {
                        continue;
                    }
                    int candidateFrameX = baseLeftFrameX + getVariantOffsetX(variant, playerSide);
                    int candidateFrameY = getAnchoredFrameYForVariant(baseFrameY, variant) + getVariantOffsetY(variant, playerSide);
                    if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight)) {
                        selectedVariant = variant;
                        selectedFrameX = candidateFrameX;
                        selectedFrameY = candidateFrameY;
                        hasFittingVariant = true;
                        break;
                    }
                }
            }

            if (!hasFittingVariant) {
                selectedVariant = getFirstAvailableTooltipVariant();
                int fallbackBaseX = isRightSideVariant(selectedVariant) ? baseRightFrameX : baseLeftFrameX;
                selectedFrameX = fallbackBaseX + getVariantOffsetX(selectedVariant, playerSide);
                selectedFrameY = getAnchoredFrameYForVariant(baseFrameY, selectedVariant) + getVariantOffsetY(selectedVariant, playerSide);
            }
        } else {
            // For a horizontal strip, bottom variants start 1 px inside the strip's bottom border:
            // stripY + 24 − 1 = stripY + 23.
            int baseBottomFrameY = stripY + stripHeight - SLOT_VISIBLE_BORDER;
            int baseTopFrameY = stripY;
            int[] bottomVariants = new int[] {2, 3};
            int[] topVariants = new int[] {7, 6};
            selectedVariant = bottomVariants[0];
            selectedFrameX = stripX;
            selectedFrameY = baseBottomFrameY;
            boolean hasFittingVariant = false;
            // Set when any bottom variant fits vertically. In that case the top variants are never
            // tried, even if every bottom variant overflows sideways; the overflow pass below then
            // picks among the bottom ones.
            boolean hasBottomVerticalRoom = false;

            for (int variant : bottomVariants) {
                if (!hasTooltipVariant(variant)) {
                    continue;
                }
                int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getVariantOffsetX(variant, playerSide);
                int candidateFrameY = baseBottomFrameY + getVariantOffsetY(variant, playerSide);
                if (fitsTooltipFrameVertically(candidateFrameY, variant, screenHeight)) {
                    hasBottomVerticalRoom = true;
                }
                if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight)) {
                    selectedVariant = variant;
                    selectedFrameX = candidateFrameX;
                    selectedFrameY = candidateFrameY;
                    hasFittingVariant = true;
                    break;
                }
            }

            if (!hasFittingVariant && !hasBottomVerticalRoom) {
                for (int variant : topVariants) {
                    if (!hasTooltipVariant(variant)) {
                        continue;
                    }
                    int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getVariantOffsetX(variant, playerSide);
                    int candidateFrameY = getHorizontalTopFrameY(baseTopFrameY, variant) + getVariantOffsetY(variant, playerSide);
                    if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight)) {
                        selectedVariant = variant;
                        selectedFrameX = candidateFrameX;
                        selectedFrameY = candidateFrameY;
                        hasFittingVariant = true;
                        break;
                    }
                }
            }

            // With no exact fit, the variant with the least total overflow is picked within the
            // bottom or top group, stopping at the first with none; the frame is clamped onto the
            // screen afterwards.
            if (!hasFittingVariant) {
                int[] fallbackVariants = hasBottomVerticalRoom ? bottomVariants : topVariants;
                selectedVariant = -1;
                int bestOverflow = Integer.MAX_VALUE;
                int bestFrameX = selectedFrameX;
                int bestFrameY = selectedFrameY;

                for (int variant : fallbackVariants) {
                    if (!hasTooltipVariant(variant)) {
                        continue;
                    }
                    int baseY = isHorizontalTopVariant(variant)
                            ? getHorizontalTopFrameY(baseTopFrameY, variant)
                            : baseBottomFrameY;
                    int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getVariantOffsetX(variant, playerSide);
                    int candidateFrameY = baseY + getVariantOffsetY(variant, playerSide);
                    int overflow = getTooltipFrameOverflow(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight);
                    if (overflow < bestOverflow) {
                        selectedVariant = variant;
                        bestOverflow = overflow;
                        bestFrameX = candidateFrameX;
                        bestFrameY = candidateFrameY;
                    }
                    if (overflow == 0) {
                        break;
                    }
                }

                // -1 means no texture in the group exists, so the first horizontal variant with a
                // texture is used.
                if (selectedVariant == -1) {
                    selectedVariant = getFirstAvailableHorizontalTooltipVariant();
                    int baseY = isHorizontalTopVariant(selectedVariant)
                            ? getHorizontalTopFrameY(baseTopFrameY, selectedVariant)
                            : baseBottomFrameY;
                    bestFrameX = getHorizontalFrameXForVariant(anchorX, selectedVariant) + getVariantOffsetX(selectedVariant, playerSide);
                    bestFrameY = baseY + getVariantOffsetY(selectedVariant, playerSide);
                }

                selectedFrameX = bestFrameX;
                selectedFrameY = bestFrameY;
            }
        }

        // From here on the chosen variant decides the texture, size, visible bounds and text
        // offsets.
        class_2960 tooltipTexture = getTooltipTextureByVariant(selectedVariant);
        int[] dimensions = getTooltipDimensionsByVariant(selectedVariant);
        int tooltipWidth = dimensions[0];
        int tooltipHeight = dimensions[1];
        int[] visibleBounds = getVisibleBoundsForVariant(selectedVariant);
        int visibleOffsetX = visibleBounds[0];
        int visibleOffsetY = visibleBounds[1];
        int visibleWidth = visibleBounds[2];
        int visibleHeight = visibleBounds[3];
        // The visible frame is clamped onto the screen, and the texture is drawn shifted back by
        // the visible offset, so its unused margins may go off-screen. Variant 4's visible offset
        // is (25, 23), so the texture's corner lies 25 left of and 23 above the frame.
        int frameX = class_3532.method_15340(selectedFrameX, TOOLTIP_SCREEN_PADDING, Math.max(TOOLTIP_SCREEN_PADDING, screenWidth - visibleWidth - TOOLTIP_SCREEN_PADDING));
        int frameY = class_3532.method_15340(selectedFrameY, TOOLTIP_SCREEN_PADDING, Math.max(TOOLTIP_SCREEN_PADDING, screenHeight - visibleHeight - TOOLTIP_SCREEN_PADDING));
        int tooltipX = frameX - visibleOffsetX;
        int tooltipY = frameY - visibleOffsetY;

        int contentX = frameX + getVariantTextOffsetX(selectedVariant, playerSide);
        int contentY = frameY + getVariantTextOffsetY(selectedVariant, playerSide);
        // Text alpha never drops below 0.95, so text stays readable while the frame fades in with
        // the eased alpha.
        float contentAlpha = Math.max(0.95f, eased);
        // Horizontal variants move the PP column 23 px right and give move names 24 px more room.
        boolean horizontalTooltipVariant =
                selectedVariant == 2
                        || selectedVariant == 3
                        || selectedVariant == 6
                        || selectedVariant == 7;

        // Only the frame texture fades; the tint is reset right after it, so the text uses its own
        // alpha.
        gui.method_51422(1f, 1f, 1f, eased);
        gui.method_25290(
                tooltipTexture,
                tooltipX,
                tooltipY,
                0.0F,
                0.0F,
                tooltipWidth,
                tooltipHeight,
                tooltipWidth,
                tooltipHeight
        );
        gui.method_51422(1f, 1f, 1f, 1f);

        // Positions below are fixed pixel offsets from contentX and contentY that match the frame
        // art; the scales shrink the font to fit.
        int contentWidth = visibleWidth;
        float nameScale = 0.86f;
        float abilityScale = 0.72f;
        float heldItemScale = 0.58f;
        float statScale = 0.58f;
        float movesHeaderScale = 0.62f;
        float moveNameScale = 0.56f;
        float movePpScale = 0.48f;
        int leftContentShiftX = 22;
        int movesShiftX = 12;
        int weaknessShiftX = 20;

        // The name is truncated to 72 px at 0.86 scale, then drawn with a shadow.
        String displayName = truncateText(mc.field_1772, view.displayName, 72, nameScale);
        drawScaledText(gui, mc.field_1772, displayName, contentX + 15 + leftContentShiftX, contentY + 19, withAlpha(0x00E9E9E9, contentAlpha), nameScale, true);

        renderTooltipPokemonTypeIcons(gui, view.types, contentX + 44, contentY + 28, view.terastallized, view.teraTypeName, contentAlpha);

        // An unknown ability shows as "???" in a dimmer colour than a revealed one.
        String ability = view.abilityDisplay != null ? view.abilityDisplay : "???";
        drawScaledText(
                gui,
                mc.field_1772,
                truncateText(mc.field_1772, ability, 76, abilityScale),
                contentX + 17 + leftContentShiftX,
                contentY + 37,
                withAlpha(view.abilityDisplay != null ? 0x00DADADA : 0x008E8E8E, contentAlpha),
                abilityScale,
                true
        );

        // The revealed item is shown first, then "Consumed", then "???"; only "???" uses the dim
        // colour.
        String heldItemText = view.heldItemDisplay != null
                ? view.heldItemDisplay
                : (view.heldItemConsumed ? "Consumed" : "???");
        // Vertical variants are 174 wide, leaving 174 − 124 = 50 px. Horizontal variants are 149
        // wide, leaving 25, which is raised to the 34 px floor.
        int heldItemMaxWidth = Math.max(34, contentWidth - 124);
        drawScaledText(
                gui,
                mc.field_1772,
                truncateText(mc.field_1772, heldItemText, heldItemMaxWidth, heldItemScale),
                contentX + 103,
                contentY + 20,
                withAlpha(view.heldItemDisplay == null && !view.heldItemConsumed ? 0x008E8E8E : 0x00DCDCDC, contentAlpha),
                heldItemScale,
                true
        );

        // HP is a literal; the other five labels come from translation keys, so their widths
        // depend on the language.
        String[] statLabels = new String[] {
                "HP",
                class_2561.method_43471("battle.stat.abbr.attack").getString(),
                class_2561.method_43471("battle.stat.abbr.defense").getString(),
                class_2561.method_43471("battle.stat.abbr.special_attack").getString(),
                class_2561.method_43471("battle.stat.abbr.special_defense").getString(),
                class_2561.method_43471("battle.stat.abbr.speed").getString()
        };
        String[] statValues = view.statValues;
        int[] statColors = view.statColors;

        int statsLabelX = contentX + 14 + leftContentShiftX;
        int statsStartY = contentY + 49;
        int statsRowHeight = 8;
        int maxStatLabelWidth = 0;
        for (String label : statLabels) {
            maxStatLabelWidth = Math.max(maxStatLabelWidth, getScaledTextWidth(mc.field_1772, label, statScale));
        }
        // The value column starts 17 px past the widest scaled label, so all values line up.
        int statsValueX = statsLabelX + maxStatLabelWidth + 17;

        // Six rows, 8 px apart; statValues and statColors must each hold six entries.
        for (int i = 0; i < statLabels.length; i++) {
            int rowY = statsStartY + (i * statsRowHeight);
            drawScaledText(gui, mc.field_1772, statLabels[i], statsLabelX, rowY, withAlpha(0x00C8C8C8, contentAlpha), statScale, true);
            drawScaledText(gui, mc.field_1772, statValues[i], statsValueX, rowY, withAlpha(statColors[i], contentAlpha), statScale, true);
        }

        int movesLeft = contentX + 91 + movesShiftX;
        int movesRight = contentX + contentWidth - 9;
        String movesHeader = class_2561.method_43471("battle.edge_tab.section.moves").getString();
        // The header is centred between the move column edges and then moved 3 px left; a header
        // too wide to centre starts at the left edge.
        int headerX = movesLeft + Math.max(0, ((movesRight - movesLeft) - getScaledTextWidth(mc.field_1772, movesHeader, movesHeaderScale)) / 2) - 3;
        drawScaledText(gui, mc.field_1772, movesHeader, headerX, contentY + 33, withAlpha(0x00E0E0E0, contentAlpha), movesHeaderScale, true);

        int moveBaseY = contentY + 47;
        int moveRowHeight = 12;
        // With the per-row tweaks, the rows land at contentY + 42, 57, 72 and 87: 15 px apart
        // instead of the nominal 12.
        int[] moveRowXOffsets = new int[] {-3, -3, -3, -3};
        int[] moveRowYOffsets = new int[] {-5, -2, 1, 4};
        int[] ppRowXOffsets = new int[] {1, 1, 1, 1};
        int[] ppRowYOffsets = new int[] {2, 2, 2, 2};
        // The PP column's width is set by the "??/??" placeholder, and real PP text is placed in
        // that same column.
        int maxPpWidth = getScaledTextWidth(mc.field_1772, "??/??", movePpScale);
        int ppColumnX = movesRight - maxPpWidth - 4 + (horizontalTooltipVariant ? 23 : 0);
        for (int i = 0; i < 4; i++) {
            int rowY = moveBaseY + (i * moveRowHeight) + moveRowYOffsets[i];
            int moveX = movesLeft + moveRowXOffsets[i];
            int ppX = ppColumnX + moveRowXOffsets[i] + ppRowXOffsets[i];
            String moveName = "???";
            int moveColor = 0x008E8E8E;

            // For a row with a move entry, a null or blank name shows "???". The name colour
            // follows the move's type through TYPE_COLORS, with a light default for unknown types,
            // and a null PP shows "??/??".
            if (i < view.moves.size()) {
                TooltipMove move = view.moves.get(i);
                if (move != null && move.displayName() != null && !move.displayName().isBlank()) {
                    moveName = move.displayName();
                }
                String moveType = move != null ? normalizeTypeName(move.type()) : null;
                if (moveType != null) {
                    moveColor = TYPE_COLORS.getOrDefault(moveType, 0x00DDDDDD);
                } else {
                    moveColor = 0x00DDDDDD;
                }

                // Move names may run 10 px past the PP column start (34 px on horizontal variants)
                // and always get at least 24 px.
                int maxMoveWidth = Math.max(24, ppX - moveX + (horizontalTooltipVariant ? 34 : 10));
                String trimmedMoveName = truncateText(mc.field_1772, moveName, maxMoveWidth, moveNameScale);
                drawScaledText(gui, mc.field_1772, trimmedMoveName, moveX, rowY - 1, withAlpha(moveColor, contentAlpha), moveNameScale, true);
                String ppText = move != null && move.ppText() != null ? move.ppText() : "??/??";
                drawScaledText(gui, mc.field_1772, ppText, ppX, rowY + 3 + ppRowYOffsets[i], withAlpha(0x00FFFFFF, contentAlpha), movePpScale, true);
            } else {
                // Rows past the last move show noMoveText in the dim unknown colour.
                drawScaledText(gui, mc.field_1772, view.noMoveText, moveX, rowY - 1, withAlpha(moveColor, contentAlpha), moveNameScale, true);
            }
        }

        // The matchup row uses the same types as the header icons, so a terastallized slot with a
        // non-stellar tera type is rated by that single type.
        renderWeaknessStrip(
                gui,
                mc.field_1772,
                view.types,
                contentX + 16 + weaknessShiftX,
                contentY + 101,
                contentAlpha
        );

        // Pops the pushed matrix and restores the depth state changed at the start.
        gui.method_51448().method_22909();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /** The opponent slot's tooltip: what the battle has revealed about it so far. */
    private static TooltipView buildTooltipView(OpponentSlotData slotData) {
        // Ability, item and moves come from RevealedBattleInfo by normalized species name, and
        // stats from the battle Pokémon. Move PP is left null, so every PP cell shows "??/??".
        TooltipContent content = resolveTooltipContent(slotData);
        TooltipStatDisplay stats = resolveTooltipStatDisplay(slotData);
        List<TooltipMove> moves = new ArrayList<>();
        for (RevealedBattleInfo.PokemonRevealedInfo.MoveInfo move : content.moves) {
            // Null move entries stay null, so their rows show "???".
            moves.add(move == null ? null : new TooltipMove(move.displayName, move.type, null));
        }
        return new TooltipView(
                safeOpponentDisplayName(slotData),
                slotData.displayTypes,
                slotData.terastallized,
                slotData.teraTypeName,
                content.abilityDisplay,
                content.heldItemDisplay,
                content.heldItemConsumed,
                stats.values(),
                stats.colors(),
                moves,
                "???"
        );
    }

    private static TooltipContent resolveTooltipContent(OpponentSlotData slotData) {
        // Revealed info is keyed by species, so two slots of the same species share one revealed
        // ability, item and move list.
        RevealedBattleInfo.PokemonRevealedInfo info = RevealedBattleInfo.getRevealedInfo(slotData.normalizedName);
        if (info == null) {
            return new TooltipContent(null, null, false, List.of());
        }

        // Blank strings become null so renderTooltip shows "???"; the move list is copied into a
        // new list.
        return new TooltipContent(
                normalizeBlank(info.getAbilityDisplay()),
                normalizeBlank(formatHeldItemDisplay(info.getHeldItemDisplay())),
                info.isHeldItemConsumed(),
                new ArrayList<>(info.getMoves())
        );
    }

    private static TooltipStatDisplay resolveTooltipStatDisplay(OpponentSlotData slotData) {
        // Defaults to "?" in the neutral colour for all six values, which is what a slot without a
        // battle Pokémon shows.
        String[] values = new String[] {"?", "?", "?", "?", "?", "?"};
        int[] colors = new int[] {0x00F0F0F0, 0x00F0F0F0, 0x00F0F0F0, 0x00F0F0F0, 0x00F0F0F0, 0x00F0F0F0};
        ClientBattlePokemon battlePokemon = slotData.battlePokemon;
        if (battlePokemon == null) {
            return new TooltipStatDisplay(values, colors);
        }

        // Only active slots show an HP value; inactive ones show "--".
        values[0] = slotData.active ? resolveBattlePokemonHpText(battlePokemon) : "--";

        // The keys use the "defence" spelling passed to BattleStatTabRenderer. Key i fills entry i
        // + 1, after HP, and a null snapshot leaves "?".
        String[] statKeys = new String[] {"attack", "defence", "specialattack", "specialdefence", "speed"};
        for (int i = 0; i < statKeys.length; i++) {
            BattleStatTabRenderer.OpponentStatDisplaySnapshot snapshot = BattleStatTabRenderer.resolveOpponentStatDisplayForUi(
                    battlePokemon,
                    "opponent",
                    safeOpponentDisplayName(slotData),
                    slotData.speciesName,
                    statKeys[i]
            );
            if (snapshot == null) {
                continue;
            }
            values[i + 1] = snapshot.valueText();
            // A non-zero stage recolours the value; the colour's alpha byte is masked off because
            // withAlpha adds its own.
            if (snapshot.stageValue() != 0) {
                colors[i + 1] = BattleStatTabRenderer.getStageColorForUi(snapshot.stageValue()) & 0x00FFFFFF;
            }
        }
        return new TooltipStatDisplay(values, colors);
    }

    /**
     * Flat HP with a positive max reads "current/max": 45.6 and 120 give "46/120", with current
     * floored at 0 and max at 1. Otherwise the value is taken as a fraction and shown as a percent
     * clamped to 0–100, so 0.734 gives "73%". Any exception gives "?".
     */
    static String resolveBattlePokemonHpText(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return "?";
        }
        try {
            if (battlePokemon.isHpFlat() && battlePokemon.getMaxHp() > 0) {
                int current = Math.max(0, Math.round(battlePokemon.getHpValue()));
                int max = Math.max(1, Math.round(battlePokemon.getMaxHp()));
                return current + "/" + max;
            }

            int percent = class_3532.method_15340(Math.round(battlePokemon.getHpValue() * 100.0F), 0, 100);
            return percent + "%";
        } catch (Throwable ignored) {
            return "?";
        }
    }

    /**
     * Picks display types in priority order: a non-stellar tera type on its own, then
     * TypeIconRenderer's types, then the battle Pokémon's getTypes found by reflection. The result
     * holds at most two distinct names.
     */
    private static List<String> resolveDisplayTypes(ClientBattlePokemon battlePokemon, String speciesName, String normalizedName) {
        String teraType = resolveOpponentTeraType(normalizedName, speciesName);
        if (teraType != null && !teraType.isBlank() && !teraType.equalsIgnoreCase("stellar")) {
            return List.of(normalizeTypeName(teraType));
        }

        List<String> types = new ArrayList<>();
        if (battlePokemon == null) {
            return types;
        }

        String uuid = null;
        try {
            if (battlePokemon.getUuid() != null) {
                uuid = battlePokemon.getUuid().toString();
            }
        } catch (Throwable ignored) {
        }

        try {
            List<ElementalType> displayTypes = TypeIconRenderer.getDisplayTypes(battlePokemon, speciesName, "opponent", uuid);
            // A null list from TypeIconRenderer returns empty at once and skips the reflective
            // lookup; an empty list or an exception falls through to it.
            if (displayTypes == null) {
                return List.of();
            }
            if (!displayTypes.isEmpty()) {
                for (ElementalType type : displayTypes) {
                    if (type == null || type.getName() == null || type.getName().isBlank()) {
                        continue;
                    }
                    types.add(normalizeTypeName(type.getName()));
                }
            }
        } catch (Throwable ignored) {
            // Fall through to the reflective getTypes lookup below.
        }

        if (!types.isEmpty()) {
            return dedupeTypes(types);
        }

        try {
            Object typeList = battlePokemon.getClass().getMethod("getTypes").invoke(battlePokemon);
            if (typeList instanceof Iterable<?> iterable) {
                for (Object entry : iterable) {
                    if (entry instanceof ElementalType type && type.getName() != null) {
                        types.add(normalizeTypeName(type.getName()));
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return dedupeTypes(types);
    }

    /**
     * Keeps the first two distinct non-blank names in order: ["fire", "fire", "flying", "dragon"]
     * gives ["fire", "flying"].
     */
    private static List<String> dedupeTypes(List<String> raw) {
        List<String> result = new ArrayList<>();
        for (String type : raw) {
            if (type == null || type.isBlank() || result.contains(type)) {
                continue;
            }
            result.add(type);
            if (result.size() >= 2) {
                break;
            }
        }
        return result;
    }

    private static String resolveOpponentTeraType(OpponentSlotData slotData) {
        return resolveOpponentTeraType(slotData.normalizedName, slotData.speciesName);
    }

    /**
     * Asks BattleMessageSubscriber by opponent side and normalized name, then by opponent side and
     * species name, then by species name alone; the first non-blank answer wins.
     */
    private static String resolveOpponentTeraType(String normalizedName, String speciesName) {
        String teraType = BattleMessageSubscriber.getTeraType("opponent", normalizedName);
        if (teraType != null && !teraType.isBlank()) {
            return teraType;
        }
        if (speciesName != null && !speciesName.isBlank()) {
            teraType = BattleMessageSubscriber.getTeraType("opponent", speciesName);
            if (teraType != null && !teraType.isBlank()) {
                return teraType;
            }
            teraType = BattleMessageSubscriber.getTeraType(speciesName);
            if (teraType != null && !teraType.isBlank()) {
                return teraType;
            }
        }
        return null;
    }

    /**
     * Returns the species name, or null for a missing species, a blank name or any exception.
     */
    private static String resolveBattleSpeciesName(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        try {
            if (battlePokemon.getSpecies() == null) {
                return null;
            }
            String speciesName = battlePokemon.getSpecies().getName();
            if (speciesName == null || speciesName.isBlank()) {
                return null;
            }
            return speciesName;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the display name text, or null under the same guards.
     */
    private static String safeBattleDisplayName(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        try {
            if (battlePokemon.getDisplayName() == null) {
                return null;
            }
            String display = battlePokemon.getDisplayName().getString();
            if (display == null || display.isBlank()) {
                return null;
            }
            return display;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the ball by reflection: getCaughtBall on the battle Pokémon, or else on its
     * getProperties() result, then that ball's getName(). A missing step leaves a null name and so
     * gives the fallback ball.
     */
    private static class_2960 resolveOpponentBallTexture(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return FALLBACK_BALL_TEXTURE;
        }

        try {
            Object caughtBall = invokeNoArg(battlePokemon, "getCaughtBall");
            if (caughtBall == null) {
                Object properties = invokeNoArg(battlePokemon, "getProperties");
                caughtBall = invokeNoArg(properties, "getCaughtBall");
            }

            Object nameObject = invokeNoArg(caughtBall, "getName");
            String rawBall = nameObject != null ? nameObject.toString() : null;
            return resolveBallTextureFromRaw(rawBall);
        } catch (Throwable ignored) {
            return FALLBACK_BALL_TEXTURE;
        }
    }

    /**
     * When the server config hides opponent ball types, every team slot shows a plain poke ball.
     */
    private static class_2960 resolveTeamBallTexture(String ballName) {
        if (ServerConfigHolder.hideOpponentPokeballTypes()) {
            ballName = "poke_ball";
        }

        if (ballName == null || ballName.isBlank()) {
            return FALLBACK_BALL_TEXTURE;
        }
        try {
            return resolveBallTextureFromRaw(ballName);
        } catch (Throwable ignored) {
            return FALLBACK_BALL_TEXTURE;
        }
    }

    /**
     * Builds "<namespace>:textures/gui/ball/<name>.png" from a raw ball name.
     * "Cobblemon:Great_Ball" gives namespace "cobblemon" and path
     * "textures/gui/ball/great_ball.png"; a name without ':' uses the "cobblemon" namespace. If
     * parsing gives null, the whole lowercase string goes to the path step, and a failure building
     * the result gives the fallback.
     */
    static class_2960 resolveBallTextureFromRaw(String rawBall) {
        if (rawBall == null || rawBall.isBlank()) {
            return FALLBACK_BALL_TEXTURE;
        }

        String trimmed = rawBall.trim().toLowerCase(Locale.ROOT);
        String namespace = "cobblemon";
        String pathPart = trimmed;

        if (trimmed.contains(":")) {
            class_2960 parsed = class_2960.method_12829(trimmed);
            if (parsed != null) {
                namespace = parsed.method_12836();
                pathPart = parsed.method_12832();
            }
        }

        String normalizedPath = normalizeBallTexturePath(pathPart);
        if (normalizedPath == null || normalizedPath.isBlank()) {
            normalizedPath = "poke_ball";
        }

        try {
            return class_2960.method_60655(namespace, "textures/gui/ball/" + normalizedPath + ".png");
        } catch (Throwable ignored) {
            return FALLBACK_BALL_TEXTURE;
        }
    }

    /**
     * Keeps the last path segment, lowercased, with backslashes read as '/' and any ".png"
     * removed: "Textures/Gui/Ball/Dive_Ball.PNG" gives "dive_ball". Null input, blank input and
     * blank results become "poke_ball".
     */
    private static String normalizeBallTexturePath(String value) {
        if (value == null || value.isBlank()) {
            return "poke_ball";
        }

        String normalized = value.toLowerCase(Locale.ROOT).trim().replace('\\', '/');
        int slash = normalized.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < normalized.length()) {
            normalized = normalized.substring(slash + 1);
        }
        if (normalized.endsWith(".png")) {
            normalized = normalized.substring(0, normalized.length() - 4);
        }
        return normalized.isBlank() ? "poke_ball" : normalized;
    }

    /**
     * Builds a team slot key such as "<uuid>:team:2", the same form
     * convertRenderedSlotKeyToOpponentTeamSlotKey produces and resolveActiveSlotKeyFromBallStrip
     * matches by prefix.
     */
    private static String buildOpponentTeamSlotKey(UUID actorUuid, int slotIndex) {
        return (actorUuid != null ? actorUuid.toString() : "no-actor") + ":team:" + slotIndex;
    }

    private static String buildFallbackPartySlotKey(UUID actorUuid, int slotIndex) {
        return (actorUuid != null ? actorUuid.toString() : "no-actor") + ":party:" + slotIndex;
    }

    /**
     * Builds a species fallback key; a blank species becomes "unknown".
     */
    private static String buildFallbackSpeciesSlotKey(UUID actorUuid, String normalizedSpecies) {
        String safeSpecies = normalizedSpecies != null && !normalizedSpecies.isBlank()
                ? normalizedSpecies
                : "unknown";
        return (actorUuid != null ? actorUuid.toString() : "no-actor") + ":species:" + safeSpecies;
    }

    /**
     * Returns the first key in SLOT_ORDER that is unclaimed, belongs to the same actor (both null
     * counts as the same), is not a team slot and has the same normalized name.
     */
    private static String findUnmatchedFallbackSlotBySpecies(UUID actorUuid, String normalizedSpecies, Set<String> excludedKeys) {
        if (normalizedSpecies == null || normalizedSpecies.isBlank()) {
            return null;
        }

        for (String key : SLOT_ORDER) {
            if (excludedKeys.contains(key)) {
                continue;
            }
            OpponentSlotData slotData = OPPONENT_SLOTS.get(key);
            if (slotData == null) {
                continue;
            }
            if ((slotData.actorUuid == null ? actorUuid != null : !slotData.actorUuid.equals(actorUuid))) {
                continue;
            }
            if (slotData.teamSlotIndex >= 0) {
                continue;
            }
            if (!normalizedSpecies.equals(slotData.normalizedName)) {
                continue;
            }
            return key;
        }

        return null;
    }

    /**
     * Drops this actor's species fallback slots; its team slots (index 0 or more) are kept.
     */
    private static void removeNonTeamSlotsForActor(UUID actorUuid) {
        if (actorUuid == null) {
            return;
        }

        List<String> removeKeys = new ArrayList<>();
        for (Map.Entry<String, OpponentSlotData> entry : OPPONENT_SLOTS.entrySet()) {
            OpponentSlotData slotData = entry.getValue();
            if (slotData == null) {
                continue;
            }
            if (!actorUuid.equals(slotData.actorUuid)) {
                continue;
            }
            if (slotData.teamSlotIndex >= 0) {
                continue;
            }
            removeKeys.add(entry.getKey());
        }

        for (String key : removeKeys) {
            OPPONENT_SLOTS.remove(key);
            SLOT_ORDER.remove(key);
        }
    }

    /**
     * Drops every species fallback slot, whatever its actor.
     */
    private static void removeNonTeamSlotsWhenTeamDataPresent() {
        List<String> removeKeys = new ArrayList<>();
        for (Map.Entry<String, OpponentSlotData> entry : OPPONENT_SLOTS.entrySet()) {
            OpponentSlotData slotData = entry.getValue();
            if (slotData == null) {
                continue;
            }
            if (slotData.teamSlotIndex >= 0) {
                continue;
            }
            removeKeys.add(entry.getKey());
        }

        for (String key : removeKeys) {
            OPPONENT_SLOTS.remove(key);
            SLOT_ORDER.remove(key);
        }
    }

    /**
     * Drops team slots whose actor is not among this frame's team-data actors; slots without an
     * actor UUID are kept.
     */
    private static void removeTeamSlotsForMissingActors(Set<UUID> currentActorUuids) {
        List<String> removeKeys = new ArrayList<>();
        for (Map.Entry<String, OpponentSlotData> entry : OPPONENT_SLOTS.entrySet()) {
            OpponentSlotData slotData = entry.getValue();
            if (slotData == null) {
                continue;
            }
            if (slotData.teamSlotIndex < 0 || slotData.actorUuid == null) {
                continue;
            }
            if (currentActorUuids.contains(slotData.actorUuid)) {
                continue;
            }
            removeKeys.add(entry.getKey());
        }

        for (String key : removeKeys) {
            OPPONENT_SLOTS.remove(key);
            SLOT_ORDER.remove(key);
        }
    }

    /**
     * Returns the team-data actor whose party holds this Pokémon's UUID, or failing that the first
     * team-data actor in the side's actor order.
     */
    private static ClientBattleActor resolveAnyTeamDataActorForActive(
            ClientBattleSide opponentSide,
            ActiveClientBattlePokemon activePokemon,
            Set<UUID> teamDataActorUuids
    ) {
        if (opponentSide == null || activePokemon == null || activePokemon.getBattlePokemon() == null || teamDataActorUuids == null || teamDataActorUuids.isEmpty()) {
            return null;
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        for (ClientBattleActor candidate : opponentSide.getActors()) {
            if (candidate == null || candidate.getUuid() == null) {
                continue;
            }
            UUID candidateUuid = candidate.getUuid();
            if (!teamDataActorUuids.contains(candidateUuid)) {
                continue;
            }
            if (actorOwnsBattlePokemon(candidate, battlePokemon)) {
                return candidate;
            }
        }

        // No owner found: fall back to the first actor that has team data.
        for (ClientBattleActor candidate : opponentSide.getActors()) {
            if (candidate == null || candidate.getUuid() == null) {
                continue;
            }
            UUID candidateUuid = candidate.getUuid();
            if (teamDataActorUuids.contains(candidateUuid)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Tries each team-data actor in side order and returns the first slot the active matches; the
     * found slot is also marked revealed.
     */
    private static String resolveAnyTeamDataSlotKeyForActive(
            ClientBattleSide opponentSide,
            ActiveClientBattlePokemon activePokemon,
            Set<UUID> teamDataActorUuids,
            Set<String> excludedSlotKeys
    ) {
        if (opponentSide == null || activePokemon == null || activePokemon.getBattlePokemon() == null || teamDataActorUuids == null || teamDataActorUuids.isEmpty()) {
            return null;
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        for (ClientBattleActor candidate : opponentSide.getActors()) {
            if (candidate == null || candidate.getUuid() == null) {
                continue;
            }
            UUID candidateUuid = candidate.getUuid();
            if (!teamDataActorUuids.contains(candidateUuid)) {
                continue;
            }

            Integer slotIndex = resolveActiveTeamSlotIndex(candidate, candidateUuid, battlePokemon, excludedSlotKeys);
            if (slotIndex != null) {
                TeamBallClientData.markRevealed(candidateUuid, slotIndex);
                return buildOpponentTeamSlotKey(candidateUuid, slotIndex);
            }
        }
        return null;
    }

    /**
     * Finds the best unclaimed slot 0–5 of the actor whose team species equals the active's
     * normalized species. Matching forms add 2 to a base score of 1, and a known but different
     * form rules the slot out. An unrevealed best beats a revealed one, and ties keep the lower
     * index. Two Gengar in slots 1 (revealed) and 4 (not) give 4.
     */
    private static Integer findTeamSlotByActiveSpecies(UUID actorUuid, Object battlePokemon, Set<String> excludedSlotKeys) {
        if (actorUuid == null || battlePokemon == null) {
            return null;
        }

        String activeSpecies = extractNormalizedSpeciesId(battlePokemon);
        if (activeSpecies == null || activeSpecies.isBlank()) {
            return null;
        }

        String activeForm = extractNormalizedFormId(battlePokemon);
        Integer bestUnrevealed = null;
        int bestUnrevealedScore = Integer.MIN_VALUE;
        Integer bestAny = null;
        int bestAnyScore = Integer.MIN_VALUE;
        for (int i = 0; i < STRIP_SLOTS; i++) {
            String slotKey = buildOpponentTeamSlotKey(actorUuid, i);
            if (excludedSlotKeys.contains(slotKey)) {
                continue;
            }

            String slotSpecies = TeamBallClientData.getSpeciesName(actorUuid, i);
            if (slotSpecies == null || slotSpecies.isBlank()) {
                continue;
            }

            if (!activeSpecies.equals(normalizePokemonName(slotSpecies))) {
                continue;
            }

            int score = 1;
            if (activeForm != null && !activeForm.isBlank()) {
                String slotForm = normalizePokemonName(TeamBallClientData.getFormName(actorUuid, i));
                if (slotForm != null && !slotForm.isBlank()) {
                    if (!activeForm.equals(slotForm)) {
                        continue;
                    }
                    score += 2;
                }
            }

            if (!TeamBallClientData.isRevealed(actorUuid, i) && score > bestUnrevealedScore) {
                bestUnrevealed = i;
                bestUnrevealedScore = score;
            }
            if (score > bestAnyScore) {
                bestAny = i;
                bestAnyScore = score;
            }
        }

        return bestUnrevealed != null ? bestUnrevealed : bestAny;
    }

    /**
     * Picks the actor whose team data should describe this active: its own actor if that has data;
     * else a team-data actor whose party holds the Pokémon's UUID; else one with the same showdown
     * id; else the only team-data actor on the side. Otherwise it returns the direct actor even
     * without data, and the caller then treats the active as having no team data.
     */
    private static ClientBattleActor resolveTeamDataActorForActive(ClientBattleSide opponentSide, ActiveClientBattlePokemon activePokemon) {
        if (activePokemon == null) {
            return null;
        }

        ClientBattleActor directActor = activePokemon.getActor();
        UUID directUuid = directActor != null ? directActor.getUuid() : null;
        if (directUuid != null && TeamBallClientData.hasData(directUuid)) {
            return directActor;
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        if (opponentSide != null) {
            List<ClientBattleActor> candidates = opponentSide.getActors();
            if (candidates != null) {
                for (ClientBattleActor candidate : candidates) {
                    if (candidate == null) {
                        continue;
                    }
                    UUID candidateUuid = candidate.getUuid();
                    if (candidateUuid == null || !TeamBallClientData.hasData(candidateUuid)) {
                        continue;
                    }
                    if (actorOwnsBattlePokemon(candidate, battlePokemon)) {
                        return candidate;
                    }
                }

                if (directActor != null && directActor.getShowdownId() != null) {
                    for (ClientBattleActor candidate : candidates) {
                        if (candidate == null) {
                            continue;
                        }
                        UUID candidateUuid = candidate.getUuid();
                        if (candidateUuid == null || !TeamBallClientData.hasData(candidateUuid)) {
                            continue;
                        }
                        if (directActor.getShowdownId().equals(candidate.getShowdownId())) {
                            return candidate;
                        }
                    }
                }

                // Finding a second team-data actor clears the choice, so a side with several
                // team-data actors yields no pick here.
                ClientBattleActor onlyTeamDataActor = null;
                for (ClientBattleActor candidate : candidates) {
                    if (candidate == null || candidate.getUuid() == null || !TeamBallClientData.hasData(candidate.getUuid())) {
                        continue;
                    }
                    if (onlyTeamDataActor != null) {
                        onlyTeamDataActor = null;
                        break;
                    }
                    onlyTeamDataActor = candidate;
                }
                if (onlyTeamDataActor != null) {
                    return onlyTeamDataActor;
                }
            }
        }

        return directActor;
    }

    /**
     * True when any party member has the battle Pokémon's UUID; false for null or empty inputs.
     */
    private static boolean actorOwnsBattlePokemon(ClientBattleActor actor, ClientBattlePokemon battlePokemon) {
        if (actor == null || battlePokemon == null || battlePokemon.getUuid() == null) {
            return false;
        }

        List<Pokemon> party = actor.getPokemon();
        if (party == null || party.isEmpty()) {
            return false;
        }

        UUID battleUuid = battlePokemon.getUuid();
        for (Pokemon partyPokemon : party) {
            if (partyPokemon == null || partyPokemon.getUuid() == null) {
                continue;
            }
            if (battleUuid.equals(partyPokemon.getUuid())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tries a UUID match first and a species match second.
     */
    private static Integer resolveActiveTeamSlotIndex(ClientBattleActor actor, UUID actorUuid, ClientBattlePokemon battlePokemon, Set<String> excludedSlotKeys) {
        Integer byUuid = findTeamSlotByActiveUuid(actor, actorUuid, battlePokemon, excludedSlotKeys);
        if (byUuid != null) {
            return byUuid;
        }
        return findTeamSlotByActiveSpecies(actorUuid, battlePokemon, excludedSlotKeys);
    }

    /**
     * Returns the index in the actor's party whose UUID is the active's, looking at the first six
     * entries and skipping claimed slots; party index is taken as the team slot index.
     */
    private static Integer findTeamSlotByActiveUuid(ClientBattleActor actor, UUID actorUuid, ClientBattlePokemon battlePokemon, Set<String> excludedSlotKeys) {
        if (actorUuid == null || actor == null || battlePokemon == null || battlePokemon.getUuid() == null) {
            return null;
        }

        List<Pokemon> actorParty = actor.getPokemon();
        if (actorParty == null || actorParty.isEmpty()) {
            return null;
        }

        UUID activePokemonUuid = battlePokemon.getUuid();
        int maxSlots = Math.min(STRIP_SLOTS, actorParty.size());
        for (int i = 0; i < maxSlots; i++) {
            String slotKey = buildOpponentTeamSlotKey(actorUuid, i);
            if (excludedSlotKeys.contains(slotKey)) {
                continue;
            }
            Pokemon teamPokemon = actorParty.get(i);
            if (teamPokemon == null || teamPokemon.getUuid() == null) {
                continue;
            }
            if (activePokemonUuid.equals(teamPokemon.getUuid())) {
                return i;
            }
        }

        return null;
    }

    /**
     * Gets a normalized species id by reflection: showdownId(), else getName(), else toString(),
     * each passed through normalizePokemonName. Any exception gives null. Taking Object lets it
     * work on any battle Pokémon type.
     */
    private static String extractNormalizedSpeciesId(Object battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        try {
            Object speciesObj = invokeNoArg(battlePokemon, "getSpecies");
            if (speciesObj == null) {
                return null;
            }

            Object idObj = invokeNoArg(speciesObj, "showdownId");
            if (idObj != null) {
                String id = normalizePokemonName(idObj.toString());
                if (id != null) {
                    return id;
                }
            }

            Object nameObj = invokeNoArg(speciesObj, "getName");
            if (nameObj != null) {
                String id = normalizePokemonName(nameObj.toString());
                if (id != null) {
                    return id;
                }
            }

            return normalizePokemonName(speciesObj.toString());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the same order for the form returned by getForm(), and gives null when the object has
     * no such method.
     */
    private static String extractNormalizedFormId(Object battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        try {
            Object formObj = invokeNoArg(battlePokemon, "getForm");
            if (formObj == null) {
                return null;
            }

            Object idObj = invokeNoArg(formObj, "showdownId");
            if (idObj != null) {
                String id = normalizePokemonName(idObj.toString());
                if (id != null) {
                    return id;
                }
            }

            Object nameObj = invokeNoArg(formObj, "getName");
            if (nameObj != null) {
                String id = normalizePokemonName(nameObj.toString());
                if (id != null) {
                    return id;
                }
            }

            return normalizePokemonName(formObj.toString());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Calls a public no-argument method by name; a null target, a missing method or a thrown
     * exception all give null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Unrevealed slots always read "???". Revealed slots use the captured display name, else the
     * title-cased species name, else the title-cased normalized name.
     */
    private static String safeOpponentDisplayName(OpponentSlotData slotData) {
        if (slotData == null) {
            return "???";
        }

        if (!slotData.isIdentityRevealed()) {
            return "???";
        }

        if (slotData.displayName != null && !slotData.displayName.isBlank()) {
            return slotData.displayName;
        }
        if (slotData.speciesName != null && !slotData.speciesName.isBlank()) {
            return formatIdentifierToTitle(slotData.speciesName);
        }
        if (slotData.normalizedName != null && !slotData.normalizedName.isBlank()) {
            return formatIdentifierToTitle(slotData.normalizedName);
        }
        return "???";
    }

    /**
     * Splits on '_' and '-', uppercases each part's first letter and lowercases the rest:
     * "mr_mime" gives "Mr Mime" and "TAPU-KOKO" gives "Tapu Koko". Blank input gives the
     * translated unknown text; input made only of separators, such as "__", is returned unchanged.
     */
    private static String formatIdentifierToTitle(String id) {
        if (id == null || id.isBlank()) {
            return class_2561.method_43471("battle.common.unknown").getString();
        }

        String[] parts = id.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.isEmpty() ? id : builder.toString();
    }

    /**
     * Turns underscores into spaces; text that then contains a space is returned as it is, and
     * other text is title-cased. "leftovers" gives "Leftovers", "choice_scarf" gives "choice
     * scarf", and blank input gives null.
     */
    static String formatHeldItemDisplay(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        String formatted = value.replace('_', ' ').trim();
        if (formatted.contains(" ")) {
            return formatted;
        }
        return formatIdentifierToTitle(formatted);
    }

    /**
     * Rates each of the 18 types in TYPE_ORDER against the first one or two listed types through
     * TypeChart and draws a 7 px icon for each in one row. Multipliers of 2 or more, of 0.5 or
     * less, and of 0 also get a small label over their icon. Null or empty types draw nothing.
     */
    private static void renderWeaknessStrip(class_332 gui, class_327 font, List<String> defenderTypes, int x, int y, float alpha) {
        if (defenderTypes == null || defenderTypes.isEmpty()) {
            return;
        }

        for (int i = 0; i < TYPE_ORDER.length; i++) {
            String attackType = TYPE_ORDER[i];
            float effectiveness = TypeChart.getEffectivenessAgainstTypes(
                    attackType,
                    defenderTypes.get(0),
                    defenderTypes.size() > 1 ? defenderTypes.get(1) : null
            );

            // Brightness tiers: 4× and 2× are brightened, immune is near full, resisted is darker
            // and fainter, and neutral is the darkest and faintest. A multiplier of 0 counts as
            // immune, not as resisted.
            boolean weak = effectiveness >= 2f;
            boolean immune = effectiveness <= 0f;
            boolean resist = !immune && effectiveness <= 0.5f;
            boolean highlighted = weak || resist || immune;
            int drawX = x + i * (WEAKNESS_ICON_SIZE + WEAKNESS_ICON_GAP);
            float iconBrightness = weak
                    ? (effectiveness >= 4f ? 1.25f : 1.08f)
                        : immune
                            ? 0.95f
                            : resist
                                ? 0.62f
                                : 0.38f;
            float iconAlpha = alpha * ((weak || immune) ? 1f : (resist ? 0.78f : 0.55f));

            // Every type is drawn; neutral ones are dimmed.
            renderSmallTypeIcon(gui, drawX, y, attackType, iconAlpha, iconBrightness, WEAKNESS_ICON_SIZE);

            if (!highlighted) {
                continue;
            }

            String multiplier;
            int color;
            if (effectiveness >= 4f) {
                multiplier = "x4";
                color = 0x00FF7777;
            } else if (effectiveness >= 2f) {
                multiplier = "x2";
                color = 0x00FFC266;
            } else if (immune) {
                multiplier = "x0";
                color = 0x00AFC7E8;
            } else if (effectiveness <= 0.25f) {
                multiplier = "\u00BC";
                color = 0x007AB6FF;
            } else {
                multiplier = "\u00BD";
                color = 0x0089D8A6;
            }
            // The two fraction labels are drawn larger and 1 px higher than the "x" labels.
            drawScaledText(gui, font, multiplier, drawX + 1, multiplier.equals("\u00BD") || multiplier.equals("\u00BC") ? y - 4 : y - 3, withAlpha(color, alpha), multiplier.equals("\u00BD") || multiplier.equals("\u00BC") ? 0.58f : 0.4f, false);
        }
    }

    /**
     * Draws the slot's header type icons, 8 px with a 1 px gap. A terastallized slot shows only
     * its tera icon; if that icon cannot be drawn, the type icons are drawn instead.
     */
    private static void renderTooltipPokemonTypeIcons(class_332 gui, List<String> types, int x, int y, boolean terastallized, String teraTypeName, float alpha) {
        if (types == null || types.isEmpty()) {
            return;
        }

        int iconSize = 8;
        int iconGap = 1;
        int iconCount = Math.min(2, types.size());
        int renderX = x;
        int renderY = y;
        if (iconCount == 1) {
            // Single-type Pokemon: nudge the tooltip type icon up and left.
            renderX -= 6;
            renderY -= 1;
        } else {
            // Two-type Pokemon: keep the tooltip pair slightly left and raised.
            renderX -= 4;
            renderY -= 1;
        }

        if (terastallized && teraTypeName != null && !teraTypeName.isBlank()) {
            String normalizedTeraType = normalizeTypeName(teraTypeName);
            if (renderSmallTeraIcon(gui, renderX, renderY, normalizedTeraType, alpha, iconSize)) {
                return;
            }
        }

        for (int i = 0; i < iconCount; i++) {
            renderSmallTypeIcon(gui, renderX + (i * (iconSize + iconGap)), renderY, types.get(i), alpha, 1f, iconSize);
        }
    }

    /**
     * Reads tooltip 1's size the first time it is needed and caches it. A missing texture caches
     * the fallback size, so it is not read again; the other tooltipN methods below work the same
     * way.
     */
    private static int[] getTooltip1Dimensions() {
        if (tooltip1Width < 0 || tooltip1Height < 0) {
            int[] dimensions = loadTextureDimensions(
                    TOOLTIP_TEXTURE_1,
                    TOOLTIP1_FALLBACK_WIDTH,
                    TOOLTIP1_FALLBACK_HEIGHT
            );
            tooltip1Width = dimensions[0];
            tooltip1Height = dimensions[1];
        }
        return new int[] {tooltip1Width, tooltip1Height};
    }

    private static int[] getTooltip8Dimensions() {
        if (tooltip8Width < 0 || tooltip8Height < 0) {
            int[] dimensions = loadTextureDimensions(
                    TOOLTIP_TEXTURE_8,
                    TOOLTIP8_FALLBACK_WIDTH,
                    TOOLTIP8_FALLBACK_HEIGHT
            );
            tooltip8Width = dimensions[0];
            tooltip8Height = dimensions[1];
        }
        return new int[] {tooltip8Width, tooltip8Height};
    }

    private static int[] getTooltip2Dimensions() {
        if (tooltip2Width < 0 || tooltip2Height < 0) {
            int[] dimensions = loadTextureDimensions(
                    TOOLTIP_TEXTURE_2,
                    TOOLTIP2_FALLBACK_WIDTH,
                    TOOLTIP2_FALLBACK_HEIGHT
            );
            tooltip2Width = dimensions[0];
            tooltip2Height = dimensions[1];
        }
        return new int[] {tooltip2Width, tooltip2Height};
    }

    private static int[] getTooltip3Dimensions() {
        if (tooltip3Width < 0 || tooltip3Height < 0) {
            int[] dimensions = loadTextureDimensions(
                    TOOLTIP_TEXTURE_3,
                    TOOLTIP3_FALLBACK_WIDTH,
                    TOOLTIP3_FALLBACK_HEIGHT
            );
            tooltip3Width = dimensions[0];
            tooltip3Height = dimensions[1];
        }
        return new int[] {tooltip3Width, tooltip3Height};
    }

    private static int[] getTooltip4Dimensions() {
        if (tooltip4Width < 0 || tooltip4Height < 0) {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_4, TOOLTIP4_FALLBACK_WIDTH, TOOLTIP4_FALLBACK_HEIGHT);
            tooltip4Width = dimensions[0];
            tooltip4Height = dimensions[1];
        }
        return new int[] {tooltip4Width, tooltip4Height};
    }

    private static int[] getTooltip5Dimensions() {
        if (tooltip5Width < 0 || tooltip5Height < 0) {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_5, TOOLTIP5_FALLBACK_WIDTH, TOOLTIP5_FALLBACK_HEIGHT);
            tooltip5Width = dimensions[0];
            tooltip5Height = dimensions[1];
        }
        return new int[] {tooltip5Width, tooltip5Height};
    }

    private static int[] getTooltip6Dimensions() {
        if (tooltip6Width < 0 || tooltip6Height < 0) {
            int[] dimensions = loadTextureDimensions(
                    TOOLTIP_TEXTURE_6,
                    TOOLTIP6_FALLBACK_WIDTH,
                    TOOLTIP6_FALLBACK_HEIGHT
            );
            tooltip6Width = dimensions[0];
            tooltip6Height = dimensions[1];
        }
        return new int[] {tooltip6Width, tooltip6Height};
    }

    private static int[] getTooltip7Dimensions() {
        if (tooltip7Width < 0 || tooltip7Height < 0) {
            int[] dimensions = loadTextureDimensions(
                    TOOLTIP_TEXTURE_7,
                    TOOLTIP7_FALLBACK_WIDTH,
                    TOOLTIP7_FALLBACK_HEIGHT
            );
            tooltip7Width = dimensions[0];
            tooltip7Height = dimensions[1];
        }
        return new int[] {tooltip7Width, tooltip7Height};
    }

    /**
     * Unknown variant numbers fall back to variant 1's size, just as the texture lookup below
     * falls back to variant 1's texture.
     */
    private static int[] getTooltipDimensionsByVariant(int variant) {
        return switch (variant) {
            case 2 -> getTooltip2Dimensions();
            case 3 -> getTooltip3Dimensions();
            case 4 -> getTooltip4Dimensions();
            case 5 -> getTooltip5Dimensions();
            case 6 -> getTooltip6Dimensions();
            case 7 -> getTooltip7Dimensions();
            case 8 -> getTooltip8Dimensions();
            default -> getTooltip1Dimensions();
        };
    }

    private static class_2960 getTooltipTextureByVariant(int variant) {
        return switch (variant) {
            case 2 -> TOOLTIP_TEXTURE_2;
            case 3 -> TOOLTIP_TEXTURE_3;
            case 4 -> TOOLTIP_TEXTURE_4;
            case 5 -> TOOLTIP_TEXTURE_5;
            case 6 -> TOOLTIP_TEXTURE_6;
            case 7 -> TOOLTIP_TEXTURE_7;
            case 8 -> TOOLTIP_TEXTURE_8;
            default -> TOOLTIP_TEXTURE_1;
        };
    }

    /**
     * Looks the texture up in the resource manager on every call; the answer is not cached.
     */
    private static boolean hasTooltipVariant(int variant) {
        return hasTexture(getTooltipTextureByVariant(variant));
    }

    /**
     * Checks availability in the order 1, 8, 4, 5, 3, 6, 7, 2; with none present it still answers
     * 4.
     */
    private static int getFirstAvailableTooltipVariant() {
        if (hasTooltipVariant(1)) {
            return 1;
        }
        if (hasTooltipVariant(8)) {
            return 8;
        }
        if (hasTooltipVariant(4)) {
            return 4;
        }
        if (hasTooltipVariant(5)) {
            return 5;
        }
        if (hasTooltipVariant(3)) {
            return 3;
        }
        if (hasTooltipVariant(6)) {
            return 6;
        }
        if (hasTooltipVariant(7)) {
            return 7;
        }
        if (hasTooltipVariant(2)) {
            return 2;
        }
        return 4;
    }

    /**
     * Checks horizontal variants in the order 2, 3, 7, 6, then falls back to the general order.
     */
    private static int getFirstAvailableHorizontalTooltipVariant() {
        if (hasTooltipVariant(2)) {
            return 2;
        }
        if (hasTooltipVariant(3)) {
            return 3;
        }
        if (hasTooltipVariant(7)) {
            return 7;
        }
        if (hasTooltipVariant(6)) {
            return 6;
        }
        return getFirstAvailableTooltipVariant();
    }

    /**
     * Frame offsets per variant, from the config. On the player side, 1 and 4 use the base offset,
     * while 5 and 8 add their own extra to it. On the opponent side, 4 uses the opponent base, 5
     * adds its extra and 1 has none; 2, 3, 6 and 7 read the player's values, and 8 reads only the
     * player's variant-8 extra.
     */
    private static int getVariantOffsetX(int variant, boolean playerSide) {
        if (playerSide) {
            return switch (variant) {
                case 1, 4 -> BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetX();
                case 5 -> BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetX() + BattleExtrasConfig.getPartyInfoTooltipPlayer5OffsetX();
                case 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetX() + BattleExtrasConfig.getPartyInfoTooltipPlayer8OffsetX();
                case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayer2OffsetX();
                case 6 -> BattleExtrasConfig.getPartyInfoTooltipPlayer6OffsetX();
                case 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayer7OffsetX();
                default -> 0;
            };
        }
        return switch (variant) {
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayer2OffsetX();
            case 4 -> BattleExtrasConfig.getPartyInfoTooltipOpponentOffsetX();
            case 5 -> BattleExtrasConfig.getPartyInfoTooltipOpponentOffsetX() + BattleExtrasConfig.getPartyInfoTooltipOpponent5OffsetX();
            case 6 -> BattleExtrasConfig.getPartyInfoTooltipPlayer6OffsetX();
            case 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayer7OffsetX();
            case 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayer8OffsetX();
            default -> 0;
        };
    }

    /**
     * The same table for Y.
     */
    private static int getVariantOffsetY(int variant, boolean playerSide) {
        if (playerSide) {
            return switch (variant) {
                case 1, 4 -> BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetY();
                case 5 -> BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetY() + BattleExtrasConfig.getPartyInfoTooltipPlayer5OffsetY();
                case 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetY() + BattleExtrasConfig.getPartyInfoTooltipPlayer8OffsetY();
                case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayer2OffsetY();
                case 6 -> BattleExtrasConfig.getPartyInfoTooltipPlayer6OffsetY();
                case 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayer7OffsetY();
                default -> 0;
            };
        }
        return switch (variant) {
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayer2OffsetY();
            case 4 -> BattleExtrasConfig.getPartyInfoTooltipOpponentOffsetY();
            case 5 -> BattleExtrasConfig.getPartyInfoTooltipOpponentOffsetY() + BattleExtrasConfig.getPartyInfoTooltipOpponent5OffsetY();
            case 6 -> BattleExtrasConfig.getPartyInfoTooltipPlayer6OffsetY();
            case 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayer7OffsetY();
            case 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayer8OffsetY();
            default -> 0;
        };
    }

    /**
     * Where the text starts within the frame. The player's horizontal-layout offset is the one for the tooltips below
     * the strip (variants 2 and 3); those above it (6 and 7) start 23 higher, as the opponent's do.
     */
    private static int getVariantTextOffsetX(int variant, boolean playerSide) {
        // On the player side, 1 and 8 share one X, 4 and 5 each have their own, and every
        // horizontal variant uses the horizontal X. On the opponent side, 1 and 8 use the
        // configured X and every other variant 25 less.
        if (playerSide) {
            return switch (variant) {
                case 1, 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayerTextOffsetX();
                case 4 -> BattleExtrasConfig.getPartyInfoTooltipPlayer4TextOffsetX();
                case 5 -> BattleExtrasConfig.getPartyInfoTooltipPlayer5TextOffsetX();
                default -> BattleExtrasConfig.getPartyInfoTooltipPlayerHorizontalTextOffsetX();
            };
        }
        return switch (variant) {
            case 1 -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetX();
            case 8 -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetX();
            default -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetX() - 25;
        };
    }

    /**
     * On the opponent side with a configured Y of 10, variants 2 and 3 start at 33 and all others
     * at 10. On the player side, 6 and 7 (and unknown variants) sit 23 above the horizontal Y.
     */
    private static int getVariantTextOffsetY(int variant, boolean playerSide) {
        if (playerSide) {
            return switch (variant) {
                case 1, 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayerTextOffsetY();
                case 4 -> BattleExtrasConfig.getPartyInfoTooltipPlayer4TextOffsetY();
                case 5 -> BattleExtrasConfig.getPartyInfoTooltipPlayer5TextOffsetY();
                case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayerHorizontalTextOffsetY();
                default -> BattleExtrasConfig.getPartyInfoTooltipPlayerHorizontalTextOffsetY() - 23;
            };
        }
        return switch (variant) {
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetY() + 23;
            case 6, 7 -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetY();
            default -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetY();
        };
    }

    /**
     * Variants 5 and 8 (visible height 117) move up by 117 − 23 = 94 and then down 1, so the frame
     * starts 93 px above the slot top and ends 1 px below the slot's bottom edge.
     */
    private static int getAnchoredFrameYForVariant(int baseFrameY, int variant) {
        int[] visible = getVisibleBoundsForVariant(variant);
        int visibleHeight = visible[3];
        return switch (variant) {
            // Variants 5 and 8 are anchored to the bottom of the slot.
            case 5, 8 -> baseFrameY - Math.max(0, visibleHeight - SLOT_HEIGHT) + 1;
            default -> baseFrameY;
        };
    }

    /**
     * Variants 3 and 6 (visible width 149) end at the slot's right edge: slotAnchorX + 25 − 149 =
     * slotAnchorX − 124. Other variants start at the slot's left edge.
     */
    private static int getHorizontalFrameXForVariant(int slotAnchorX, int variant) {
        int visibleWidth = getVisibleWidthForVariant(variant);
        return switch (variant) {
            // Variants 3 and 6 align to the right edge of the hovered slot.
            case 3, 6 -> slotAnchorX + SLOT_HORIZONTAL_WIDTH - visibleWidth;
            default -> slotAnchorX;
        };
    }

    /**
     * Top variants end 1 px inside the strip: a visible height of 140 gives a frame top of stripY
     * − 139.
     */
    private static int getHorizontalTopFrameY(int baseTopFrameY, int variant) {
        int visibleHeight = getVisibleBoundsForVariant(variant)[3];
        return baseTopFrameY - Math.max(0, visibleHeight - SLOT_VISIBLE_BORDER);
    }

    private static boolean isHorizontalTopVariant(int variant) {
        return variant == 6 || variant == 7;
    }

    /**
     * Used only by the vertical fallback to pick the base X; 2 and 3 count as right-side here.
     */
    private static boolean isRightSideVariant(int variant) {
        return variant == 1 || variant == 8 || variant == 2 || variant == 3;
    }

    private static int getVisibleWidthForVariant(int variant) {
        return getVisibleBoundsForVariant(variant)[2];
    }

    /**
     * The part of each texture that counts as the frame, as {x offset, y offset, width, height}
     * within the texture. Fitting, clamping and text placement all use these bounds, not the
     * texture size.
     */
    private static int[] getVisibleBoundsForVariant(int variant) {
        return switch (variant) {
            case 1, 8 -> new int[] {0, 23, 174, 117};
            case 2, 3 -> new int[] {25, 0, 149, 140};
            case 4, 5 -> new int[] {25, 23, 174, 117};
            case 6, 7 -> new int[] {25, 23, 149, 140};
            default -> new int[] {0, 0, 140, 117};
        };
    }

    /**
     * True when the visible frame lies fully inside the padded screen.
     */
    private static boolean fitsTooltipFrame(int frameX, int frameY, int variant, int screenWidth, int screenHeight) {
        int[] visible = getVisibleBoundsForVariant(variant);
        int visibleWidth = visible[2];
        int visibleHeight = visible[3];
        boolean fitsVisibleFrame = frameX >= TOOLTIP_SCREEN_PADDING
                && frameY >= TOOLTIP_SCREEN_PADDING
                && frameX + visibleWidth <= screenWidth - TOOLTIP_SCREEN_PADDING
                && frameY + visibleHeight <= screenHeight - TOOLTIP_SCREEN_PADDING;
        if (!fitsVisibleFrame) {
            return false;
        }

        // Variant 6 also requires the full texture's right edge to stay on screen.
        if (variant == 6) {
            int[] dims = getTooltipDimensionsByVariant(variant);
            int textureWidth = dims[0];
            int textureX = frameX - visible[0];
            return textureX + textureWidth <= screenWidth - TOOLTIP_SCREEN_PADDING;
        }

        return true;
    }

    /**
     * The vertical half of the fit test, used to decide whether the space below the strip has room
     * at all.
     */
    private static boolean fitsTooltipFrameVertically(int frameY, int variant, int screenHeight) {
        int visibleHeight = getVisibleBoundsForVariant(variant)[3];
        return frameY >= TOOLTIP_SCREEN_PADDING && frameY + visibleHeight <= screenHeight - TOOLTIP_SCREEN_PADDING;
    }

    /**
     * Sums the pixels of the visible frame past each edge: frameX −10 with width 149 on a 400 px
     * screen gives 10 + 0 = 10.
     */
    private static int getTooltipFrameOverflow(int frameX, int frameY, int variant, int screenWidth, int screenHeight) {
        int[] visible = getVisibleBoundsForVariant(variant);
        int visibleWidth = visible[2];
        int visibleHeight = visible[3];
        int overflowLeft = Math.max(0, TOOLTIP_SCREEN_PADDING - frameX);
        int overflowTop = Math.max(0, TOOLTIP_SCREEN_PADDING - frameY);
        int overflowRight = Math.max(0, (frameX + visibleWidth) - (screenWidth - TOOLTIP_SCREEN_PADDING));
        int overflowBottom = Math.max(0, (frameY + visibleHeight) - (screenHeight - TOOLTIP_SCREEN_PADDING));
        return overflowLeft + overflowRight + overflowTop + overflowBottom;
    }

    /**
     * Reads the end cap size once per orientation and caches each separately. When no cap texture
     * exists it returns fallback sizes, which are not cached. The horizontal case may read the
     * vertical cap texture when its own is missing.
     */
    private static int[] getSlotsEndDimensions(boolean horizontalLayout) {
        class_2960 panelEndTexture = getPanelEndTexture(horizontalLayout);
        if (panelEndTexture == null) {
            return horizontalLayout
                    ? new int[] {SLOTS_END_HORIZONTAL_FALLBACK_WIDTH, SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT}
                    : new int[] {SLOTS_END_FALLBACK_WIDTH, SLOTS_END_FALLBACK_HEIGHT};
        }

        if ((!horizontalLayout && (slotsEndWidth < 0 || slotsEndHeight < 0))
                || (horizontalLayout && (slotsEndHorizontalWidth < 0 || slotsEndHorizontalHeight < 0))) {
            int[] dimensions = loadTextureDimensions(
                    panelEndTexture,
                    horizontalLayout ? SLOTS_END_HORIZONTAL_FALLBACK_WIDTH : SLOTS_END_FALLBACK_WIDTH,
                    horizontalLayout ? SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT : SLOTS_END_FALLBACK_HEIGHT
            );
            if (horizontalLayout) {
                slotsEndHorizontalWidth = dimensions[0];
                slotsEndHorizontalHeight = dimensions[1];
            } else {
                slotsEndWidth = dimensions[0];
                slotsEndHeight = dimensions[1];
            }
        }
        return horizontalLayout
                ? new int[] {slotsEndHorizontalWidth, slotsEndHorizontalHeight}
                : new int[] {slotsEndWidth, slotsEndHeight};
    }

    /**
     * Horizontal layouts prefer their own cap, both layouts fall back to the vertical cap, and
     * null means neither texture exists.
     */
    private static class_2960 getPanelEndTexture(boolean horizontalLayout) {
        if (horizontalLayout && hasTexture(PANEL_END_TEXTURE_HORIZONTAL)) {
            return PANEL_END_TEXTURE_HORIZONTAL;
        }
        if (hasTexture(PANEL_END_TEXTURE)) {
            return PANEL_END_TEXTURE;
        }
        return null;
    }

    /**
     * True when the texture is present in the resource manager; a null texture, no client or any
     * exception counts as absent.
     */
    private static boolean hasTexture(class_2960 texture) {
        class_310 mc = class_310.method_1551();
        if (mc == null || texture == null) {
            return false;
        }

        try {
            return mc.method_1478().method_14486(texture).isPresent();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Loads the image from the resource stream to read its width and height; try-with-resources
     * closes both the stream and the image. Any failure gives the fallback size.
     */
    private static int[] loadTextureDimensions(class_2960 texture, int fallbackWidth, int fallbackHeight) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return new int[] {fallbackWidth, fallbackHeight};
        }

        try {
            class_3298 resource = mc.method_1478().method_14486(texture).orElse(null);
            if (resource == null) {
                return new int[] {fallbackWidth, fallbackHeight};
            }

            try (InputStream inputStream = resource.method_14482(); class_1011 image = class_1011.method_4309(inputStream)) {
                return new int[] {image.method_4307(), image.method_4323()};
            }
        } catch (Throwable ignored) {
            return new int[] {fallbackWidth, fallbackHeight};
        }
    }

    /**
     * Adds the config offset to the default X and clamps it to [0, screenWidth − stripWidth]. The
     * default is already the right-most place, so positive offsets have no effect; a 480 px
     * screen, 26 px strip and offset −100 give 354.
     */
    private static int resolveStripX(int defaultStripX, int screenWidth, int stripWidth) {
        int maxStripX = Math.max(0, screenWidth - stripWidth);
        return class_3532.method_15340(defaultStripX + BattleExtrasConfig.getOpponentInfoPanelOffsetX(), 0, maxStripX);
    }

    /**
     * Does the same for Y with a 4 px margin at top and bottom; Math.max keeps the range valid
     * when the strip is taller than the screen.
     */
    private static int resolveStripY(int defaultStripY, int stripHeight, int screenHeight) {
        return class_3532.method_15340(
                defaultStripY + BattleExtrasConfig.getOpponentInfoPanelOffsetY(),
                4,
                Math.max(4, screenHeight - stripHeight - 4)
        );
    }

    /**
     * Drag-to-move for the strip, polled from GLFW each frame rather than taken from mouse events.
     * A press that starts over the strip begins a drag; while the button is held, the new position
     * goes into the config offsets transiently; on release, the layout is saved once if it moved.
     */
    private static void handleInput(
            class_310 mc,
            int defaultStripX,
            int defaultStripY,
            int stripX,
            int stripY,
            int stripWidth,
            int stripHeight,
            int screenWidth,
            int screenHeight
    ) {
        // While the cursor is grabbed the button never counts as down, so no drag can start.
        boolean mouseGrabbed = mc.field_1729.method_1613();
        long windowHandle = mc.method_22683().method_4490();
        // Rescales the raw cursor position by the ratio of two window sizes into the coordinates
        // of screenWidth and screenHeight, e.g. 960 × 480 / 1920 = 240.
        int mouseX = (int) (mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507());
        boolean isMouseDown = !mouseGrabbed && GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // This hover test includes the strip's far edges, unlike the slot test in render.
        boolean hovered = mouseX >= stripX
                && mouseX <= stripX + stripWidth
                && mouseY >= stripY
                && mouseY <= stripY + stripHeight;

        if (isMouseDown) {
            // Only a fresh press, not a button held from before, that lands on the strip starts a
            // drag; the grab keeps the cursor's offset inside the strip.
            if (!wasMousePressed && hovered) {
                isDragging = true;
                dragOffsetX = mouseX - stripX;
                dragOffsetY = mouseY - stripY;
                dragDefaultStripX = defaultStripX;
                dragDefaultStripY = defaultStripY;
            } else if (isDragging) {
                int maxStripX = Math.max(0, screenWidth - stripWidth);
                int maxStripY = Math.max(4, screenHeight - stripHeight - 4);
                int newStripX = class_3532.method_15340(mouseX - dragOffsetX, 0, maxStripX);
                int newStripY = class_3532.method_15340(mouseY - dragOffsetY, 4, maxStripY);
                // Stored as offsets from the default position captured at grab time. render
                // resolves the position again right after, so the strip follows the cursor in this
                // frame.
                BattleExtrasConfig.setOpponentInfoPanelOffsetsTransient(newStripX - dragDefaultStripX, newStripY - dragDefaultStripY);
                pendingLayoutSave = true;
            }
        } else {
            // The layout is saved only on the release after a drag moved the strip; plain clicks
            // save nothing.
            if (wasMousePressed && pendingLayoutSave) {
                BattleExtrasConfig.saveOpponentInfoPanelLayout();
                pendingLayoutSave = false;
            }
            isDragging = false;
        }

        // Remembered so the next frame can tell a fresh press from a held button.
        wasMousePressed = isMouseDown;
    }

    /**
     * Cancels any drag and any pending save.
     */
    private static void resetInteractionState() {
        wasMousePressed = false;
        isDragging = false;
        pendingLayoutSave = false;
    }

    /**
     * The side's gimmick usage (Mega, G-Max, Tera; a used one dimmed) in a small panel under the strip: under its
     * outer end in the horizontal layout (the right end for the opponent, the left end for the player).
     */
    static void renderGimmickUsagePanel(
            class_332 gui,
            String side,
            int stripX,
            int stripY,
            int stripWidth,
            int stripHeight,
            boolean horizontalLayout
    ) {
        // Skipped when the display is off or no battle exists. side selects the usage tracker's
        // state and, with "opponent" in the horizontal layout, the right-end placement.
        if (!BattleExtrasConfig.isGimmickUsageDisplayEnabled()) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }

        GimmickUsageTracker.GimmickUsageState usageState = GimmickUsageTracker.getUsageStateForSide(side);
        // For the opponent in the horizontal layout, the panel's right edge meets the strip's
        // right edge; otherwise the panel starts at the strip's left edge.
        int panelX = horizontalLayout && "opponent".equals(side) ? (stripX + stripWidth - GIMMICK_PANEL_WIDTH) : stripX;
        // In the vertical layout the panel sits below the strip by the vertical cap height less 3,
        // which is 7 − 3 = 4 at the fallback height; in the horizontal layout it sits directly
        // below.
        int panelY = stripY + stripHeight + (horizontalLayout ? 0 : Math.max(0, getSlotsEndDimensions(false)[1] - 3));

        gui.method_25290(GIMMICK_USAGE_TEXTURE, panelX, panelY, 0.0F, 0.0F, GIMMICK_PANEL_WIDTH, GIMMICK_PANEL_HEIGHT, GIMMICK_PANEL_WIDTH, GIMMICK_PANEL_HEIGHT);

        // Each icon is cut from its own source region and scaled into its box: the whole 63 × 63
        // Mega image into 6 × 6, a 24 × 19 region at (4, 6) of the 32 × 32 G-Max image into 6 × 5,
        // and the whole 21 × 24 Tera image into 6 × 7. A used gimmick is drawn dimmed.
        renderGimmickIcon(gui, MEGA_ICON_TEXTURE, panelX + GIMMICK_MEGA_X, panelY + GIMMICK_MEGA_Y, GIMMICK_MEGA_WIDTH, GIMMICK_MEGA_HEIGHT, 0, 0, MEGA_ICON_SOURCE_SIZE, MEGA_ICON_SOURCE_SIZE, MEGA_ICON_SOURCE_SIZE, MEGA_ICON_SOURCE_SIZE, usageState.isMegaUsed());
        renderGimmickIcon(gui, GMAX_ICON_TEXTURE, panelX + GIMMICK_GMAX_X, panelY + GIMMICK_GMAX_Y, GIMMICK_GMAX_WIDTH, GIMMICK_GMAX_HEIGHT, GMAX_ICON_SOURCE_U, GMAX_ICON_SOURCE_V, GMAX_ICON_SOURCE_WIDTH, GMAX_ICON_SOURCE_HEIGHT, GMAX_ICON_TEXTURE_SIZE, GMAX_ICON_TEXTURE_SIZE, usageState.isDynamaxUsed());
        renderGimmickIcon(gui, TERA_GIMMICK_ICON_TEXTURE, panelX + GIMMICK_TERA_X, panelY + GIMMICK_TERA_Y, GIMMICK_TERA_WIDTH, GIMMICK_TERA_HEIGHT, 0, 0, TERA_ICON_SOURCE_WIDTH, TERA_ICON_SOURCE_HEIGHT, TERA_ICON_SOURCE_WIDTH, TERA_ICON_SOURCE_HEIGHT, usageState.isTeraUsed());

        // renderGimmickIcon leaves the shader colour tinted, so it is reset here.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private static void renderGimmickIcon(
            class_332 gui,
            class_2960 texture,
            int x,
            int y,
            int width,
            int height,
            int sourceU,
            int sourceV,
            int sourceWidth,
            int sourceHeight,
            int textureWidth,
            int textureHeight,
            boolean used) {
        // A used gimmick halves red, green, blue and alpha.
        float tint = used ? 0.5f : 1f;
        RenderSystem.setShaderColor(tint, tint, tint, tint);
        gui.method_25293(texture, x, y, width, height, sourceU, sourceV, sourceWidth, sourceHeight, textureWidth, textureHeight);
    }

    /**
     * Matches on a substring of the class name, so any screen class whose name contains
     * "BattleGUI" qualifies.
     */
    static boolean isBattleGUI(class_437 screen) {
        return screen != null && screen.getClass().getName().contains("BattleGUI");
    }

    /**
     * Draws the 36 × 36 cell at u = index × 36, scaled to size; an unknown type draws nothing.
     * Brightness is only floored at 0, so values above 1, such as 1.25, pass through unchanged.
     */
    private static void renderSmallTypeIcon(class_332 gui, int x, int y, String typeName, float alpha, float brightness, int size) {
        int typeIndex = getTypeIndex(typeName);
        if (typeIndex < 0) {
            return;
        }

        float clampedBrightness = Math.max(0f, brightness);
        gui.method_51422(clampedBrightness, clampedBrightness, clampedBrightness, alpha);
        gui.method_25293(TYPE_SPRITE_SHEET, x, y, size, size, typeIndex * TYPE_ICON_SIZE, 0.0F, TYPE_ICON_SIZE, TYPE_ICON_SIZE, TYPE_SHEET_WIDTH, TYPE_ICON_SIZE);
        gui.method_51422(1f, 1f, 1f, 1f);
    }

    /**
     * Returns whether an icon was drawn. With Mega Showdown loaded, its tera texture for the
     * normalized type is used. Otherwise, or if that draw throws, the sheet's type icon is used,
     * which draws nothing for names outside TYPE_ORDER such as "stellar".
     */
    private static boolean renderSmallTeraIcon(class_332 gui, int x, int y, String teraTypeName, float alpha, int size) {
        if (teraTypeName == null || teraTypeName.isBlank()) {
            return false;
        }

        String normalizedType = normalizeTypeName(teraTypeName);
        if (!MEGA_SHOWDOWN_LOADED) {
            return renderSmallTypeIconSafe(gui, x, y, normalizedType, alpha, 1f, size);
        }

        try {
            class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_ICON_BASE + normalizedType + ".png");
            gui.method_51422(1f, 1f, 1f, alpha);
            gui.method_25293(teraIcon, x, y, size, size, 0.0F, 0.0F, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            gui.method_51422(1f, 1f, 1f, 1f);
            return true;
        } catch (Throwable ignored) {
            return renderSmallTypeIconSafe(gui, x, y, normalizedType, alpha, 1f, size);
        }
    }

    /**
     * Reports false for unknown types instead of drawing nothing silently, so callers can fall
     * back.
     */
    private static boolean renderSmallTypeIconSafe(class_332 gui, int x, int y, String typeName, float alpha, float brightness, int size) {
        int typeIndex = getTypeIndex(typeName);
        if (typeIndex < 0) {
            return false;
        }

        renderSmallTypeIcon(gui, x, y, typeName, alpha, brightness, size);
        return true;
    }

    /**
     * Matches the lowercased name exactly against TYPE_ORDER; null, blank or unknown names give
     * -1.
     */
    private static int getTypeIndex(String type) {
        if (type == null || type.isBlank()) {
            return -1;
        }

        String normalized = type.toLowerCase(Locale.ROOT);
        for (int i = 0; i < TYPE_ORDER.length; i++) {
            if (TYPE_ORDER[i].equals(normalized)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lowercases and removes " type", '_', '-' and spaces, so "Dragon Type" gives "dragon"; a
     * blank result gives null.
     */
    static String normalizeTypeName(String value) {
        if (value == null) {
            return null;
        }

        String normalized = value.toLowerCase(Locale.ROOT)
                .replace(" type", "")
                .replace("_", "")
                .replace("-", "")
                .replace(" ", "")
                .trim();

        return normalized.isBlank() ? null : normalized;
    }

    /**
     * Lowercases and keeps only a–z and 0–9: "Mr. Mime" gives "mrmime" and "Farfetch'd" gives
     * "farfetchd". These keys link slots, team data, tracker names and revealed info, so every
     * lookup must use this same form. A blank result gives null.
     */
    static String normalizePokemonName(String value) {
        if (value == null) {
            return null;
        }

        String normalized = value.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]", "")
                .trim();

        return normalized.isBlank() ? null : normalized;
    }

    private static String normalizeBlank(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Returns the text unchanged if it fits at the scale. Otherwise it drops one character at a
     * time until the text plus "..." fits, which can leave just "...". Null or blank input gives
     * an empty string.
     */
    private static String truncateText(class_327 font, String text, int maxWidth, float scale) {
        if (text == null || text.isBlank()) {
            return "";
        }

        if ((font.method_1727(text) * scale) <= maxWidth) {
            return text;
        }

        String trimmed = text;
        while (!trimmed.isEmpty() && ((font.method_1727(trimmed + "...") * scale) > maxWidth)) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "...";
    }

    /**
     * Scales about (x, y), so the position is given in unscaled pixels; null or blank text draws
     * nothing.
     */
    private static void drawScaledText(class_332 gui, class_327 font, String text, int x, int y, int color, float scale, boolean shadow) {
        if (text == null || text.isBlank()) {
            return;
        }

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x, y, 0.0F);
        gui.method_51448().method_22905(scale, scale, 1.0F);
        gui.method_51433(font, text, 0, 0, color, shadow);
        gui.method_51448().method_22909();
    }

    /**
     * The scaled width, rounded to the nearest pixel.
     */
    private static int getScaledTextWidth(class_327 font, String text, float scale) {
        return Math.round(font.method_1727(text) * scale);
    }

    /**
     * Puts the alpha in the top byte: 0.95 gives round(242.25) = 242. Alpha is clamped to 0–255,
     * and the colour's own top byte is dropped.
     */
    private static int withAlpha(int rgb, float alpha) {
        int a = class_3532.method_15340(Math.round(alpha * 255f), 0, 255);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Cubic ease-out of the input after clamping it to 0–1.
     */
    private static float easeOutCubic(float value) {
        float clamped = class_3532.method_15363(value, 0f, 1f);
        float inverse = 1f - clamped;
        return 1f - (inverse * inverse * inverse);
    }

    /**
     * One slot's merged view of an opponent Pokémon, kept across frames and filled by the capture
     * methods during syncOpponentSlots.
     */
    private static final class OpponentSlotData {
        /**
         * The normalized species name set at creation: the key for revealed info, tera lookups and
         * the seen mark.
         */
        private final String normalizedName;
        /**
         * Actor UUID and team slot index. An index of 0 or more marks a team-data slot and −1 a
         * species fallback slot; removal rules, fainted state and the ball source all depend on
         * it.
         */
        private UUID actorUuid;
        private int teamSlotIndex = -1;
        private String displayName;
        private String speciesName;
        /**
         * The live battle Pokémon once the slot has been active. It is kept after the Pokémon
         * leaves the field, so stats and portrait still show.
         */
        private ClientBattlePokemon battlePokemon;
        /**
         * The party Pokémon from the actor's roster, drawn in preference to battlePokemon for the
         * portrait.
         */
        private Pokemon rosterPokemon;
        private class_2960 ballTexture = FALLBACK_BALL_TEXTURE;
        /**
         * Types shown in the tooltip. They are kept between frames and replaced only while the
         * slot is active or terastallized with a non-stellar type.
         */
        private List<String> displayTypes = List.of();
        /**
         * active is set from each frame's matches; seenInBattle, once true, stays true.
         */
        private boolean active = false;
        private boolean seenInBattle = false;
        private boolean terastallized = false;
        private String teraTypeName;

        private OpponentSlotData(String normalizedName) {
            this.normalizedName = normalizedName;
            this.speciesName = null;
            this.displayName = null;
            this.ballTexture = FALLBACK_BALL_TEXTURE;
        }

        /**
         * Team data always sets the actor and index. Names and ball replace earlier values only
         * when present, and a revealed slot is marked seen.
         */
        private void captureFromTeamData(UUID actorUuid, int teamSlotIndex, String speciesName, String displayName, class_2960 ballTexture, boolean revealed) {
            this.actorUuid = actorUuid;
            this.teamSlotIndex = teamSlotIndex;
            if (speciesName != null && !speciesName.isBlank()) {
                this.speciesName = speciesName;
            }
            if (displayName != null && !displayName.isBlank()) {
                this.displayName = displayName;
            }
            if (ballTexture != null) {
                this.ballTexture = ballTexture;
            }
            if (revealed) {
                this.seenInBattle = true;
            }
        }

        /**
         * The team species name wins over the roster Pokémon's own species name.
         */
        private void captureFromRoster(Pokemon pokemon, String speciesName) {
            this.rosterPokemon = pokemon;
            if (speciesName != null && !speciesName.isBlank()) {
                this.speciesName = speciesName;
            } else if (pokemon != null && pokemon.getSpecies() != null && pokemon.getSpecies().getName() != null) {
                this.speciesName = pokemon.getSpecies().getName();
            }
        }

        /**
         * Being on the field marks the slot active and seen. Only species fallback slots take
         * their ball from the battle Pokémon, since team slots already have one from team data.
         * The display name is the battle display name, else the title-cased species.
         */
        private void captureFromActive(ClientBattlePokemon battlePokemon, String speciesName) {
            this.active = true;
            this.seenInBattle = true;
            this.battlePokemon = battlePokemon;
            if (teamSlotIndex < 0) {
                this.ballTexture = OpponentInfoSideRenderer.resolveOpponentBallTexture(battlePokemon);
            }
            if (speciesName != null && !speciesName.isBlank()) {
                this.speciesName = speciesName;
            }
            String resolvedDisplayName = OpponentInfoSideRenderer.safeBattleDisplayName(battlePokemon);
            if (resolvedDisplayName != null && !resolvedDisplayName.isBlank()) {
                this.displayName = resolvedDisplayName;
            } else if (this.speciesName != null && !this.speciesName.isBlank()) {
                this.displayName = OpponentInfoSideRenderer.formatIdentifierToTitle(this.speciesName);
            }
        }

        /**
         * Revealed when active, when seen, or when RevealedBattleInfo holds anything for the
         * species.
         */
        private boolean isIdentityRevealed() {
            return this.active || this.seenInBattle || hasAnyRevealedInfo();
        }

        /**
         * A portrait needs a Pokémon to draw and a revealed identity.
         */
        private boolean shouldRenderPortrait() {
            if (rosterPokemon == null && battlePokemon == null) {
                return false;
            }
            return isIdentityRevealed();
        }

        private boolean hasAnyRevealedInfo() {
            return RevealedBattleInfo.hasRevealedInfo(normalizedName);
        }

        /**
         * Identity for the portrait cache, most specific first: the roster UUID, the battle UUID,
         * then a name-based UUID of "<actor>:team:<index>" or "species:<name>". The name-based
         * ones stay the same across frames, so the animation continues.
         */
        private UUID getPortraitIdentityUuid() {
            if (rosterPokemon != null && rosterPokemon.getUuid() != null) {
                return rosterPokemon.getUuid();
            }
            if (battlePokemon != null && battlePokemon.getUuid() != null) {
                return battlePokemon.getUuid();
            }
            if (actorUuid != null && teamSlotIndex >= 0) {
                String key = actorUuid + ":team:" + teamSlotIndex;
                return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
            }
            if (normalizedName != null && !normalizedName.isBlank()) {
                return UUID.nameUUIDFromBytes(("species:" + normalizedName).getBytes(StandardCharsets.UTF_8));
            }
            return null;
        }

        private static final OpponentSlotData EMPTY = new OpponentSlotData("unknown");
    }

    /**
     * Pairs a row's animation state with the identity it was made for.
     */
    private static final class SlotPortraitState {
        private final UUID uuid;
        private final FloatingState state;

        private SlotPortraitState(UUID uuid, FloatingState state) {
            this.uuid = uuid;
            this.state = state;
        }
    }

    /**
     * What a party slot's tooltip shows. Null texts show as unknown ("???"); a move's null PP shows as "??/??"; the
     * rows past the last move show {@code noMoveText} (unknown moves for the opponent, empty places for the player).
     * Stat values and colours are six: HP, then Atk, Def, SpA, SpD, Spe.
     */
    record TooltipView(
            String displayName,
            List<String> types,
            boolean terastallized,
            String teraTypeName,
            String abilityDisplay,
            String heldItemDisplay,
            boolean heldItemConsumed,
            String[] statValues,
            int[] statColors,
            List<TooltipMove> moves,
            String noMoveText
    ) {
        /**
         * Null name, types, moves and noMoveText get defaults here; statValues and statColors do
         * not, and renderTooltip reads six entries from each.
         */
        TooltipView {
            displayName = displayName != null ? displayName : "???";
            types = types != null ? types : List.of();
            moves = moves != null ? moves : List.of();
            noMoveText = noMoveText != null ? noMoveText : "???";
        }
    }

    /** One move row of a tooltip: its name, its type (for the colour) and its PP text. */
    record TooltipMove(String displayName, String type, String ppText) {
    }

    /**
     * Revealed text for one tooltip; moves is never null.
     */
    private static final class TooltipContent {
        private final String abilityDisplay;
        private final String heldItemDisplay;
        private final boolean heldItemConsumed;
        private final List<RevealedBattleInfo.PokemonRevealedInfo.MoveInfo> moves;

        private TooltipContent(String abilityDisplay, String heldItemDisplay, boolean heldItemConsumed, List<RevealedBattleInfo.PokemonRevealedInfo.MoveInfo> moves) {
            this.abilityDisplay = abilityDisplay;
            this.heldItemDisplay = heldItemDisplay;
            this.heldItemConsumed = heldItemConsumed;
            this.moves = moves != null ? moves : List.of();
        }
    }

    /**
     * Six stat texts and six colours, HP first.
     */
    private static final class TooltipStatDisplay {
        private final String[] values;
        private final int[] colors;

        private TooltipStatDisplay(String[] values, int[] colors) {
            this.values = values;
            this.colors = colors;
        }

        private String[] values() {
            return values;
        }

        private int[] colors() {
            return colors;
        }
    }

    /** A slot's hover: its tooltip slides in over 180 ms while hovered and out after. */
    static final class PanelAnimationState {
        private boolean hovered = false;
        private long hoverStartTime = 0L;
        private long hoverEndTime = 0L;

        /**
         * While hovered, 90 ms after the hover began gives 90 / 180 = 0.5, capped at 1. After the
         * hover ends, 45 ms later gives 1 − 45 / 180 = 0.75, floored at 0.
         */
        float getSlideProgress() {
            long now = System.currentTimeMillis();
            if (hovered) {
                // A row that has never been hovered, or never left, reads 0 for that direction.
                if (hoverStartTime == 0L) {
                    return 0f;
                }
                float progress = (float) (now - hoverStartTime) / SLIDE_DURATION_MS;
                return Math.min(1f, progress);
            }

            if (hoverEndTime == 0L) {
                return 0f;
            }
            float progress = 1f - ((float) (now - hoverEndTime) / SLIDE_DURATION_MS);
            return Math.max(0f, progress);
        }

        /**
         * Timestamps change only on transitions, so calling this every frame with the same value
         * keeps the animation running.
         */
        void setHovered(boolean hovered) {
            if (hovered && !this.hovered) {
                this.hoverStartTime = System.currentTimeMillis();
            } else if (!hovered && this.hovered) {
                this.hoverEndTime = System.currentTimeMillis();
            }
            this.hovered = hovered;
        }
    }
}
