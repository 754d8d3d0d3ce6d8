/*
 * Checks that a guest who is not an operator can't change server-side settings, neither through
 * the config screen nor by sending the update payload. The guest mode is set before start, so the
 * client comes up without edit rights. The screen is scrolled until the hide-opponent-balls row
 * appears, since it may be below the first view. After a click and a direct send, the server
 * values stay as they were and no server config file is written.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

class GuestTest {

    @Test
    void aGuestWhoIsNoOperatorCannotChangeTheServerSettings(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        // Guest mode is set before start so the host starts with it.
        host.run("guest");
        host.start();
        assertFalse(ServerConfigHolder.canEditServerConfig());

        host.openConfigScreen();
        host.render();
        String label = class_2561.method_43471("config.cobblemon-battle-extras.hide_opponent_balls").getString() + ": ";
        // Scrolls down by 3 at a time and re-renders, at most 40 times, until a row starting with
        // the label is drawn; if none shows, orElseThrow below fails the test.
        for (int i = 0; i < 40 && host.lastFrame.texts().stream().noneMatch(t -> t.startsWith(label)); i++) {
            host.run("scroll 320 180 -3");
            host.render();
        }
        String row = host.lastFrame.texts().stream().filter(t -> t.startsWith(label)).findFirst().orElseThrow();
        // The row ends with the server suffix, marking it as a server setting.
        assertTrue(row.endsWith(class_2561.method_43471("config.cobblemon-battle-extras.server_suffix").getString()));
        // Clicking the row leaves the client's copy of the setting off.
        host.clickOn(label, 0);
        assertFalse(ServerConfigHolder.hideOpponentPokeballTypes());

        // Sends the update straight to the server, bypassing the screen: hide balls on and speed
        // 3.0.
        Services.NETWORK.sendToServer(new UpdateServerConfigPayload(true, 3.0f));
        // The server keeps hiding off and speed 1.0, and no server config file is created.
        assertFalse(ServerSettings.get().hideOpponentPokeballTypes);
        assertEquals(1.0f, ServerSettings.getBattleSpeedMultiplier());
        assertFalse(Files.exists(configDir.resolve("cobblemon-battle-extras-server.json")));
    }
}
