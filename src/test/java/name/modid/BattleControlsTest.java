/*
 * Runs scripted battles against Brock or a wild opponent to check the battle screen's controls:
 * custom action buttons and move tiles, leaving a battle at once, and the key that reopens a
 * closed screen. One shared host is set up once with two species, one move and a one-Pokémon
 * party. Each test opens fresh battles through battle(), switches options on the shared config,
 * and then reads the packets recorded by CobblemonNetwork or the screen left open. Options set
 * here carry over to later tests in the class, because the config and the host are shared.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.List;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The battle screen's controls: custom buttons and tiles, leaving a battle at once, the back key. */
class BattleControlsTest {
    /**
     * One temporary config folder for the whole class; the host keeps its config and files under
     * it.
     */
    @TempDir
    static Path configDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
        // Each species line gives a name, its types joined by "/", and then six base stats.
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("species Onix rock/ground 35 45 160 30 45 70");
        // The last four numbers are power, accuracy, PP and priority; the PP of 15 is what the
        // move tile later shows as "15/15".
        host.run("movedata thunderbolt electric special 90 100 15 0");
        // Level 50 Pikachu that knows only Thunderbolt, so the first move tile is always
        // Thunderbolt.
        host.run("party pikachu:50:moves=thunderbolt");
    }

    /** A new battle whose request has arrived, its screen open and drawn once. */
    static class_332 battle(String kind) throws Exception {
        // Closing first means each call gets a new screen, not the one left by the previous battle
        // or test.
        host.run("close");
        host.run("battle singles " + kind + " Brock onix:40");
        host.run("request");
        host.run("gui");
        return host.render();
    }

    /**
     * Gives the toString of the newest recorded packet, such as
     * "BattleSelectActionsPacket[forfeit]", or null when nothing has been sent.
     */
    static String lastSent() {
        List<Object> sent = CobblemonNetwork.INSTANCE.sent();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).toString();
    }

    @Test
    void customButtonsAndTilesStandInForCobblemonsAndDoWhatTheyDo() throws Exception {
        BattleExtrasConfig.get().enableCustomActionButtons = true;
        BattleExtrasConfig.get().enableCustomMoveTiles = true;
        class_332 frame = battle("npc");
        assertTrue(frame.texts().containsAll(List.of("Fight", "Switch", "Forfeit")));
        // The custom buttons are drawn in place of Cobblemon's fight texture, so that texture must
        // not appear in the frame.
        assertFalse(frame.frame().contains("battle_menu_fight.png"));

        // 67,298 is the Fight button; clicking it brings up the move tiles, which the next render
        // shows.
        host.run("click 67 298");
        frame = host.render();
        assertTrue(frame.texts().containsAll(List.of("Thunderbolt", "15/15")));
        // 66,288 is the first move tile. The packet is checked only after a tick, and it must
        // target p2a, Brock's active Onix.
        host.run("click 66 288");
        host.tick(1);
        assertEquals("BattleSelectActionsPacket[move thunderbolt p2a]", lastSent());
        BattleExtrasConfig.get().enableCustomActionButtons = false;
        BattleExtrasConfig.get().enableCustomMoveTiles = false;
    }

    @Test
    void theCustomButtonsOfPastBattleScreensLetTheirTilesGo() throws Exception {
        BattleExtrasConfig.get().enableCustomActionButtons = true;
        battle("npc");
        // Holds the first tile of the open screen's action selection only weakly, so the garbage
        // collector may reclaim it.
        WeakReference<Object> tile = new WeakReference<>(
                ((BattleGeneralActionSelection) ((BattleGUI) host.client.field_1755).getCurrentActionSelection()).getTiles().get(0));
        // A second battle replaces the screen. Up to ten GC passes then give the old tile a chance
        // to be collected. It is collected only if nothing from the custom buttons still refers to
        // it.
        battle("npc");
        for (int i = 0; i < 10 && tile.get() != null; i++) System.gc();
        assertNull(tile.get());
        BattleExtrasConfig.get().enableCustomActionButtons = false;
    }

    @Test
    void aWildBattleIsLeftWhenRunIsPressedAndAnNpcOneAsItsScreenOpensOnlyWhenTheirOptionsAreOn() throws Exception {
        // Baseline packet count; each later check compares against it, so packets from earlier
        // tests don't matter.
        int sent = CobblemonNetwork.INSTANCE.sent().size();
        battle("wild");
        assertEquals(sent, CobblemonNetwork.INSTANCE.sent().size(), "opening the screen sends nothing");
        BattleExtrasConfig.get().enableInstantWildRun = false;
        // With instant run off, clicking Run (150,317) sends nothing and only minimises the
        // battle.
        host.run("click 150 317");
        assertEquals(sent, CobblemonNetwork.INSTANCE.sent().size());
        assertTrue(CobblemonClient.INSTANCE.getBattle().getMinimised(), "Cobblemon's own run only minimises the battle");
        BattleExtrasConfig.get().enableInstantNPCForfeit = false;
        battle("npc");
        assertEquals(sent, CobblemonNetwork.INSTANCE.sent().size());

        BattleExtrasConfig.get().enableInstantNPCForfeit = true;
        // With instant forfeit on, just opening an NPC battle's screen sends a forfeit.
        battle("npc");
        assertEquals("BattleSelectActionsPacket[forfeit]", lastSent());
        BattleExtrasConfig.get().enableInstantNPCForfeit = false;

        BattleExtrasConfig.get().enableInstantWildRun = true;
        battle("wild");
        // With instant wild run on, Run sends a forfeit. After one tick and one frame, both the
        // client battle and the screen are gone.
        host.run("click 150 317");
        assertEquals("BattleSelectActionsPacket[forfeit]", lastSent());
        host.tick(1);
        host.render();
        assertNull(CobblemonClient.INSTANCE.getBattle());
        assertNull(host.client.field_1755);
    }

    @Test
    void theBackKeyReopensAClosedPveBattleScreen() throws Exception {
        BattleExtrasConfig.get().enableControllerNavigation = true;
        battle("npc");
        // Key 256 closes the screen and key 340 reopens it as a BattleGUI.
        host.run("key 256");
        assertNull(host.client.field_1755);
        host.run("key 340");
        assertTrue(host.client.field_1755 instanceof BattleGUI);

        // In a PvP battle the same key leaves the screen closed.
        battle("pvp");
        host.run("close");
        host.run("key 340");
        assertNull(host.client.field_1755);

        battle("npc");
        host.run("close");
        // With controller navigation off, the key also does nothing in an NPC battle.
        BattleExtrasConfig.get().enableControllerNavigation = false;
        host.run("key 340");
        assertNull(host.client.field_1755);
    }
}
