/*
 * After a battle's initialize instruction runs, gathers each actor's battle Pokémon into one team
 * per actor UUID, records each Pokémon's position, reads tera types, and sends team and tera data
 * to every actor that is a player. The actor loop fills maps keyed by actor UUID or Pokémon UUID,
 * and the indices are stored through CobblemonBattleInfo before anything is sent. Each player then
 * gets a TeamBallPayload for every actor and one TeraTypeSyncPayload per known tera type.
 */
package name.modid.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.InitializeInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.CobblemonBattleInfo;
import name.modid.CobblemonBattleInfoClient;
import name.modid.net.NetworkRegistration;
import name.modid.net.ServerHolder;
import name.modid.net.payload.PokemonTeamData;
import name.modid.net.payload.TeamBallPayload;
import name.modid.net.payload.TeraTypeSyncPayload;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InitializeInstruction.class)
public class BattleInitializeMixin {

    /**
     * Runs at the end of any method matching invoke*, so the battle's actors and Pokémon lists are
     * already set up; remap is off because the target is not a Minecraft class.
     */
    @Inject(method = "invoke*", at = @At("TAIL"), remap = false)
    void invoke(PokemonBattle battle, CallbackInfo ci) {
        // Without a server there is nowhere to look up players, so nothing is collected or sent.
        MinecraftServer server = ServerHolder.CURRENT_SERVER;
        if (server == null) {
            return;
        }

        // Keying by actor UUID merges an actor UUID that appears more than once into one list
        // instead of overwriting it; teraTypes is keyed by Pokémon UUID string and shared by all
        // actors.
        HashMap<UUID, List<BattlePokemon>> mergedTeams = new HashMap<>();
        Map<UUID, Map<UUID, Integer>> mergedOriginalIndices = new HashMap<>();
        Map<UUID, Set<UUID>> mergedPokemonUuids = new HashMap<>();
        Map<String, String> teraTypes = new HashMap<>();

        battle.getActors().forEach(actor -> {
            UUID actorUuid = actor.getUuid();
            List<BattlePokemon> mergedTeam = mergedTeams.computeIfAbsent(actorUuid, ignored -> new ArrayList<>());
            Map<UUID, Integer> originalIndices = mergedOriginalIndices.computeIfAbsent(actorUuid, ignored -> new HashMap<>());
            Set<UUID> seenPokemonUuids = mergedPokemonUuids.computeIfAbsent(actorUuid, ignored -> new HashSet<>());
            // Non-zero only when this actor UUID was seen before. Example: seen first with 3
            // Pokémon, then with 2, one repeating a UUID: base is 3, one entry is skipped, and the
            // other lands at merged index 3.
            int mergedIndexBase = mergedTeam.size();
            int duplicatePokemonSkipped = 0;

            List<BattlePokemon> team = actor.getPokemonList();
            for (int i = 0; i < team.size(); i++) {
                BattlePokemon mon = team.get(i);
                if (mon == null) continue;

                UUID pokemonUuid = mon.getUuid();
                // Set.add returns false for a repeated Pokémon UUID, so that entry is dropped and
                // counted; Pokémon with a null UUID are never deduplicated and get no index entry.
                if (pokemonUuid != null && !seenPokemonUuids.add(pokemonUuid)) {
                    duplicatePokemonSkipped++;
                    continue;
                }

                mergedTeam.add(mon);
                if (pokemonUuid != null) {
                    // The stored value is the position in the merged list, the same index later
                    // sent in PokemonTeamData.
                    originalIndices.put(pokemonUuid, mergedTeam.size() - 1);
                }
                
                // Any reflective failure, such as a missing getTeraType or showdownId, only leaves
                // this Pokémon without a tera entry; it is already in the team.
                try {
                    // Read the tera type reflectively from the original pokemon
                    com.cobblemon.mod.common.pokemon.Pokemon originalPokemon = mon.getOriginalPokemon();
                    java.lang.reflect.Method getTeraTypeMethod = originalPokemon.getClass().getMethod("getTeraType");
                    Object teraType = getTeraTypeMethod.invoke(originalPokemon);
                    if (teraType != null) {
                        java.lang.reflect.Method showdownIdMethod = teraType.getClass().getMethod("showdownId");
                        String teraTypeName = (String) showdownIdMethod.invoke(teraType);
                        if (teraTypeName != null && !teraTypeName.isEmpty()) {
                            if (pokemonUuid != null) {
                                teraTypes.put(pokemonUuid.toString(), teraTypeName);
                            }
                            CobblemonBattleInfoClient.debug("[BattleExtras SERVER] Pokemon " + pokemonUuid + " has tera type: " + teraTypeName);
                        }
                    }
                } catch (Exception ignored) {}
            }

            if (mergedIndexBase > 0) {
                CobblemonBattleInfoClient.debug("[BattleExtras SERVER] Merged duplicate actor UUID " + actorUuid + " with additional " + team.size() + " pokemon (new total=" + mergedTeam.size() + ")");
            }
            if (duplicatePokemonSkipped > 0) {
                CobblemonBattleInfoClient.debug("[BattleExtras SERVER] Skipped " + duplicatePokemonSkipped + " duplicate pokemon entries for actor UUID " + actorUuid);
            }
            CobblemonBattleInfoClient.debug("[BattleExtras SERVER] Found actor: " + actorUuid + " type=" + actor.getClass().getSimpleName() + " pokemon=" + actor.getPokemonList().size() + " mergedTotal=" + mergedTeam.size());
        });

        // Stored for every actor UUID, player or not, before any payload goes out.
        mergedOriginalIndices.forEach(CobblemonBattleInfo::storeOriginalIndices);

        mergedTeams.forEach((uuid, battlePokemons) -> {
            // An actor UUID with no player from this lookup receives nothing, though its team is
            // still sent to the players.
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null) {
                CobblemonBattleInfoClient.debug("[BattleExtras SERVER] Skipping UUID " + uuid + " (NPC, no player found)");
                return;
            }

            CobblemonBattleInfoClient.debug("[BattleExtras SERVER] Sending data to player: " + player.method_5477().getString());

            // Send every actor's team data to this player
            mergedTeams.forEach((actorUuid, actorPokemon) -> {
                List<PokemonTeamData> team = new ArrayList<>();
                for (int i = 0; i < actorPokemon.size(); i++) {
                    BattlePokemon mon = actorPokemon.get(i);
                    if (mon == null) continue;

                    Pokemon originalPokemon = mon.getOriginalPokemon();

                    // The ball sent is the path part of the caught ball's 2D model identifier;
                    // fainted means health at or below zero.
                    String ballToSend = originalPokemon.getCaughtBall().getModel2d().method_12832();
                    team.add(new PokemonTeamData(
                            i,
                            originalPokemon.getSpecies().toString(),
                            resolveFormId(originalPokemon.getForm()),
                            ballToSend,
                            mon.getHealth() <= 0
                    ));
                }

                CobblemonBattleInfoClient.debug("[BattleExtras SERVER] Sending team for actor " + actorUuid + ": " + team.size() + " pokemon");
                NetworkRegistration.sendToPlayer(player, new TeamBallPayload(actorUuid.toString(), team));
            });

            // Send tera types to client
            teraTypes.forEach((pokemonUuid, teraTypeName) -> {
                CobblemonBattleInfoClient.debug("[BattleExtras SERVER] Sending tera type to player: " + pokemonUuid + " = " + teraTypeName);
                NetworkRegistration.sendToPlayer(player, new TeraTypeSyncPayload(pokemonUuid, teraTypeName));
            });
        });
    }

    /**
     * Tries formOnlyShowdownId, then showdownId, then getName by reflection; a missing method,
     * exception, non-String or blank result moves to the next. Example: "" from the first and "x"
     * from the second gives "x". Otherwise toString is used, with "default" for a null form or
     * blank text.
     */
    private static String resolveFormId(Object formObj) {
        if (formObj == null) {
            return "default";
        }

        try {
            java.lang.reflect.Method formOnlyShowdownId = formObj.getClass().getMethod("formOnlyShowdownId");
            Object idObj = formOnlyShowdownId.invoke(formObj);
            if (idObj instanceof String id && !id.isBlank()) {
                return id;
            }
        } catch (Exception ignored) {}

        try {
            java.lang.reflect.Method showdownId = formObj.getClass().getMethod("showdownId");
            Object idObj = showdownId.invoke(formObj);
            if (idObj instanceof String id && !id.isBlank()) {
                return id;
            }
        } catch (Exception ignored) {}

        try {
            java.lang.reflect.Method getName = formObj.getClass().getMethod("getName");
            Object nameObj = getName.invoke(formObj);
            if (nameObj instanceof String formName && !formName.isBlank()) {
                return formName;
            }
        } catch (Exception ignored) {}

        String fallback = formObj.toString();
        return (fallback == null || fallback.isBlank()) ? "default" : fallback;
    }
}
