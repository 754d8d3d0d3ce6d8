/*
 * Starts a singles battle against Brock and checks what the client holds as soon as it starts. The
 * test looks at Brock's ball per party slot, his species names and fainted flags, and the tera
 * types of Pokémon on both sides, read from TeamBallClientData.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import name.modid.client.net.TeamBallClientData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BattleStartTest {

    @Test
    void everyTeamAndTeraTypeReachesThePlayerWhenTheBattleStarts(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        host.start();
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("species Geodude rock/ground 40 80 100 30 30 20");
        host.run("species Onix rock/ground 35 45 160 30 45 70");
        host.run("party pikachu:30:tera=water");
        host.run("battle singles npc Brock geodude:12:ball=great_ball onix:14:hp=0:tera=stellar");

        // Brock's data is looked up under the name-based UUID built from his name's bytes.
        UUID brock = UUID.nameUUIDFromBytes("Brock".getBytes());
        assertTrue(TeamBallClientData.hasData(host.profile.getId()));
        // Geodude was given a Great Ball. Onix had no ball set and falls back to the Poké Ball
        // texture.
        assertEquals(Map.of(0, "textures/gui/ball/great_ball.png", 1, "textures/gui/ball/poke_ball.png"), TeamBallClientData.getTeamBalls(brock));
        assertEquals("onix", TeamBallClientData.getSpeciesName(brock, 1));
        assertFalse(TeamBallClientData.isFainted(brock, 0));
        // Onix was created with hp=0, so its slot is marked fainted.
        assertTrue(TeamBallClientData.isFainted(brock, 1));
        List<BattleActor> actors = new ArrayList<>();
        host.serverBattle.getActors().forEach(actors::add);
        // Actor 0 is the player and actor 1 is Brock. Pikachu and Onix carry the tera types set
        // above; Geodude has none and gives null.
        assertEquals("water", TeamBallClientData.getTeraType(actors.get(0).getPokemonList().get(0).getUuid()));
        assertEquals("stellar", TeamBallClientData.getTeraType(actors.get(1).getPokemonList().get(1).getUuid()));
        assertEquals(null, TeamBallClientData.getTeraType(actors.get(1).getPokemonList().get(0).getUuid()));
    }
}
