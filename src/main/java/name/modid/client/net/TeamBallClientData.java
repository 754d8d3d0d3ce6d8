/*
 * Keeps, per battle actor, the team the server sent (slot to member), which of its slots the
 * client has since seen, and the tera type of each Pokémon by UUID, all in static concurrent maps.
 * store replaces an actor's team and gives it a fresh, empty revealed set. The lookups by actor
 * and slot return null, or false, when the actor UUID is null, the actor has no team or the slot
 * has no member. A member counts as fainted if the payload said so or PokemonCountRenderer has
 * counted it fainted since.
 */
package name.modid.client.net;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.client.PokemonCountRenderer;
import name.modid.net.payload.PokemonTeamData;
import name.modid.net.payload.TeamBallPayload;

/**
 * The teams the server sent at the start of the battle, per actor and slot, with what the client has seen of them,
 * and the tera type of each battling Pokémon.
 */
public final class TeamBallClientData {

    /**
     * Each inner map is a TreeMap built by store, so it runs in ascending slot order; if a payload
     * repeats a slot, the last member with that slot is kept.
     */
    private static final Map<UUID, Map<Integer, PokemonTeamData>> TEAMS = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<Integer>> REVEALED = new ConcurrentHashMap<>();
    private static final Map<UUID, String> TERA_TYPES = new ConcurrentHashMap<>();

    private TeamBallClientData() {
    }

    public static void store(TeamBallPayload payload) {
        // UUID.fromString throws IllegalArgumentException on a malformed string, and then nothing
        // is stored for the payload.
        UUID actor = UUID.fromString(payload.actorUuid());
        Map<Integer, PokemonTeamData> team = new TreeMap<>();
        for (PokemonTeamData member : payload.team()) {
            team.put(member.slot(), member);
        }
        TEAMS.put(actor, team);
        // Replacing the revealed set along with the team means a second payload for the same actor
        // forgets every slot marked before it.
        REVEALED.put(actor, ConcurrentHashMap.newKeySet());
    }

    public static void storeTeraType(String pokemonUuid, String teraType) {
        TERA_TYPES.put(UUID.fromString(pokemonUuid), teraType);
    }

    /** The tera type the server sent for this Pokémon, or null. */
    public static String getTeraType(UUID pokemonUuid) {
        // The null check comes first because ConcurrentHashMap.get throws NullPointerException on
        // a null key.
        return pokemonUuid == null ? null : TERA_TYPES.get(pokemonUuid);
    }

    public static boolean hasData(UUID actorUuid) {
        return actorUuid != null && TEAMS.containsKey(actorUuid);
    }

    /** Slot to ball of the actor's team. */
    public static Map<Integer, String> getTeamBalls(UUID actorUuid) {
        Map<Integer, String> balls = new TreeMap<>();
        // An actor without a team gives an empty map, and each call builds a new map, so a caller
        // can change the result without touching the stored team.
        TEAMS.getOrDefault(actorUuid, Map.of()).forEach((slot, member) -> balls.put(slot, member.ball()));
        return balls;
    }

    private static PokemonTeamData member(UUID actorUuid, int slot) {
        Map<Integer, PokemonTeamData> team = actorUuid == null ? null : TEAMS.get(actorUuid);
        return team == null ? null : team.get(slot);
    }

    public static String getSpeciesName(UUID actorUuid, int slot) {
        PokemonTeamData member = member(actorUuid, slot);
        return member == null ? null : member.species();
    }

    public static String getSpeciesDisplayName(UUID actorUuid, int slot) {
        PokemonTeamData member = member(actorUuid, slot);
        // Null when the slot has no member or no species is found for the stored name.
        Species species = member == null ? null : PokemonSpecies.getByName(member.species());
        return species == null ? null : species.getTranslatedName().getString();
    }

    public static String getBallName(UUID actorUuid, int slot) {
        PokemonTeamData member = member(actorUuid, slot);
        return member == null ? null : member.ball();
    }

    public static String getFormName(UUID actorUuid, int slot) {
        PokemonTeamData member = member(actorUuid, slot);
        return member == null ? null : member.form();
    }

    /** Fainted at the battle's start, or since then as the team count saw it. */
    public static boolean isFainted(UUID actorUuid, int slot) {
        PokemonTeamData member = member(actorUuid, slot);
        return member != null && (member.fainted() || PokemonCountRenderer.hasFainted(actorUuid, slot));
    }

    public static boolean isRevealed(UUID actorUuid, int slot) {
        Set<Integer> revealed = actorUuid == null ? null : REVEALED.get(actorUuid);
        return revealed != null && revealed.contains(slot);
    }

    public static void markRevealed(UUID actorUuid, int slot) {
        if (actorUuid != null) {
            // computeIfAbsent lets a slot be marked before the actor's team arrives, but a later
            // store for that actor replaces that set with an empty one.
            REVEALED.computeIfAbsent(actorUuid, ignored -> ConcurrentHashMap.newKeySet()).add(slot);
        }
    }
}
