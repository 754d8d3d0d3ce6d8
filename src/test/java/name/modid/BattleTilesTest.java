/*
 * Checks, from the drawn frames, the battle tiles, the team's balls beside them, the edge stat
 * tabs and the opponent's party panel. Before each test the saved config file is deleted and
 * reloaded. A singles battle with Brock's three Pokémon is then started, its screen opened and one
 * tick run, so each test starts with default options and a fresh battle. Helpers pick items from a
 * frame by texture name, colour and position, and the opponent's items lie right of x 320.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The battle tiles, the team's balls beside them, the edge stat tabs and the opponent's party panel, as drawn. */
class BattleTilesTest {
    @TempDir
    static Path configDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("species Geodude rock/ground 40 80 100 30 30 20");
        host.run("species Onix rock/ground 35 45 160 30 45 70");
        host.run("species Zubat poison/flying 40 45 35 30 40 55");
        host.run("party pikachu:30");
    }

    @BeforeEach
    void battle() throws Exception {
        // Deleting the file before load() stops settings saved by an earlier test, such as the
        // dragged stat-tab offset, from reaching the next one.
        Files.deleteIfExists(configDir.resolve("cobblemon-battle-extras.json"));
        BattleExtrasConfig.load();
        // Zubat starts at hp=0, so its ball is already dim.
        host.run("battle singles npc Brock geodude:12:ball=great_ball onix:14 zubat:13:hp=0");
        host.run("gui");
        host.tick(1);
    }

    /** The balls of Brock's row beside his tile: "bright" or "dim" each. */
    static List<String> opponentBalls(class_332 frame) {
        // Ball textures in the top 10 px on Brock's side. A tint of 0x595959 counts as dim and any
        // other colour as bright.
        return frame.drawn().stream()
                .filter(d -> d.kind().equals("texture") && d.what().contains("/ball/") && d.x() > 320 && d.y() < 10)
                .map(d -> (d.color() & 0xFFFFFF) == 0x595959 ? "dim" : "bright").toList();
    }

    @Test
    void theTeamCountDimsAFaintedBall() throws Exception {
        assertEquals(List.of("bright", "bright", "dim"), opponentBalls(host.render()));
        host.run("hp p2a 0");
        // The HP bar has to run down before the faint message makes Geodude's ball dim.
        for (int frame = 0; frame < 20; frame++) host.render(); // the HP bar runs down
        host.run("message fainted @Brock/Geodude");
        host.tick(1);
        assertEquals(List.of("dim", "bright", "dim"), opponentBalls(host.render()));
    }

    @Test
    void theSpeedRangeRoundsDownAsTheGamesDo() throws Exception {
        host.run("battle singles npc Brock onix:48");
        host.tick(1);
        // With the main-series formula at level 48, the lowest is floor(140*48/100)+5 = 72, times
        // 0.9 = 64.8, giving 64. The highest is floor(234*48/100)+5 = 117, times 1.1 = 128.7,
        // giving 128; rounding up would give 129.
        assertTrue(host.render().texts().contains("64-128")); // Onix, base Speed 70: not 129
    }

    @Test
    void customTilesReplaceTheNativeOnesAndHiddenTilesDrawNothing() throws Exception {
        // Custom top tiles draw the name, level, HP and type icon themselves, and the native
        // battle_info_base texture is not drawn.
        BattleExtrasConfig.get().enableCustomTopBattleTiles = true;
        class_332 frame = host.render();
        assertTrue(frame.texts().containsAll(List.of("Pikachu", "Lv.30", "70/70", "Geodude", "Lv.12")));
        assertTrue(frame.drawn().stream().anyMatch(d -> d.what() != null && d.what().contains("types.png @144,0")));
        assertFalse(frame.drawn().stream().anyMatch(d -> d.what() != null && d.what().contains("battle_info_base")));

        // Hiding the tiles removes both the custom and the native ones.
        BattleExtrasConfig.get().hideBattleTiles = true;
        frame = host.render();
        assertFalse(frame.texts().contains("Pikachu"));
        assertFalse(frame.drawn().stream().anyMatch(d -> d.what() != null && d.what().contains("battle_info_base")));
    }

    @Test
    void theEdgeStatTabShowsABoostAndKeepsADraggedOffsetAfterAReload() throws Exception {
        // A slight Attack boost shows as "+1" on the player's edge tab.
        BattleExtrasConfig.get().enableCustomEdgeStatTabs = true;
        host.run("message boost.slight @Steve/Pikachu cobblemon.stat.attack.name");
        host.tick(1);
        class_332.Drawn label = stage(host.render());
        assertEquals("+1", label.what());

        // The drag starts 60 px left of the label, moves by 20 and -30 and is released there.
        // Reloading the config shows the offset was saved, and the redrawn label moves by the same
        // amount.
        host.run("press " + (label.x() - 60) + " " + label.y());
        host.run("drag " + (label.x() - 40) + " " + (label.y() - 30) + " 20 -30");
        host.run("release " + (label.x() - 40) + " " + (label.y() - 30));
        BattleExtrasConfig.load();
        assertEquals(20, BattleExtrasConfig.getPlayerStatTabOffsetX());
        assertEquals(-30, BattleExtrasConfig.getPlayerStatTabOffsetY());
        class_332.Drawn moved = stage(host.render());
        assertEquals(label.x() + 20, moved.x());
        assertEquals(label.y() - 30, moved.y());
    }

    static class_332.Drawn stage(class_332 frame) {
        // The tab's "+1" is told apart from other "+1" text by its 0x7BFF92 colour.
        return frame.drawn().stream().filter(d -> "+1".equals(d.what()) && (d.color() & 0xFFFFFF) == 0x7BFF92).findFirst().orElseThrow();
    }

    @Test
    void theOpponentPanelListsTheServersTeamAndAHoveredSlotShowsItsRevealedMoves() throws Exception {
        // Using Tackle reveals that move for Geodude.
        host.run("message used_move @Brock/Geodude cobblemon.move.tackle");
        host.tick(1);
        class_332 frame = host.render();
        // Balls 14 px wide on the right are the panel's slots. They list all three of the server's
        // Pokémon in party order, the fainted Zubat included.
        List<String> balls = frame.drawn().stream()
                .filter(d -> d.kind().equals("texture") && d.what().contains("/ball/") && d.w() == 14 && d.x() > 320)
                .map(d -> d.what().replaceAll(".*/ball/([a-z_]+).*", "$1")).toList();
        assertEquals(List.of("great_ball", "poke_ball", "poke_ball"), balls);

        class_332.Drawn slot = frame.drawn().stream().filter(d -> d.what() != null && d.what().contains("great_ball") && d.w() == 14)
                .findFirst().orElseThrow();
        // The cursor goes to the middle of the 14 px Great Ball slot. The wait lets the tooltip
        // fade in before the frame is checked for Tackle.
        host.run("move " + (slot.x() + 7) + " " + (slot.y() + 7));
        host.render();
        Thread.sleep(250); // the tooltip fades in
        assertTrue(host.render().texts().contains("Tackle"));
    }
}
