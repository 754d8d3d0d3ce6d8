/*
 * Checks Cobblemon's own battle log pane when the enhanced style is off, driving one host in its
 * own config directory through a single battle. The three log options are set before the battle
 * screen opens, so the first frame shows the plain pane: white text and the unexpanded texture.
 * Turning colouring and auto-expand on between renders then shows that colouring takes effect on
 * the next draw. Expansion waits for a message that arrives after the pane was last drawn.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Path;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleMessageColorizer;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With the classic style, Cobblemon's own battle log pane in the battle screen. */
class ClassicBattleLogTest {

    /**
     * Finds the first text draw whose string is exactly the given line and returns its colour, so
     * a line split into differently coloured pieces would not match; it throws if nothing matches.
     */
    static int color(class_332 frame, String line) {
        return frame.drawn().stream().filter(d -> d.kind().equals("text") && d.what().equals(line)).findFirst().orElseThrow().color();
    }

    /**
     * The pane counts as expanded when the frame's description names the expanded texture; the
     * plain texture's name is not a substring of it.
     */
    static boolean expanded(class_332 frame) {
        return frame.frame().contains("battle_log_expanded.png");
    }

    @Test
    void thePaneColoursItsLinesAndExpandsOnANewMessageEachWhenItsOptionIsOn(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        host.start();
        // All three options are off before the battle screen opens, so the first frame is
        // Cobblemon's pane with no colouring and no expansion.
        BattleExtrasConfig.get().useEnhancedBattleLogStyle = false;
        BattleExtrasConfig.get().enableBattleLogColoring = false;
        BattleExtrasConfig.get().enableAutoExpandLog = false;
        // Two species, one move and the player's party are set up, then a battle against an NPC,
        // and the battle screen is opened last.
        for (String command : new String[]{"species Pikachu electric 35 55 40 50 50 90", "species Onix rock/ground 35 45 160 30 45 70",
                "movedata thunderbolt electric special 90 100 15 0", "party pikachu:30", "battle singles npc Brock onix:28", "gui"}) {
            host.run(command);
        }
        // A tick is given before the first message, and another after it so the message reaches
        // the log before rendering.
        host.tick(1);
        host.run("message used_move @Steve/Pikachu cobblemon.move.thunderbolt");
        host.tick(1);
        class_332 frame = host.render();
        // With colouring off, the player's line is drawn in opaque white.
        assertEquals(0xFFFFFFFF, color(frame, "Steve's Pikachu used"));
        assertTrue(frame.frame().contains("battle_log.png") && !expanded(frame));

        // The options are switched on with no new message, so the next render only changes colour.
        BattleExtrasConfig.get().enableBattleLogColoring = true;
        BattleExtrasConfig.get().enableAutoExpandLog = true;
        frame = host.render();
        // Both pieces of the wrapped move line take the move's type colour, electric for
        // Thunderbolt.
        assertEquals(BattleMessageColorizer.getTypeColorByName("electric"), color(frame, "Steve's Pikachu used"));
        assertEquals(BattleMessageColorizer.getTypeColorByName("electric"), color(frame, "Thunderbolt!"));
        assertFalse(expanded(frame), "no new message since the pane was last drawn");

        // A new message after the last draw is what should trigger auto-expand on the next render.
        host.run("message fainted @Brock/Onix");
        host.tick(1);
        frame = host.render();
        assertTrue(expanded(frame));
        // The fainted line is about the NPC's Pokémon, so it takes the opponent-side colour rather
        // than a type colour.
        assertEquals(BattleMessageColorizer.OPPONENT_SIDE_COLOR, color(frame, "Brock's Onix fainted!"));
    }
}
