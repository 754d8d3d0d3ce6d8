/*
 * Drives the config screen the way a player would: one host shared by all tests in a static temp
 * directory, and before each test any open screen is cleared, the config screen opened and one
 * frame rendered. Rows are found by their visible text, built from the same translation keys the
 * screen uses plus ": ". After clicks, a fresh render refreshes host.lastFrame, which is then
 * checked for the new row text. Pressing key 256 closes the screen, after which the in-memory
 * settings and the saved JSON file are both checked.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleExtrasConfigScreen;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigScreenTest {
    /**
     * Static so that the one host started in start() keeps the same config directory for every
     * test.
     */
    @TempDir
    static Path configDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
    }

    @BeforeEach
    void openConfigScreen() {
        // Clearing the current screen first means each test opens the config screen from nothing,
        // whatever the last test left open.
        host.client.method_1507(null);
        host.openConfigScreen();
        // This render fills host.lastFrame, which clickOn works from.
        host.render();
    }

    /**
     * The row text starts with the translated option name followed by ": ", with the value after
     * it.
     */
    static String label(String option) {
        return class_2561.method_43471("config.cobblemon-battle-extras." + option).getString() + ": ";
    }

    static String savedConfig() throws Exception {
        return Files.readString(configDir.resolve("cobblemon-battle-extras.json"));
    }

    @Test
    void opensThroughModMenuAndSavesAToggleAndACycle() throws Exception {
        // The screen opened by openConfigScreen is the mod's own config screen class.
        assertTrue(host.client.field_1755 instanceof BattleExtrasConfigScreen);

        // One click flips the type-icons toggle; one click on the team ball count moves its cycle
        // on to the custom value.
        host.clickOn(label("type_icons"), 0);
        host.clickOn(label("team_ball_count"), 0);
        host.render();
        // The cycle row reads label plus the translated "custom" value once re-rendered.
        assertTrue(host.lastFrame.texts().contains(label("team_ball_count")
                + class_2561.method_43471("config.cobblemon-battle-extras.value.custom").getString()));

        // After this key the current screen is null, and both changes are in memory and in the
        // file.
        host.run("key 256");
        assertEquals(null, host.client.field_1755);
        assertFalse(BattleExtrasConfig.isTypeIconsEnabled());
        assertTrue(BattleExtrasConfig.useCustomPokemonCountUi());
        assertTrue(savedConfig().contains("\"enableTypeIcons\": false"));
        assertTrue(savedConfig().contains("\"enableCustomPokemonCountUi\": true"));
    }
}
