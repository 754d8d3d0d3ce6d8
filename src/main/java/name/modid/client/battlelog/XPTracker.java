package name.modid.client.battlelog;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleMessageSubscriber;
import name.modid.client.BattleSideHelper;
import name.modid.client.PokemonNameHelper;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;

/**
 * The experience each party Pokémon gained in a battle the player won (when
 * {@link BattleExtrasConfig#isXPGainedDisplayEnabled()}): its experience when the battle started against when it
 * ended, level-ups included, told to the player in chat once the battle is over.
 */
public final class XPTracker {

    private static final String WIN_KEY = "cobblemon.battle.win";

    private record Snapshot(int experience, int level) {
    }

    /** The party's experience and levels when the battle started, by Pokémon. */
    private static final Map<UUID, Snapshot> AT_START = new HashMap<>();
    private static UUID trackedBattle;
    private static boolean playerWon;
    private static int messagesRead;

    private XPTracker() {
    }

    /** Every client tick: notes the party at a battle's start and whether the player won, and reports at its end. */
    public static void tick() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        UUID current = battle != null ? battle.getBattleId() : null;
        if (trackedBattle != null && !trackedBattle.equals(current)) {
            if (playerWon && BattleExtrasConfig.isXPGainedDisplayEnabled()) {
                showGains();
            }
            trackedBattle = null;
            AT_START.clear();
        }
        if (current == null) {
            return;
        }
        if (trackedBattle == null) {
            trackedBattle = current;
            playerWon = false;
            messagesRead = 0;
            for (Pokemon pokemon : CobblemonClient.INSTANCE.getStorage().getParty()) {
                if (pokemon != null) {
                    AT_START.put(pokemon.getUuid(), new Snapshot(pokemon.getExperience(), pokemon.getLevel()));
                }
            }
        }
        if (current.equals(BattleMessageSubscriber.getBattleId())) {
            readWinner(battle);
        }
    }

    /** The battle's win message names the winner: the player, or their side. */
    private static void readWinner(ClientBattle battle) {
        List<class_2561> messages = BattleMessageSubscriber.getBattleMessages();
        for (; messagesRead < messages.size(); messagesRead++) {
            if (messages.get(messagesRead).method_10851() instanceof class_2588 content && content.method_11022().equals(WIN_KEY)
                    && content.method_11023().length > 0) {
                Object winner = content.method_11023()[0];
                String name = winner instanceof class_2561 text ? text.getString() : String.valueOf(winner);
                playerWon = "player".equals(BattleSideHelper.resolveTrainerSide(battle, name));
            }
        }
    }

    private static void showGains() {
        for (Pokemon pokemon : CobblemonClient.INSTANCE.getStorage().getParty()) {
            Snapshot start = pokemon == null ? null : AT_START.get(pokemon.getUuid());
            int gained = start == null ? 0 : pokemon.getExperience() - start.experience();
            if (gained <= 0) {
                continue;
            }
            String name = PokemonNameHelper.getDisplayNameString(pokemon);
            class_2561 line = pokemon.getLevel() > start.level()
                    ? class_2561.method_43469("battle.xp_gained.level_up", name, gained, start.level(), pokemon.getLevel())
                    .method_27692(class_124.field_1065)
                    : class_2561.method_43469("battle.xp_gained", name, gained).method_27692(class_124.field_1065);
            class_310.method_1551().field_1705.method_1743().method_1812(line);
            CobblemonBattleInfoClient.debug("[XPTracker] {} gained {} XP", name, gained);
        }
    }
}
