/*
 * Plays a doubles battle of Pikachu and Lapras against Brock's Onix and Gyarados to check the
 * battle screen's tooltips. The tooltips cover move effectiveness and damage ranges, the tera
 * button's matchups, switch tiles and action buttons. The battle is set up once with moves and a
 * water tera type. choose() reopens the screen and clicks into a menu, and hover() moves the
 * cursor and returns the frame's text. Tests change tooltip options on the shared config and set
 * them back before finishing.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The battle screen's tooltips in a doubles battle of Pikachu and Lapras against Brock's Onix and Gyarados. */
class BattleTooltipsTest {
    @TempDir
    static Path configDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("species Lapras water/ice 130 85 80 85 95 60");
        host.run("species Charizard fire/flying 78 84 78 109 85 100");
        host.run("species Onix rock/ground 35 45 160 30 45 70");
        host.run("species Gyarados water/flying 95 125 79 60 100 81");
        host.run("movedata thunderbolt electric special 90 100 15 0 effect=10");
        host.run("movedata quickattack normal physical 40 100 30 1");
        host.run("movedata flamethrower fire special 90 100 15 0 effect=10");
        // Lapras has no moves listed. Charizard is the only Pokémon on the bench, so it fills the
        // switch menu's tile.
        host.run("party pikachu:50:tera=water:moves=thunderbolt/quickattack lapras:50 charizard:50:moves=flamethrower");
        host.run("battle doubles npc Brock onix:40 gyarados:40");
        host.run("request");
        // The custom move tooltip draws each line whole
        BattleExtrasConfig.get().moveTooltipStyleMode = 2;
    }

    /** A fresh battle screen on the action buttons, then a click on one of them (fight 67,298; switch 141,298). */
    static void choose(int x, int y) throws Exception {
        // Reopening gives a fresh screen on the action buttons, whatever menu the last test left
        // open.
        host.run("close");
        host.run("gui");
        host.render();
        host.run("click " + x + " " + y);
        host.render();
    }

    static List<String> hover(int x, int y) throws Exception {
        host.run("move " + x + " " + y);
        return host.render().texts();
    }

    @Test
    void aHoveredMoveShowsItsEffectivenessAndDamageAgainstEachTarget() throws Exception {
        choose(67, 298);
        // Thunderbolt (special 90, STAB) from Pikachu Lv.50 (Sp. Atk 70) on Gyarados Lv.40 (Sp. Def 76-134, HP 126-163):
        // lowest roll 22 -> 18 (x0.85) -> 27 (STAB) -> 108 (x4), of 163 HP: 66%; highest 38 -> 57 -> 228, of 126: 180%
        List<String> thunderbolt = hover(66, 288);
        // Onix is part Ground, so Thunderbolt does nothing to it. 90 to 135 is the 1.5 STAB
        // multiplier.
        assertTrue(thunderbolt.contains("Onix: Immune ×0 | 0% | No KO"));
        assertTrue(thunderbolt.contains("Gyarados: Extremely effective ×4 | 66-180% | KO possible"));
        assertTrue(thunderbolt.contains("⚔ Power: 90 → 135 (STAB)"));
        // Quick Attack (physical 40) on Onix (Def 119-187, HP 78-115): 9 -> 7 -> 3 (x0.5) of 115: 2%; 13 -> 6 of 78: 7%
        List<String> quickAttack = hover(171, 288);
        assertTrue(quickAttack.contains("Onix: Not very effective ×0.5 | 2-7% | KO unlikely"));
        assertTrue(quickAttack.contains("⚡ Priority: +1"));

        // Light Screen on Brock's side, in doubles: special damage x2732/4096: 108 -> 72 (44%), 228 -> 152 (120%)
        host.run("message sidestart.opponent.lightscreen");
        host.tick(1);
        assertTrue(hover(66, 288).contains("Gyarados: Extremely effective ×4 | 44-120% | KO possible"));
        // Light Screen is ended so later hovers show damage without it.
        host.run("message sideend.opponent.lightscreen");
        host.tick(1);

        BattleExtrasConfig.get().enableMoveDamageRange = false;
        // Without the damage range, only the effectiveness part of the line is left.
        assertTrue(hover(66, 288).contains("Gyarados: Extremely effective ×4"));
        BattleExtrasConfig.get().enableMoveDamageRange = true;
        BattleExtrasConfig.get().moveTooltipStyleMode = 0;
        // Style mode 0 drops the per-target lines; mode 2 is restored for the later tests.
        assertFalse(hover(66, 288).stream().anyMatch(text -> text.startsWith("Gyarados:")));
        BattleExtrasConfig.get().moveTooltipStyleMode = 2;
    }

    @Test
    void theTeraButtonShowsTheWeaknessesAndResistancesOfTheTeraType() throws Exception {
        choose(67, 298);
        // 63,346 is the tera button; the tooltip lists the Water type's matchups.
        List<String> texts = hover(63, 346);
        assertTrue(texts.contains("Terastallized: Water"));
        assertTrue(texts.contains("Weak to: Grass ×2, Electric ×2"));
        assertTrue(texts.contains("Resists: Fire ×0.5, Water ×0.5, Ice ×0.5"));
    }

    @Test
    void aHoveredSwitchTileDrawsItsTooltipOnceAndNothingAfter() throws Exception {
        choose(141, 298);
        // The cursor is over Charizard's switch tile, and its name must appear only once in the
        // frame.
        host.run("move 67 288");
        class_332 frame = host.render();
        assertEquals(1, Collections.frequency(frame.texts(), "Charizard Lv.50"));
        // Fire into Rock/Ground is 0.5 × 1 = ×0.5. Rock into Fire/Flying is 2 × 2 = ×4. A bad
        // matchup draws a red border.
        assertTrue(frame.texts().contains("vs Onix: bad (deals ×0.5, takes ×4)"));
        // Charizard's matchup border: red
        assertTrue(frame.drawn().stream().anyMatch(d -> d.kind().equals("fill") && d.x() == 19 && d.y() == 273 && d.color() == 0xFFFF5555));

        // Moving away leaves no Charizard tooltip behind.
        assertFalse(hover(400, 200).contains("Charizard Lv.50"));
    }

    @Test
    void anActionButtonSaysWhatItDoes() throws Exception {
        // Clicking empty space leaves the screen on the action buttons.
        choose(400, 200);
        assertTrue(hover(67, 298).contains("Choose one of your Pokémon's moves."));
        BattleExtrasConfig.get().buttonTooltipStyleMode = 0;
        // Style mode 0 hides the button tooltip; mode 1 is restored afterwards.
        assertFalse(hover(67, 298).contains("Choose one of your Pokémon's moves."));
        BattleExtrasConfig.get().buttonTooltipStyleMode = 1;
    }
}
