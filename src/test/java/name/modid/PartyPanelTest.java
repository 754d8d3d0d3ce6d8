/*
 * Tests the player's party strip and the battle info panel in a singles battle with a party of
 * six, one of them fainted. The host, species, moves, party and battle are set up once; before
 * each test the mouse is moved away, the strip is made vertical through the config screen, its
 * offsets reset and the info panel switched on. Helpers read positions, tints and texts from the
 * draws of a rendered frame, and hover() waits for the tooltip to slide in. Battle state set by
 * messages, such as boosts, stays between tests.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_2561;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's party strip and the battle info panel, in the battle screen of a singles battle with a party of six. */
class PartyPanelTest {
    @TempDir
    static Path configDir;
    static ExampleHost host;
    /**
     * The player's party as Cobblemon stores it, used to read expected stats.
     */
    static PlayerPartyStore party;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("species Charmander fire 39 52 43 60 50 65");
        host.run("species Squirtle water 44 48 65 50 64 43");
        host.run("species Bulbasaur grass/poison 45 49 49 65 65 45");
        host.run("species Pidgey normal/flying 40 45 40 35 35 56");
        host.run("species Vulpix fire 38 41 40 50 65 65");
        host.run("species Geodude rock/ground 40 80 100 30 30 20");
        host.run("movedata watergun water special 40 100 25");
        host.run("movedata tackle normal physical 40 100 35");
        host.run("movedata thunderbolt electric special 90 100 15");
        // Party entries are species:level with optional ability, item, moves and hp; Vulpix with
        // hp=0 is the fainted sixth slot.
        host.run("party pikachu:30:ability=static:moves=thunderbolt charmander:28 squirtle:27:ability=torrent:item=leftovers:moves=watergun/tackle"
                + " bulbasaur:27 pidgey:20 vulpix:25:hp=0");
        // Taken from Cobblemon's storage by the host profile's id, so the expected stats come from
        // the same Pokémon the screen shows.
        party = Cobblemon.INSTANCE.getStorage().getParty(host.profile.getId(), null);
        host.run("battle singles npc Brock geodude:12");
        host.run("gui");
        host.tick(1);
    }

    @BeforeEach
    void backToTheBattleScreen() throws Exception {
        // The mouse at 320,300 is off the strip, so no slot tooltip opens.
        host.run("move 320 300");
        setLayout("party_info_slots_layout.vertical");
        // Offsets are reset without saving, undoing a drag from another test.
        BattleExtrasConfig.setPartyInfoPanelOffsetsTransient(0, 0);
        // Turned back on because one test turns the panel off.
        BattleExtrasConfig.get().enableBattleInfoPanel = true;
        Thread.sleep(200); // any tooltip left from a test before slides out
        host.render();
    }

    /** Sets the player's strip layout the way a player does: the config screen's cycle, clicked until it reads that. */
    static void setLayout(String valueKey) throws Exception {
        String label = class_2561.method_43471("config.cobblemon-battle-extras.party_info_slots_layout_player").getString() + ": ";
        // "off" has its own translation key; other values live under the mod's config namespace.
        String value = valueKey.equals("off")
                ? class_2561.method_43471("config.cobblemon-battle-extras.value.off").getString()
                : class_2561.method_43471("config.cobblemon-battle-extras." + valueKey).getString();
        host.run("config");
        // Scrolling down 30 brings the layout row into view.
        host.run("scroll 320 200 -30");
        // Each check re-renders; up to 3 clicks cycle the row until it reads the wanted value.
        for (int i = 0; i < 3 && !host.render().texts().contains(label + value); i++) {
            host.clickOn(label, 0);
        }
        assertTrue(host.lastFrame.texts().contains(label + value));
        // Key 256 closes the config screen and "gui" reopens the battle screen.
        host.run("key 256");
        host.run("gui");
    }

    /** The balls drawn in the left half of the screen (the player's strip), with their tint. */
    static List<class_332.Drawn> partyBalls(class_332 frame) {
        // Balls are told apart from other textures by the ball texture path, x below 320 (the left
        // half) and width 14; they are kept in draw order.
        return frame.drawn().stream()
                .filter(d -> d.kind().equals("texture") && d.what().contains("textures/gui/ball/") && d.x() < 320 && d.w() == 14)
                .toList();
    }

    static boolean drawsTexture(class_332 frame, String name, int x, int y) {
        // True only for a texture drawn at exactly that x and y.
        return frame.drawn().stream().anyMatch(d -> d.kind().equals("texture") && d.what().contains(name) && d.x() == x && d.y() == y);
    }

    /** The text drawn on the same line right of the first label that reads {@code label} at or below {@code minY}. */
    static String beside(class_332 frame, String label, int minY) {
        // minY skips labels above it; x below 320 keeps to the player's side.
        class_332.Drawn labelText = frame.drawn().stream()
                .filter(d -> d.kind().equals("text") && d.what().equals(label) && d.y() >= minY && d.x() < 320)
                .findFirst().orElseThrow(() -> new AssertionError("No " + label));
        // Among texts on the label's y to its right, the nearest by x is the value.
        return frame.drawn().stream()
                .filter(d -> d.kind().equals("text") && d.y() == labelText.y() && d.x() > labelText.x())
                .min((a, b) -> Integer.compare(a.x(), b.x()))
                .map(class_332.Drawn::what).orElseThrow(() -> new AssertionError("Nothing beside " + label));
    }

    /** The PP text drawn with a move row (right after its name, a little lower). */
    static String ppOf(class_332 frame, String move) {
        List<class_332.Drawn> drawn = frame.drawn();
        // Relies on draw order: the text drawn right after the move name is its PP.
        for (int i = 0; i + 1 < drawn.size(); i++) {
            if (drawn.get(i).kind().equals("text") && move.equals(drawn.get(i).what())) {
                return drawn.get(i + 1).what();
            }
        }
        throw new AssertionError("No move " + move);
    }

    /** Hovers a point, lets the tooltip slide in, and renders. */
    static class_332 hover(int x, int y) throws Exception {
        host.run("move " + x + " " + y);
        // The first render starts the tooltip; after 250 ms a second render shows it fully in.
        host.render();
        Thread.sleep(250);
        return host.render();
    }

    @Test
    void theStripListsTheTeamInEachLayoutAndNoneWhenOff() throws Exception {
        class_332 frame = host.render();
        // Vertical layout: strip texture at 0,86, balls at x 6 and y 90+23i, so 90, 113, 136, 159,
        // 182, 205.
        assertTrue(drawsTexture(frame, "party_info_slots.png", 0, 86));
        List<class_332.Drawn> balls = partyBalls(frame);
        assertEquals(6, balls.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(6, balls.get(i).x());
            assertEquals(90 + 23 * i, balls.get(i).y());
        }
        // Vulpix, fainted, is dimmed; the others are not.
        assertEquals(0xFF808080, balls.get(5).color());
        assertEquals(0xFFFFFFFF, balls.get(0).color());
        // The player's gimmick usage under the strip.
        assertTrue(drawsTexture(frame, "gimmickusage.png", 0, 229));

        setLayout("party_info_slots_layout.horizontal");
        frame = host.render();
        // Horizontal layout: texture at 0,144, balls at y 149 and x 6+25i, so 6 up to 131; the
        // mode getter reads 1.
        assertTrue(drawsTexture(frame, "party_info_slots2.png", 0, 144));
        balls = partyBalls(frame);
        assertEquals(6, balls.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(6 + 25 * i, balls.get(i).x());
            assertEquals(149, balls.get(i).y());
        }
        assertEquals(1, BattleExtrasConfig.getPlayerPartyInfoSlotsLayoutMode());

        setLayout("off");
        frame = host.render();
        // With the layout off, no ball or strip texture is drawn on the left half.
        assertEquals(0, partyBalls(frame).size());
        assertFalse(frame.drawn().stream().anyMatch(d -> d.kind().equals("texture") && d.what().contains("party_info_slots") && d.x() < 320));
        // The opponent's strip is still there.
        assertTrue(frame.drawn().stream().anyMatch(d -> d.kind().equals("texture") && d.what().contains("party_info_slots") && d.x() > 320));
    }

    @Test
    void aHoveredSlotsTooltipShowsThatPokemonsExactStats() throws Exception {
        Pokemon squirtle = party.get(2);
        // y = 86 + 2*23 + 10 = 142, 10 pixels into the third slot, Squirtle.
        class_332 frame = hover(13, 86 + 2 * 23 + 10);
        assertTrue(frame.drawn().stream().anyMatch(d -> d.kind().equals("texture") && d.what().contains("party_info_tooltip")));
        assertTrue(frame.texts().contains("Squirtle"));
        assertTrue(frame.texts().contains("Torrent"));
        assertTrue(frame.texts().contains("Leftovers"));
        // HP reads full health as max/max; each stat matches getStat exactly, with no stage
        // applied.
        assertEquals(squirtle.getMaxHealth() + "/" + squirtle.getMaxHealth(), beside(frame, "HP", 86));
        String[] labels = {"ATK", "DEF", "SPA", "SPD", "SPE"};
        Stat[] stats = {Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(Integer.toString(squirtle.getStat(stats[i])), beside(frame, labels[i], 86), labels[i]);
        }
        // PP shows full as the last number of each movedata line, 25 and 35.
        assertEquals("25/25", ppOf(frame, "Water Gun"));
        assertEquals("35/35", ppOf(frame, "Tackle"));

        // Vulpix, fainted: no HP left.
        Pokemon vulpix = party.get(5);
        // y = 86 + 5*23 + 10 = 211, the sixth slot; fainted Vulpix shows 0 HP.
        frame = hover(13, 86 + 5 * 23 + 10);
        assertTrue(frame.texts().contains("Vulpix"));
        assertEquals("0/" + vulpix.getMaxHealth(), beside(frame, "HP", 86));
    }

    @Test
    void theBattlersTooltipAppliesItsStages() throws Exception {
        Pokemon pikachu = party.get(0);
        // A sharp boost raises speed by 2 stages, which doubles it; attack is left as it is.
        host.run("message boost.sharp @Steve/Pikachu cobblemon.stat.speed.name");
        host.tick(1);
        // y 96 falls in the first slot, 86 to 108, Pikachu, the battler.
        class_332 frame = hover(13, 96);
        assertTrue(frame.texts().contains("Pikachu"));
        assertTrue(frame.texts().contains("Static"));
        assertTrue(frame.texts().contains(class_2561.method_43471("battle.party_info.no_item").getString()));
        assertEquals(Integer.toString(pikachu.getStat(Stats.SPEED) * 2), beside(frame, "SPE", 86));
        assertEquals(Integer.toString(pikachu.getStat(Stats.ATTACK)), beside(frame, "ATK", 86));
        // The unboost undoes the stages so the shared battle is as before.
        host.run("message unboost.sharp @Steve/Pikachu cobblemon.stat.speed.name");
        host.tick(1);
    }

    @Test
    void aDragMovesTheStripAndItsOffsetIsSaved() throws Exception {
        // Pressing on the first slot and dragging by 20,60 moves the strip while dragging: 0,86
        // becomes 20,146.
        host.run("press 13 100");
        host.run("drag 33 160 20 60");
        class_332 frame = host.render();
        assertTrue(drawsTexture(frame, "party_info_slots.png", 20, 146));
        // The release saves the offsets, 20 and 60, to the file.
        host.run("release 33 160");
        assertEquals(20, BattleExtrasConfig.getPartyInfoPanelOffsetX());
        assertEquals(60, BattleExtrasConfig.getPartyInfoPanelOffsetY());
        String saved = Files.readString(configDir.resolve("cobblemon-battle-extras.json"));
        assertTrue(saved.contains("\"partyInfoPanelOffsetX\": 20"), saved);
        assertTrue(saved.contains("\"partyInfoPanelOffsetY\": 60"), saved);

        host.run("move 320 300");
        frame = host.render();
        // With the mouse moved away, the first ball is at 6+20 = 26 and 90+60 = 150.
        assertEquals(26, partyBalls(frame).get(0).x());
        assertEquals(150, partyBalls(frame).get(0).y());
    }

    @Test
    void theInfoPanelShowsTheWeatherAndHazardsTheMessagesSet() throws Exception {
        class_332 frame = host.render();
        // Before any weather or hazard message, both lines read None.
        assertTrue(frame.texts().contains("Weather: None"));
        assertTrue(frame.texts().contains("Opponent's side: None"));

        // Spikes is sent twice, so the ally side reads "Spikes x2"; rain and Light Screen show 5
        // turns left.
        host.run("message turn 2");
        host.run("message weather.raindance.start");
        host.run("message sidestart.opponent.stealthrock");
        host.run("message sidestart.ally.spikes");
        host.run("message sidestart.ally.spikes");
        host.run("message sidestart.ally.lightscreen");
        host.tick(1);
        frame = host.render();
        assertTrue(frame.texts().contains("Battle Info - Turn 2"), frame.frame());
        assertTrue(frame.texts().contains("Weather: Rain (5)"));
        assertTrue(frame.texts().contains("Terrain: None"));
        assertTrue(frame.texts().contains("Your side: Light Screen (5), Spikes x2"));
        assertTrue(frame.texts().contains("Opponent's side: Stealth Rock"));

        // The next turn counts rain down to 4, and the side-end message clears Stealth Rock.
        host.run("message turn 3");
        host.run("message sideend.opponent.stealthrock");
        host.tick(1);
        frame = host.render();
        assertTrue(frame.texts().contains("Weather: Rain (4)"));
        assertTrue(frame.texts().contains("Opponent's side: None"));

        // With the panel off, no weather line is drawn at all.
        BattleExtrasConfig.get().enableBattleInfoPanel = false;
        frame = host.render();
        assertFalse(frame.texts().stream().anyMatch(t -> t.startsWith("Weather:")));
    }
}
