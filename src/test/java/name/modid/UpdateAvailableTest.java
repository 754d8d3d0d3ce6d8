/*
 * Sets the host's local release server to offer 9.9.0, starts the mod, and waits for an update
 * toast; then checks that the update checker reports an update and that the toast names the
 * version.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Path;

import name.modid.client.UpdateChecker;

import net.minecraft.class_370;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateAvailableTest {

    @Test
    void aNewerReleaseOnTheLocalServerShowsItsToastAfterJoin(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        // Set before start, so the offered release is in place when the mod starts.
        host.run("releases 9.9.0");
        host.start();
        // The toast can take time to appear, so the loop ticks once and sleeps 100 ms per round,
        // for at most 100 rounds, about 10 seconds.
        for (int i = 0; i < 100 && host.client.method_1566().toasts().isEmpty(); i++) {
            host.tick(1);
            Thread.sleep(100);
        }
        // Stopped before the assertions, so a failing assertion does not leave the host running.
        host.stop();

        assertTrue(UpdateChecker.isUpdateAvailable());
        // The first toast is taken to be the update toast and cast to class_370 to read its
        // description.
        class_370 toast = (class_370) host.client.method_1566().toasts().get(0);
        assertEquals("Version 9.9.0 is available on Modrinth and CurseForge.", toast.description().getString());
    }
}
