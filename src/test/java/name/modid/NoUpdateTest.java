/*
 * Checks that when the local release server offers the mod's own version, the update check reports
 * it as the latest version but no update, and shows no toast. The check runs in the background
 * after start, so the test polls before stopping the host.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Path;

import name.modid.client.UpdateChecker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoUpdateTest {

    @Test
    void theSameVersionOnTheLocalServerIsNoUpdate(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        // The release list holds only the mod's current version, set up before start so the check
        // finds it.
        host.run(new String[]{"releases", ExampleHost.MOD_VERSION});
        host.start();
        // Polls every 50 ms, up to 100 times (about 5 seconds), until the check has stored a
        // latest version.
        for (int i = 0; i < 100 && UpdateChecker.getLatestVersion() == null; i++) Thread.sleep(50);
        host.stop();

        assertEquals(ExampleHost.MOD_VERSION, UpdateChecker.getLatestVersion());
        assertFalse(UpdateChecker.isUpdateAvailable());
        // With no update, no toast is queued.
        assertTrue(host.client.method_1566().toasts().isEmpty());
    }
}
