/*
 * Checks the server settings end to end. A server JSON file written before start seeds the battle
 * speed multiplier. The host may edit these settings, and a toggle clicked on the config screen
 * changes the holder and the value shown. An update payload sent over the network has its
 * multiplier held to 4.0, and both values are written back to the file.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import name.modid.client.ServerConfigHolder;
import name.modid.net.payload.UpdateServerConfigPayload;
import name.modid.platform.Services;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerSettingsTest {

    /**
     * Gives an option's label as the screen draws it: the translated text of its key followed by
     * ": ", to which the value's text is appended.
     */
    static String label(String option) {
        return class_2561.method_43471("config.cobblemon-battle-extras." + option).getString() + ": ";
    }

    @Test
    void theWorldsHostChangesThemFromTheScreenAndTheyAreKeptWithinRangeSavedAndLoaded(@TempDir Path configDir) throws Exception {
        // Written before start, so the 2.0 asserted below can only have come from this file.
        Files.writeString(configDir.resolve("cobblemon-battle-extras-server.json"), "{\"battleSpeedMultiplier\": 2.0}");
        ExampleHost host = new ExampleHost(configDir);
        host.start();
        assertTrue(ServerConfigHolder.canEditServerConfig());
        assertEquals(2.0f, ServerConfigHolder.getBattleSpeedMultiplier());

        host.openConfigScreen();
        host.render();
        // The server options lie further down, so the loop scrolls by -3 at (320, 180) and
        // re-renders until the label appears, stopping after 40 tries so it cannot loop forever.
        for (int i = 0; i < 40 && host.lastFrame.texts().stream().noneMatch(t -> t.startsWith(label("hide_opponent_balls"))); i++) {
            host.run("scroll 320 180 -3");
            host.render();
        }
        // A left click turns the option on; the next frame shows the label followed by the
        // translated On text.
        host.clickOn(label("hide_opponent_balls"), 0);
        assertTrue(ServerConfigHolder.hideOpponentPokeballTypes());
        assertTrue(host.render().texts().contains(label("hide_opponent_balls")
                + class_2561.method_43471("config.cobblemon-battle-extras.value.on").getString()));

        // 9.0 is sent on purpose: the holder ends at 4.0, so values above that are held to it, and
        // the true flag keeps the hide option on.
        Services.NETWORK.sendToServer(new UpdateServerConfigPayload(true, 9.0f));
        assertEquals(4.0f, ServerConfigHolder.getBattleSpeedMultiplier());
        String saved = Files.readString(configDir.resolve("cobblemon-battle-extras-server.json"));
        // The file is checked as text for both keys; its content is the assertion message, shown
        // if the check fails.
        assertTrue(saved.contains("\"hideOpponentPokeballTypes\": true") && saved.contains("\"battleSpeedMultiplier\": 4.0"), saved);
    }
}
