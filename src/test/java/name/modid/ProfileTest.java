/*
 * Checks that each profile keeps its own settings. A left click on P2 makes it active, and the
 * type icons option is turned off there. A right click on the same button renames P2 to Doubles.
 * Switching to P1 brings type icons back on, and selecting the renamed button restores profile 1
 * with the option off.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Path;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleExtrasProfileManager;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileTest {

    @Test
    void switchingAndRenamingKeepEachProfilesSettingsApart(@TempDir Path configDir) throws Exception {
        ExampleHost host = new ExampleHost(configDir);
        host.start();
        host.openConfigScreen();
        host.render();
        // The label is built from the option's translation key plus ": ", which matches the start
        // of the text the screen draws for that option.
        String typeIcons = class_2561.method_43471("config.cobblemon-battle-extras.type_icons").getString() + ": ";

        // The screen is rendered again after each change, so the next click is looked for in a
        // frame that shows the new state.
        host.clickOn("P2", 0);
        host.render();
        host.clickOn(typeIcons, 0);
        assertFalse(BattleExtrasConfig.isTypeIconsEnabled());

        // Button 1, the right click, on the active profile's button opens its rename instead of
        // switching.
        host.clickOn("P2", 1);
        host.render();
        host.run("key 259");
        host.run("key 259");
        host.run("type Doubles");
        host.run("key 257");
        assertEquals("Doubles", BattleExtrasProfileManager.getProfileName(1));

        host.render();
        host.clickOn("P1", 0);
        assertEquals(0, BattleExtrasProfileManager.getActiveProfileIndex());
        assertTrue(BattleExtrasConfig.isTypeIconsEnabled());

        host.render();
        // The renamed button is found by its new label; selecting it must give index 1 with type
        // icons off again.
        host.clickOn("Doubles", 0);
        assertEquals(1, BattleExtrasProfileManager.getActiveProfileIndex());
        assertFalse(BattleExtrasConfig.isTypeIconsEnabled());
    }
}
