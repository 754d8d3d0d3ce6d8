/*
 * Describes the one client-to-server packet: the ball-hiding flag and the battle speed multiplier,
 * which CODEC writes as a boolean then a float and reads back in that order. On the server,
 * NetworkRegistration applies the values only if the sender passes canEditServerConfig. It then
 * resends them to every player as ServerConfigSyncPayload.
 */
package name.modid.net.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client to server: the server settings the player chose in the config screen.
 */
public record UpdateServerConfigPayload(boolean hideOpponentPokeballTypes, float battleSpeedMultiplier) implements class_8710 {

    public static final class_8710.class_9154<UpdateServerConfigPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "update_server_config"));

    public static final class_9139<class_9129, UpdateServerConfigPayload> CODEC = class_9139.method_56435(
            class_9135.field_48547, UpdateServerConfigPayload::hideOpponentPokeballTypes,
            class_9135.field_48552, UpdateServerConfigPayload::battleSpeedMultiplier,
            UpdateServerConfigPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
