/*
 * Describes one server-to-client packet pairing a Pokémon's UUID, sent as a string, with its tera
 * type name. CODEC writes the two strings in that order and reads them back through the
 * constructor, and method_56479 returns ID so the network layer matches the packet to CODEC. The
 * client passes each pair to TeamBallClientData.storeTeraType.
 */
package name.modid.net.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server to client, at the start of a battle: the tera type of one battling Pokémon.
 */
public record TeraTypeSyncPayload(String pokemonUuid, String teraType) implements class_8710 {

    public static final class_8710.class_9154<TeraTypeSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "tera_type_sync"));

    public static final class_9139<class_9129, TeraTypeSyncPayload> CODEC = class_9139.method_56435(
            class_9135.field_48554, TeraTypeSyncPayload::pokemonUuid,
            class_9135.field_48554, TeraTypeSyncPayload::teraType,
            TeraTypeSyncPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
