/*
 * Opens the config screen through the example host, left-clicks the R button, edits the name with
 * key and type commands, and checks that profile 0 takes the new name and that the screen then
 * draws it.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Path;

import name.modid.client.BattleExtrasProfileManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Beside ProfileTest: the mod starts once per JVM, so a second profile scenario gets its own class. */
class ProfileRenameTest {

    @Test
    void aLeftClickOnRRenamesTheActiveProfile(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        host.start();
        host.openConfigScreen();
        host.render();

        // Button 0 is the left click; the key commands edit the current name before the new one is
        // typed, and the last key command commits it.
        host.clickOn("R", 0);
        host.run("key 259");
        host.run("key 259");
        host.run("type Singles");
        host.run("key 257");
        assertEquals("Singles", BattleExtrasProfileManager.getProfileName(0));
        // A new render is needed so the frame's texts show the committed name.
        assertTrue(host.render().texts().contains("Singles"));
    }
}
