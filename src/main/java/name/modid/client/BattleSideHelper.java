package name.modid.client;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_310;

/**
 * Helper class for determining local player, trainer, and actor battle sides.
 * Provides side detection for single battles, spectator battles,
 * and multi-actor battle formats.
 */
public class BattleSideHelper {
    
    /**
     * Determines if the given actor represents the local player.
     * Checks by UUID, name, and whether the actor controls party Pokemon.
     */
    public static boolean isLocalPlayerActor(ClientBattleActor actor) {
        if (actor == null) return false;
        
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        
        // Check by UUID first
        UUID playerUUID = mc.field_1724.method_5667();
        
        // Catching Throwable rather than Exception means any failure of getUuid falls through to
        // the name checks.
        try {
            UUID actorUuid = actor.getUuid();
            if (actorUuid != null && actorUuid.equals(playerUUID)) {
                return true;
            }
        } catch (Throwable ignored) {
            // Some actor implementations may not expose UUID.
        }

        // Fallback for environments where actor UUID is unavailable/stale.
        String playerName = mc.field_1724.method_5477() != null ? mc.field_1724.method_5477().getString() : null;
        if (actorMatchesTrainerName(actor, playerName)) {
            return true;
        }

        String profileName = mc.field_1724.method_7334() != null ? mc.field_1724.method_7334().getName() : null;
        if (actorMatchesTrainerName(actor, profileName)) {
            return true;
        }

        // Last resort: the actor counts as local if any of its Pokemon shares a UUID with the
        // local party, even when no name matches.
        return actorSharesLocalPartyPokemon(actor, getLocalPartyUuids(mc));
    }
    
    /**
     * Determines which side is the player's side in a battle.
     * Returns true if side1 is the player's side, false if side2.
     */
    public static boolean isSide1Player(ClientBattle battle) {
        if (battle == null) return false;
        
        // In a spectated battle neither side holds the local player, so this returns false; the
        // side getters check spectating first for that reason.
        return sideContainsLocalPlayer(battle.getSide1());
    }
    
    /**
     * Gets the player's side for a battle.
     * Returns side 1 when spectating and null if there is no battle.
     */
    public static ClientBattleSide getPlayerSide(ClientBattle battle) {
        if (battle == null) return null;

        // Keep side orientation stable for spectators; their local player is not an actor.
        if (isSpectating(battle)) {
            return battle.getSide1();
        }
        
        return isSide1Player(battle) ? battle.getSide1() : battle.getSide2();
    }
    
    /**
     * Gets the opponent's side for a battle.
     * Returns side 2 when spectating.
     */
    public static ClientBattleSide getOpponentSide(ClientBattle battle) {
        if (battle == null) return null;

        // Spectators should keep side-1 player and side-2 opponent orientation.
        if (isSpectating(battle)) {
            return battle.getSide2();
        }

        return isSide1Player(battle) ? battle.getSide2() : battle.getSide1();
    }
    
    /**
     * Gets the number of active actors per side based on the battle format.
     * Returns 1 when the format is unknown.
     */
    public static int getActorsPerSide(ClientBattle battle) {
        if (battle == null || battle.getBattleFormat() == null || battle.getBattleFormat().getBattleType() == null) {
            return 1;
        }

        // Floored at 1, so offsets and counts built from it never see 0.
        return Math.max(1, battle.getBattleFormat().getBattleType().getActorsPerSide());
    }

    /**
     * True for a battle with an NPC trainer in it, told from the actors' types (the client battle does not say).
     */
    public static boolean isNpcBattle(ClientBattle battle) {
        // The battle must be non-null here.
        return Arrays.stream(battle.getSides()).flatMap(side -> side.getActors().stream())
                .anyMatch(actor -> actor.getType() == ActorType.NPC);
    }

    /**
     * True for battles that use multi-actor formats such as Cobblemon multis and 2v2.
     */
    public static boolean isMultiActorBattle(ClientBattle battle) {
        return getActorsPerSide(battle) > 1;
    }

    /**
     * Resolves which side a Showdown trainer ID belongs to.
     * Returns "player", "opponent", or null if the side cannot be resolved.
     */
    public static String resolveTrainerSide(ClientBattle battle, String trainerName) {
        if (battle == null || trainerName == null || trainerName.isBlank()) {
            return null;
        }

        // The player side is checked first, so a name found on both sides resolves to "player".
        if (sideContainsTrainer(getPlayerSide(battle), trainerName)) {
            return "player";
        }
        if (sideContainsTrainer(getOpponentSide(battle), trainerName)) {
            return "opponent";
        }

        // A name on neither side still resolves to "player" when it matches the local player's own
        // name.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && trainerNamesMatch(mc.field_1724.method_5477().getString(), trainerName)) {
            return "player";
        }

        return null;
    }

    /**
     * Vertical offset for compact rows in multi-actor battles, derived from the actor number
     * in the showdown ID. Single battles return 0.
     */
    public static int getCompactActorVerticalOffset(ClientBattle battle, ActiveClientBattlePokemon activePokemon, boolean left) {
        if (!isMultiActorBattle(battle) || activePokemon == null) {
            return 0;
        }

        String actorShowdownId = activePokemon.getActorShowdownId();
        if (actorShowdownId == null || actorShowdownId.length() < 2) {
            return 0;
        }

        // Only the second character is read as the actor number, for example "p3" gives 3.
        char actorNumberChar = actorShowdownId.charAt(1);
        if (!Character.isDigit(actorNumberChar)) {
            return 0;
        }

        int actorNumber = Character.digit(actorNumberChar, 10);
        if (actorNumber < 1) {
            return 0;
        }

        // Actors 1 and 2 get 0, and actors 3 and 4 get 10. On the right side with two actors per
        // side, the rows mirror this: actor 1 gives 10 and actor 3 gives 0.
        int playerNumberOffset = ((actorNumber - 1) / 2) * 10;
        if (left) {
            return playerNumberOffset;
        }

        return Math.max(0, ((getActorsPerSide(battle) - 1) * 10) - playerNumberOffset);
    }
    
    /**
     * Checks if the local player is spectating a battle they're not a part of.
     */
    public static boolean isSpectating(ClientBattle battle) {
        if (battle == null) return false;
        
        ClientBattleSide side1 = battle.getSide1();
        ClientBattleSide side2 = battle.getSide2();
        
        // Also true when both sides are null or have no actors.
        return !sideContainsLocalPlayer(side1) && !sideContainsLocalPlayer(side2);
    }
    
    /**
     * Checks if a side contains the local player.
     */
    private static boolean sideContainsLocalPlayer(ClientBattleSide side) {
        if (side == null) return false;
        
        for (ClientBattleActor actor : side.getActors()) {
            if (isLocalPlayerActor(actor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether a side contains an actor that matches the trainer name from battle messages.
     */
    private static boolean sideContainsTrainer(ClientBattleSide side, String trainerName) {
        if (side == null || trainerName == null || trainerName.isBlank()) {
            return false;
        }

        for (ClientBattleActor actor : side.getActors()) {
            if (actor == null) {
                continue;
            }

            if (trainerNamesMatch(actor.getDisplayName().getString(), trainerName)) {
                return true;
            }

            String showdownId = actor.getShowdownId();
            if (showdownId != null && trainerNamesMatch(showdownId, trainerName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Safely checks whether an actor matches a trainer name using either display name or showdown ID.
     */
    private static boolean actorMatchesTrainerName(ClientBattleActor actor, String trainerName) {
        if (actor == null || trainerName == null || trainerName.isBlank()) {
            return false;
        }

        try {
            if (trainerNamesMatch(actor.getDisplayName().getString(), trainerName)) {
                return true;
            }
        } catch (Throwable ignored) {
            // Some actor implementations may not support display-name lookups.
        }

        try {
            String showdownId = actor.getShowdownId();
            return showdownId != null && trainerNamesMatch(showdownId, trainerName);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * One-entry cache keyed by world tick and player UUID, so checking several actors in one tick
     * reads the party once. A failed lookup caches an empty set until the tick changes, and a null
     * player UUID never hits the cache.
     */
    private static long cachedPartyTick = Long.MIN_VALUE;
    private static UUID cachedPartyPlayerUuid = null;
    private static Set<UUID> cachedLocalPartyUuids = Collections.emptySet();

    private static Set<UUID> getLocalPartyUuids(class_310 mc) {
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) {
            return Collections.emptySet();
        }

        UUID playerUuid = mc.field_1724.method_5667();
        long tick = mc.field_1687.method_8510();
        if (tick == cachedPartyTick && playerUuid != null && playerUuid.equals(cachedPartyPlayerUuid)) {
            return cachedLocalPartyUuids;
        }

        Set<UUID> localParty = new HashSet<>();
        try {
            Iterable<Pokemon> party = Cobblemon.INSTANCE.getStorage().getParty(playerUuid, mc.field_1687.method_30349());
            if (party != null) {
                for (Pokemon pokemon : party) {
                    if (pokemon != null && pokemon.getUuid() != null) {
                        localParty.add(pokemon.getUuid());
                    }
                }
            }
        } catch (Throwable ignored) {
            // Defensive: if party is temporarily unavailable during world transitions.
        }

        cachedPartyTick = tick;
        cachedPartyPlayerUuid = playerUuid;
        cachedLocalPartyUuids = localParty;
        return cachedLocalPartyUuids;
    }

    private static boolean actorSharesLocalPartyPokemon(ClientBattleActor actor, Set<UUID> localPartyUuids) {
        if (actor == null || localPartyUuids == null || localPartyUuids.isEmpty()) {
            return false;
        }

        try {
            // Party Pokemon are checked first and active Pokemon second. A failure in the first
            // loop still lets the second run.
            for (Pokemon partyPokemon : actor.getPokemon()) {
                if (partyPokemon != null && partyPokemon.getUuid() != null && localPartyUuids.contains(partyPokemon.getUuid())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // Continue to active-pokemon fallback below.
        }

        try {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                if (activePokemon == null || activePokemon.getBattlePokemon() == null || activePokemon.getBattlePokemon().getUuid() == null) {
                    continue;
                }
                if (localPartyUuids.contains(activePokemon.getBattlePokemon().getUuid())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // Defensive: some actor implementations may not expose active/party details here.
        }

        return false;
    }

    /**
     * Trainer names can differ by underscores across Showdown/Minecraft display variants.
     * This comparison strips leading/trailing underscores and ignores case.
     */
    private static boolean trainerNamesMatch(String trainerA, String trainerB) {
        if (trainerA == null || trainerB == null) {
            return false;
        }

        String normalizedA = normalizeTrainerName(trainerA);
        String normalizedB = normalizeTrainerName(trainerB);
        // Names that are blank after stripping never match, so "__" does not match "___".
        if (normalizedA.isBlank() || normalizedB.isBlank()) {
            return false;
        }

        return normalizedA.equals(normalizedB);
    }

    private static String normalizeTrainerName(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        // Example: "_Ash_" and "ash" both become "ash", while "a_sh" stays different because inner
        // underscores are kept. Locale.ROOT keeps lowercasing independent of the system locale.
        return value
                .trim()
                .replaceAll("^_+", "")
                .replaceAll("_+$", "")
                .toLowerCase(Locale.ROOT);
    }
}
