/*
 * Links the local player's on-field battle Pokémon to entries in their party, and derives exact
 * battle stats and status from that party data. Selections are recorded through
 * rememberSwitchSelection into three concurrent maps, keyed by actor UUID, actor Showdown id and
 * PNX. findLocalPartyPokemon reads these maps back, and falls back to a direct UUID lookup and
 * then to scoring on level, HP, status and name. Stat queries first use a Pokémon resolved for the
 * battle actor. Otherwise they compute from the matched party Pokémon with the level formula,
 * nature, choice items and Guts, and cache the result under a composite string key. All state is
 * static and stays until clear() is called.
 */
package name.modid.client;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Tracks the local player's current on-field battle Pokemon to party Pokemon mapping.
 */
public final class LocalBattlePartyTracker {
    /**
     * Actor UUID to the party Pokémon UUID of that actor's latest recorded switch-in; there is one
     * entry per actor, so a later selection overwrites the earlier one.
     */
    private static final ConcurrentHashMap<UUID, UUID> actorToPartyPokemon = new ConcurrentHashMap<>();
    /**
     * Same mapping keyed by the actor's Showdown id, read only when the actor UUID has no entry.
     */
    private static final ConcurrentHashMap<String, UUID> showdownActorToPartyPokemon = new ConcurrentHashMap<>();
    /**
     * Keyed by the active slot's PNX, so each field position keeps its own entry; it is read
     * before the actor-keyed maps.
     */
    private static final ConcurrentHashMap<String, UUID> pnxToPartyPokemon = new ConcurrentHashMap<>();
    /**
     * Stat maps keyed by buildExactStatsCacheKey; entries are not removed one by one, only all at
     * once by clear().
     */
    private static final ConcurrentHashMap<String, Map<Stat, Integer>> exactBattleStatsCache = new ConcurrentHashMap<>();

    private LocalBattlePartyTracker() {
    }

    /**
     * Copies getLocalParty into a fresh list and wraps it read-only, so callers cannot alter it;
     * empty when getLocalParty finds nothing.
     */
    public static List<Pokemon> getLocalPartySnapshot() {
        return Collections.unmodifiableList(new ArrayList<>(getLocalParty()));
    }

    /**
     * Empties all four maps, including the stat cache, which otherwise keeps an entry for every
     * key it has seen.
     */
    public static void clear() {
        actorToPartyPokemon.clear();
        showdownActorToPartyPokemon.clear();
        pnxToPartyPokemon.clear();
        exactBattleStatsCache.clear();
    }

    /**
     * Remembers the selected switch-in for the active slot of the first unanswered request.
     */
    public static void rememberSwitchSelectionForCurrentRequest(Object selectedPokemon) {
        // Accepts either a Pokemon or any object exposing getUuid(); the latter is looked up in
        // the local party, and input that cannot be resolved leaves the maps untouched.
        Pokemon partyPokemon = resolvePartyPokemon(selectedPokemon);
        if (partyPokemon == null) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }

        SingleActionRequest request = battle.getFirstUnansweredRequest();
        if (request == null) {
            return;
        }

        // The request's active slot decides which actor, Showdown id and PNX receive the
        // selection.
        rememberSwitchSelection(request.getActivePokemon(), partyPokemon);
    }

    public static void rememberSwitchSelection(ActiveClientBattlePokemon activePokemon, Pokemon partyPokemon) {
        // Only selections for the local player's actor are recorded; opponents' slots are ignored.
        if (!isLocalActor(activePokemon) || partyPokemon == null) {
            return;
        }

        UUID partyUuid = partyPokemon.getUuid();
        if (partyUuid == null) {
            return;
        }

        // Each key is written independently, so a missing actor UUID still lets the Showdown id
        // and PNX entries be recorded.
        UUID actorUuid = activePokemon.getActor().getUuid();
        if (actorUuid != null) {
            actorToPartyPokemon.put(actorUuid, partyUuid);
        }

        String actorShowdownId = activePokemon.getActorShowdownId();
        if (actorShowdownId != null && !actorShowdownId.isBlank()) {
            showdownActorToPartyPokemon.put(actorShowdownId, partyUuid);
        }

        String pnx = activePokemon.getPNX();
        if (pnx != null && !pnx.isBlank()) {
            pnxToPartyPokemon.put(pnx, partyUuid);
        }
    }

    /**
     * Null when speed could not be computed, because the underlying map leaves out stats whose
     * computation failed.
     */
    public static Integer getExactPlayerSpeed(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon) {
        return getExactPlayerStats(activePokemon, battlePokemon).get(Stats.SPEED);
    }

    public static String getEffectivePlayerStatusId(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon) {
        // Status comes from the first non-blank source: the battle's own status, then the Pokémon
        // resolved for the battle actor, then the matched party Pokémon; a blank value falls
        // through to the next source.
        String battleStatus = extractBattleStatusId(battlePokemon);
        if (battleStatus != null && !battleStatus.isBlank()) {
            return battleStatus;
        }

        String actorStatus = extractPartyStatusId(getBattleActorPokemon(activePokemon));
        if (actorStatus != null && !actorStatus.isBlank()) {
            return actorStatus;
        }

        // Matching through an active slot also records the match, so later lookups for that slot
        // can use the tracked maps.
        Pokemon partyPokemon = activePokemon != null
            ? getMatchedPartyPokemon(activePokemon, battlePokemon)
            : findLocalPartyPokemon(battlePokemon);
        return extractPartyStatusId(partyPokemon);
    }

    /**
     * Without an active slot the actor lookup yields nothing, and the party match goes through
     * findLocalPartyPokemon alone.
     */
    public static String getEffectivePlayerStatusId(ClientBattlePokemon battlePokemon) {
        return getEffectivePlayerStatusId(null, battlePokemon);
    }

    /**
     * statKey must be one of the lowercase keys known to getTrackedBattleStat; any other key
     * yields null.
     */
    public static Integer getExactPlayerStat(ClientBattlePokemon battlePokemon, String statKey) {
        Stat stat = getTrackedBattleStat(statKey);
        if (stat == null) {
            return null;
        }
        return getExactPlayerStats(battlePokemon).get(stat);
    }

    /**
     * True only when the matched party Pokémon holds the choice item for this stat, for example a
     * scarf for "speed".
     */
    public static boolean isChoiceItemBoostedStat(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon, String statKey) {
        Stat stat = getTrackedBattleStat(statKey);
        if (stat == null) {
            return false;
        }

        Pokemon partyPokemon = activePokemon != null
            ? getMatchedPartyPokemon(activePokemon, battlePokemon)
            : findLocalPartyPokemon(battlePokemon);
        return isChoiceItemBoostedStat(partyPokemon, stat);
    }

    public static boolean isGutsBoostedStat(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon, String statKey) {
        // Guts applies to Attack only, so every other key returns false before any party lookup.
        if (statKey == null || !"attack".equals(statKey)) {
            return false;
        }

        Pokemon partyPokemon = activePokemon != null
            ? getMatchedPartyPokemon(activePokemon, battlePokemon)
            : findLocalPartyPokemon(battlePokemon);
        return isGutsBoostedAttack(partyPokemon, battlePokemon);
    }

    public static Map<Stat, Integer> getExactPlayerStats(ClientBattlePokemon battlePokemon) {
        return getExactPlayerStats(null, battlePokemon);
    }

    /**
     * Stats computed for the battle actor's Pokémon take priority and are not cached; the party
     * path is cached by UUID, level, item, ability and status.
     */
    public static Map<Stat, Integer> getExactPlayerStats(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon) {
        Map<Stat, Integer> actorStats = getBattleActorStats(activePokemon, battlePokemon);
        if (!actorStats.isEmpty()) {
            return actorStats;
        }

        Pokemon partyPokemon = activePokemon != null
            ? getMatchedPartyPokemon(activePokemon, battlePokemon)
            : findLocalPartyPokemon(battlePokemon);
        if (partyPokemon == null) {
            return Collections.emptyMap();
        }

        String cacheKey = buildExactStatsCacheKey(partyPokemon, battlePokemon);
        if (cacheKey == null || cacheKey.isBlank()) {
            return computeExactBattleStats(partyPokemon, battlePokemon);
        }

        // computeIfAbsent stores the first result for each key; a change in status, held item,
        // ability or battle level produces a new key and so a fresh computation.
        return exactBattleStatsCache.computeIfAbsent(cacheKey, key -> computeExactBattleStats(partyPokemon, battlePokemon));
    }

    /**
     * A party Pokémon's exact stats (Atk, Def, SpA, SpD, Spe), as in battle at its own level, whether or not it is on
     * the field: for the player's party panel.
     */
    public static Map<Stat, Integer> getExactPartyStats(Pokemon partyPokemon) {
        if (partyPokemon == null) {
            return Collections.emptyMap();
        }

        // With no battle Pokémon, both the key and the stats use the party level and the party's
        // own status, so this entry is shared with battle lookups only when those resolve to
        // identical key parts.
        String cacheKey = buildExactStatsCacheKey(partyPokemon, null);
        if (cacheKey == null || cacheKey.isBlank()) {
            return computeExactBattleStats(partyPokemon, null);
        }

        return exactBattleStatsCache.computeIfAbsent(cacheKey, key -> computeExactBattleStats(partyPokemon, null));
    }

    /**
     * Any failure in the resolver is swallowed and treated as no actor Pokémon, so callers fall
     * back to party matching.
     */
    private static Pokemon getBattleActorPokemon(ActiveClientBattlePokemon activePokemon) {
        if (activePokemon == null) {
            return null;
        }

        try {
            return BattlePokemonSpeedResolver.findBattleActorPokemon(activePokemon);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * An empty map tells callers to fall back; a non-empty map holds only the stats that computed
     * successfully.
     */
    private static Map<Stat, Integer> getBattleActorStats(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon) {
        Pokemon actorPokemon = getBattleActorPokemon(activePokemon);
        if (actorPokemon == null) {
            return Collections.emptyMap();
        }

        Map<Stat, Integer> stats = computeExactBattleStats(actorPokemon, battlePokemon);
        return stats.isEmpty() ? Collections.emptyMap() : stats;
    }

    /**
     * Computes one stat at the battle level, using the battle Pokémon's level when it is present
     * and positive, and the party level otherwise.
     */
    private static Integer computeBattleLevelStat(Pokemon partyPokemon, ClientBattlePokemon battlePokemon, Stat stat) {
        if (partyPokemon == null || stat == null) {
            return null;
        }

        try {
            int battleLevel = battlePokemon != null ? battlePokemon.getLevel() : partyPokemon.getLevel();
            if (battleLevel <= 0) {
                battleLevel = partyPokemon.getLevel();
            }

            Integer baseStat = partyPokemon.getForm().getBaseStats().get(stat);
            int iv = partyPokemon.getIvs().getOrDefault(stat);
            int ev = partyPokemon.getEvs().getOrDefault(stat);
            // Non-HP stat formula with integer division; for example base 100, IV 31 and EV 252 at
            // level 50 gives ((200 + 31 + 63) * 50) / 100 + 5 = 152 before nature. A missing base
            // stat counts as 1.
            int innerValue = ((2 * (baseStat != null ? baseStat : 1) + iv + (ev / 4)) * battleLevel) / 100 + 5;
            // Order matters: nature first, then choice item, then Guts, and each step truncates; a
            // Speed of 152 with a scarf becomes floor(152 * 1.5) = 228.
            int value = partyPokemon.getEffectiveNature().modifyStat(stat, innerValue);
            value = applyChoiceItemModifier(partyPokemon, stat, value);
            return applyBattleAbilityModifier(partyPokemon, battlePokemon, stat, value);
        } catch (Throwable ignored) {
            try {
                int fallbackValue = applyChoiceItemModifier(partyPokemon, stat, partyPokemon.getStat(stat));
                return applyBattleAbilityModifier(partyPokemon, battlePokemon, stat, fallbackValue);
            } catch (Throwable fallbackIgnored) {
                return null;
            }
        }
    }

    /**
     * Covers the five non-HP stats; a stat whose computation returns null is left out of the map
     * rather than stored as null.
     */
    private static Map<Stat, Integer> computeExactBattleStats(Pokemon partyPokemon, ClientBattlePokemon battlePokemon) {
        Map<Stat, Integer> stats = new HashMap<>();
        for (Stat stat : new Stat[]{
            Stats.ATTACK,
            Stats.DEFENCE,
            Stats.SPECIAL_ATTACK,
            Stats.SPECIAL_DEFENCE,
            Stats.SPEED
        }) {
            Integer value = computeBattleLevelStat(partyPokemon, battlePokemon, stat);
            if (value != null) {
                stats.put(stat, value);
            }
        }

        // Read-only because the same instance is shared through the cache.
        return Collections.unmodifiableMap(stats);
    }

    /**
     * Key parts are the party UUID (or "partyless"), battle level, held item key, ability key and
     * effective status, for example "<uuid>:50:choice_band:guts:brn"; these are the inputs that
     * drive the item and ability multipliers.
     */
    private static String buildExactStatsCacheKey(Pokemon partyPokemon, ClientBattlePokemon battlePokemon) {
        if (partyPokemon == null) {
            return null;
        }

        UUID partyUuid = partyPokemon.getUuid();
        // Same level rule as computeBattleLevelStat, so the key and the computed values agree on
        // level.
        int battleLevel = battlePokemon != null ? battlePokemon.getLevel() : partyPokemon.getLevel();
        if (battleLevel <= 0) {
            battleLevel = partyPokemon.getLevel();
        }

        return (partyUuid != null ? partyUuid.toString() : "partyless")
            + ":" + battleLevel
            + ":" + getHeldItemKey(partyPokemon)
            + ":" + getAbilityKey(partyPokemon)
            + ":" + normalizeStatusId(resolveEffectiveStatusId(partyPokemon, battlePokemon));
    }

    /**
     * Non-positive values pass through unchanged; the 1.5 multiplier is floored, so 101 becomes
     * 151.
     */
    private static int applyChoiceItemModifier(Pokemon partyPokemon, Stat stat, int value) {
        if (partyPokemon == null || stat == null || value <= 0) {
            return value;
        }

        if (!isChoiceItemBoostedStat(partyPokemon, stat)) {
            return value;
        }

        return (int) Math.floor(value * 1.5d);
    }

    /**
     * Only Attack is affected, and only when Guts applies under the effective status.
     */
    private static int applyBattleAbilityModifier(Pokemon partyPokemon, ClientBattlePokemon battlePokemon, Stat stat, int value) {
        if (value <= 0 || stat != Stats.ATTACK) {
            return value;
        }

        if (!isGutsBoostedAttack(partyPokemon, battlePokemon)) {
            return value;
        }

        return (int) Math.floor(value * 1.5d);
    }

    /**
     * Guts counts only when the ability key is exactly "guts" and the effective status, battle
     * first and then party, is one that isStatused recognizes.
     */
    private static boolean isGutsBoostedAttack(Pokemon partyPokemon, ClientBattlePokemon battlePokemon) {
        if (partyPokemon == null) {
            return false;
        }

        if (!"guts".equals(getAbilityKey(partyPokemon))) {
            return false;
        }

        return isStatused(resolveEffectiveStatusId(partyPokemon, battlePokemon));
    }

    /**
     * The battle status is used when it is non-blank, otherwise the party status; the result is
     * trimmed and lowercased, and empty when neither exists.
     */
    private static String resolveEffectiveStatusId(Pokemon partyPokemon, ClientBattlePokemon battlePokemon) {
        String statusId = extractBattleStatusId(battlePokemon);
        if (statusId == null || statusId.isBlank()) {
            statusId = extractPartyStatusId(partyPokemon);
        }
        return normalizeStatusId(statusId);
    }

    private static boolean isStatused(String statusId) {
        String normalized = normalizeStatusId(statusId);
        if (normalized.isBlank()) {
            return false;
        }

        // Substring checks accept both short and long forms, so "brn" and any id containing "burn"
        // both count; an empty id is never statused.
        return normalized.contains("burn")
            || normalized.contains("brn")
            || normalized.contains("par")
            || normalized.contains("psn")
            || normalized.contains("tox")
            || normalized.contains("slp")
            || normalized.contains("frz");
    }

    private static String normalizeStatusId(String statusId) {
        if (statusId == null) {
            return "";
        }

        return statusId.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Reads the ability name through reflection, preferring the template's getName and falling
     * back to the ability's own getName; any failure yields an empty key.
     */
    private static String getAbilityKey(Pokemon partyPokemon) {
        if (partyPokemon == null) {
            return "";
        }

        try {
            Object ability = partyPokemon.getAbility();
            if (ability == null) {
                return "";
            }

            Object template = invokeNoArg(ability, "getTemplate");
            Object name = invokeNoArg(template, "getName");
            if (name == null) {
                name = invokeNoArg(ability, "getName");
            }
            if (name == null) {
                return "";
            }

            String raw = name.toString().trim().toLowerCase(Locale.ROOT);
            if (raw.isBlank()) {
                return "";
            }

            // A namespace prefix is dropped only when text follows the colon, so "ns:some-name"
            // becomes "some_name", while a trailing colon keeps the whole string.
            int colon = raw.indexOf(':');
            if (colon >= 0 && colon < raw.length() - 1) {
                raw = raw.substring(colon + 1);
            }
            return raw.replace('-', '_').replace(' ', '_');
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Looks up a public no-argument method by name; a null target, a missing method or an
     * exception during the call all return null, which lets the calls chain without null checks.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null || methodName == null || methodName.isBlank()) {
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
     * Keys are exact lowercase strings; anything else maps to null, which callers treat as not
     * tracked.
     */
    private static Stat getTrackedBattleStat(String statKey) {
        return switch (statKey) {
            case "attack" -> Stats.ATTACK;
            case "defence" -> Stats.DEFENCE;
            case "specialattack" -> Stats.SPECIAL_ATTACK;
            case "specialdefence" -> Stats.SPECIAL_DEFENCE;
            case "speed" -> Stats.SPEED;
            default -> null;
        };
    }

    /**
     * Compares the held item key exactly: scarf boosts Speed, band boosts Attack and specs boost
     * Special Attack; no item means no boost.
     */
    private static boolean isChoiceItemBoostedStat(Pokemon partyPokemon, Stat stat) {
        if (partyPokemon == null || stat == null) {
            return false;
        }

        String heldItemKey = getHeldItemKey(partyPokemon);
        if (heldItemKey.isBlank()) {
            return false;
        }

        return ("choice_scarf".equals(heldItemKey) && stat == Stats.SPEED)
            || ("choice_band".equals(heldItemKey) && stat == Stats.ATTACK)
            || ("choice_specs".equals(heldItemKey) && stat == Stats.SPECIAL_ATTACK);
    }

    /**
     * Produces the lowercased key compared against choice_scarf, choice_band and choice_specs;
     * empty when heldItem is null, when method_7960 returns true, or when any step throws.
     */
    private static String getHeldItemKey(Pokemon partyPokemon) {
        if (partyPokemon == null) {
            return "";
        }

        try {
            class_1799 heldItem = partyPokemon.heldItem();
            if (heldItem == null || heldItem.method_7960()) {
                return "";
            }

            return class_7923.field_41178.method_10221(heldItem.method_7909()).method_12832().toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static Pokemon findLocalPartyPokemon(ClientBattlePokemon battlePokemon) {
        return findLocalPartyPokemon(null, battlePokemon);
    }

    /**
     * Resolution order is a direct UUID lookup, then the PNX-tracked entry, then the actor-tracked
     * entry, then battle-state scoring; tracked and scored hits are recorded again so the maps
     * stay current.
     */
    public static Pokemon findLocalPartyPokemon(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        Pokemon directPartyPokemon = findPartyPokemonByUuid(battlePokemon.getUuid());
        // A party entry with the same UUID still needs a species match before it is accepted.
        if (isLikelyPartyPokemonMatch(directPartyPokemon, battlePokemon)) {
            return directPartyPokemon;
        }

        // Without a given slot, the player's side is searched for a slot holding this battle
        // Pokémon.
        ActiveClientBattlePokemon resolvedActivePokemon = activePokemon != null
            ? activePokemon
            : findLocalActivePokemon(battlePokemon);

        if (resolvedActivePokemon != null) {
            Pokemon trackedByPnx = getTrackedPartyPokemonByPnx(resolvedActivePokemon);
            if (isLikelyPartyPokemonMatch(trackedByPnx, battlePokemon)) {
                rememberSwitchSelection(resolvedActivePokemon, trackedByPnx);
                return trackedByPnx;
            }

            Pokemon trackedPartyPokemon = getTrackedPartyPokemon(resolvedActivePokemon);
            if (isLikelyPartyPokemonMatch(trackedPartyPokemon, battlePokemon)) {
                rememberSwitchSelection(resolvedActivePokemon, trackedPartyPokemon);
                return trackedPartyPokemon;
            }
        }

        Pokemon battleStateMatch = findPartyPokemonByBattleState(battlePokemon);
        // A scored match is recorded only when a slot is known; without a slot it is still
        // returned.
        if (battleStateMatch != null && resolvedActivePokemon != null) {
            rememberSwitchSelection(resolvedActivePokemon, battleStateMatch);
        }

        return battleStateMatch;
    }

    /**
     * Species names are compared ignoring case; a null name or any exception counts as no match.
     * Level, HP and other fields are not compared here.
     */
    private static boolean isLikelyPartyPokemonMatch(Pokemon partyPokemon, ClientBattlePokemon battlePokemon) {
        if (partyPokemon == null || battlePokemon == null) {
            return false;
        }

        try {
            String partySpecies = partyPokemon.getSpecies().getName();
            String battleSpecies = battlePokemon.getSpecies().getName();
            if (partySpecies == null || battleSpecies == null || !partySpecies.equalsIgnoreCase(battleSpecies)) {
                return false;
            }

            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Wraps findLocalPartyPokemon and records any hit for the slot, so repeated lookups can
     * succeed through the tracked maps.
     */
    private static Pokemon getMatchedPartyPokemon(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon) {
        Pokemon partyPokemon = findLocalPartyPokemon(activePokemon, battlePokemon);
        if (partyPokemon != null && activePokemon != null) {
            rememberSwitchSelection(activePokemon, partyPokemon);
        }
        return partyPokemon;
    }

    /**
     * Scans every actor and active slot on the player's side, matching the battle Pokémon first by
     * identity and then by UUID; null when no battle is running or no player side is found.
     */
    private static ActiveClientBattlePokemon findLocalActivePokemon(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return null;
        }

        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        if (playerSide == null) {
            return null;
        }

        UUID battlePokemonUuid = battlePokemon.getUuid();
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                if (activePokemon == null) {
                    continue;
                }

                ClientBattlePokemon activeBattlePokemon = activePokemon.getBattlePokemon();
                if (activeBattlePokemon == null) {
                    continue;
                }

                if (activeBattlePokemon == battlePokemon) {
                    return activePokemon;
                }

                UUID activeUuid = activeBattlePokemon.getUuid();
                if (battlePokemonUuid != null && battlePokemonUuid.equals(activeUuid)) {
                    return activePokemon;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the party UUID stored for this slot's PNX and resolves it against the current
     * party, so a Pokémon no longer in the party yields null.
     */
    private static Pokemon getTrackedPartyPokemonByPnx(ActiveClientBattlePokemon activePokemon) {
        if (activePokemon == null) {
            return null;
        }

        String pnx = activePokemon.getPNX();
        if (pnx == null || pnx.isBlank()) {
            return null;
        }

        return findPartyPokemonByUuid(pnxToPartyPokemon.get(pnx));
    }

    /**
     * Tries the actor UUID entry first, and the Showdown id entry only when the first is absent;
     * non-local actors get null.
     */
    private static Pokemon getTrackedPartyPokemon(ActiveClientBattlePokemon activePokemon) {
        if (!isLocalActor(activePokemon)) {
            return null;
        }

        UUID trackedPartyUuid = null;
        UUID actorUuid = activePokemon.getActor().getUuid();
        if (actorUuid != null) {
            trackedPartyUuid = actorToPartyPokemon.get(actorUuid);
        }

        if (trackedPartyUuid == null) {
            String actorShowdownId = activePokemon.getActorShowdownId();
            if (actorShowdownId != null && !actorShowdownId.isBlank()) {
                trackedPartyUuid = showdownActorToPartyPokemon.get(actorShowdownId);
            }
        }

        return findPartyPokemonByUuid(trackedPartyUuid);
    }

    private static Pokemon getSelectedClientPartyPokemonForLocalActor(ActiveClientBattlePokemon activePokemon) {
        if (!isLocalActor(activePokemon)) {
            return null;
        }

        try {
            Object storage = CobblemonClient.INSTANCE.getStorage();
            Field selectedSlotField = storage.getClass().getDeclaredField("selectedSlot");
            selectedSlotField.setAccessible(true);
            int selectedSlot = selectedSlotField.getInt(storage);
            if (selectedSlot < 0) {
                return null;
            }

            Field partyField = storage.getClass().getDeclaredField("party");
            partyField.setAccessible(true);
            Object clientParty = partyField.get(storage);
            Object selectedPokemon = clientParty.getClass().getMethod("get", Integer.TYPE).invoke(clientParty, selectedSlot);
            if (!(selectedPokemon instanceof Pokemon partyPokemon)) {
                return null;
            }

            return partyPokemon;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A Pokemon is used directly; anything else is resolved by its reflected UUID against the
     * local party.
     */
    private static Pokemon resolvePartyPokemon(Object selectedPokemon) {
        if (selectedPokemon instanceof Pokemon) {
            return (Pokemon) selectedPokemon;
        }

        return findPartyPokemonByUuid(extractPokemonUuid(selectedPokemon));
    }

    /**
     * Reflectively calls a public getUuid(); a result that is not a UUID, or any failure, returns
     * null.
     */
    private static UUID extractPokemonUuid(Object pokemon) {
        if (pokemon == null) {
            return null;
        }

        try {
            java.lang.reflect.Method getUuidMethod = pokemon.getClass().getMethod("getUuid");
            Object uuid = getUuidMethod.invoke(pokemon);
            return uuid instanceof UUID resolvedUuid ? resolvedUuid : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * First asks the client-side party, read reflectively from the private "party" field of the
     * client storage, through its findByUUID method; if that fails or returns no Pokemon, the
     * common storage's party for the player is scanned.
     */
    private static Pokemon findPartyPokemonByUuid(UUID pokemonUuid) {
        if (pokemonUuid == null) {
            return null;
        }

        try {
            Object storage = CobblemonClient.INSTANCE.getStorage();
            Field partyField = storage.getClass().getDeclaredField("party");
            partyField.setAccessible(true);
            Object clientParty = partyField.get(storage);
            Object cachedPartyPokemon = clientParty.getClass()
                .getMethod("findByUUID", UUID.class)
                .invoke(clientParty, pokemonUuid);
            if (cachedPartyPokemon instanceof Pokemon) {
                return (Pokemon) cachedPartyPokemon;
            }
        } catch (Throwable ignored) {
        }

        class_310 mc = class_310.method_1551();
        // The fallback needs both mc.field_1724 and mc.field_1687; if either is null the lookup
        // ends with null.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return null;
        }

        try {
            Iterable<Pokemon> party = Cobblemon.INSTANCE.getStorage().getParty(mc.field_1724.method_5667(), mc.field_1687.method_30349());
            for (Pokemon partyPokemon : party) {
                if (partyPokemon != null && pokemonUuid.equals(partyPokemon.getUuid())) {
                    return partyPokemon;
                }
            }
        } catch (Throwable ignored) {
            return null;
        }

        return null;
    }

    /**
     * Picks a party Pokémon by species, then by scoring when more than one party member shares the
     * species.
     */
    private static Pokemon findPartyPokemonByBattleState(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        java.util.List<Pokemon> speciesMatches = new ArrayList<>();
        String battleSpecies = battlePokemon.getSpecies().getName();
        int battleLevel = battlePokemon.getLevel();
        int battleHp = Math.round(battlePokemon.getHpValue());
        int battleMaxHp = Math.round(battlePokemon.getMaxHp());
        String battleStatus = extractBattleStatusId(battlePokemon);
        String battleDisplayName = battlePokemon.getDisplayName() != null
            ? battlePokemon.getDisplayName().getString()
            : null;

        for (Pokemon partyPokemon : getLocalParty()) {
            if (partyPokemon == null || !partyPokemon.getSpecies().getName().equalsIgnoreCase(battleSpecies)) {
                continue;
            }

            speciesMatches.add(partyPokemon);
        }

        if (speciesMatches.isEmpty()) {
            return null;
        }

        // A lone species match is returned without scoring and without the minimum score.
        if (speciesMatches.size() == 1) {
            return speciesMatches.get(0);
        }

        // Weights are level 20, current HP 35 and max HP 20 (only when HP is flat), status 12 or 5
        // when both have none, and display name 10. Only a strictly higher score replaces the
        // best, so ties keep the earlier party member.
        Pokemon bestMatch = null;
        int bestScore = Integer.MIN_VALUE;
        for (Pokemon partyPokemon : speciesMatches) {
            int score = 0;
            if (partyPokemon.getLevel() == battleLevel) {
                score += 20;
            }

            // HP is compared only when isHpFlat reports true; otherwise the rounded HP values go
            // unused.
            if (battlePokemon.isHpFlat()) {
                if (partyPokemon.getCurrentHealth() == battleHp) {
                    score += 35;
                }
                if (partyPokemon.getMaxHealth() == battleMaxHp) {
                    score += 20;
                }
            }

            String partyStatus = extractPartyStatusId(partyPokemon);
            if (battleStatus == null && partyStatus == null) {
                score += 5;
            } else if (battleStatus != null && battleStatus.equalsIgnoreCase(partyStatus)) {
                score += 12;
            }

            String partyDisplayName = PokemonNameHelper.getDisplayNameString(partyPokemon);
            if (battleDisplayName != null && battleDisplayName.equalsIgnoreCase(partyDisplayName)) {
                score += 10;
            }

            if (score > bestScore) {
                bestScore = score;
                bestMatch = partyPokemon;
            }
        }

        // At least 20 points are needed: a level match alone qualifies, a status and name match
        // gives 22 and also qualifies, but a name match alone (10) does not.
        return bestScore >= 20 ? bestMatch : null;
    }

    /**
     * Prefers the client storage's private "party" field and keeps only its Pokemon entries; the
     * common storage is queried only if that yields none. Both need mc.field_1724 and
     * mc.field_1687, otherwise the list is empty.
     */
    private static java.util.List<Pokemon> getLocalParty() {
        java.util.List<Pokemon> result = new ArrayList<>();
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return result;
        }

        try {
            Object storage = CobblemonClient.INSTANCE.getStorage();
            Field partyField = storage.getClass().getDeclaredField("party");
            partyField.setAccessible(true);
            Object clientParty = partyField.get(storage);
            if (clientParty instanceof Iterable<?>) {
                for (Object entry : (Iterable<?>) clientParty) {
                    if (entry instanceof Pokemon) {
                        result.add((Pokemon) entry);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        if (!result.isEmpty()) {
            return result;
        }

        try {
            Iterable<Pokemon> party = Cobblemon.INSTANCE.getStorage().getParty(mc.field_1724.method_5667(), mc.field_1687.method_30349());
            for (Pokemon partyPokemon : party) {
                if (partyPokemon != null) {
                    result.add(partyPokemon);
                }
            }
        } catch (Throwable ignored) {
        }

        return result;
    }

    /**
     * Returns the Showdown name of the battle status, or null when no status is set or reading it
     * fails.
     */
    private static String extractBattleStatusId(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null || battlePokemon.getStatus() == null) {
            return null;
        }

        try {
            return battlePokemon.getStatus().getShowdownName();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the party status through its persistent container; null when the container or its
     * status is absent, or on any failure.
     */
    private static String extractPartyStatusId(Pokemon partyPokemon) {
        if (partyPokemon == null) {
            return null;
        }

        try {
            PersistentStatusContainer statusContainer = partyPokemon.getStatus();
            if (statusContainer == null || statusContainer.getStatus() == null) {
                return null;
            }

            return statusContainer.getStatus().getShowdownName();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean hasMultipleLocalActivePokemon(ActiveClientBattlePokemon activePokemon) {
        if (activePokemon == null || activePokemon.getActor() == null) {
            return false;
        }

        try {
            return activePokemon.getActor().getActivePokemon().size() > 1;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A null slot is never local; the side check is delegated to BattleSideHelper.
     */
    private static boolean isLocalActor(ActiveClientBattlePokemon activePokemon) {
        return activePokemon != null && BattleSideHelper.isLocalPlayerActor(activePokemon.getActor());
    }
}
