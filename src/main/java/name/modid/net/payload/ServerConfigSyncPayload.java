/*
 * Describes one server-to-client packet for Minecraft's custom-payload system. CODEC writes
 * hideOpponentPokeballTypes, battleSpeedMultiplier and canEdit in that order and reads them back
 * through the record constructor. method_56479 returns ID so the network layer can find that
 * codec. Since canEdit depends on the receiving player, two players can get different packets for
 * the same settings.
 */
package name.modid.net.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server to client, on join and after each change: the server settings, and whether this player may change them.
 */
public record ServerConfigSyncPayload(boolean hideOpponentPokeballTypes, float battleSpeedMultiplier, boolean canEdit)
        implements class_8710 {

    public static final class_8710.class_9154<ServerConfigSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "server_config_sync"));

    public static final class_9139<class_9129, ServerConfigSyncPayload> CODEC = class_9139.method_56436(
            class_9135.field_48547, ServerConfigSyncPayload::hideOpponentPokeballTypes,
            class_9135.field_48552, ServerConfigSyncPayload::battleSpeedMultiplier,
            class_9135.field_48547, ServerConfigSyncPayload::canEdit,
            ServerConfigSyncPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
