package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;

/**
 * Colours for battle text: the colour of each elemental type, and the battle log's colouring: a Pokémon or trainer
 * by its side (the player's or the opponent's), a move by its type, a type by itself, and the effectiveness messages
 * as a whole (super effective, not very effective, immune).
 */
public final class BattleMessageColorizer {

    public static final int PLAYER_SIDE_COLOR = 0xFF7FBFFF;
    public static final int OPPONENT_SIDE_COLOR = 0xFFFF8A80;

    private static final String KEY_PREFIX = "cobblemon.battle.";

    /** ARGB colour of each effectiveness message, keyed by its translation key. */
    private static final Map<String, Integer> EFFECTIVENESS_COLORS = Map.of(
            KEY_PREFIX + "superEffective", 0xFF6BE36B,
            KEY_PREFIX + "superEffective_spread", 0xFF6BE36B,
            KEY_PREFIX + "resisted", 0xFFFFA94D,
            KEY_PREFIX + "resisted_spread", 0xFFFFA94D,
            KEY_PREFIX + "immune", 0xFFA0A0A0);

    /** The classic log's line colours, one per display line of the messages counted so far. */
    private static final List<Integer> LINE_COLORS = new ArrayList<>();
    private static UUID lineColorsBattle;
    private static int lineColorsMessages;
    private static int lineColorsWidth;

    /** A piece of a battle message and its ARGB colour; null: the log's own text colour. */
    public record Segment(String text, Integer color) {
    }

    private BattleMessageColorizer() {
    }

    /**
     * The ARGB colour of a type ("fire", "Water", ...); null for a null or unknown type.
     */
    public static Integer getTypeColorByName(String type) {
        if (type == null) {
            return null;
        }
        Integer rgb = OpponentInfoSideRenderer.TYPE_COLORS.get(type.trim().toLowerCase(Locale.ROOT));
        return rgb == null ? null : 0xFF000000 | rgb;
    }

    // ============ BATTLE LOG ============

    /**
     * The message's text in coloured pieces, in order: an effectiveness message whole in its colour, else each
     * Pokémon, trainer, move and type it names in its colour, the rest uncoloured.
     */
    public static List<Segment> colorize(class_2561 message) {
        String text = message.getString();
        String key = translationKey(message);
        if (key == null || EFFECTIVENESS_COLORS.containsKey(key)) {
            return List.of(new Segment(text, key == null ? null : EFFECTIVENESS_COLORS.get(key)));
        }
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        Integer[] colors = new Integer[text.length()];
        for (Object arg : ((class_2588) message.method_10851()).method_11023()) {
            Integer color = arg instanceof class_2561 argText ? argColor(battle, argText) : null;
            String part = arg instanceof class_2561 argText ? argText.getString() : "";
            if (color == null || part.isEmpty()) {
                continue;
            }
            int start = text.indexOf(part);
            while (start >= 0 && !uncolored(colors, start, start + part.length())) {
                start = text.indexOf(part, start + 1);
            }
            for (int i = start; i >= 0 && i < start + part.length(); i++) {
                colors[i] = color;
            }
        }
        List<Segment> segments = new ArrayList<>();
        int runStart = 0;
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || !Objects.equals(colors[i], colors[runStart])) {
                segments.add(new Segment(text.substring(runStart, i), colors[runStart]));
                runStart = i;
            }
        }
        return segments.isEmpty() ? List.of(new Segment(text, null)) : segments;
    }

    /**
     * One colour for the whole message: an effectiveness message's, a used move's type colour, else the colour of
     * the first Pokémon, trainer or type it names; null when none applies.
     */
    public static Integer getMessageColor(class_2561 message) {
        String key = translationKey(message);
        if (key == null) {
            return null;
        }
        if (EFFECTIVENESS_COLORS.containsKey(key)) {
            return EFFECTIVENESS_COLORS.get(key);
        }
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        Object[] args = ((class_2588) message.method_10851()).method_11023();
        if (key.startsWith(KEY_PREFIX + "used_move") && args.length > 1 && args[1] instanceof class_2561 move) {
            Integer color = argColor(battle, move);
            if (color != null) {
                return color;
            }
        }
        for (Object arg : args) {
            Integer color = arg instanceof class_2561 argText ? argColor(battle, argText) : null;
            if (color != null) {
                return color;
            }
        }
        return null;
    }

    /**
     * The colour of the classic battle log's line at this index: the colour of the message it was wrapped from (the
     * log's lines are the battle's messages wrapped to lineWidth, in order); null when none applies or the line's
     * message is not read yet.
     */
    public static Integer getLogLineColor(int lineIndex, int lineWidth) {
        List<class_2561> messages = BattleMessageSubscriber.getBattleMessages();
        UUID battleId = BattleMessageSubscriber.getBattleId();
        if (!Objects.equals(battleId, lineColorsBattle) || lineWidth != lineColorsWidth || messages.size() < lineColorsMessages) {
            LINE_COLORS.clear();
            lineColorsBattle = battleId;
            lineColorsWidth = lineWidth;
            lineColorsMessages = 0;
        }
        for (; lineColorsMessages < messages.size(); lineColorsMessages++) {
            class_2561 message = messages.get(lineColorsMessages);
            Integer color = getMessageColor(message);
            int lines = class_310.method_1551().field_1772.method_1728(message, lineWidth).size();
            for (int i = 0; i < lines; i++) {
                LINE_COLORS.add(color);
            }
        }
        return lineIndex >= 0 && lineIndex < LINE_COLORS.size() ? LINE_COLORS.get(lineIndex) : null;
    }

    private static String translationKey(class_2561 message) {
        return message.method_10851() instanceof class_2588 content && content.method_11022().startsWith(KEY_PREFIX)
                ? content.method_11022() : null;
    }

    private static boolean uncolored(Integer[] colors, int from, int to) {
        for (int i = from; i < to; i++) {
            if (colors[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A type's colour, a move's type colour, or the colour of the side a Pokémon (by its trainer, else the battlers,
     * the player's party and the opponents seen) or a trainer is on; else null.
     */
    private static Integer argColor(ClientBattle battle, class_2561 arg) {
        if (arg.method_10851() instanceof class_2588 content) {
            String key = content.method_11022();
            if (key.startsWith("cobblemon.type.")) {
                return getTypeColorByName(key.substring("cobblemon.type.".length()));
            }
            if (key.startsWith("cobblemon.move.")) {
                MoveTemplate move = Moves.getByName(key.substring("cobblemon.move.".length()));
                return move != null ? getTypeColorByName(move.getElementalType().getName()) : null;
            }
            if (key.equals(KEY_PREFIX + "owned_pokemon") && content.method_11023().length > 0) {
                return sideColor(BattleSideHelper.resolveTrainerSide(battle, text(content.method_11023()[0])));
            }
            return null;
        }
        String name = arg.getString();
        if (hasBattler(BattleSideHelper.getPlayerSide(battle), name)) {
            return PLAYER_SIDE_COLOR;
        }
        if (hasBattler(BattleSideHelper.getOpponentSide(battle), name)) {
            return OPPONENT_SIDE_COLOR;
        }
        for (Pokemon pokemon : CobblemonClient.INSTANCE.getStorage().getParty()) {
            if (name.equalsIgnoreCase(PokemonNameHelper.getDisplayNameString(pokemon))) {
                return PLAYER_SIDE_COLOR;
            }
        }
        for (String opponent : BattleMessageSubscriber.getTrackedOpponentPokemon()) {
            if (name.equalsIgnoreCase(opponent)) {
                return OPPONENT_SIDE_COLOR;
            }
        }
        return sideColor(BattleSideHelper.resolveTrainerSide(battle, name));
    }

    private static Integer sideColor(String side) {
        return side == null ? null : side.equals("player") ? PLAYER_SIDE_COLOR : OPPONENT_SIDE_COLOR;
    }

    /** Whether a battler on the side has this display or species name (any case). */
    private static boolean hasBattler(ClientBattleSide side, String name) {
        if (side == null) {
            return false;
        }
        for (ActiveClientBattlePokemon active : side.getActiveClientBattlePokemon()) {
            ClientBattlePokemon pokemon = active.getBattlePokemon();
            if (pokemon != null && (pokemon.getDisplayName().getString().equalsIgnoreCase(name)
                    || pokemon.getSpecies().getName().equalsIgnoreCase(name))) {
                return true;
            }
        }
        return false;
    }

    private static String text(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }
}
