/*
 * Checks that starting with the mega_showdown mod loaded turns that mod's battle HUD off, both in
 * its in-memory config and in its config file. The mod is registered before start, so startup sees
 * it present.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import com.github.yajatkaul.mega_showdown.config.MegaShowdownConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MegaShowdownTest {

    @Test
    void megaShowdownsBattleHudIsSwitchedOffWhenThatModIsLoaded(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        // The mod must be registered before start for startup to see it.
        host.run("mod mega_showdown");
        host.start();
        assertFalse(MegaShowdownConfig.showBattleHUD);
        // The change is written into that mod's own config file, not only set in memory.
        assertTrue(Files.readString(configDir.resolve("mega_showdown/config.json")).contains("\"showBattleHUD\": false"));
    }
}
