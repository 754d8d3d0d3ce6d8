/*
 * Checks that a config file with legacy keys is read and rewritten on start, and that save and
 * load round-trip a change. The file is written into the temp directory before the host starts, so
 * startup is the first reader. Legacy values are checked through the config's getters, then in the
 * rewritten file under the new key name. The save/load step flips the in-memory value after saving
 * so that only a real read from disk can give the expected result.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import name.modid.client.BattleExtrasConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigMigrationTest {

    @Test
    void legacyKeysMigrateOnStartAndChangesAreSavedAndReadBack(@TempDir Path configDir) throws Exception {
        Path file = configDir.resolve("cobblemon-battle-extras.json");
        // Both move-tooltip flags on should come out as tooltip mode 1, and the snake_case speed
        // key is a legacy name for enableSpeedRange.
        Files.writeString(file, """
                {"configResetVersion": 1, "enableMoveTooltips": true, "enableVanillaStyleMoveTooltips": true,
                 "show_speed_range": false}""");

        new ExampleHost(configDir).start();

        assertEquals(1, BattleExtrasConfig.getMoveTooltipMode());
        assertFalse(BattleExtrasConfig.isSpeedRangeEnabled());
        // Startup writes the file back, with the legacy speed key under its new name.
        assertTrue(Files.readString(file).contains("\"enableSpeedRange\": false"));

        // The value is saved as false, then set to true only in memory; load must read the file to
        // give false again.
        BattleExtrasConfig.get().enableTypeIcons = false;
        BattleExtrasConfig.save();
        BattleExtrasConfig.get().enableTypeIcons = true;
        BattleExtrasConfig.load();
        assertFalse(BattleExtrasConfig.isTypeIconsEnabled());
    }
}
