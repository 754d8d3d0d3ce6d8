package name.modid.client;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.net.TeamBallClientData;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Each trainer's team as a row of balls along the top edge of its topmost battle tile: the ones on the field as open
 * balls, the ones left as closed balls, the fainted ones dimmed. Classic: the balls alone; custom: on a plate in the
 * battle UI theme, with the number left. The team is the one the server sent at the start of the battle where there
 * is one; otherwise the player's own team, or the opponent's battlers seen so far (wild Pokémon get no row).
 * A battler on the field is matched to its team slot by UUID (own team) or species; one seen at 0 HP stays fainted.
 * Slot keys are "actorUuid|slot"; OpponentInfoSideRenderer reads the ones of the last opponent rows drawn.
 */
public final class PokemonCountRenderer {

    private static final int BALL_WIDTH = 7;
    private static final int BALL_HEIGHT = 9;
    private static final int BALL_GAP = 1;
    private static final int ROW_INSET = 4;
    private static final int PLATE_PADDING = 2;
    private static final float COUNT_TEXT_SCALE = 0.7f;
    private static final float FAINTED_TINT = 0.35f;
    private static final int BALL_FRAME_WIDTH = 18;
    private static final int BALL_FRAME_HEIGHT = 22;
    private static final int BALL_SHEET_HEIGHT = 44;

    private record Ball(String key, class_2960 texture, boolean fainted, boolean onField) {}

    private static UUID trackedBattleId;
    private static final Set<String> FAINTED_KEYS = new HashSet<>();
    private static final Map<UUID, String> SLOT_KEY_BY_POKEMON = new HashMap<>();
    private static final Map<UUID, Map<UUID, String>> SEEN_BY_ACTOR = new LinkedHashMap<>();
    private static final Map<UUID, List<String>> LAST_OPPONENT_KEYS = new LinkedHashMap<>();
    private static final Map<UUID, List<String>> LAST_OPPONENT_ACTIVE_KEYS = new LinkedHashMap<>();

    private PokemonCountRenderer() {
    }

    /** Called for every battle tile; draws the tile's trainer's row when this is the trainer's topmost tile. */
    public static void drawPokemonCount(class_332 gui, ActiveClientBattlePokemon activeBattlePokemon, boolean left, boolean isCompact) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || activeBattlePokemon == null || activeBattlePokemon.getActor() == null) {
            return;
        }
        syncBattle(battle);
        ClientBattleActor actor = activeBattlePokemon.getActor();
        if (!BattleExtrasConfig.isPokemonCountEnabled()) {
            LAST_OPPONENT_KEYS.clear();
            LAST_OPPONENT_ACTIVE_KEYS.clear();
            return;
        }
        float opacity = BattleOpacityHelper.getBattleOpacity();
        int rank = topmostRankOfActor(actor, activeBattlePokemon, left);
        if (rank < 0 || opacity <= 0.01f) {
            return;
        }

        List<Ball> team = resolveTeam(actor, left);
        if (!left && actor.getUuid() != null) {
            LAST_OPPONENT_KEYS.put(actor.getUuid(), team.stream().map(Ball::key).toList());
            LAST_OPPONENT_ACTIVE_KEYS.put(actor.getUuid(), team.stream().filter(Ball::onField).map(Ball::key).toList());
        }
        if (team.isEmpty()) {
            return;
        }

        class_310 mc = class_310.method_1551();
        CustomBattleTileRenderer.TilePlacement placement =
                CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activeBattlePokemon, left, rank, isCompact);
        int rowWidth = team.size() * (BALL_WIDTH + BALL_GAP) - BALL_GAP;
        int tileX = Math.round(placement.x());
        int rowX = left ? tileX + ROW_INSET : tileX + placement.width() - ROW_INSET - rowWidth;
        int rowY = Math.max(1, placement.y() - BALL_HEIGHT - 1);

        if (BattleExtrasConfig.useCustomPokemonCountUi()) {
            drawCustomPlate(gui, mc.field_1772, team, rowX, rowY, rowWidth, left, opacity);
        }
        for (int i = 0; i < team.size(); i++) {
            drawBall(gui, team.get(i), rowX + i * (BALL_WIDTH + BALL_GAP), rowY, opacity);
        }
    }

    /** The slot keys of the last opponent rows drawn, trainer by trainer. */
    public static List<String> getLastOpponentRenderedSlotKeys() {
        return flatten(LAST_OPPONENT_KEYS);
    }

    /** The slot keys of the balls shown on the field in the last opponent rows drawn. */
    public static List<String> getLastOpponentActiveSlotKeys() {
        return flatten(LAST_OPPONENT_ACTIVE_KEYS);
    }

    /** Whether a battler of this slot was seen at 0 HP in this battle. */
    public static boolean hasFainted(UUID actorUuid, int slot) {
        return FAINTED_KEYS.contains(actorUuid + "|" + slot);
    }

    /** The slot keys the opponent rows show for this battle now, drawn or not. */
    public static List<String> getOpponentRenderedTeamSlotKeysForSidePanel(ClientBattle battle) {
        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);
        if (opponentSide == null) {
            return List.of();
        }
        syncBattle(battle);
        List<String> keys = new ArrayList<>();
        for (ClientBattleActor actor : opponentSide.getActors()) {
            resolveTeam(actor, false).forEach(ball -> keys.add(ball.key()));
        }
        return keys;
    }

    private static List<String> flatten(Map<UUID, List<String>> keysByActor) {
        List<String> keys = new ArrayList<>();
        keysByActor.values().forEach(keys::addAll);
        return keys;
    }

    private static void syncBattle(ClientBattle battle) {
        if (battle.getBattleId() != null && battle.getBattleId().equals(trackedBattleId)) {
            return;
        }
        trackedBattleId = battle.getBattleId();
        FAINTED_KEYS.clear();
        SLOT_KEY_BY_POKEMON.clear();
        SEEN_BY_ACTOR.clear();
        LAST_OPPONENT_KEYS.clear();
        LAST_OPPONENT_ACTIVE_KEYS.clear();
    }

    /** The rank of this tile when it is the topmost of its trainer's tiles, else -1 (ranks as the overlay counts). */
    private static int topmostRankOfActor(ClientBattleActor actor, ActiveClientBattlePokemon active, boolean left) {
        ClientBattleSide side = actor.getSide();
        List<ActiveClientBattlePokemon> slots = new ArrayList<>();
        (side != null ? side.getActiveClientBattlePokemon() : actor.getActivePokemon()).forEach(slots::add);
        int topmost = Integer.MAX_VALUE;
        int mine = -1;
        for (int i = 0; i < slots.size(); i++) {
            ActiveClientBattlePokemon slot = slots.get(i);
            if (slot.getActor() != actor || slot.getBattlePokemon() == null) {
                continue;
            }
            int rank = left ? i : slots.size() - 1 - i;
            topmost = Math.min(topmost, rank);
            if (slot == active) {
                mine = rank;
            }
        }
        return mine >= 0 && mine == topmost ? mine : -1;
    }

    private static List<Ball> resolveTeam(ClientBattleActor actor, boolean playerSide) {
        UUID actorUuid = actor.getUuid();
        if (actorUuid == null || ActorType.WILD.equals(actor.getType())) {
            return List.of();
        }
        Map<Integer, ClientBattlePokemon> onField = new HashMap<>();
        if (TeamBallClientData.hasData(actorUuid)) {
            Map<Integer, String> balls = TeamBallClientData.getTeamBalls(actorUuid);
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = active.getBattlePokemon();
                Integer slot = battlePokemon != null ? matchTeamSlot(actor, battlePokemon, balls.keySet(), onField.keySet()) : null;
                if (slot != null) {
                    onField.put(slot, battlePokemon);
                }
            }
            boolean hideBalls = !playerSide && ServerConfigHolder.hideOpponentPokeballTypes();
            List<Ball> team = new ArrayList<>();
            balls.forEach((slot, ball) -> team.add(ball(actorUuid, slot, hideBalls ? "poke_ball" : ball,
                    TeamBallClientData.isFainted(actorUuid, slot), onField.get(slot))));
            return team;
        }

        List<Pokemon> party = actor.getPokemon();
        if (playerSide && party != null && !party.isEmpty()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = active.getBattlePokemon();
                for (int i = 0; battlePokemon != null && i < party.size(); i++) {
                    if (party.get(i).getUuid().equals(battlePokemon.getUuid())) {
                        onField.put(i, battlePokemon);
                    }
                }
            }
            List<Ball> team = new ArrayList<>();
            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                String ball = pokemon.getCaughtBall() != null ? pokemon.getCaughtBall().getName().toString() : null;
                team.add(ball(actorUuid, i, ball, pokemon.getCurrentHealth() <= 0, onField.get(i)));
            }
            return team;
        }

        // Without the server's team: the battlers this trainer has sent out so far, in order.
        Map<UUID, String> seen = SEEN_BY_ACTOR.computeIfAbsent(actorUuid, ignored -> new LinkedHashMap<>());
        for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
            ClientBattlePokemon battlePokemon = active.getBattlePokemon();
            if (battlePokemon != null && battlePokemon.getUuid() != null) {
                seen.putIfAbsent(battlePokemon.getUuid(), battlePokemon.getSpecies().getName());
                onField.put(new ArrayList<>(seen.keySet()).indexOf(battlePokemon.getUuid()), battlePokemon);
            }
        }
        List<Ball> team = new ArrayList<>();
        for (int i = 0; i < seen.size(); i++) {
            team.add(ball(actorUuid, i, null, false, onField.get(i)));
        }
        return team;
    }

    /** A slot's ball; a battler on the field at 0 HP marks its slot fainted for the rest of the battle. */
    private static Ball ball(UUID actorUuid, int slot, String ballName, boolean fainted, ClientBattlePokemon onField) {
        String key = actorUuid + "|" + slot;
        if (onField != null && onField.getHpValue() <= 0f && FAINTED_KEYS.add(key)) {
            CobblemonBattleInfoClient.debug("[PokemonCount] {} fainted", key);
        }
        boolean isFainted = fainted || FAINTED_KEYS.contains(key);
        return new Ball(key, ballTexture(ballName), isFainted, onField != null && !isFainted);
    }

    /** The team slot of a battler on the field: the one it had before, its place in the own team, or its species. */
    private static Integer matchTeamSlot(ClientBattleActor actor, ClientBattlePokemon battlePokemon, Set<Integer> slots, Set<Integer> taken) {
        UUID uuid = battlePokemon.getUuid();
        UUID actorUuid = actor.getUuid();
        String species = normalize(battlePokemon.getSpecies().getName());
        String knownKey = uuid != null ? SLOT_KEY_BY_POKEMON.get(uuid) : null;
        for (int slot : slots) {
            if ((actorUuid + "|" + slot).equals(knownKey) && !taken.contains(slot)) {
                return slot;
            }
        }
        List<Pokemon> party = actor.getPokemon();
        for (int i = 0; party != null && uuid != null && i < party.size(); i++) {
            if (uuid.equals(party.get(i).getUuid()) && slots.contains(i) && !taken.contains(i)
                    && species.equals(normalize(TeamBallClientData.getSpeciesName(actorUuid, i)))) {
                return remember(uuid, actorUuid, i);
            }
        }
        Integer fallback = null;
        for (int slot : slots) {
            if (taken.contains(slot) || SLOT_KEY_BY_POKEMON.containsValue(actorUuid + "|" + slot)
                    || !species.equals(normalize(TeamBallClientData.getSpeciesName(actorUuid, slot)))) {
                continue;
            }
            if (!TeamBallClientData.isFainted(actorUuid, slot)) {
                return remember(uuid, actorUuid, slot);
            }
            if (fallback == null) {
                fallback = slot;
            }
        }
        return fallback != null ? remember(uuid, actorUuid, fallback) : null;
    }

    private static Integer remember(UUID pokemonUuid, UUID actorUuid, int slot) {
        if (pokemonUuid != null) {
            SLOT_KEY_BY_POKEMON.put(pokemonUuid, actorUuid + "|" + slot);
        }
        return slot;
    }

    private static String normalize(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /** Cobblemon's 2D ball texture ("poke_ball", "cobblemon:great_ball" or a texture path), as the opponent panel resolves it. */
    private static class_2960 ballTexture(String ballName) {
        String name = ballName == null ? "" : ballName.trim().toLowerCase(Locale.ROOT).replace('\\', '/');
        String namespace = "cobblemon";
        int colon = name.indexOf(':');
        if (colon >= 0) {
            namespace = name.substring(0, colon);
            name = name.substring(colon + 1);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.endsWith(".png")) {
            name = name.substring(0, name.length() - 4);
        }
        return class_2960.method_60655(namespace, "textures/gui/ball/" + (name.isBlank() ? "poke_ball" : name) + ".png");
    }

    /** The ball sheet holds the closed ball on top and the open one below. */
    private static void drawBall(class_332 gui, Ball ball, int x, int y, float opacity) {
        float tint = ball.fainted() ? FAINTED_TINT : 1f;
        gui.method_51422(tint, tint, tint, opacity);
        gui.method_25293(ball.texture(), x, y, BALL_WIDTH, BALL_HEIGHT, 0f, ball.onField() ? BALL_FRAME_HEIGHT : 0f,
                BALL_FRAME_WIDTH, BALL_FRAME_HEIGHT, BALL_FRAME_WIDTH, BALL_SHEET_HEIGHT);
        gui.method_51422(1f, 1f, 1f, 1f);
    }

    private static void drawCustomPlate(class_332 gui, class_327 font, List<Ball> team, int rowX, int rowY, int rowWidth,
                                        boolean left, float opacity) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        long remaining = team.stream().filter(ball -> !ball.fainted()).count();
        String count = remaining + "/" + team.size();
        int countWidth = Math.round(font.method_1727(count) * COUNT_TEXT_SCALE);
        int plateLeft = rowX - PLATE_PADDING - (left ? 0 : countWidth + 3);
        int plateRight = rowX + rowWidth + PLATE_PADDING + (left ? countWidth + 3 : 0);
        int plateTop = rowY - 1;
        int plateBottom = rowY + BALL_HEIGHT + 1;

        gui.method_25294(plateLeft, plateTop, plateRight, plateBottom, BattleOpacityHelper.applyOpacity(theme.borderColor(), opacity));
        gui.method_25296(plateLeft + 1, plateTop + 1, plateRight - 1, plateBottom - 1,
                BattleOpacityHelper.applyOpacity(theme.headerBgLight(), opacity), BattleOpacityHelper.applyOpacity(theme.headerBg(), opacity));
        gui.method_25294(plateLeft + 1, plateTop + 1, plateRight - 1, plateTop + 2,
                BattleOpacityHelper.applyOpacity(theme.borderHighlight(), opacity * 0.5f));

        int textX = left ? rowX + rowWidth + 3 : plateLeft + PLATE_PADDING;
        int color = remaining == 0 ? 0xFFE46C65 : theme.headerText();
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(textX, rowY + 2, 0f);
        gui.method_51448().method_22905(COUNT_TEXT_SCALE, COUNT_TEXT_SCALE, 1f);
        gui.method_51433(font, count, 1, 1, BattleOpacityHelper.applyOpacity(theme.headerTextShadow(), opacity), false);
        gui.method_51433(font, count, 0, 0, BattleOpacityHelper.applyOpacity(color, opacity), false);
        gui.method_51448().method_22909();
    }
}
