/*
 * Collects, per opponent Pokémon, what battle messages have shown about it. onOpponentMessage
 * normalises the Pokémon's name, sorts the message by its id into a used move, an ability or a
 * held item, and records it in a static map keyed by that name. onBattleStart empties the map
 * whenever a different battle object arrives, and onOpponentMessage calls it first, so entries
 * never outlive their battle. Readers look entries up by the same normalised name or list every
 * tracked name.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2588;

/**
 * What the battle has revealed about each opponent Pokémon (moves used, ability, held item), by normalised name
 * (lowercase letters and digits). Kept for the whole battle.
 */
public final class RevealedBattleInfo {

    /**
     * Insertion order keeps names in the order each Pokémon first revealed something, which is the
     * order getTrackedOpponentPokemonNames returns them in.
     */
    private static final Map<String, PokemonRevealedInfo> INFO = new LinkedHashMap<>();
    private static ClientBattle battle;

    private RevealedBattleInfo() {
    }

    public static class PokemonRevealedInfo {
        private final List<MoveInfo> moves = new ArrayList<>();
        private String abilityDisplay;
        private String heldItemDisplay;
        private boolean heldItemConsumed;

        public String getAbilityDisplay() {
            return abilityDisplay;
        }

        public String getHeldItemDisplay() {
            return heldItemDisplay;
        }

        public boolean isHeldItemConsumed() {
            return heldItemConsumed;
        }

        /** The moves used, in the order they were first used. */
        public List<MoveInfo> getMoves() {
            return moves;
        }

        public static class MoveInfo {
            final String displayName;
            final String type;

            MoveInfo(String displayName, String type) {
                this.displayName = displayName;
                this.type = type;
            }
        }
    }

    /** Called every frame with the current battle: a different battle starts afresh. */
    public static void onBattleStart(ClientBattle current) {
        // Compared by reference: only a different battle object clears what was collected, while
        // repeated calls with the same one keep it.
        if (current != battle) {
            battle = current;
            INFO.clear();
        }
    }

    public static Collection<String> getTrackedOpponentPokemonNames() {
        // An unmodifiable snapshot, so later messages do not change a list a caller is iterating.
        return List.copyOf(INFO.keySet());
    }

    public static PokemonRevealedInfo getRevealedInfo(String normalizedName) {
        return normalizedName == null ? null : INFO.get(normalizedName);
    }

    public static boolean hasRevealedInfo(String normalizedName) {
        return getRevealedInfo(normalizedName) != null;
    }

    /** A battle message about an opponent's Pokémon (the message's first argument). */
    static void onOpponentMessage(ClientBattle current, String pokemonName, String messageId, Object[] args) {
        onBattleStart(current);
        String name = pokemonName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (messageId.startsWith("used_move") && args.length > 1) {
            String moveId = translationId(args[1], "cobblemon.move.");
            MoveTemplate template = Moves.getByName(moveId);
            String displayName = text(args[1]);
            PokemonRevealedInfo info = INFO.computeIfAbsent(name, n -> new PokemonRevealedInfo());
            // A move is listed once, matched by its shown name; its type stays null when
            // Moves.getByName finds no template.
            if (info.moves.stream().noneMatch(move -> move.displayName.equals(displayName))) {
                info.moves.add(new PokemonRevealedInfo.MoveInfo(displayName,
                        template != null ? template.getElementalType().getName() : null));
            }
        } else if (messageId.startsWith("ability.") && args.length > 1) {
            // For ability.trace the ability comes from the third argument when there is one; every
            // other ability message uses the second.
            INFO.computeIfAbsent(name, n -> new PokemonRevealedInfo()).abilityDisplay =
                    text(messageId.equals("ability.trace") && args.length > 2 ? args[2] : args[1]);
        } else if ((messageId.startsWith("item.") || messageId.startsWith("enditem.") || messageId.equals("damage.item")
                || messageId.equals("heal.item")) && args.length > 1) {
            PokemonRevealedInfo info = INFO.computeIfAbsent(name, n -> new PokemonRevealedInfo());
            info.heldItemDisplay = text(args[1]);
            // Each item message replaces the item and sets the consumed flag afresh, so a later
            // message that is not enditem clears it.
            info.heldItemConsumed = messageId.startsWith("enditem.");
        }
    }

    private static String text(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    private static String translationId(Object arg, String prefix) {
        // Returns the key without the prefix when the argument is a class_2561 whose method_10851
        // is a class_2588 with a key under that prefix, e.g. "cobblemon.move.tackle" gives
        // "tackle"; anything else falls back to its shown text.
        if (arg instanceof class_2561 text && text.method_10851() instanceof class_2588 content
                && content.method_11022().startsWith(prefix)) {
            return content.method_11022().substring(prefix.length());
        }
        return text(arg);
    }
}
