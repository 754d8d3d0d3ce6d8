package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What a move would do to an opposing battler: its type effectiveness against the battler's displayed types, and the
 * damage by the main-series formula (level, power, attacking and defending stat, then spread, weather, the random
 * roll, STAB, effectiveness and screens) as a share of the battler's max HP. An opponent's defence and HP are known
 * only as the range its species and level allow (as the stat tabs show them), so the damage is a range too: the
 * lowest roll against the bulkiest spread, the highest roll against the frailest.
 */
public final class MoveDamageEstimator {

    /** The damage as shares of the target's max HP (lowest, highest) and the type effectiveness it includes. */
    public record Estimate(double minFraction, double maxFraction, float effectiveness) {
    }

    /**
     * Applied when the move hits more than one target; it is the first modifier in the order roll
     * uses.
     */
    private static final double SPREAD_MODIFIER = 0.75;
    private static final double STAB_MODIFIER = 1.5;
    private static final double SCREEN_SINGLES = 0.5;
    /**
     * About 0.667. A screen in doubles cuts damage by a third, not by the half it cuts in singles.
     */
    private static final double SCREEN_DOUBLES = 2732.0 / 4096.0;

    private MoveDamageEstimator() {
    }

    /** The types a battler shows (its tera, a type change ...); its species' types when it shows Stellar. */
    static List<ElementalType> displayedTypes(ClientBattlePokemon battlePokemon, String side) {
        // The renderer's types win whenever it returns any, so tera and type changes count; null
        // falls back to the species' own types.
        List<ElementalType> types = TypeIconRenderer.getDisplayTypes(battlePokemon, battlePokemon.getDisplayName().getString(), side,
                battlePokemon.getUuid().toString());
        if (types != null) {
            return types;
        }
        List<ElementalType> speciesTypes = new ArrayList<>();
        battlePokemon.getSpecies().getTypes().forEach(speciesTypes::add);
        return speciesTypes;
    }

    /** The multiplier of an attacking type against a defender of these types (a third added type counts too). */
    static float effectiveness(ElementalType attackType, List<ElementalType> defenderTypes) {
        float multiplier = 1f;
        for (ElementalType type : defenderTypes) {
            // Each defending type multiplies in, so one immune type zeroes the result, e.g.
            // Electric on rock/ground gives 0.
            multiplier *= TypeChart.getEffectivenessAgainstTypes(attackType.getName(), type.getName(), null);
        }
        return multiplier;
    }

    /**
     * The damage of a move used with this level and attacking stat (stage applied) on an opposing battler; null when
     * the move has no power or the battler's base stats are unknown.
     */
    static Estimate estimate(int level, int attackStat, boolean stab, MoveTemplate move, ClientBattlePokemon target,
                             List<ElementalType> targetTypes, boolean spread) {
        boolean physical = move.getDamageCategory() == DamageCategories.INSTANCE.getPHYSICAL();
        // The range is [lowest, highest] for the stat the move hits: Defence for physical moves,
        // Special Defence otherwise.
        int[] defence = BattleStatTabRenderer.resolveOpponentStatRange(target, "opponent", target.getDisplayName().getString(),
                target.getSpecies().getName(), physical ? "defence" : "specialdefence");
        int baseHp = CustomBattleTileRenderer.resolveBaseStat(target, "hp");
        // A status move, an unknown stat or an unknown base HP gives no estimate rather than a
        // made-up range.
        if (move.getPower() <= 0 || attackStat <= 0 || defence == null || baseHp <= 0) {
            return null;
        }
        int targetLevel = target.getLevel();
        // Lowest max HP, with no IVs or EVs. Base 35 at level 40: 2*35*40/100 = 28, + 40 + 10 =
        // 78.
        int minHp = 2 * baseHp * targetLevel / 100 + targetLevel + 10;
        // Highest max HP, with 31 IVs and 252/4 = 63 EV points. Base 35 at level 40: 164*40/100 =
        // 65, + 50 = 115.
        int maxHp = (2 * baseHp + 31 + 63) * targetLevel / 100 + targetLevel + 10;
        float effectiveness = effectiveness(move.getElementalType(), targetTypes);
        double[] modifiers = {spread ? SPREAD_MODIFIER : 1.0, weatherModifier(move), stab ? STAB_MODIFIER : 1.0, effectiveness,
                screenModifier(physical)};
        // Lowest roll (0.85) against the highest defence. Max(1, ...) keeps a zero defence from
        // dividing by zero.
        int lowest = roll(level, move.getPower(), attackStat, Math.max(1, defence[1]), 0.85, modifiers);
        int highest = roll(level, move.getPower(), attackStat, Math.max(1, defence[0]), 1.0, modifiers);
        // Lowest damage over the highest HP and highest over the lowest, so the range covers every
        // spread.
        return new Estimate((double) lowest / maxHp, (double) highest / minHp, effectiveness);
    }

    /** One roll: the base damage, then each modifier in the games' order, rounded down at every step. */
    private static int roll(int level, double power, int attack, int defence, double random, double[] modifiers) {
        // Base damage. Level 50, power 90, 100 against 100: floor(22*90*100/100 / 50) + 2 = 39 + 2
        // = 41.
        int damage = (int) Math.floor(Math.floor(Math.floor(2.0 * level / 5 + 2) * power * attack / defence) / 50) + 2;
        // Order is spread, weather, random, STAB, effectiveness, screen. The random roll sits
        // between weather and STAB, and moving it changes the rounding.
        double[] ordered = {modifiers[0], modifiers[1], random, modifiers[2], modifiers[3], modifiers[4]};
        for (double modifier : ordered) {
            damage = (int) Math.floor(damage * modifier);
        }
        // modifiers[3] is the effectiveness. An immune target takes 0; anything else takes at
        // least 1, even after the floors.
        return modifiers[3] > 0 ? Math.max(1, damage) : 0;
    }

    /** Rain strengthens Water and weakens Fire; harsh sunlight the other way round. */
    private static double weatherModifier(MoveTemplate move) {
        String weather = BattleMessageSubscriber.getWeather();
        String type = move.getElementalType().getName().toLowerCase(Locale.ROOT);
        if (weather == null || !(type.equals("water") || type.equals("fire"))) {
            return 1.0;
        }
        // Only the move's type is lower-cased. The weather string is matched as it comes.
        boolean rain = weather.contains("rain") || weather.equals("primordialsea");
        boolean sun = weather.contains("sunny") || weather.equals("desolateland");
        if (!rain && !sun) {
            return 1.0;
        }
        // Water in rain or Fire in sun gives 1.5; the other pairing gives 0.5.
        return type.equals("water") == rain ? 1.5 : 0.5;
    }

    /** Reflect (physical), Light Screen (special) or Aurora Veil on the opponent's side. */
    private static double screenModifier(boolean physical) {
        Map<String, Integer> screens = BattleMessageSubscriber.getScreensForSide("opponent");
        // Aurora Veil counts for both categories. Reflect counts only for physical moves and Light
        // Screen only for special ones.
        if (!screens.containsKey("Aurora Veil") && !screens.containsKey(physical ? "Reflect" : "Light Screen")) {
            return 1.0;
        }
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // With no client battle, the singles value is used.
        boolean doubles = battle != null && battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        return doubles ? SCREEN_DOUBLES : SCREEN_SINGLES;
    }

    /** The battler's HP as a share of its max HP (an opponent's is known only as that share). */
    static double hpFraction(ClientBattlePokemon battlePokemon) {
        if (!battlePokemon.isHpFlat()) {
            // When HP is not flat, the value is already a share of max HP.
            return battlePokemon.getHpValue();
        }
        // A max HP of 0 reads as full HP rather than dividing by zero.
        return battlePokemon.getMaxHp() > 0 ? battlePokemon.getHpValue() / battlePokemon.getMaxHp() : 1.0;
    }

    /** "45-53%" (whole percents, rounded down). */
    static String percentText(Estimate estimate) {
        // E.g. 0.4537 and 0.5391 give "45-53%"; equal floors show one number.
        int min = (int) Math.floor(estimate.minFraction() * 100);
        int max = (int) Math.floor(estimate.maxFraction() * 100);
        return (min == max ? Integer.toString(min) : min + "-" + max) + "%";
    }

    /** How surely the move knocks out a battler with this much HP left, in the words the tooltips colour. */
    static String koOutcome(Estimate estimate, double hpFraction) {
        // Checked first so an immune target never reads as a KO, whatever the fractions say.
        if (estimate.effectiveness() <= 0) {
            return "No KO";
        }
        if (estimate.minFraction() >= hpFraction) {
            return "1HKO";
        }
        if (estimate.maxFraction() >= hpFraction) {
            return "KO possible";
        }
        // Two hits, ignoring anything between them. E.g. 35% lowest against 60% left gives 70%, so
        // "2HKO".
        if (2 * estimate.minFraction() >= hpFraction) {
            return "2HKO";
        }
        return 2 * estimate.maxFraction() >= hpFraction ? "2HKO possible" : "KO unlikely";
    }
}
