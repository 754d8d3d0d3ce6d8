/*
 * Declares the mod's four play payloads and connects their receivers. register runs on both sides:
 * it puts three types in the server-to-client registry and one in the client-to-server registry,
 * then installs the server receiver for settings changes. registerClientReceivers runs only on the
 * client and hands incoming teams and tera types to TeamBallClientData, and settings to
 * ServerConfigHolder. syncServerConfig and sendToPlayer are the shared path for sending settings
 * to one player.
 */
package name.modid.net;

import name.modid.CobblemonBattleInfoClient;
import name.modid.ServerSettings;
import name.modid.client.ServerConfigHolder;
import name.modid.client.net.TeamBallClientData;
import name.modid.net.payload.ServerConfigSyncPayload;
import name.modid.net.payload.TeamBallPayload;
import name.modid.net.payload.TeraTypeSyncPayload;
import name.modid.net.payload.UpdateServerConfigPayload;
import name.modid.platform.Services;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * The mod's payload types and their receivers on each side.
 */
public final class NetworkRegistration {

    private NetworkRegistration() {
    }

    /** Both sides: the payload types, and the server's receiver of the settings a player changes. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TeamBallPayload.ID, TeamBallPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TeraTypeSyncPayload.ID, TeraTypeSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ServerConfigSyncPayload.ID, ServerConfigSyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UpdateServerConfigPayload.ID, UpdateServerConfigPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(UpdateServerConfigPayload.ID, (payload, context) -> {
            // The permission test is made on the server for each packet, because the client
            // decides for itself whether to send one. A refused change is only logged.
            if (!canEditServerConfig(context.server(), context.player())) {
                CobblemonBattleInfoClient.LOGGER.warn("Ignored a server settings change from {}, who may not edit them",
                        context.player().method_5477().getString());
                return;
            }
            // The settings are stored before the broadcast below, so every sync carries the new
            // values.
            ServerSettings.set(payload.hideOpponentPokeballTypes(), payload.battleSpeedMultiplier());
            // Every online player, the sender included, gets the new values with their own canEdit
            // flag. Players without the mod are dropped in sendToPlayer.
            context.server().method_3760().method_14571().forEach(player -> syncServerConfig(context.server(), player));
        });
    }

    /** Client side: the server's teams, tera types and settings (back to the defaults on leaving it). */
    public static void registerClientReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(TeamBallPayload.ID, (payload, context) -> TeamBallClientData.store(payload));
        ClientPlayNetworking.registerGlobalReceiver(TeraTypeSyncPayload.ID, (payload, context) ->
                TeamBallClientData.storeTeraType(payload.pokemonUuid(), payload.teraType()));
        ClientPlayNetworking.registerGlobalReceiver(ServerConfigSyncPayload.ID, (payload, context) ->
                ServerConfigHolder.update(payload.hideOpponentPokeballTypes(), payload.battleSpeedMultiplier(), payload.canEdit()));
        // Leaving a server resets the client to shown ball types, speed 1.0 and no edit right.
        // This way the next server, even one without the mod, does not inherit the last server's
        // values.
        Services.EVENTS.registerDisconnect(() -> ServerConfigHolder.update(false, 1.0f, false));
    }

    /** An operator, or the player whose singleplayer world this is. */
    public static boolean canEditServerConfig(MinecraftServer server, class_3222 player) {
        // Permission level 2 or above is enough by itself; otherwise method_19466 decides from the
        // player's profile.
        return player.method_5687(2) || server.method_19466(player.method_7334());
    }

    /**
     * canEdit is worked out for each receiver, so a single broadcast can tell one player they may
     * edit and another that they may not.
     */
    public static void syncServerConfig(MinecraftServer server, class_3222 player) {
        ServerSettings settings = ServerSettings.get();
        sendToPlayer(player, new ServerConfigSyncPayload(settings.hideOpponentPokeballTypes, settings.battleSpeedMultiplier,
                canEditServerConfig(server, player)));
    }

    /** Sends to a player whose client has the mod. */
    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        // canSend is true only when the client has registered this payload's channel. Clients
        // without the mod are skipped silently instead of being sent a packet they cannot read.
        if (ServerPlayNetworking.canSend(player, payload.method_56479())) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
