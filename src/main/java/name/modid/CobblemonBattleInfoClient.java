package name.modid;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.CobblemonBattleExtrasClient;
import name.modid.client.UpdateChecker;
import name.modid.net.NetworkRegistration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric client entrypoint: starts the battle UI systems and drives them every client tick.
 */
public class CobblemonBattleInfoClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("cobblemon-battle-extras");

    @Override
    public void onInitializeClient() {
        CobblemonBattleExtrasClient.init();
        NetworkRegistration.registerClientReceivers();
        ClientTickEvents.END_CLIENT_TICK.register(client -> CobblemonBattleExtrasClient.onClientTick());
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> UpdateChecker.onPlayerJoin());
    }

    /**
     * Logs at info level when debug logging is enabled in the config. Uses no client-only class, so the
     * server side may call it too.
     */
    public static void debug(String message, Object... args) {
        if (BattleExtrasConfig.isDebugLoggingEnabled()) {
            LOGGER.info(message, args);
        }
    }
}
