/*
 * Feeds battle messages to a shared host and inspects the next rendered frame to check the battle
 * HUD. It covers stat-stage pips, side hazards and their counters, volatile and type icons, the
 * turn count, abilities, weather and terrain. Each test starts its own battle and sends messages
 * through after(). It then reads the frame's drawn items with small helpers that pick by kind,
 * texture name, colour or position. The screen is split at x 320: the player's items are drawn to
 * the left of it and the opponent's to the right.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Battle messages delivered through Cobblemon's handler, then a frame rendered. */
class BattleStateTest {
    @TempDir
    static Path configDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("species Raichu electric 60 90 55 90 80 110");
        host.run("species Onix rock/ground 35 45 160 30 45 70");
        host.run("species Geodude rock/ground 40 80 100 30 30 20");
        host.run("party pikachu:30 raichu:32");
    }

    /** Messages, one tick to read them, one frame. */
    static class_332 after(String... messages) throws Exception {
        // Every message is sent before the single tick, so a batch is handled together and only
        // its final state is drawn.
        for (String message : messages) host.run("message " + message);
        host.tick(1);
        return host.render();
    }

    /** The stage a stat-stage cell shows: its filled pips, + green, - red. Player cells sit left, opponent cells right. */
    static int stage(class_332 frame, String label, boolean player) {
        // The label's alpha byte must be above 0x60, so faded copies of the label are skipped.
        class_332.Drawn cell = frame.drawn().stream()
                .filter(d -> d.kind().equals("text") && d.what().equals(label) && (d.x() < 320) == player && d.color() >>> 24 > 0x60)
                .findFirst().orElseThrow();
        int stage = 0;
        for (class_332.Drawn d : frame.drawn()) {
            // A pip is a fill more than 1 px tall, within 28 px to the right of the label and from
            // 1 px above it to 3 px below it. For example, +2 Attack is two green fills beside
            // "ATK".
            boolean inCell = d.kind().equals("fill") && d.y() >= cell.y() - 1 && d.y() <= cell.y() + 3
                    && d.x() > cell.x() && d.x() < cell.x() + 28 && d.h() > 1;
            if (inCell && (d.color() & 0xFFFFFF) == 0x55FF55) stage++;
            if (inCell && (d.color() & 0xFFFFFF) == 0xFF5555) stage--;
        }
        return stage;
    }

    static long textures(class_332 frame, String name) {
        return frame.drawn().stream().filter(d -> d.kind().equals("texture") && d.what().contains(name)).count();
    }

    static boolean shows(class_332 frame, String text) {
        return frame.texts().stream().anyMatch(t -> t.contains(text));
    }

    @Test
    void statStagesRiseFallCapAndClearOnSwitchAndFaint() throws Exception {
        host.run("battle singles npc Brock onix:20 geodude:18");
        host.tick(1);
        // sharp is +2 and severe is -3, as the asserts below show.
        class_332 frame = after("boost.sharp @Steve/Pikachu cobblemon.stat.attack.name",
                "unboost.severe @Brock/Onix cobblemon.stat.defence.name");
        assertEquals(2, stage(frame, "ATK", true));
        assertEquals(-3, stage(frame, "DEF", false));

        // Attack goes 2 - 1 + 3 + 3 = 7 and is capped at 6. Defence goes -3 - 3 - 2 = -8 and is
        // capped at -6.
        frame = after("unboost.slight @Steve/Pikachu cobblemon.stat.attack.name",
                "boost.severe @Steve/Pikachu cobblemon.stat.attack.name", "boost.severe @Steve/Pikachu cobblemon.stat.attack.name",
                "unboost.severe @Brock/Onix cobblemon.stat.defence.name", "unboost.sharp @Brock/Onix cobblemon.stat.defence.name");
        assertEquals(6, stage(frame, "ATK", true));
        assertEquals(-6, stage(frame, "DEF", false));

        // Pikachu switches out for Raichu and Onix faints. Both sides' stages clear, and they stay
        // at 0 when Pikachu comes back.
        host.run("switch p1a 1");
        frame = after("fainted @Brock/Onix");
        assertEquals(0, stage(frame, "ATK", true));
        assertEquals(0, stage(frame, "DEF", false));
        host.run("switch p1a 0");
        assertEquals(0, stage(after(), "ATK", true));
    }

    @Test
    void hazardsStackToTheirLimitsScreensAndTailwindCountDownAndAllClear() throws Exception {
        host.run("battle singles npc Brock onix:20");
        // Four Spikes show three icons and three Toxic Spikes show two, so each hazard stops at
        // its limit. Reflect starts at 5 turns and Tailwind at 4.
        class_332 frame = after("sidestart.opponent.spikes",
                "sidestart.opponent.spikes", "sidestart.opponent.spikes",
                "sidestart.opponent.spikes", "sidestart.ally.toxicspikes",
                "sidestart.ally.toxicspikes", "sidestart.ally.toxicspikes",
                "sidestart.ally.reflect", "sidestart.ally.tailwind");
        assertEquals(3, textures(frame, "/spikes.png"));
        assertEquals(2, textures(frame, "/toxic_spikes.png"));
        assertTrue(shows(frame, "Ref:5"));
        assertEquals(1, textures(frame, "/tailwind.png"));
        assertTrue(frame.texts().contains("4"));

        // Two turns bring Reflect to 3 and Tailwind to 2. After two more, Tailwind is gone and
        // Reflect reads 1.
        frame = after("turn 2", "turn 3");
        assertTrue(shows(frame, "Ref:3"));
        assertTrue(frame.texts().contains("2"));
        frame = after("turn 4", "turn 5");
        assertEquals(0, textures(frame, "/tailwind.png"));
        assertTrue(shows(frame, "Ref:1"));
        // One more turn ends Reflect. Removing Spikes leaves the Toxic Spikes icons in place.
        frame = after("turn 6", "sideend.opponent.spikes");
        assertFalse(shows(frame, "Ref:"));
        assertEquals(0, textures(frame, "/spikes.png"));
        assertEquals(2, textures(frame, "/toxic_spikes.png"));
    }

    @Test
    void aVolatileShowsItsIconAndATypeChangeOrTeraChangesTheTypeIcons() throws Exception {
        // Doubles: the type icons are those of the player's first tile, and Pikachu's Electric
        // icon sits at column 144 of types.png.
        host.run("battle doubles npc Brock onix:20 geodude:18");
        class_332 frame = after("start.leechseed @Brock/Geodude");
        assertEquals(1, textures(frame, "/leech_seed.png"));
        assertEquals(List.of("@144,0"), typeIcons(frame, true));

        // The wait is longer than the 75 ms type cache, so the next frame draws the changed type.
        Thread.sleep(100); // the drawn types are cached for 75 ms
        // After the type change, Pikachu's icon moves to column 72, and the Leech Seed icon goes
        // away with its end message.
        frame = after("start.typechange @Steve/Pikachu cobblemon.type.water", "end.leechseed @Brock/Geodude");
        assertEquals(0, textures(frame, "/leech_seed.png"));
        assertEquals(List.of("@72,0"), typeIcons(frame, true));

        Thread.sleep(100);
        // Terastallizing Onix into Grass adds the column-108 icon to the opponent's tiles.
        frame = after("terastallize @Brock/Onix cobblemon.type.grass");
        assertTrue(typeIcons(frame, false).contains("@108,0"));
    }

    /** The type columns (types.png u,v) of the type icons on one side's tiles (the player's first tile only). */
    static List<String> typeIcons(class_332 frame, boolean player) {
        // For the player, only icons above y 50, the first tile, are kept. Each item is cut down
        // to its "@u,v" part.
        return frame.drawn().stream()
                .filter(d -> d.kind().equals("texture") && d.what().contains("types.png") && (d.x() < 320) == player
                        && (!player || d.y() < 50))
                .map(d -> d.what().replaceAll(".*(@\\d+,\\d+).*", "$1")).toList();
    }

    @Test
    void turnsAbilitiesWeatherAndTerrainShowOnTheHud() throws Exception {
        host.run("battle singles wild Wild onix:20");
        // A wild battle: the new weather and terrain show 5 turns.
        class_332 frame = after("turn 3", "ability.generic Onix cobblemon.ability.intimidate",
                "weather.sunnyday.start", "fieldstart.psychicterrain");
        assertTrue(shows(frame, "Turn 3"));
        assertTrue(shows(frame, "Intimidate"));
        assertTrue(shows(frame, "Harsh Sunlight (5)"));
        assertTrue(shows(frame, "Psychic Terrain (5)"));

        // Ending the sun removes it, while the terrain counts down to 4 on the next turn.
        frame = after("turn 4", "weather.sunnyday.end");
        assertTrue(shows(frame, "Turn 4"));
        assertFalse(shows(frame, "Harsh Sunlight"));
        assertTrue(shows(frame, "Psychic Terrain (4)"));
    }

    @Test
    void aWeatherLengthenedPastItsCountedTurnsStaysUntilItsEndMessage() throws Exception {
        host.run("battle singles wild Wild onix:20");
        assertTrue(shows(after("turn 1", "weather.raindance.start"), "Rain (5)"));
        // Upkeep messages keep the rain going past its 5 counted turns. host.lastFrame is the
        // frame drawn for turn 8.
        for (int turn = 2; turn <= 8; turn++) after("weather.raindance.upkeep", "turn " + turn);
        assertTrue(host.lastFrame.texts().contains("Rain"), "shown without a count");
        // Only the end message removes the rain.
        assertFalse(after("weather.raindance.end").texts().contains("Rain"));
    }
}
