/*
 * Describes one server-to-client packet holding an actor's UUID as a string and that actor's team.
 * CODEC writes the string, then the team through PokemonTeamData.CODEC, which method_56433 with
 * method_56363 turns into a list codec, so all members travel in one packet in the order given.
 * method_56479 returns ID to tie the packet to CODEC.
 */
package name.modid.net.payload;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server to client, at the start of a battle: one actor's team.
 */
public record TeamBallPayload(String actorUuid, List<PokemonTeamData> team) implements class_8710 {

    public static final class_8710.class_9154<TeamBallPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "team_balls"));

    public static final class_9139<class_9129, TeamBallPayload> CODEC = class_9139.method_56435(
            class_9135.field_48554, TeamBallPayload::actorUuid,
            PokemonTeamData.CODEC.method_56433(class_9135.method_56363()), TeamBallPayload::team,
            TeamBallPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
