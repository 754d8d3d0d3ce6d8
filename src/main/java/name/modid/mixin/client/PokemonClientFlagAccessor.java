/*
 * Generates a setter that writes the isClient field of any Pokemon cast to this interface.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.pokemon.Pokemon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Pokemon.class, remap = false)
public interface PokemonClientFlagAccessor {
    
    @Accessor(value = "isClient", remap = false)
    void battleExtras$setClient(boolean value);
}
