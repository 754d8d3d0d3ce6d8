/*
 * Checks the two speed settings. A server-side speed sent by packet shortens the waits between
 * battle dispatches, and the client's animation speed shortens HP-bar animations. It also checks
 * that the speed button's tooltip is found under the cursor at display scale 2. Both tests use one
 * shared host with a single level 30 Pikachu.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import name.modid.client.BattleExtrasConfig;
import name.modid.net.payload.UpdateServerConfigPayload;
import name.modid.platform.Services;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BattleSpeedTest {
    @TempDir
    static Path configDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("party pikachu:30");
    }

    @Test
    void theServerSpeedPacesTurnsAndTheClientSpeedPacesTileAnimations() throws Exception {
        host.run("battle singles wild Wild pikachu:20");

        List<Integer> dispatchedAtTick = new ArrayList<>();
        // A one-element array, so the lambdas can read the tick counter that the loop below
        // advances.
        int[] tick = {0};
        // Server speed 4. Each dispatch waits 1.0 s, which is 20 ticks, shortened to 5 ticks. The
        // three dispatches therefore run at ticks 0, 5 and 10 of the 30 ticks stepped below.
        Services.NETWORK.sendToServer(new UpdateServerConfigPayload(false, 4.0f));
        for (int i = 0; i < 3; i++) host.serverBattle.dispatchWaiting(1.0f, () -> {
            dispatchedAtTick.add(tick[0]);
            return Unit.INSTANCE;
        });
        for (; tick[0] < 30; tick[0]++) host.tick(1);
        assertEquals(List.of(0, 5, 10), dispatchedAtTick);

        ClientBattlePokemon wild = host.activeByPnx("p2a").getBattlePokemon();
        // At animation speed 2, the wild Pikachu's bar falls from full to 0 in ten frames: it is
        // halfway after five frames and empty after ten.
        BattleExtrasConfig.get().battleAnimationSpeed = 2;
        host.run("hp p2a 0.0");
        for (int i = 0; i < 5; i++) host.render();
        assertEquals(0.5f, wild.getHpValue(), 1e-4);
        for (int i = 0; i < 5; i++) host.render();
        assertEquals(0.0f, wild.getHpValue(), 1e-4);
    }

    @Test
    void theSpeedButtonUnderTheCursorShowsItsTooltipOnAHighDpiDisplay() throws Exception {
        host.run("battle singles wild Wild pikachu:20");
        host.run("request");
        host.run("gui");
        // The cursor at 8,259 must hit the speed button while the window is at scale 2. The scale
        // is reset and the screen closed afterwards, so later tests start normally.
        host.run("display-scale 2");
        host.run("move 8 259");
        assertTrue(host.render().texts().contains("Battle Speed"));
        host.run("display-scale 1");
        host.run("close");
    }
}
