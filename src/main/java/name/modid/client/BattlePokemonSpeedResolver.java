package name.modid.client;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.UUID;

/**
 * Finds the full Pokémon behind a battler and its real Speed stat.
 */
public final class BattlePokemonSpeedResolver {

    private BattlePokemonSpeedResolver() {
    }

    /**
     * The Pokémon of the battler's actor whose UUID is the battler's; null when there is none (an opponent's team is
     * not known to the client).
     */
    public static Pokemon findBattleActorPokemon(ActiveClientBattlePokemon active) {
        if (active == null) {
            return null;
        }

        ClientBattlePokemon battlePokemon = active.getBattlePokemon();
        ClientBattleActor actor = active.getActor();
        if (battlePokemon == null || actor == null) {
            return null;
        }

        UUID uuid = battlePokemon.getUuid();
        List<Pokemon> team = actor.getPokemon();
        if (uuid == null || team == null) {
            return null;
        }

        for (Pokemon pokemon : team) {
            if (pokemon != null && uuid.equals(pokemon.getUuid())) {
                return pokemon;
            }
        }
        return null;
    }

    /**
     * The Pokémon's real Speed stat; null for a null Pokémon or when the stat is not known (0 or less).
     */
    public static Integer resolveDisplayedSpeed(Pokemon pokemon) {
        if (pokemon == null) {
            return null;
        }

        try {
            int speed = pokemon.getStat(Stats.SPEED);
            return speed > 0 ? speed : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
