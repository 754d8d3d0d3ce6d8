/*
 * Tests the enhanced battle log that replaces Cobblemon's pane in the battle screen. One host and
 * its party are set up once; before each test the log's scale, font scale, expansion, theme, size
 * and position are reset, and a fresh NPC battle is started with the screen open. rows() turns a
 * frame into text lines by grouping draws by y and joining pieces left to right, so colour-split
 * lines compare as whole strings. Mouse input uses the host's press, drag, release, click, scroll
 * and click-on commands, and the saved JSON is read back to see when each change is written.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleMessageColorizer;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The enhanced battle log in the battle screen: its messages, and the mouse moving, sizing and styling it. */
class EnhancedBattleLogTest {
    /**
     * Static so the config file stays in one directory for the shared host and saved() reads the
     * same file each test.
     */
    @TempDir
    static Path configDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("species Onix rock/ground 35 45 160 30 45 70");
        host.run("movedata thunderbolt electric special 90 100 15 0");
        host.run("party pikachu:30");
    }

    /** A new battle, its screen open and the log's layout as by default. */
    @BeforeEach
    void battle() throws Exception {
        // These values give the default layout: a 180x120 body at its reset position, which the
        // tests find in the box from x 448 and y 210.
        BattleExtrasConfig config = BattleExtrasConfig.get();
        config.battleLogScale = 1.0f;
        config.battleLogFontScale = 0.9f;
        config.battleLogExpanded = true;
        config.enhancedBattleLogTheme = 0;
        // Size and position go through the config's setters rather than fields.
        BattleExtrasConfig.setBattleLogSize(180, 120);
        BattleExtrasConfig.resetBattleLogPosition();
        // A new battle each time means each test starts its log from an empty message list.
        host.run("battle singles npc Brock onix:28");
        host.run("gui");
        host.tick(1);
    }

    static String saved() throws Exception {
        return Files.readString(configDir.resolve("cobblemon-battle-extras.json"));
    }

    /** The texts drawn inside the box, row by row, each row's pieces joined from left to right. */
    static List<String> rows(class_332 frame, int x1, int y1, int x2, int y2) {
        // A TreeMap keyed by y orders rows from top to bottom; draws are sorted by x before
        // appending so, for example, "Steve's Pikachu" and " used" join into "Steve's Pikachu
        // used".
        Map<Integer, StringBuilder> rows = new TreeMap<>();
        // The box is half-open: a draw at x2 or y2 is left out.
        frame.drawn().stream().filter(d -> d.kind().equals("text") && d.x() >= x1 && d.x() < x2 && d.y() >= y1 && d.y() < y2)
                .sorted(Comparator.comparingInt(class_332.Drawn::x))
                .forEach(d -> rows.computeIfAbsent(d.y(), y -> new StringBuilder()).append(d.what()));
        return rows.values().stream().map(StringBuilder::toString).toList();
    }

    static int color(class_332 frame, String piece) {
        // Finds the first text draw equal to the given piece; coloured pieces are matched one by
        // one, not as a whole line.
        return frame.drawn().stream().filter(d -> d.kind().equals("text") && d.what().equals(piece)).findFirst().orElseThrow().color();
    }

    @Test
    void theMessagesShowInOrderColouredInPlaceOfCobblemonsPane() throws Exception {
        // Four messages give five body rows, because the first wraps after "used".
        host.run("message used_move @Steve/Pikachu cobblemon.move.thunderbolt");
        host.run("message immune @Brock/Onix");
        host.run("message used_move @Brock/Onix cobblemon.move.tackle");
        host.run("message superEffective");
        host.tick(1);
        class_332 frame = host.render();
        // The first row is the header: its title followed by the A-, A+, theme and collapse
        // glyphs, joined by rows().
        assertEquals(List.of("Battle LogA-A+◑▾", "Steve's Pikachu used", "Thunderbolt!", "But Brock's Onix is immune!",
                "Brock's Onix used Tackle!", "It was super effective!"), rows(frame, 448, 210, 640, 330));
        // Names take the side's colour, the move name its type colour, and effectiveness and
        // immunity lines their own fixed colours.
        assertEquals(BattleMessageColorizer.PLAYER_SIDE_COLOR, color(frame, "Steve's Pikachu"));
        assertEquals(BattleMessageColorizer.OPPONENT_SIDE_COLOR, color(frame, "Brock's Onix"));
        assertEquals(BattleMessageColorizer.getTypeColorByName("electric"), color(frame, "Thunderbolt"));
        assertEquals(0xFF6BE36B, color(frame, "It was super effective!"));
        assertEquals(0xFFA0A0A0, color(frame, "But Brock's Onix is immune!"));
        // Cobblemon's pane texture is not drawn while the enhanced log is shown.
        assertFalse(frame.frame().contains("battle_log.png"));

        // Colouring is checked off on the next render, then switched back on so later tests see it
        // on.
        BattleExtrasConfig.get().enableBattleLogColoring = false;
        assertEquals(0xFFFFFFFF, color(host.render(), "Steve's Pikachu used"));
        BattleExtrasConfig.get().enableBattleLogColoring = true;
    }

    @Test
    void collapsingDraggingAndResizingChangeTheLayoutAndSaveIt() throws Exception {
        host.run("message turn 1");
        host.tick(1);
        host.render();
        // Clicking the expanded glyph collapses the log to its header and saves that at once; its
        // glyph becomes the collapsed one.
        host.run("click-on ▾");
        assertEquals(List.of("Battle LogA-A+◑▸"), rows(host.render(), 448, 210, 640, 330));
        assertTrue(saved().contains("\"battleLogExpanded\": false"));
        host.run("click-on ▸");

        // The press at 500,215 is on the header; dragging by -200,-115 moves the log from 448,210
        // to 248,95.
        host.run("press 500 215");
        host.run("drag 300 100 -200 -115");
        assertEquals(248, BattleExtrasConfig.getBattleLogX());
        // During the drag the position is live but the file still holds -1.
        assertTrue(saved().contains("\"battleLogX\": -1"), "not saved while dragging");
        host.run("release 300 100");
        assertTrue(saved().contains("\"battleLogX\": 248") && saved().contains("\"battleLogY\": 95"));
        // The moved log is found in the box at its new place, 248..440 by 95..215, with the
        // earlier turn message.
        assertEquals(List.of("Battle LogA-A+◑▾", "It is now turn 1"), rows(host.render(), 248, 95, 440, 215));

        // With the log at 248,95 and 180x120, the press at 425,212 lands 3 pixels inside its
        // bottom-right corner; dragging by 60,40 makes it 240x160.
        host.run("press 425 212");
        host.run("drag 485 252 60 40");
        host.run("release 485 252");
        assertTrue(saved().contains("\"battleLogWidth\": 240") && saved().contains("\"battleLogHeight\": 160"));
        // The frame description of the area 246..248 by 93..95 names a 242x162 border, 2 pixels
        // larger than the 240x160 inside.
        assertTrue(host.render().frame(246, 93, 248, 95).contains("242x162"), "the panel's border, 240x160 inside");

        // A click with button 1 on the header resets the position, then the size is set back for
        // later tests.
        host.run("click 300 100 1");
        assertFalse(BattleExtrasConfig.isBattleLogCustomPosition());
        assertTrue(saved().contains("\"battleLogCustomPosition\": false"), "a right click on the header resets it");
        BattleExtrasConfig.setBattleLogSize(180, 120);
    }

    @Test
    void scrollingShowsOlderMessagesAndTheHeaderScalesRethemesAndResizesTheText() throws Exception {
        // Twenty turns are more than the body shows, so only the newest fit in the box below the
        // header, from y 224.
        for (int turn = 1; turn <= 20; turn++) host.run("message turn " + turn);
        host.tick(1);
        List<String> newest = rows(host.render(), 448, 224, 640, 330);
        assertEquals("It is now turn 20", newest.get(newest.size() - 1));
        // Scrolling 3 over the body moves the view back 3 lines: the last visible line goes from
        // turn 20 to turn 17.
        host.run("scroll 530 300 3");
        List<String> back = rows(host.render(), 448, 224, 640, 330);
        assertEquals("It is now turn 17", back.get(back.size() - 1));
        host.run("message turn 21");
        host.tick(1);
        // The view does not follow turn 21 while scrolled back.
        assertEquals(back, rows(host.render(), 448, 224, 640, 330), "a new message leaves a scrolled-back view where it is");

        // Scrolling 1 over the header at y 215 raises the scale by 0.1, from 1.0 to 1.1, and saves
        // it.
        host.run("scroll 530 215 1");
        assertEquals(1.1f, BattleExtrasConfig.getBattleLogScale(), 1e-4);
        assertTrue(saved().contains("\"battleLogScale\": 1.1"));
        // A render comes first so the click finds the header as drawn at the new scale.
        host.render();
        host.run("click-on ◑");
        // One click on the theme glyph moves the theme from 0 to 1.
        assertTrue(saved().contains("\"enhancedBattleLogTheme\": 1"));
        host.render();
        host.run("click-on A+");
        // A+ raises the font scale from 0.9 to 1.0.
        assertTrue(saved().contains("\"battleLogFontScale\": 1.0"));
    }
}
