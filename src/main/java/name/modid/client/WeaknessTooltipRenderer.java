/*
 * Draws a type-matchup tooltip while the pointer rests on a gimmick button of the battle's
 * move-selection screen. A screen-render callback finds the hovered button, takes the move set's
 * gimmick at the same index and asks resultingTypes for the types the active Pokémon would have
 * after it. It then passes those types to lines, which sorts every attacking type into weak,
 * resists and immune groups by its combined multiplier and splits each group into short lines for
 * BattleTooltipLines.draw.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGimmickButton;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;

/**
 * The weakness tooltip (when {@link BattleExtrasConfig#isWeaknessTooltipEnabled()}): hovering the Mega Evolution or
 * Terastallization button of the move selection shows the types the Pokémon would have and what they are weak to,
 * resist and are immune to; classic as the game's tooltip, custom in the mod's box bordered in the first type's colour.
 */
public final class WeaknessTooltipRenderer {
    /**
     * addGroup puts this many entries on a line: seven weaknesses become lines of 3, 3 and 1.
     */
    private static final int TYPES_PER_LINE = 3;

    private WeaknessTooltipRenderer() {
    }

    public static void init() {
        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            if (!BattleExtrasConfig.isWeaknessTooltipEnabled() || !(screen instanceof BattleGUI battleGUI)
                    || !(battleGUI.getCurrentActionSelection() instanceof BattleMoveSelection selection)) {
                return;
            }
            try {
                List<BattleGimmickButton> buttons = selection.getGimmickButtons();
                for (int i = 0; i < buttons.size(); i++) {
                    if (!buttons.get(i).isHovered(mouseX, mouseY)) {
                        continue;
                    }
                    // The buttons are in the order of the move set's gimmicks.
                    ShowdownMoveset.Gimmick gimmick = selection.getRequest().getMoveSet().getGimmicks().get(i);
                    List<ElementalType> types = resultingTypes(gimmick, selection.getRequest());
                    if (!types.isEmpty()) {
                        // The border colour is the first type's hue with its top byte forced to
                        // FF; the classic switch picks between the game's tooltip and the mod's
                        // box.
                        BattleTooltipLines.draw(gui, lines(gimmick, types), mouseX, mouseY,
                                BattleExtrasConfig.isClassicWeaknessTooltipEnabled(), 0xFF000000 | types.get(0).getHue());
                    }
                    // Only one button is handled per frame: the first hovered one ends the loop
                    // even when it yields no types and nothing is drawn.
                    return;
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[WeaknessTooltip] render failed: {}", t.toString());
            }
        });
        CobblemonBattleInfoClient.debug("WeaknessTooltipRenderer initialized");
    }

    /** The types after the gimmick: the tera type (Stellar keeps the shown types), or the Mega form's types. */
    static List<ElementalType> resultingTypes(ShowdownMoveset.Gimmick gimmick, SingleActionRequest request) {
        ActiveClientBattlePokemon active = request.getActivePokemon();
        List<ElementalType> types = new ArrayList<>();
        if (gimmick == ShowdownMoveset.Gimmick.TERASTALLIZATION) {
            String tera = request.getMoveSet().getCanTerastallize();
            // A tera string that stringToElementalType cannot map gives null, leaving two cases:
            // "stellar", handled next, or an empty list.
            ElementalType teraType = tera == null ? null : TypeIconRenderer.stringToElementalType(tera);
            if (teraType != null) {
                types.add(teraType);
            } else if ("stellar".equalsIgnoreCase(tera)) {
                // Stellar keeps the types, so the tooltip lists those currently displayed for the
                // Pokémon on the player's side.
                types.addAll(MoveDamageEstimator.displayedTypes(active.getBattlePokemon(), "player"));
            }
        } else if (gimmick == ShowdownMoveset.Gimmick.MEGA_EVOLUTION) {
            // The party Pokémon is needed for its species' forms; when it cannot be found the list
            // stays empty and no tooltip shows.
            Pokemon pokemon = LocalBattlePartyTracker.findLocalPartyPokemon(active, active.getBattlePokemon());
            if (pokemon != null) {
                for (FormData form : pokemon.getSpecies().getForms()) {
                    // The first form whose name contains "mega" in any case wins; a species with
                    // several such forms gets whichever getForms lists first.
                    if (form.getName().toLowerCase(Locale.ROOT).contains("mega")) {
                        form.getTypes().forEach(types::add);
                        break;
                    }
                }
            }
        }
        return types;
    }

    /** The title with the types, then the weaknesses, resistances and immunities, a few types a line. */
    static List<class_2561> lines(ShowdownMoveset.Gimmick gimmick, List<ElementalType> types) {
        List<class_2561> lines = new ArrayList<>();
        // The title names the types joined as "A / B" under a key ending in the gimmick's id.
        String typeNames = String.join(" / ", types.stream().map(type -> type.getDisplayName().getString()).toList());
        lines.add(class_2561.method_43469("tooltip.cobblemon-battle-extras.weakness." + gimmick.getId(), typeNames));
        List<String> weak = new ArrayList<>();
        List<String> resists = new ArrayList<>();
        List<String> immune = new ArrayList<>();
        for (ElementalType attack : ElementalTypes.all()) {
            float multiplier = MoveDamageEstimator.effectiveness(attack, types);
            String entry = attack.getDisplayName().getString() + " \u00D7" + BattleTooltipLines.multiplierText(multiplier);
            // Exactly 0 is an immunity, listed by name without a multiplier; exactly 1 falls in no
            // group and is not shown.
            if (multiplier == 0) {
                immune.add(attack.getDisplayName().getString());
            } else if (multiplier > 1) {
                weak.add(entry);
            } else if (multiplier < 1) {
                resists.add(entry);
            }
        }
        addGroup(lines, "weak", weak);
        addGroup(lines, "resists", resists);
        addGroup(lines, "immune", immune);
        return lines;
    }

    private static void addGroup(List<class_2561> lines, String group, List<String> entries) {
        for (int i = 0; i < entries.size(); i += TYPES_PER_LINE) {
            String chunk = String.join(", ", entries.subList(i, Math.min(entries.size(), i + TYPES_PER_LINE)));
            // Only the first chunk of a group carries the group's heading key; further chunks are
            // added as the bare text behind two spaces, so they sit under the first.
            lines.add(i == 0 ? class_2561.method_43469("tooltip.cobblemon-battle-extras.weakness." + group, chunk)
                    : class_2561.method_43470("  " + chunk));
        }
    }
}
