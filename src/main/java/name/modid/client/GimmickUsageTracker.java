package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Tracks which gimmicks (Mega, Dynamax, Tera) have been used in the current battle.
 * Resets when a new battle starts (detected by battle ID change).
 */
public final class GimmickUsageTracker {

    /**
     * Per-actor and per-side states are separate maps. Marking one never updates the other.
     */
    private static final Map<UUID, GimmickUsageState> USAGE_STATES = new HashMap<>();

    /**
     * Map of side identifiers (e.g., "player", "opponent") to their gimmick usage states.
     * Used to determine if player or opponent has used their gimmicks during the battle.
     */
    private static final Map<String, GimmickUsageState> SIDE_USAGE_STATES = new HashMap<>();

    private static UUID currentBattleId = null;

    private GimmickUsageTracker() {
    }

    /**
     * Gets the usage state for an actor.
     * Creates a new state if this is the first time this actor is being tracked.
     */
    public static GimmickUsageState getUsageState(UUID actorId) {
        checkBattleReset();
        // Every public access first runs the battle check, so state from an earlier battle is
        // never returned.
        return USAGE_STATES.computeIfAbsent(actorId, k -> new GimmickUsageState());
    }

    /**
     * Marks a gimmick as used for an actor.
     *
     * @param actorId     The actor's UUID
     * @param gimmickType The type of gimmick used: "mega", "dynamax", "tera"
     */
    public static void markGimmickUsed(UUID actorId, String gimmickType) {
        checkBattleReset();

        applyGimmickUsage(getUsageState(actorId), gimmickType);
    }

    /**
     * Gets the usage state for a battle side (player or opponent).
     * Used for HUD gimmick indicators that track gimmicks per side.
     *
     * @param side The side identifier ("player", "opponent", etc.)
     * @return GimmickUsageState for that side
     */
    public static GimmickUsageState getUsageStateForSide(String side) {
        checkBattleReset();

        // A null or blank side gets a fresh state that is not stored: all flags false, and any
        // marks on it are lost.
        if (side == null || side.isBlank()) {
            return new GimmickUsageState();
        }

        // Side keys are lowercased, so "Player" and "player" share one state.
        String normalizedSide = side.toLowerCase();
        return SIDE_USAGE_STATES.computeIfAbsent(normalizedSide, k -> new GimmickUsageState());
    }

    /**
     * Marks a gimmick as used for a battle side (player or opponent).
     * Used to track when gimmicks are activated for HUD indicators.
     *
     * @param side        The side identifier ("player", "opponent", etc.)
     * @param gimmickType The type of gimmick used: "mega", "dynamax", "tera"
     */
    public static void markGimmickUsedForSide(String side, String gimmickType) {
        if (side == null || side.isBlank()) {
            return;
        }

        checkBattleReset();

        applyGimmickUsage(getUsageStateForSide(side), gimmickType);
    }

    /**
     * Clears all usage tracking data.
     */
    public static void clear() {
        USAGE_STATES.clear();
        SIDE_USAGE_STATES.clear();
        currentBattleId = null;
    }

    /**
     * Applies gimmick usage state based on gimmick type.
     */
    private static void applyGimmickUsage(GimmickUsageState state, String gimmickType) {
        if (state == null || gimmickType == null) {
            return;
        }

        String normalized = gimmickType.toLowerCase();
        // Matched by substring in this order. A type containing both "mega" and "tera" counts only
        // as Mega, and unmatched types change nothing. Flags are only ever set to true here; they
        // reset only through clear().
        if (normalized.contains("mega")) {
            state.setMegaUsed(true);
        } else if (normalized.contains("dynamax") || normalized.contains("gigantamax") || normalized.contains("gmax")) {
            state.setDynamaxUsed(true);
        } else if (normalized.contains("tera")) {
            state.setTeraUsed(true);
        }
    }

    /**
     * Checks if the battle has changed, and clears data if so.
     */
    private static void checkBattleReset() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        UUID battleId = battle != null ? battle.getBattleId() : null;

        // If battle ID changed (or battle ended), clear all usage data
        if (battleId == null || !battleId.equals(currentBattleId)) {
            clear();
            currentBattleId = battleId;
        }
    }

    /**
     * Tracks gimmick usage state for an actor or a side.
     */
    public static class GimmickUsageState {
        private boolean megaUsed = false;
        private boolean dynamaxUsed = false;
        private boolean teraUsed = false;

        public boolean isMegaUsed() {
            return megaUsed;
        }

        public boolean isDynamaxUsed() {
            return dynamaxUsed;
        }

        public boolean isTeraUsed() {
            return teraUsed;
        }

        public void setMegaUsed(boolean used) {
            this.megaUsed = used;
        }

        public void setDynamaxUsed(boolean used) {
            this.dynamaxUsed = used;
        }

        public void setTeraUsed(boolean used) {
            this.teraUsed = used;
        }
    }
}
