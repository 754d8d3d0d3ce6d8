/*
 * Sets up three species and a party, then runs three singles battles against an NPC and reads the
 * chat after each one ends. After a win, each party Pokémon that gained experience gets one line,
 * with its level change when it levelled. A loss adds nothing even though experience rose, and a
 * win adds nothing once enableXPGainedDisplay is off.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.List;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The experience gained in a battle, told after it. */
class XPTrackerTest {

    @Test
    void eachPartyPokemonsGainShowsAfterAWonBattleAndNothingAfterALossOrWithTheOptionOff(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        host.start();
        // The party command fills slots in order: slot 0 Pikachu at 30, slot 1 Squirtle at 28,
        // slot 2 Onix at 20.
        for (String command : new String[]{"species Pikachu electric 35 55 40 50 50 90", "species Squirtle water 44 48 65 50 64 43",
                "species Onix rock/ground 35 45 160 30 45 70", "party pikachu:30 squirtle:28 onix:20"}) {
            host.run(command);
        }
        // This one list is read after every battle, so each size check counts all messages so far,
        // not just those of that battle.
        List<class_2561> chat = host.client.field_1705.method_1743().messages();

        host.run("battle singles npc Brock onix:28");
        host.tick(1);
        // Slot 0 gains 4000, enough for one level (30 to 31 in the message); slot 1 gains 900 with
        // no level change; Onix gains nothing and gets no line.
        host.run("exp 0 4000");
        host.run("exp 1 900");
        host.run("end won");
        // The chat is checked one tick after the end command, once the battle's end has been
        // handled.
        host.tick(1);
        assertEquals(List.of("Pikachu gained 4000 XP (Lv. 30 → 31)", "Squirtle gained 900 XP"),
                chat.stream().map(class_2561::getString).toList());

        // In the lost battle, experience is raised on the server's Pokémon directly instead of by
        // exp; the chat must still hold only the two lines from the first battle.
        host.run("battle singles npc Brock onix:28");
        host.tick(1);
        Pokemon pikachu = Cobblemon.INSTANCE.getStorage().getParty(host.profile.getId(), null).get(0);
        pikachu.setExperience(pikachu.getExperience() + 500); // experience that came during the battle
        host.run("end lost");
        host.tick(1);
        assertEquals(2, chat.size());

        // The option is turned off on the config object itself, and a won battle with experience
        // must then add no line.
        BattleExtrasConfig.get().enableXPGainedDisplay = false;
        host.run("battle singles npc Brock onix:28");
        host.tick(1);
        host.run("exp 0 100");
        host.run("end won");
        host.tick(1);
        assertEquals(2, chat.size());
    }
}
