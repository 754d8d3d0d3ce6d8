package name.modid.net.payload;

import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One member of an actor's team: its slot, species, form, ball (texture path) and whether it has fainted.
 */
public record PokemonTeamData(int slot, String species, String form, String ball, boolean fainted) {

    public static final class_9139<class_9129, PokemonTeamData> CODEC = class_9139.method_56906(
            class_9135.field_48550, PokemonTeamData::slot,
            class_9135.field_48554, PokemonTeamData::species,
            class_9135.field_48554, PokemonTeamData::form,
            class_9135.field_48554, PokemonTeamData::ball,
            class_9135.field_48547, PokemonTeamData::fainted,
            PokemonTeamData::new);
}
