/*
 * Draws the local player's party as a strip of slots beside the battle screen and lets the player
 * move it with the mouse. init registers a screen-render callback: on a battle screen render
 * collects the party slots, places the strip from the config offsets clamped to the window, then
 * in separate passes updates each slot's hover state, draws balls and portraits, draws the
 * tooltips that have slid in, and finally the gimmick panel. On any other screen, or when the
 * strip is off, clearState drops all state. The strip bounds saved by the last render are what the
 * mouse handlers test, so a click works only on a strip that has been drawn. A drag runs click,
 * then drag with unsaved offsets, then release, which saves them.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * The player's own party strip in the battle screen, the counterpart of {@link OpponentInfoSideRenderer}'s strip on
 * the other edge: at the left edge, vertical or horizontal or off
 * ({@link BattleExtrasConfig#getPlayerPartyInfoSlotsLayoutMode()}), one slot per party Pokémon with its ball (dimmed
 * once fainted), its tera icon once terastallized and its portrait. Hovering a slot slides in its tooltip: types,
 * ability, held item, HP, exact stats ({@link LocalBattlePartyTracker}, with the battler's stages applied while it is
 * on the field) and moves with their PP. Under the strip, the player's side's gimmick usage. A left-button drag moves
 * the strip (the battle screen hands its mouse events in through a mixin); the offset is kept in the config.
 * The drawing is OpponentInfoSideRenderer's.
 */
public final class PartyInfoSideRenderer {

    /**
     * Parallel to STATS: entry i fills tooltip stat slot i + 1, after HP in slot 0.
     */
    private static final String[] STAT_KEYS = {"attack", "defence", "specialattack", "specialdefence", "speed"};
    private static final Stat[] STATS = {Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
    /**
     * Kept with zero alpha, like the stage colours masked at the end of resolveStats.
     */
    private static final int STAT_NEUTRAL_COLOR = 0x00F0F0F0;

    /** One party Pokémon and, while it is on the field, its battler. */
    private record PartySlot(Pokemon pokemon, ActiveClientBattlePokemon active) {
        ClientBattlePokemon battlePokemon() {
            // Null while the Pokémon is off the field.
            return active != null ? active.getBattlePokemon() : null;
        }
    }

    /** Where the strip was drawn last, and where it would be without a drag offset. */
    private record StripBounds(int x, int y, int width, int height, int defaultX, int defaultY) {
        boolean contains(double mouseX, double mouseY) {
            // Left and top edges are inside, right and bottom edges are outside.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Keyed by slot position rather than by Pokémon; cleared on a new battle or an empty party.
     */
    private static final Map<Integer, OpponentInfoSideRenderer.PanelAnimationState> SLOT_STATES = new HashMap<>();
    /**
     * Keyed by Pokémon UUID, so a portrait's animation follows the Pokémon.
     */
    private static final Map<UUID, FloatingState> PORTRAIT_STATES = new HashMap<>();
    /**
     * Compared by identity, so a new battle object resets the animation maps.
     */
    private static Object trackedBattle;
    /**
     * Null when no strip was drawn; the mouse handlers then ignore every event.
     */
    private static StripBounds strip;
    private static boolean dragging;
    /**
     * Mouse position relative to the strip's top-left corner at the click, so the strip does not
     * jump to the cursor while dragged.
     */
    private static double grabOffsetX;
    private static double grabOffsetY;

    private PartyInfoSideRenderer() {
    }

    public static void init() {
        // Without Cobblemon the render callback is never registered.
        if (!Services.PLATFORM.isModLoaded("cobblemon")) {
            return;
        }

        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            // Any failure is only logged at debug level, so the strip cannot break drawing the
            // rest of the screen.
            try {
                if (OpponentInfoSideRenderer.isBattleGUI(screen)) {
                    render(gui, mouseX, mouseY, tickDelta);
                } else {
                    // Leaving the battle screen resets everything, so the next battle starts
                    // fresh.
                    clearState();
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[PartyInfo] render failed: {}", t.toString());
            }
        });
        CobblemonBattleInfoClient.debug("PartyInfoSideRenderer initialized");
    }

    private static void render(class_332 gui, int mouseX, int mouseY, float tickDelta) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // The strip is off when disabled in the config, when there is no battle, or while
        // spectating.
        if (!BattleExtrasConfig.isPlayerPartyInfoSlotsEnabled() || battle == null || BattleSideHelper.isSpectating(battle)) {
            clearState();
            return;
        }
        if (battle != trackedBattle) {
            trackedBattle = battle;
            SLOT_STATES.clear();
            PORTRAIT_STATES.clear();
        }

        List<PartySlot> slots = collectSlots(battle);
        // Clearing strip here makes clicks pass through while there is nothing to show.
        if (slots.isEmpty()) {
            strip = null;
            SLOT_STATES.clear();
            return;
        }

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        boolean horizontal = BattleExtrasConfig.isPlayerPartyInfoSlotsHorizontalLayout();
        int visibleSlots = slots.size();
        int stripWidth = OpponentInfoSideRenderer.getStripWidth(visibleSlots, horizontal);
        int stripHeight = OpponentInfoSideRenderer.getStripHeight(visibleSlots, horizontal);
        int defaultX = 0;
        int defaultY = OpponentInfoSideRenderer.getDefaultStripY(stripHeight, screenHeight);
        // The offset is clamped to the window; Math.max keeps the range valid when the strip is
        // wider than the window, so a 400-wide strip on a 320-wide window sits at x 0.
        int stripX = class_3532.method_15340(defaultX + BattleExtrasConfig.getPartyInfoPanelOffsetX(), 0, Math.max(0, screenWidth - stripWidth));
        // Vertically the strip stays at least 4 pixels from the top and bottom edges.
        int stripY = class_3532.method_15340(defaultY + BattleExtrasConfig.getPartyInfoPanelOffsetY(), 4, Math.max(4, screenHeight - stripHeight - 4));
        // Keeps the default position too, so a drag can turn a screen position back into an
        // offset.
        strip = new StripBounds(stripX, stripY, stripWidth, stripHeight, defaultX, defaultY);

        OpponentInfoSideRenderer.renderStripShell(gui, stripX, stripY, stripWidth, stripHeight, visibleSlots, horizontal);

        // The first pass sets every hover state before anything is drawn, so the tooltip pass
        // reads current states.
        for (int i = 0; i < visibleSlots; i++) {
            int slotLeft = slotLeft(i, stripX, horizontal);
            int slotTop = slotTop(i, stripY, horizontal);
            // A vertical slot spans the strip's width, a horizontal one its height.
            int slotRight = horizontal ? slotLeft + OpponentInfoSideRenderer.SLOT_HORIZONTAL_WIDTH : stripX + OpponentInfoSideRenderer.STRIP_WIDTH;
            int slotBottom = horizontal ? stripY + stripHeight : slotTop + OpponentInfoSideRenderer.SLOT_HEIGHT;
            int border = OpponentInfoSideRenderer.SLOT_VISIBLE_BORDER;
            // Hovering is tested inside the slot's visible border and is off during a drag, so
            // tooltips retract while the strip moves.
            boolean hovered = !dragging
                    && mouseX >= slotLeft + border && mouseX < slotRight - border
                    && mouseY >= slotTop + border && mouseY < slotBottom - border;
            SLOT_STATES.computeIfAbsent(i, key -> new OpponentInfoSideRenderer.PanelAnimationState()).setHovered(hovered);
        }

        for (int i = 0; i < visibleSlots; i++) {
            PartySlot slot = slots.get(i);
            int contentX = slotLeft(i, stripX, horizontal)
                    + (horizontal ? OpponentInfoSideRenderer.SLOT_HORIZONTAL_CONTENT_X : OpponentInfoSideRenderer.SLOT_CONTENT_X);
            int contentY = slotTop(i, stripY, horizontal)
                    + (horizontal ? OpponentInfoSideRenderer.SLOT_HORIZONTAL_CONTENT_Y : OpponentInfoSideRenderer.SLOT_CONTENT_Y);
            String teraType = resolveTeraType(slot.pokemon());
            // The ball is drawn dimmed for a fainted Pokémon; the last argument tells whether it
            // is on the field.
            OpponentInfoSideRenderer.renderSlotBall(gui, resolveBallTexture(slot.pokemon()), contentX, contentY, isFainted(slot),
                    teraType, slot.active() != null);
            FloatingState portraitState = PORTRAIT_STATES.computeIfAbsent(slot.pokemon().getUuid(), uuid -> new FloatingState());
            OpponentInfoSideRenderer.renderSlotPortrait(gui, slot.pokemon(), portraitState, contentX, contentY, tickDelta);
        }

        // Tooltips come in a pass after all slots are drawn, so they cover neighbouring slots;
        // fully retracted ones are skipped.
        for (int i = 0; i < visibleSlots; i++) {
            OpponentInfoSideRenderer.PanelAnimationState state = SLOT_STATES.get(i);
            float progress = state != null ? state.getSlideProgress() : 0f;
            if (progress <= 0f) {
                continue;
            }
            int slotLeft = slotLeft(i, stripX, horizontal);
            // A horizontal strip anchors the tooltip at the slot's left edge, a vertical one at
            // the strip's right edge.
            OpponentInfoSideRenderer.renderTooltip(
                    gui,
                    mc,
                    buildTooltipView(slots.get(i)),
                    horizontal ? slotLeft : stripX + OpponentInfoSideRenderer.STRIP_WIDTH,
                    slotTop(i, stripY, horizontal),
                    stripX,
                    stripY,
                    stripWidth,
                    stripHeight,
                    horizontal,
                    progress,
                    true
            );
        }

        // The gimmick panel uses the strip's final bounds, so it follows drags.
        OpponentInfoSideRenderer.renderGimmickUsagePanel(gui, "player", stripX, stripY, stripWidth, stripHeight, horizontal);
    }

    private static int slotLeft(int index, int stripX, boolean horizontal) {
        // Slots step across by SLOT_HORIZONTAL_WIDTH in a horizontal strip and down by SLOT_HEIGHT
        // in a vertical one.
        return horizontal ? stripX + index * OpponentInfoSideRenderer.SLOT_HORIZONTAL_WIDTH : stripX;
    }

    private static int slotTop(int index, int stripY, boolean horizontal) {
        return horizontal ? stripY : stripY + index * OpponentInfoSideRenderer.SLOT_HEIGHT;
    }

    private static void clearState() {
        // Also ends any drag in progress without saving it.
        trackedBattle = null;
        strip = null;
        dragging = false;
        SLOT_STATES.clear();
        PORTRAIT_STATES.clear();
    }

    // ============ THE PARTY ============

    /** The party in its order (six at most), each with its battler while it is on the field. */
    private static List<PartySlot> collectSlots(ClientBattle battle) {
        // The tracker's party snapshot, whose order gives the slot order.
        List<Pokemon> party = LocalBattlePartyTracker.getLocalPartySnapshot();
        Map<UUID, ActiveClientBattlePokemon> activeByPartyUuid = new HashMap<>();
        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        if (playerSide != null) {
            for (ActiveClientBattlePokemon active : playerSide.getActiveClientBattlePokemon()) {
                // Battlers of other actors on the player's side are left out, so only the local
                // party's battlers are matched.
                if (active == null || active.getBattlePokemon() == null || !BattleSideHelper.isLocalPlayerActor(active.getActor())) {
                    continue;
                }
                // Links the battler to its party Pokémon by the party Pokémon's UUID, which the
                // slots below look up.
                Pokemon partyPokemon = LocalBattlePartyTracker.findLocalPartyPokemon(active, active.getBattlePokemon());
                if (partyPokemon != null && partyPokemon.getUuid() != null) {
                    activeByPartyUuid.put(partyPokemon.getUuid(), active);
                }
            }
        }

        List<PartySlot> slots = new ArrayList<>();
        for (Pokemon pokemon : party) {
            // Null entries are skipped, and at most STRIP_SLOTS Pokémon are kept.
            if (pokemon == null || slots.size() >= OpponentInfoSideRenderer.STRIP_SLOTS) {
                continue;
            }
            slots.add(new PartySlot(pokemon, activeByPartyUuid.get(pokemon.getUuid())));
        }
        return slots;
    }

    private static boolean isFainted(PartySlot slot) {
        ClientBattlePokemon battlePokemon = slot.battlePokemon();
        if (battlePokemon != null) {
            // On the field the battle's HP value decides, otherwise the party's current health.
            return battlePokemon.getHpValue() <= 0f;
        }
        return slot.pokemon().getCurrentHealth() <= 0;
    }

    private static class_2960 resolveBallTexture(Pokemon pokemon) {
        try {
            // A missing ball or any failure while resolving it gives the fallback texture.
            return pokemon.getCaughtBall() != null
                    ? OpponentInfoSideRenderer.resolveBallTextureFromRaw(pokemon.getCaughtBall().getName().toString())
                    : OpponentInfoSideRenderer.FALLBACK_BALL_TEXTURE;
        } catch (Throwable ignored) {
            return OpponentInfoSideRenderer.FALLBACK_BALL_TEXTURE;
        }
    }

    private static String displayName(Pokemon pokemon) {
        return pokemon.getDisplayName(false).getString();
    }

    private static String speciesName(Pokemon pokemon) {
        return pokemon.getSpecies() != null ? pokemon.getSpecies().getName() : null;
    }

    /** The tera type the battle's messages say it has terastallized into, or null. */
    private static String resolveTeraType(Pokemon pokemon) {
        // Looked up by display name first, then by species name; a blank result counts as none.
        String teraType = BattleMessageSubscriber.getTeraType("player", displayName(pokemon));
        if ((teraType == null || teraType.isBlank()) && speciesName(pokemon) != null) {
            teraType = BattleMessageSubscriber.getTeraType("player", speciesName(pokemon));
        }
        return teraType == null || teraType.isBlank() ? null : teraType;
    }

    // ============ THE TOOLTIP ============

    private static OpponentInfoSideRenderer.TooltipView buildTooltipView(PartySlot slot) {
        Pokemon pokemon = slot.pokemon();
        String teraType = resolveTeraType(pokemon);
        // Six entries: HP at index 0, then the five stats in STAT_KEYS order.
        String[] statValues = new String[6];
        int[] statColors = new int[6];
        resolveStats(slot, statValues, statColors);
        return new OpponentInfoSideRenderer.TooltipView(
                displayName(pokemon),
                resolveTypes(slot, teraType),
                teraType != null,
                teraType,
                resolveAbility(pokemon),
                resolveHeldItem(pokemon),
                false,
                statValues,
                statColors,
                resolveMoves(pokemon),
                "-"
        );
    }

    /** Its types: the tera type once terastallized, else those the battle shows while it is on the field, else its own. */
    private static List<String> resolveTypes(PartySlot slot, String teraType) {
        // A stellar tera is not shown as a single type; the Pokémon keeps its shown or own types
        // instead.
        if (teraType != null && !teraType.equalsIgnoreCase("stellar")) {
            return List.of(OpponentInfoSideRenderer.normalizeTypeName(teraType));
        }
        List<String> types = new ArrayList<>();
        ClientBattlePokemon battlePokemon = slot.battlePokemon();
        if (battlePokemon != null) {
            try {
                // Types the battle shows for the battler; any failure is ignored and falls back to
                // the Pokémon's own types.
                List<ElementalType> shown = TypeIconRenderer.getDisplayTypes(battlePokemon, speciesName(slot.pokemon()), "player",
                        battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null);
                if (shown != null) {
                    shown.forEach(type -> addType(types, type));
                }
            } catch (Throwable ignored) {
            }
        }
        if (types.isEmpty()) {
            slot.pokemon().getTypes().forEach(type -> addType(types, type));
        }
        return types;
    }

    private static void addType(List<String> types, ElementalType type) {
        // Names are normalised, duplicates dropped and at most two kept.
        String name = type != null ? OpponentInfoSideRenderer.normalizeTypeName(type.getName()) : null;
        if (name != null && !types.contains(name) && types.size() < 2) {
            types.add(name);
        }
    }

    private static String resolveAbility(Pokemon pokemon) {
        Ability ability = pokemon.getAbility();
        if (ability == null) {
            return null;
        }
        // The ability's display name is a translation key; a blank translation gives null.
        String name = class_2561.method_43471(ability.getDisplayName()).getString();
        return name == null || name.isBlank() ? null : name;
    }

    private static String resolveHeldItem(Pokemon pokemon) {
        class_1799 heldItem = pokemon.heldItem();
        // A null or empty stack shows the translated "no item" text.
        if (heldItem == null || heldItem.method_7960()) {
            return class_2561.method_43471("battle.party_info.no_item").getString();
        }
        return heldItem.method_7964().getString();
    }

    /**
     * HP (the battle's while on the field, else the party's), then the exact stats: on the field with the battler's
     * stages applied and coloured by them, off the field as they stand.
     */
    private static void resolveStats(PartySlot slot, String[] values, int[] colors) {
        Pokemon pokemon = slot.pokemon();
        ClientBattlePokemon battlePokemon = slot.battlePokemon();
        // On the field HP comes from the battle's HP text; off the field it is current/max from
        // the party, for example "37/120".
        values[0] = battlePokemon != null
                ? OpponentInfoSideRenderer.resolveBattlePokemonHpText(battlePokemon)
                : pokemon.getCurrentHealth() + "/" + pokemon.getMaxHealth();
        colors[0] = STAT_NEUTRAL_COLOR;

        // Exact stats come from the battler while it is on the field, otherwise from the party
        // Pokémon.
        Map<Stat, Integer> exact = battlePokemon != null
                ? LocalBattlePartyTracker.getExactPlayerStats(slot.active(), battlePokemon)
                : LocalBattlePartyTracker.getExactPartyStats(pokemon);
        // Off the field there are no stages, so every stat reads stage 0 and stays neutral.
        Map<String, Integer> stages = battlePokemon != null
                ? BattleStatTabRenderer.lookupStages("player", battlePokemon.getDisplayName().getString(), speciesName(pokemon))
                : Map.of();
        for (int i = 0; i < STAT_KEYS.length; i++) {
            Integer value = exact.get(STATS[i]);
            int stage = stages.getOrDefault(STAT_KEYS[i], 0);
            // An unknown or non-positive stat prints "?"; otherwise the stage is applied through
            // the same stage helper the tiles use.
            values[i + 1] = value != null && value > 0 ? Integer.toString(CustomBattleTileRenderer.applySpeedStage(value, stage)) : "?";
            // Only non-zero stages are coloured, by the stage colour with its alpha removed.
            colors[i + 1] = stage != 0 ? BattleStatTabRenderer.getStageColorForUi(stage) & 0x00FFFFFF : STAT_NEUTRAL_COLOR;
        }
    }

    private static List<OpponentInfoSideRenderer.TooltipMove> resolveMoves(Pokemon pokemon) {
        List<OpponentInfoSideRenderer.TooltipMove> moves = new ArrayList<>();
        for (Move move : pokemon.getMoveSet().getMoves()) {
            // Null entries in the move set are skipped; a move with no type passes a null type
            // name.
            if (move == null) {
                continue;
            }
            moves.add(new OpponentInfoSideRenderer.TooltipMove(
                    move.getDisplayName().getString(),
                    move.getType() != null ? move.getType().getName() : null,
                    move.getCurrentPp() + "/" + move.getMaxPp()
            ));
        }
        return moves;
    }

    // ============ DRAGGING (mouse events of the battle screen) ============

    /** A left click on the strip starts dragging it; true when the click was on the strip. */
    public static boolean onMouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) on the strip as it was last drawn starts a drag.
        if (button != 0 || strip == null || !strip.contains(mouseX, mouseY)) {
            return false;
        }
        dragging = true;
        grabOffsetX = mouseX - strip.x();
        // Remembers where on the strip it was grabbed, so the drag keeps that point under the
        // cursor.
        grabOffsetY = mouseY - strip.y();
        return true;
    }

    /** Moves the strip being dragged to the mouse, for now only (not saved); true while dragging. */
    public static boolean onMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!dragging || strip == null || button != 0) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        // The new position is clamped with the same bounds render uses.
        int x = class_3532.method_15340((int) Math.round(mouseX - grabOffsetX), 0, Math.max(0, screenWidth - strip.width()));
        int y = class_3532.method_15340((int) Math.round(mouseY - grabOffsetY), 4, Math.max(4, screenHeight - strip.height() - 4));
        // Stored as an offset from the default position, which render adds back; it is not saved
        // yet.
        BattleExtrasConfig.setPartyInfoPanelOffsetsTransient(x - strip.defaultX(), y - strip.defaultY());
        return true;
    }

    /** Ends a drag and saves the strip's offset; true when the strip was being dragged. */
    public static boolean onMouseReleased(double mouseX, double mouseY, int button) {
        // Any release other than the left button ending a drag is left to the screen.
        if (!dragging || button != 0) {
            return false;
        }
        dragging = false;
        // Saves the offset the drag left in the config.
        BattleExtrasConfig.savePartyInfoPanelLayout();
        CobblemonBattleInfoClient.debug("[PartyInfo] party strip moved to offset {},{}",
                BattleExtrasConfig.getPartyInfoPanelOffsetX(), BattleExtrasConfig.getPartyInfoPanelOffsetY());
        return true;
    }
}
