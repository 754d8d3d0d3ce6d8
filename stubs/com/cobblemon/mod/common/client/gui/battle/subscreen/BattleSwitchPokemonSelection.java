// Stand-in for Cobblemon 1.7's BattleSwitchPokemonSelection: the switch choice, a tile per party Pokémon (two columns)
// and the back button. A SwitchTile draws one Pokémon; clicking one that is neither fainted nor on the field switches
// it in.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class BattleSwitchPokemonSelection extends BattleActionSelection {
    private final List<SwitchTile> tiles = new ArrayList<>();
    private final BattleBackButton backButton;

    public BattleSwitchPokemonSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request, 20, class_310.method_1551().method_22683().method_4502() - 22 - 3 * (SwitchTile.SELECT_HEIGHT + 2) - 2,
                2 * SwitchTile.SELECT_WIDTH + 4, 3 * (SwitchTile.SELECT_HEIGHT + 2), class_2561.method_43471("cobblemon.battle.switch_pokemon"));
        List<Pokemon> party = battleGUI.getActor().getPokemon();
        for (int i = 0; i < party.size(); i++) {
            float x = method_46426() + (i % 2) * (SwitchTile.SELECT_WIDTH + 4f);
            float y = method_46427() + (i / 2) * (SwitchTile.SELECT_HEIGHT + 2f);
            tiles.add(new SwitchTile(this, x, y, party.get(i)));
        }
        backButton = new BattleBackButton(method_46426() - 3f, class_310.method_1551().method_22683().method_4502() - 22f);
    }

    public List<SwitchTile> getTiles() {
        return tiles;
    }

    public BattleBackButton getBackButton() {
        return backButton;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        for (SwitchTile tile : tiles) tile.render(context, mouseX, mouseY, delta);
        backButton.render(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (SwitchTile tile : tiles) {
            if (tile.isHovered(mouseX, mouseY)) {
                if (tile.isFainted() || tile.isCurrentlyInBattle()) return false;
                playDownSound(class_310.method_1551().method_1483());
                getBattleGUI().selectAction(getRequest(), new SwitchActionResponse(tile.getPokemon().getUuid()));
                return true;
            }
        }
        if (backButton.isHovered(mouseX, mouseY)) {
            playDownSound(class_310.method_1551().method_1483());
            getBattleGUI().changeActionSelection(new BattleGeneralActionSelection(getBattleGUI(), getRequest()));
            return true;
        }
        return false;
    }

    public static class SwitchTile {
        public static final int SELECT_WIDTH = 94;
        public static final int SELECT_HEIGHT = 29;

        private final BattleSwitchPokemonSelection selection;
        private final float x;
        private final float y;
        private final Pokemon pokemon;

        public SwitchTile(BattleSwitchPokemonSelection selection, float x, float y, Pokemon pokemon) {
            this.selection = selection;
            this.x = x;
            this.y = y;
            this.pokemon = pokemon;
        }

        public BattleSwitchPokemonSelection getSelection() {
            return selection;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public boolean isFainted() {
            return pokemon.getCurrentHealth() <= 0;
        }

        public boolean isCurrentlyInBattle() {
            return selection.getBattleGUI().getActor().getActivePokemon().stream()
                    .anyMatch(active -> active.getBattlePokemon() != null && active.getBattlePokemon().getUuid().equals(pokemon.getUuid()));
        }

        /**
         * In this stub a tile is only a flat filled rectangle with the Pokémon's name and its
         * health as text, whereas Cobblemon draws textured slots.
         */
        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            class_327 font = class_310.method_1551().field_1772;
            int left = Math.round(x);
            int top = Math.round(y);
            context.method_25294(left, top, left + SELECT_WIDTH, top + SELECT_HEIGHT, isHovered(mouseX, mouseY) ? 0xFF6080B0 : 0xFF405070);
            context.method_51439(font, pokemon.getDisplayName(false), left + 4, top + 3, 0xFFFFFFFF, true);
            context.method_51433(font, pokemon.getCurrentHealth() + "/" + pokemon.getMaxHealth(), left + 4, top + 16, 0xFFFFFFFF, true);
        }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + SELECT_WIDTH && mouseY >= y && mouseY <= y + SELECT_HEIGHT;
        }
    }
}
