/*
 * Builds the text lines of the battle screen's tooltips and draws the plain ones. moveLines lists
 * a move's own data and, for damaging moves, adds one line per standing opposing battler from
 * MoveDamageEstimator. switchMatchup compares a party Pokémon's types and moves with the same
 * battlers and returns a score that matchupColor turns into a colour. Both tooltips take their
 * targets from opposingBattlers and share effectivenessText and multiplierText. The class keeps no
 * state of its own beyond constants, and draw only chooses between the game's tooltip and
 * CustomTooltipRenderer.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The lines of the battle screen's tooltips: a move's (in the format {@link CustomTooltipRenderer} parses: name, type
 * and category, description, stat lines, one effectiveness line per opposing battler with its damage range and KO
 * outcome), a party Pokémon's in the switch choice (types, HP, status, matchup and best moves against each opposing
 * battler), and how the plain tooltips are drawn (classic: the game's tooltip; custom: the mod's bordered box).
 */
public final class BattleTooltipLines {

    /** A party Pokémon's matchup against the opposing battlers: its tooltip lines and the sum of its matchups. */
    public record SwitchMatchup(List<class_2561> lines, int score) {
    }

    /**
     * Pixel width that wrap measures each description row against with the game font.
     */
    private static final int DESCRIPTION_WIDTH = 150;
    /** The critical-hit chance by crit stage (the base rate, then +1, +2, +3 and more). */
    private static final String[] CRIT_CHANCES = {"4.17", "12.5", "50", "100"};
    /**
     * Depth the classic tooltip is raised by, so that it draws over the battle screen's other
     * elements.
     */
    private static final float TOOLTIP_Z = 400.0f;

    private BattleTooltipLines() {
    }

    // ============ MOVE TOOLTIP ============

    /** The move tooltip of one move of the request: its data, then what it would do to each opposing battler. */
    static List<class_2561> moveLines(SingleActionRequest request, InBattleMove move, MoveTemplate template) {
        // The move belongs to the request's active battler, which is the attacker in every line
        // below.
        ActiveClientBattlePokemon user = request.getActivePokemon();
        ClientBattlePokemon attacker = user.getBattlePokemon();
        // Uses the types the battle displays for the player's side, so STAB follows the shown
        // types rather than only the species' own.
        List<ElementalType> attackerTypes = MoveDamageEstimator.displayedTypes(attacker, "player");
        boolean stab = hasType(attackerTypes, template.getElementalType());
        // A power of 0 or less prints "-"; with STAB, 80 prints as "80 → 120 (STAB)".
        int power = (int) Math.round(template.getPower());

        List<class_2561> lines = new ArrayList<>();
        lines.add(template.getDisplayName());
        lines.add(class_2561.method_43470(template.getElementalType().getDisplayName().getString() + " | "
                + template.getDamageCategory().getDisplayName().getString()));
        for (String row : wrap(template.getDescription().getString())) {
            lines.add(class_2561.method_43470(row));
        }
        lines.add(class_2561.method_43470(""));
        lines.add(class_2561.method_43470("\u2694 Power: " + (power <= 0 ? "-"
                : stab ? power + " \u2192 " + Math.round(power * 1.5) + " (STAB)" : Integer.toString(power))));
        // An accuracy of 0 or less prints "-"; otherwise the rounded percentage, for example
        // "100%".
        lines.add(class_2561.method_43470("\u25CE Accuracy: " + (template.getAccuracy() <= 0 ? "-" : Math.round(template.getAccuracy()) + "%")));
        int priority = template.getPriority();
        // Positive priorities get an explicit sign ("+1"); 0 and negative values print as they are
        // ("0", "-3").
        lines.add(class_2561.method_43470("\u26A1 Priority: " + (priority > 0 ? "+" + priority : Integer.toString(priority))));
        // A crit ratio of 1 gives stage 0 and 4.17%, 2 gives 12.5%, 3 gives 50%, and 4 or more is
        // clamped to the last entry, 100%; ratios below 1 are raised to stage 0.
        int critStage = Math.max(0, (int) Math.round(template.getCritRatio()) - 1);
        lines.add(class_2561.method_43470("\u2605 Crit chance: " + CRIT_CHANCES[Math.min(critStage, CRIT_CHANCES.length - 1)] + "%"));
        Double[] chances = template.getEffectChances();
        // Only the first effect chance is shown; a null or empty array, or a null first entry,
        // counts as 0 and prints "-".
        double chance = chances != null && chances.length > 0 && chances[0] != null ? chances[0] : 0;
        lines.add(class_2561.method_43470("\u2605 Effect: " + (chance > 0 ? Math.round(chance) + "%" : "-")).method_27692(class_124.field_1076));
        lines.add(class_2561.method_43470("\u2726 PP: " + move.getPp() + "/" + move.getMaxpp()));

        // Status moves end after the stat lines, with no effectiveness lines.
        if (template.getDamageCategory() == DamageCategories.INSTANCE.getSTATUS()) {
            return lines;
        }
        List<ClientBattlePokemon> targets = opposingBattlers();
        // With no standing opposing battler there is nothing to compare, so the blank separator is
        // not added either.
        if (targets.isEmpty()) {
            return lines;
        }
        boolean physical = template.getDamageCategory() == DamageCategories.INSTANCE.getPHYSICAL();
        // The exact Attack or Special Attack from LocalBattlePartyTracker, by the move's category;
        // when it is unknown the attack passed to the estimate is 0.
        Integer exact = LocalBattlePartyTracker.getExactPlayerStats(user, attacker).get(physical ? Stats.ATTACK : Stats.SPECIAL_ATTACK);
        // The stat stage is looked up on the player's side by the attacker's display name.
        int stage = BattleMessageSubscriber.getStatStage("player", attacker.getDisplayName().getString(), physical ? "attack" : "special_attack");
        int attack = exact == null ? 0 : CustomBattleTileRenderer.applySpeedStage(exact, stage);
        // Spread damage applies only to moves hitting all adjacent foes or all adjacent battlers,
        // and only while more than one target is standing.
        boolean spread = isSpread(move.getTarget()) && targets.size() > 1;
        lines.add(class_2561.method_43470(""));
        for (ClientBattlePokemon target : targets) {
            List<ElementalType> targetTypes = MoveDamageEstimator.displayedTypes(target, "opponent");
            float effectiveness = MoveDamageEstimator.effectiveness(template.getElementalType(), targetTypes);
            String body = " " + effectivenessText(effectiveness);
            // The damage range and KO outcome are added only when the config enables them and the
            // estimator returns an estimate.
            if (BattleExtrasConfig.isMoveDamageRangeEnabled()) {
                MoveDamageEstimator.Estimate estimate = MoveDamageEstimator.estimate(attacker.getLevel(), attack, stab, template, target,
                        targetTypes, spread);
                if (estimate != null) {
                    body += " | " + MoveDamageEstimator.percentText(estimate) + " | "
                            + MoveDamageEstimator.koOutcome(estimate, MoveDamageEstimator.hpFraction(target));
                }
            }
            // The target's name takes the hue of its first displayed type, without alpha; with no
            // known type it is white.
            int nameColor = targetTypes.isEmpty() ? 0xFFFFFF : targetTypes.get(0).getHue() & 0xFFFFFF;
            lines.add(class_2561.method_43473()
                    .method_10852(class_2561.method_43470(target.getDisplayName().getString() + ":").method_27694(style -> style.method_36139(nameColor)))
                    .method_10852(class_2561.method_43470(body)));
        }
        return lines;
    }

    /** "Super effective ×2" and the like, in the words and multipliers the tooltips colour. */
    static String effectivenessText(float multiplier) {
        // The order of the checks matters: 0 reads "Immune" before the lower bounds, 4 reads
        // "Extremely effective" before the ×2 case, and 0.25 reads "Mostly ineffective" before
        // "Not very effective", so 0.5 gives "Not very effective ×0.5".
        String words;
        if (multiplier <= 0) {
            words = "Immune";
        } else if (multiplier >= 4) {
            words = "Extremely effective";
        } else if (multiplier >= 2) {
            words = "Super effective";
        } else if (multiplier <= 0.25f) {
            words = "Mostly ineffective";
        } else if (multiplier < 1) {
            words = "Not very effective";
        } else {
            words = "Effective";
        }
        return words + " \u00D7" + multiplierText(multiplier);
    }

    static String multiplierText(float multiplier) {
        // Whole multipliers print without a decimal (2.0 gives "2"), fractional ones as
        // Float.toString gives them (0.25 gives "0.25").
        return multiplier == Math.round(multiplier) ? Integer.toString(Math.round(multiplier)) : Float.toString(multiplier);
    }

    private static boolean isSpread(MoveTarget target) {
        return target == MoveTarget.allAdjacentFoes || target == MoveTarget.allAdjacent;
    }

    /** The opposing battlers on the field that have not fainted. */
    static List<ClientBattlePokemon> opposingBattlers() {
        // The list is empty when there is no battle or no opposing side.
        List<ClientBattlePokemon> battlers = new ArrayList<>();
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        ClientBattleSide side = battle == null ? null : BattleSideHelper.getOpponentSide(battle);
        if (side == null) {
            return battlers;
        }
        for (ActiveClientBattlePokemon active : side.getActiveClientBattlePokemon()) {
            ClientBattlePokemon battlePokemon = active.getBattlePokemon();
            // A battler at 0 HP has fainted and is left out, so it gets no line in either tooltip.
            if (battlePokemon != null && MoveDamageEstimator.hpFraction(battlePokemon) > 0) {
                battlers.add(battlePokemon);
            }
        }
        return battlers;
    }

    private static boolean hasType(List<ElementalType> types, ElementalType type) {
        // Types are matched by name ignoring case, not by instance.
        return types.stream().anyMatch(t -> t.getName().equalsIgnoreCase(type.getName()));
    }

    /** The description in rows of at most DESCRIPTION_WIDTH pixels, broken at spaces. */
    private static List<String> wrap(String text) {
        class_327 font = class_310.method_1551().field_1772;
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        // The greedy wrap splits at single spaces; a word wider than the limit still gets a row of
        // its own, and an empty description gives no rows.
        for (String word : text.split(" ")) {
            // Checking row.length() first means the first word of each row is always placed, even
            // when it alone is over the width.
            if (row.length() > 0 && font.method_1727(row + " " + word) > DESCRIPTION_WIDTH) {
                rows.add(row.toString());
                row.setLength(0);
            }
            row.append(row.length() > 0 ? " " : "").append(word);
        }
        // Adds the last, partly filled row.
        if (row.length() > 0) {
            rows.add(row.toString());
        }
        return rows;
    }

    // ============ SWITCH TOOLTIP ============

    /**
     * A party Pokémon's tooltip in the switch choice: name and level, types, HP, status, then for each opposing
     * battler the matchup (the best effectiveness it deals against the worst it takes) and, when asked for, the
     * damage range of its best move. The score sums the matchups (+1 favourable, -1 unfavourable).
     */
    static SwitchMatchup switchMatchup(Pokemon pokemon, boolean withDamage) {
        List<ElementalType> types = new ArrayList<>();
        // Copied into a list because the types are read again for STAB, the fallback and the
        // damage taken.
        pokemon.getTypes().forEach(types::add);
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43469("tooltip.cobblemon-battle-extras.switch.title", pokemon.getDisplayName(false).getString(), pokemon.getLevel()));
        lines.add(class_2561.method_43470(String.join(" / ", types.stream().map(t -> t.getDisplayName().getString()).toList())));
        int hp = pokemon.getCurrentHealth();
        // The percentage uses integer division: 37 of 120 HP gives 30.
        lines.add(class_2561.method_43469("tooltip.cobblemon-battle-extras.switch.hp", hp, pokemon.getMaxHealth(),
                pokemon.getMaxHealth() > 0 ? hp * 100 / pokemon.getMaxHealth() : 0));
        // The status line appears only when the Pokémon has a status.
        if (pokemon.getStatus() != null && pokemon.getStatus().getStatus() != null) {
            lines.add(class_2561.method_43469("tooltip.cobblemon-battle-extras.switch.status",
                    class_2561.method_43471("cobblemon.ui.status." + pokemon.getStatus().getStatus().getShowdownName())));
        }

        int score = 0;
        for (ClientBattlePokemon target : opposingBattlers()) {
            List<ElementalType> targetTypes = MoveDamageEstimator.displayedTypes(target, "opponent");
            // The best multiplier dealt starts at 0 and grows over every damaging move, including
            // moves whose estimate is null.
            float dealt = 0;
            MoveDamageEstimator.Estimate best = null;
            String bestMove = null;
            for (Move move : pokemon.getMoveSet().getMoves()) {
                MoveTemplate template = move.getTemplate();
                if (template.getDamageCategory() == DamageCategories.INSTANCE.getSTATUS()) {
                    continue;
                }
                dealt = Math.max(dealt, MoveDamageEstimator.effectiveness(template.getElementalType(), targetTypes));
                boolean physical = template.getDamageCategory() == DamageCategories.INSTANCE.getPHYSICAL();
                // Uses the Pokémon's plain stat, without battle stages, and never treats the move
                // as spread.
                MoveDamageEstimator.Estimate estimate = MoveDamageEstimator.estimate(pokemon.getLevel(),
                        pokemon.getStat(physical ? Stats.ATTACK : Stats.SPECIAL_ATTACK), hasType(types, template.getElementalType()),
                        template, target, targetTypes, false);
                // Keeps the estimate with the highest maxFraction; on a tie the earlier move
                // stays.
                if (estimate != null && (best == null || estimate.maxFraction() > best.maxFraction())) {
                    best = estimate;
                    bestMove = template.getDisplayName().getString();
                }
            }
            // With no estimated move, the Pokémon's own types also count as attacks, so a Pokémon
            // with only status moves still gets a matchup.
            if (bestMove == null) {
                for (ElementalType type : types) {
                    dealt = Math.max(dealt, MoveDamageEstimator.effectiveness(type, targetTypes));
                }
            }
            // The worst multiplier it takes is the strongest of the target's displayed types
            // against this Pokémon's types.
            float taken = 0;
            for (ElementalType type : targetTypes) {
                taken = Math.max(taken, MoveDamageEstimator.effectiveness(type, types));
            }
            // Positive when it deals more than it takes: dealing ×2 while taking ×0.5 is "good"
            // and adds to the score; equal multipliers are "even".
            int matchup = Float.compare(dealt, taken);
            score += matchup;
            String verdict = matchup > 0 ? "good" : matchup < 0 ? "bad" : "even";
            lines.add(class_2561.method_43469("tooltip.cobblemon-battle-extras.switch.matchup", target.getDisplayName().getString(),
                    class_2561.method_43471("tooltip.cobblemon-battle-extras.switch.matchup." + verdict),
                    "\u00D7" + multiplierText(dealt), "\u00D7" + multiplierText(taken)));
            // The damage line is added only when asked for and when some move had an estimate.
            if (withDamage && best != null) {
                lines.add(class_2561.method_43469("tooltip.cobblemon-battle-extras.switch.damage", bestMove,
                        MoveDamageEstimator.percentText(best), MoveDamageEstimator.koOutcome(best, MoveDamageEstimator.hpFraction(target))));
            }
        }
        return new SwitchMatchup(lines, score);
    }

    /** Green for a favourable matchup, red for an unfavourable one, amber for an even one. */
    static int matchupColor(int score) {
        // The score is the sum over opposing battlers, so one good and one bad matchup gives 0 and
        // amber.
        return score > 0 ? 0xFF55FF55 : score < 0 ? 0xFFFF5555 : 0xFFFFC14D;
    }

    // ============ DRAWING ============

    /** A plain tooltip at the mouse: the game's own (classic) or the mod's bordered box in this colour (custom). */
    static void draw(class_332 gui, List<class_2561> lines, int mouseX, int mouseY, boolean classic, int borderColor) {
        if (classic) {
            // The pose is pushed before the translation and popped afterwards, so the raised depth
            // affects only this tooltip.
            gui.method_51448().method_22903();
            gui.method_51448().method_46416(0.0f, 0.0f, TOOLTIP_Z);
            gui.method_51434(class_310.method_1551().field_1772, lines, mouseX, mouseY);
            gui.method_51448().method_22909();
        } else {
            // The border colour is used only by the custom renderer; the classic tooltip ignores
            // it.
            CustomTooltipRenderer.renderTooltip(gui, lines, mouseX, mouseY, borderColor);
        }
    }
}
