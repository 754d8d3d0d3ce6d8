/*
 * Rebuilds the battle's state from its messages on the client. Packets hand texts into a
 * thread-safe queue, and tick() drains it on each client tick. Before reading, tick() resets
 * everything when the battle changes and clears battlers that left their slot. Each message's
 * translation key picks a handler, and the handlers update per-battler states keyed by side and
 * canonical name, plus per-side screens, hazards and tailwind, weather and terrain. Renderers read
 * that shared state through the getters at the end, which look battlers up by the same side and
 * name keys.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.net.TeamBallClientData;

import net.minecraft.class_2561;
import net.minecraft.class_2588;

/**
 * The battle's state as its messages tell it: stat stages, screens, tailwind, hazards, volatile statuses, type
 * changes, tera, mega, weather and terrain. Cobblemon's message handler hands each battle message packet's texts in
 * (through a mixin); {@link #tick()} reads them every client tick.
 * Sides are "player" and "opponent"; Pokémon are found by their species or display name, any case.
 */
public final class BattleMessageSubscriber {
    private static final String KEY_PREFIX = "cobblemon.battle.";
    private static final int SCREEN_TURNS = 5;
    private static final int TAILWIND_TURNS = 4;
    private static final int FIELD_TURNS = 5;
    /**
     * Turn count for an effect whose end comes only from a message; countDown leaves it as it is
     * and getters clamp it to 0.
     */
    private static final int UNTIL_ENDED = -1;

    /** What the battle has told about one battler. Stages, volatiles and type changes go when it leaves the field. */
    private static final class BattlerState {
        /**
         * Stat name to stage, from -6 to +6; "crit" holds the Focus Energy stage, from 0 to 3.
         */
        final Map<String, Integer> stages = new LinkedHashMap<>();
        /**
         * Volatile name to turns left, or UNTIL_ENDED; an entry is dropped when it counts down to
         * 0.
         */
        final Map<String, Integer> volatiles = new HashMap<>();
        String addedType;
        String transformedType;
        /**
         * Stored in Subject.storageKey form, not Subject.key form.
         */
        String reflectTypeTarget;
        boolean soaked;
        boolean roosted;
        boolean burnedUp;
        boolean doubleShocked;
        boolean megaEvolved;
        List<String> megaTypes;
        String teraType;

        /**
         * Tera, mega and their types stay, so a battler that switches back in still shows them for
         * the rest of the battle.
         */
        void leaveField() {
            stages.clear();
            volatiles.clear();
            addedType = null;
            transformedType = null;
            reflectTypeTarget = null;
            soaked = false;
            roosted = false;
            burnedUp = false;
            doubleShocked = false;
        }
    }

    private record Subject(String side, String name) {
        String key() {
            // Lookup key: "Mr. Mime" on the player's side gives "player_mrmime", so any case or
            // punctuation of a name meets the same state.
            return side + "_" + normalize(name);
        }

        /** The form TypeIconRenderer reads a Reflect Type target in: side, then the species name. */
        String storageKey() {
            // Only lower-cases the name: "Mr. Mime" gives "player_mr. mime".
            return side + "_" + name.toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Concurrent because packets may arrive on another thread; only tick() drains it.
     */
    private static final Queue<class_2561> INCOMING = new ConcurrentLinkedQueue<>();
    private static final List<class_2561> MESSAGES = new ArrayList<>();
    private static final Map<String, BattlerState> BATTLERS = new HashMap<>();
    private static final Map<String, Map<String, Integer>> SCREENS = new HashMap<>();
    private static final Map<String, Map<String, Integer>> HAZARDS = new HashMap<>();
    private static final Map<String, Integer> TAILWIND = new HashMap<>();
    private static final Map<String, String> MELOETTA_FORMS = new HashMap<>();
    private static final Set<String> TRACKED_OPPONENTS = new LinkedHashSet<>();
    /**
     * The battler UUID last seen in each active slot, keyed by the slot's PNX, so a switch shows
     * up as a changed UUID.
     */
    private static final Map<String, UUID> ACTIVE_BY_PNX = new HashMap<>();
    /**
     * Keeps a battler's species name after it leaves the field, so its state can still be found
     * and cleared.
     */
    private static final Map<UUID, String> SPECIES_BY_UUID = new HashMap<>();
    private static UUID battleId;
    private static String weather;
    private static int weatherTurns;
    private static String terrain;
    private static int terrainTurns;

    private BattleMessageSubscriber() {
    }

    /** Cobblemon's battle message handler hands each packet's messages here (any thread). */
    public static void onBattleMessages(List<class_2561> messages) {
        // Only queues the messages; they are read later, on the tick, where the battle state is
        // available.
        INCOMING.addAll(messages);
    }

    /** Every client tick: follows the battle (a new one resets), its switches, and reads the new messages. */
    public static void tick() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        UUID currentId = battle != null ? battle.getBattleId() : null;
        // A null-safe comparison, so that a battle ending (id goes to null) and a new battle both
        // reset the state.
        if (currentId == null ? battleId != null : !currentId.equals(battleId)) {
            reset();
            battleId = currentId;
        }
        if (battle == null) {
            // With no battle, queued messages are discarded so they cannot leak into the next
            // battle.
            INCOMING.clear();
            return;
        }
        // Switches are applied before the new messages, so messages about the new battler land on
        // a fresh state.
        clearSwitchedOut(battle);
        class_2561 message;
        while ((message = INCOMING.poll()) != null) {
            // Added before it is read, so the log lists it even when reading it fails.
            MESSAGES.add(message);
            try {
                read(battle, message);
            } catch (RuntimeException e) {
                // One unreadable message (a non-numeric turn or a missing argument, for example)
                // is skipped rather than stopping the rest of the queue.
                CobblemonBattleInfoClient.debug("[BattleMessages] Could not read {}: {}", message.getString(), e.toString());
            }
        }
    }

    private static void reset() {
        MESSAGES.clear();
        BATTLERS.clear();
        SCREENS.clear();
        HAZARDS.clear();
        TAILWIND.clear();
        MELOETTA_FORMS.clear();
        TRACKED_OPPONENTS.clear();
        ACTIVE_BY_PNX.clear();
        SPECIES_BY_UUID.clear();
        weather = null;
        terrain = null;
        // Weather and terrain turn counts are not cleared here; they are overwritten on the next
        // start message.
        TurnCounterRenderer.reset();
        LocalBattlePartyTracker.clear();
    }

    /** A battler that left its slot takes its stages and volatiles (and a curse on its side) with it. */
    private static void clearSwitchedOut(ClientBattle battle) {
        for (ClientBattleSide side : battle.getSides()) {
            // Any side that is not the player's counts as the opponent.
            String sideName = side == BattleSideHelper.getPlayerSide(battle) ? "player" : "opponent";
            for (ActiveClientBattlePokemon active : side.getActiveClientBattlePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                UUID now = pokemon != null ? pokemon.getUuid() : null;
                UUID before = ACTIVE_BY_PNX.put(active.getPNX(), now);
                // The battler that was in the slot left, so its per-battler effects are cleared
                // under its old species name.
                if (before != null && !before.equals(now)) leaveField(sideName, SPECIES_BY_UUID.get(before));
                if (now != null) SPECIES_BY_UUID.put(now, pokemon.getSpecies().getName());
            }
        }
    }

    private static void leaveField(String side, String name) {
        // A null name means its species was never recorded, and no battler state is touched.
        BattlerState state = name == null ? null : BATTLERS.get(new Subject(side, name).key());
        if (state != null) state.leaveField();
        Map<String, Integer> hazards = HAZARDS.get(side);
        // Curse is kept among the side's hazards, so it is dropped with the battler.
        if (hazards != null) hazards.remove("Curse");
    }

    /** The messages of this battle so far, in order. */
    public static List<class_2561> getBattleMessages() {
        return Collections.unmodifiableList(MESSAGES);
    }

    /** The battle whose messages {@link #getBattleMessages()} lists; null when none. */
    public static UUID getBattleId() {
        return battleId;
    }

    // ============ READING MESSAGES ============

    private static void read(ClientBattle battle, class_2561 message) {
        if (!(message.method_10851() instanceof class_2588 content)) return;
        String key = content.method_11022();
        if (!key.startsWith(KEY_PREFIX)) return;
        String id = key.substring(KEY_PREFIX.length());
        Object[] args = content.method_11023();

        // Side, turn and weather messages do not name a battler first, so they are not resolved
        // into a subject.
        Subject first = args.length > 0 && !id.startsWith("sidestart") && !id.startsWith("sideend") && !id.equals("turn")
                && !id.startsWith("weather") ? subject(battle, args[0]) : null;
        if (first != null && first.side().equals("opponent")) {
            // The opponents' names are collected in message order, for the colourizer and the
            // getter.
            TRACKED_OPPONENTS.add(first.name());
            RevealedBattleInfo.onOpponentMessage(battle, first.name(), id, args);
        }

        if (id.equals("turn")) {
            // The first argument is the turn number as text; a non-numeric one throws, and tick()
            // catches it.
            newTurn(Integer.parseInt(text(args[0]).trim()));
        } else if (id.startsWith("boost.") || id.startsWith("unboost.")) {
            boost(battle, id, args);
        } else if (id.startsWith("setboost.")) {
            // Sets the attack stage to +6, whatever the stat suffix of the key.
            state(subject(battle, args[0])).stages.put("attack", 6);
        } else if (id.equals("clearallboost")) {
            // Clears the stages of every battler this battle has state for, on both sides.
            BATTLERS.values().forEach(state -> state.stages.clear());
        } else if (id.startsWith("clearallnegativeboost")) {
            state(subject(battle, args[0])).stages.values().removeIf(stage -> stage < 0);
        } else if (id.equals("clearboost")) {
            state(subject(battle, args[0])).stages.clear();
        } else if (id.equals("invertboost")) {
            state(subject(battle, args[0])).stages.replaceAll((stat, stage) -> -stage);
        } else if (id.startsWith("copyboost.")) {
            BattlerState target = state(subject(battle, args[0]));
            target.stages.clear();
            // The target's stages become a copy of the second battler's; later changes to either
            // one do not affect the other.
            target.stages.putAll(state(subject(battle, args[1])).stages);
        } else if (id.startsWith("swapboost.")) {
            swapBoosts(battle, id.substring("swapboost.".length()), args);
        } else if (id.startsWith("sidestart.") || id.startsWith("sideend.")) {
            sideEffect(id.startsWith("sidestart."), id.substring(id.indexOf('.') + 1));
        } else if (id.startsWith("weather.")) {
            // An id such as "weather.raindance.start" splits into the weather, "raindance", and
            // its phase, "start". Only "start" resets the count, to 5. Any other phase except
            // "end" keeps the weather without touching the count.
            String[] parts = id.split("\\.");
            if (parts[2].equals("start")) {
                weather = parts[1];
                weatherTurns = FIELD_TURNS;
            } else if (parts[2].equals("end")) {
                weather = null;
            } else {
                weather = parts[1];
            }
        } else if (id.startsWith("fieldstart.") && id.endsWith("terrain")) {
            // "fieldstart.electricterrain" gives "electricterrain". Only ids that end in "terrain"
            // reach this branch.
            terrain = id.substring("fieldstart.".length());
            terrainTurns = FIELD_TURNS;
        } else if (id.startsWith("fieldend.") && id.endsWith("terrain")) {
            terrain = null;
        } else if (id.equals("fainted")) {
            Subject subject = subject(battle, args[0]);
            leaveField(subject.side(), subject.name());
        } else if (id.startsWith("start.") || id.startsWith("activate.") || id.startsWith("end.")
                || id.startsWith("singleturn.")) {
            // "activate." and "singleturn." messages count as starts, and only "end." removes.
            volatileStatus(battle, id, args);
        } else if (id.equals("terastallize")) {
            terastallize(battle, args);
        } else if (id.equals("mega")) {
            megaEvolve(battle, args);
        } else if (id.equals("transform")) {
            state(subject(battle, args[0])).reflectTypeTarget = subject(battle, args[1]).storageKey();
        } else if (id.startsWith("formechange.")) {
            formeChange(battle, id, args);
        } else if (id.startsWith("ability.")) {
            ability(id.substring("ability.".length()), args);
        }
    }

    private static void newTurn(int turn) {
        TurnCounterRenderer.setTurn(turn);
        // screens, weather and terrain last until their end message (items lengthen them); past their count, uncounted
        SCREENS.values().forEach(screens -> screens.replaceAll((name, turns) -> turns > 1 ? turns - 1 : UNTIL_ENDED));
        // Unlike screens, tailwind is dropped once its count reaches 0: 4 at the start, gone after
        // the fourth turn.
        TAILWIND.replaceAll((side, turns) -> turns - 1);
        TAILWIND.values().removeIf(turns -> turns <= 0);
        for (BattlerState state : BATTLERS.values()) {
            countDown(state.volatiles);
            // Roost lasts one turn, so each new turn ends it.
            state.roosted = false;
        }
        // Weather and terrain counts stop at 0, while the weather or terrain itself stays until
        // its end message.
        if (weatherTurns > 0) weatherTurns--;
        if (terrainTurns > 0) terrainTurns--;
    }

    /** Counts each entry down a turn (those without turns stay) and drops those that ran out. */
    private static void countDown(Map<String, Integer> turnsByName) {
        // Magnet Rise at 5 is removed on the fifth turn; entries at UNTIL_ENDED never reach 0.
        turnsByName.replaceAll((name, turns) -> turns == UNTIL_ENDED ? UNTIL_ENDED : turns - 1);
        turnsByName.values().removeIf(turns -> turns == 0);
    }

    private static void boost(ClientBattle battle, String id, Object[] args) {
        BattlerState state = state(subject(battle, args[0]));
        String stat = args.length > 1 ? statName(args[1]) : null;
        // An id such as "unboost.sharp" gives sign -1 and amount 2; any severity other than slight
        // or sharp counts as 3.
        String[] parts = id.split("\\.");
        int sign = parts[0].equals("boost") ? 1 : -1;
        if (parts[1].equals("cap")) {
            // "boost.cap.single" sets the stage to the cap (+6 or -6); other cap messages change
            // nothing.
            if (parts.length > 2 && parts[2].equals("single") && stat != null) state.stages.put(stat, 6 * sign);
            return;
        }
        int amount = switch (parts[1]) {
            case "slight" -> 1;
            case "sharp" -> 2;
            default -> 3;
        };
        // A stage of +5 raised sharply gives min(6, 7) = 6. A stat with no entry yet takes sign
        // times amount unclamped, at most 3 in size.
        if (stat != null) state.stages.merge(stat, sign * amount, (a, b) -> Math.max(-6, Math.min(6, a + b)));
    }

    private static void swapBoosts(ClientBattle battle, String kind, Object[] args) {
        BattlerState user = state(subject(battle, args[0]));
        BattlerState target = args.length > 1 ? state(subject(battle, args[1])) : null;
        if (target == null) return;
        List<String> stats = switch (kind) {
            case "guardswap" -> List.of("defence", "special_defence");
            case "powerswap" -> List.of("attack", "special_attack");
            default -> List.of("attack", "defence", "special_attack", "special_defence", "speed", "accuracy", "evasion");
        };
        for (String stat : stats) {
            // Both stages are removed before being put back, so a stat that only one battler had
            // moves over instead of leaving a stale copy behind.
            Integer mine = user.stages.remove(stat);
            Integer theirs = target.stages.remove(stat);
            if (theirs != null) user.stages.put(stat, theirs);
            if (mine != null) target.stages.put(stat, mine);
        }
    }

    private static void sideEffect(boolean start, String effect) {
        // "ally.reflect" goes to the player's side; any other prefix goes to the opponent's. The
        // prefix is then stripped.
        String side = effect.startsWith("ally.") ? "player" : "opponent";
        effect = effect.substring(effect.indexOf('.') + 1);
        Map<String, Integer> hazards = HAZARDS.computeIfAbsent(side, s -> new LinkedHashMap<>());
        Map<String, Integer> screens = SCREENS.computeIfAbsent(side, s -> new LinkedHashMap<>());
        String hazard = switch (effect) {
            case "stealthrock" -> "Stealth Rock";
            case "spikes" -> "Spikes";
            case "toxicspikes" -> "Toxic Spikes";
            case "stickyweb" -> "Sticky Web";
            default -> null;
        };
        String screen = switch (effect) {
            case "reflect" -> "Reflect";
            case "lightscreen" -> "Light Screen";
            case "auroraveil" -> "Aurora Veil";
            case "safeguard" -> "Safeguard";
            case "mist" -> "Mist";
            case "luckychant" -> "Lucky Chant";
            default -> null;
        };
        if (hazard != null) {
            int maxLayers = hazard.equals("Spikes") ? 3 : hazard.equals("Toxic Spikes") ? 2 : 1;
            // Each start adds a layer up to the hazard's cap: a fourth Spikes still reads 3. An
            // end message removes every layer.
            if (start) hazards.merge(hazard, 1, (a, b) -> Math.min(maxLayers, a + b));
            else hazards.remove(hazard);
        } else if (screen != null) {
            // A screen that starts again while up resets to 5 turns.
            if (start) screens.put(screen, SCREEN_TURNS);
            else screens.remove(screen);
        } else if (effect.equals("tailwind")) {
            if (start) TAILWIND.put(side, TAILWIND_TURNS);
            else TAILWIND.remove(side);
        }
    }

    private static void volatileStatus(ClientBattle battle, String id, Object[] args) {
        Subject subject = subject(battle, args[0]);
        BattlerState state = state(subject);
        boolean ends = id.startsWith("end.");
        String effect = id.substring(id.indexOf('.') + 1);
        switch (effect) {
            // The turns are fixed counts for the effect, not read from the message.
            case "magnetrise", "embargo", "healblock" -> setVolatile(state, effect, ends, 5);
            // Telekinesis shares the Magnet Rise entry, so getUngroundedTurns covers both, with 3
            // turns for Telekinesis.
            case "telekinesis" -> setVolatile(state, "magnetrise", ends, 3);
            // Foresight and Miracle Eye share one entry, so ending either one removes it.
            case "foresight", "miracleeye" -> setVolatile(state, "identified", ends, UNTIL_ENDED);
            case "aquaring", "ingrain", "substitute", "leechseed", "taunt", "encore", "saltcure", "smackdown",
                 "infestation", "confusion" -> setVolatile(state, effect, ends, UNTIL_ENDED);
            // Each Focus Energy adds 2 crit stages, capped at 3: two uses give min(3, 4) = 3.
            case "focusenergy" -> state.stages.merge("crit", 2, (a, b) -> Math.min(3, a + b));
            case "curse" -> {
                // The curse goes on the side of the second argument when there is one, else on the
                // subject's own side, and lives among that side's hazards.
                Subject target = args.length > 1 ? subject(battle, args[1]) : subject;
                HAZARDS.computeIfAbsent(target.side(), s -> new LinkedHashMap<>()).put("Curse", 1);
            }
            case "typeadd" -> state.addedType = typeName(args[1]);
            case "typechange" -> {
                String type = typeName(args[1]);
                // Only a change to Water counts as soaked; any later type change overwrites both
                // fields.
                state.soaked = "water".equalsIgnoreCase(type);
                state.transformedType = type;
            }
            case "reflecttype" -> state.reflectTypeTarget = subject(battle, args[1]).storageKey();
            case "roost" -> state.roosted = true;
            case "burnup" -> state.burnedUp = true;
            case "doubleshock" -> state.doubleShocked = true;
            case "dynamax", "gmax" -> GimmickUsageTracker.markGimmickUsedForSide(subject.side(), "dynamax");
            default -> { }
        }
        // A Smack Down that starts grounds the battler, so it ends any Magnet Rise or Telekinesis
        // entry.
        if (effect.equals("smackdown") && !ends) state.volatiles.remove("magnetrise");
    }

    private static void setVolatile(BattlerState state, String name, boolean ends, int turns) {
        if (ends) state.volatiles.remove(name);
        else state.volatiles.put(name, turns);
    }

    private static void terastallize(ClientBattle battle, Object[] args) {
        Subject subject = subject(battle, args[0]);
        BattlerState state = state(subject);
        ClientBattlePokemon battler = findActive(battle, subject);
        String synced = battler != null ? TeamBallClientData.getTeraType(battler.getUuid()) : null;
        // The type synced for this battler's UUID wins over the message's type argument; with
        // neither, the tera type stays null.
        state.teraType = synced != null ? synced : args.length > 1 ? typeName(args[1]) : null;
        GimmickUsageTracker.markGimmickUsedForSide(subject.side(), "tera");
    }

    private static void megaEvolve(ClientBattle battle, Object[] args) {
        Subject subject = subject(battle, args[0]);
        BattlerState state = state(subject);
        state.megaEvolved = true;
        ClientBattlePokemon battler = findActive(battle, subject);
        // The active battler's species is preferred; otherwise the species is looked up by the
        // subject's name, which can fail and leave megaTypes unset.
        Species species = battler != null ? battler.getSpecies() : PokemonSpecies.getByName(subject.name());
        if (species != null) {
            for (FormData form : species.getForms()) {
                // The first form whose name contains "mega" supplies the types.
                if (form.getName().toLowerCase(Locale.ROOT).contains("mega")) {
                    List<String> types = new ArrayList<>();
                    for (ElementalType type : form.getTypes()) types.add(type.getName());
                    state.megaTypes = types;
                    break;
                }
            }
        }
        GimmickUsageTracker.markGimmickUsedForSide(subject.side(), "mega");
    }

    private static void formeChange(ClientBattle battle, String id, Object[] args) {
        Subject subject = subject(battle, args[0]);
        // Only Meloetta counts: by the subject's name, or by the species of the active battler it
        // names.
        if (!normalize(subject.name()).contains("meloetta") && (findActive(battle, subject) == null
                || !normalize(findActive(battle, subject).getSpecies().getName()).equals("meloetta"))) return;
        // An ".ended" key or a missing form argument means Aria; any form text containing
        // "pirouette" means Pirouette.
        String form = id.endsWith(".ended") || args.length < 2 ? "aria" : normalize(text(args[1]));
        // Keyed by normalized name, so it is not split by side.
        MELOETTA_FORMS.put(normalize(subject.name()), form.contains("pirouette") ? "pirouette" : "aria");
    }

    private static void ability(String kind, Object[] args) {
        if (args.length == 0 || !(args[0] instanceof class_2561 pokemon)) return;
        Object ability = switch (kind) {
            case "generic", "receiver", "replace" -> args.length > 1 ? args[1] : null;
            case "trace" -> args.length > 2 ? args[2] : null;
            // These kinds carry no ability argument, so the name comes from the kind itself:
            // "sturdy" gives "Sturdy".
            case "sturdy", "unnerve", "anticipation" -> Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            default -> null;
        };
        // A text argument keeps its translation; anything else is shown through its string form.
        if (ability instanceof class_2561 abilityText) {
            AbilityPopupRenderer.showAbilityPopup(pokemon, abilityText);
        } else if (ability != null) {
            AbilityPopupRenderer.showAbilityPopup(pokemon, ability.toString());
        }
    }

    // ============ SUBJECTS ============

    /** The battler a message argument names: "Trainer's Pokémon" (side from the trainer), or a Pokémon's name. */
    private static Subject subject(ClientBattle battle, Object arg) {
        if (arg instanceof class_2561 text && text.method_10851() instanceof class_2588 content
                && content.method_11022().equals(KEY_PREFIX + "owned_pokemon")) {
            // The owned_pokemon arguments are the trainer first and the Pokémon's name second.
            Object[] parts = content.method_11023();
            String name = text(parts[1]);
            String trainerSide = BattleSideHelper.resolveTrainerSide(battle, text(parts[0]));
            // When the trainer's side cannot be resolved, the side falls back to one guessed from
            // the Pokémon's name.
            String side = trainerSide != null ? trainerSide : sideOfName(battle, name);
            return new Subject(side, canonicalName(battle, side, name));
        }
        String name = text(arg);
        String side = sideOfName(battle, name);
        return new Subject(side, canonicalName(battle, side, name));
    }

    /** A name without a trainer is a wild Pokémon: the opponent's, unless only the player has one by that name. */
    private static String sideOfName(ClientBattle battle, String name) {
        // When both sides have an active battler by this name, the result is "opponent".
        if (findActive(battle, new Subject("opponent", name)) == null && findActive(battle, new Subject("player", name)) != null) {
            return "player";
        }
        return "opponent";
    }

    /** The species name of the active battler the name stands for, so that every lookup meets one key. */
    private static String canonicalName(ClientBattle battle, String side, String name) {
        // A nickname such as "Sparky" becomes its species name, "Pikachu", while that battler is
        // active; otherwise the raw name is kept.
        ClientBattlePokemon battler = side == null ? null : findActive(battle, new Subject(side, name));
        return battler != null ? battler.getSpecies().getName() : name;
    }

    private static ClientBattlePokemon findActive(ClientBattle battle, Subject subject) {
        if (battle == null || subject.side() == null) return null;
        ClientBattleSide side = subject.side().equals("player")
                ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
        // A name matches a battler's display name or species name after normalizing: "MR MIME"
        // matches "Mr. Mime".
        String wanted = normalize(subject.name());
        for (ActiveClientBattlePokemon active : side.getActiveClientBattlePokemon()) {
            ClientBattlePokemon pokemon = active.getBattlePokemon();
            if (pokemon != null && (normalize(pokemon.getDisplayName().getString()).equals(wanted)
                    || normalize(pokemon.getSpecies().getName()).equals(wanted))) {
                return pokemon;
            }
        }
        return null;
    }

    private static BattlerState state(Subject subject) {
        // Creates an empty state on first use, so handlers can write to it without null checks.
        return BATTLERS.computeIfAbsent(subject.key(), key -> new BattlerState());
    }

    /** The state of a battler by side and name (null side: either side), or null when the battle told nothing. */
    private static BattlerState find(String side, String name) {
        if (name == null) return null;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // A null or "unknown" side tries the player's side first, so a name found on both sides
        // gives the player's state.
        for (String s : side == null || side.equals("unknown") ? List.of("player", "opponent") : List.of(side)) {
            // The name is made canonical the same way as when the state was written, so a nickname
            // lookup finds the species key.
            BattlerState state = BATTLERS.get(new Subject(s, canonicalName(battle, s, name)).key());
            if (state != null) return state;
        }
        return null;
    }

    private static String text(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    private static String normalize(String name) {
        // Lower-cases and keeps only letters and digits: "Mr. Mime" gives "mrmime". Null gives an
        // empty string.
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /** A type argument: Cobblemon's type text (cobblemon.type.fire), or a type's name. */
    private static String typeName(Object arg) {
        if (arg instanceof class_2561 text && text.method_10851() instanceof class_2588 content
                && content.method_11022().startsWith("cobblemon.type.")) {
            return content.method_11022().substring("cobblemon.type.".length());
        }
        // A plain name is normalized, so "Fire" gives "fire".
        return normalize(text(arg));
    }

    /** A stat argument: Cobblemon's stat text (cobblemon.stat.attack.name), or a stat's name. */
    private static String statName(Object arg) {
        // "cobblemon.stat.special_attack.name" gives "special_attack", which normalizes to
        // "specialattack" and maps to "special_attack".
        String raw = arg instanceof class_2561 text && text.method_10851() instanceof class_2588 content
                && content.method_11022().startsWith("cobblemon.stat.")
                ? content.method_11022().substring("cobblemon.stat.".length()).replace(".name", "") : text(arg);
        return switch (normalize(raw)) {
            case "atk", "attack" -> "attack";
            case "def", "defense", "defence" -> "defence";
            case "spa", "spatk", "specialattack" -> "special_attack";
            case "spd", "spdef", "specialdefense", "specialdefence" -> "special_defence";
            case "spe", "speed" -> "speed";
            case "accuracy" -> "accuracy";
            case "evasion", "evasiveness" -> "evasion";
            default -> null;
        };
    }

    // ============ WHAT THE RENDERERS READ ============

    public static Map<String, Integer> getStatStagesForPokemon(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        // The view is read-only but live, so it follows later changes to the stages.
        return state == null ? Map.of() : Collections.unmodifiableMap(state.stages);
    }

    public static Map<String, Integer> getStatStagesForPokemon(String pokemonName) {
        return getStatStagesForPokemon(null, pokemonName);
    }

    /** Every battler's stages, keyed "player_name" / "opponent_name". */
    public static Map<String, Map<String, Integer>> getAllStatStages() {
        Map<String, Map<String, Integer>> all = new HashMap<>();
        BATTLERS.forEach((key, state) -> {
            // Battlers without stages are left out of the map.
            if (!state.stages.isEmpty()) all.put(key, Collections.unmodifiableMap(state.stages));
        });
        return all;
    }

    public static int getStatStage(String side, String pokemonName, String stat) {
        BattlerState state = find(side, pokemonName);
        // Routed through statName, so a caller may pass "Atk" or "SpA".
        String key = statName(stat);
        return state == null || key == null ? 0 : state.stages.getOrDefault(key, 0);
    }

    /** Screen name to turns left. */
    public static Map<String, Integer> getScreensForSide(String side) {
        // A side with no entry gives an empty map.
        return Collections.unmodifiableMap(SCREENS.getOrDefault(side, Map.of()));
    }

    /** Hazard name to layers. */
    public static Map<String, Integer> getHazardsForSide(String side) {
        return Collections.unmodifiableMap(HAZARDS.getOrDefault(side, Map.of()));
    }

    public static int getTailwindTurns(String side) {
        // Zero both when no tailwind was set up and after it has run out.
        return TAILWIND.getOrDefault(side, 0);
    }

    /** The current weather's id (raindance, sunnyday, sandstorm, hail, snow), or null. */
    public static String getWeather() {
        return weather;
    }

    public static int getWeatherTurns() {
        return weatherTurns;
    }

    /** The current terrain's id (electricterrain, grassyterrain, mistyterrain, psychicterrain), or null. */
    public static String getTerrain() {
        return terrain;
    }

    public static int getTerrainTurns() {
        return terrainTurns;
    }

    private static boolean hasVolatile(String side, String name, String effect) {
        BattlerState state = find(side, name);
        return state != null && state.volatiles.containsKey(effect);
    }

    private static int volatileTurns(String side, String name, String effect) {
        BattlerState state = find(side, name);
        // UNTIL_ENDED entries read as 0 here, even though hasVolatile reports them as present.
        return state == null ? 0 : Math.max(0, state.volatiles.getOrDefault(effect, 0));
    }

    public static boolean hasAquaRing(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "aquaring");
    }

    public static boolean isIngrained(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "ingrain");
    }

    public static boolean hasSubstitute(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "substitute");
    }

    public static boolean isLeechSeeded(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "leechseed");
    }

    public static boolean isSmackDownGrounded(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "smackdown");
    }

    public static boolean hasTaunt(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "taunt");
    }

    public static boolean hasEncore(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "encore");
    }

    public static boolean isSaltCured(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "saltcure");
    }

    public static boolean hasInfestation(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "infestation");
    }

    public static boolean isConfused(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "confusion");
    }

    public static boolean isIdentified(String side, String pokemonName) {
        return hasVolatile(side, pokemonName, "identified");
    }

    /** Turns left of Magnet Rise or Telekinesis. */
    public static int getUngroundedTurns(String side, String pokemonName) {
        return volatileTurns(side, pokemonName, "magnetrise");
    }

    public static int getEmbargoTurns(String side, String pokemonName) {
        return volatileTurns(side, pokemonName, "embargo");
    }

    public static int getHealBlockTurns(String side, String pokemonName) {
        return volatileTurns(side, pokemonName, "healblock");
    }

    /** The type Trick-or-Treat or Forest's Curse added, or null. */
    public static String getAddedType(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state == null ? null : state.addedType;
    }

    public static String getAddedType(String pokemonName) {
        return getAddedType(null, pokemonName);
    }

    public static boolean isTerastallized(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state != null && state.teraType != null;
    }

    public static boolean isTerastallized(String pokemonName) {
        return isTerastallized(null, pokemonName);
    }

    /** The type the battler terastallized into (e.g. "fire", "stellar"), or null before it does. */
    public static String getTeraType(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state == null ? null : state.teraType;
    }

    public static String getTeraType(String pokemonName) {
        return getTeraType(null, pokemonName);
    }

    /** Shown as pure Water after Soak. */
    public static boolean isSoaked(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state != null && state.soaked;
    }

    public static boolean isSoaked(String pokemonName) {
        return isSoaked(null, pokemonName);
    }

    /** The one type a type change gave it, or null. */
    public static String getTransformedType(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state == null ? null : state.transformedType;
    }

    public static String getTransformedType(String pokemonName) {
        return getTransformedType(null, pokemonName);
    }

    /** The battler whose types it took (Reflect Type, Transform), as a "player_name" / "opponent_name" key. */
    public static String getReflectTypeTarget(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state == null ? null : state.reflectTypeTarget;
    }

    public static boolean isMegaEvolved(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state != null && state.megaEvolved;
    }

    /** The types of the Mega form it evolved into, or null. */
    public static List<String> getMegaTypes(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state == null ? null : state.megaTypes;
    }

    public static boolean isRoosted(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state != null && state.roosted;
    }

    public static boolean hasBurnedUp(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state != null && state.burnedUp;
    }

    public static boolean hasDoubleShocked(String side, String pokemonName) {
        BattlerState state = find(side, pokemonName);
        return state != null && state.doubleShocked;
    }

    /** "aria" or "pirouette" once Meloetta changed form in this battle, else null. */
    public static String getMeloettaForm(String pokemonName) {
        // Looked up by normalized name alone, with no side.
        return MELOETTA_FORMS.get(normalize(pokemonName));
    }

    /** The opponent's Pokémon the messages have named so far. */
    public static Iterable<String> getTrackedOpponentPokemon() {
        // A copy, so callers can iterate it while new messages add names.
        return List.copyOf(TRACKED_OPPONENTS);
    }
}
