package name.modid.client;

/**
 * The client's copy of the server's settings, as the server last sent them.
 */
public final class ServerConfigHolder {

    private static volatile boolean hideOpponentPokeballTypes;
    private static volatile float battleSpeedMultiplier = 1.0f;
    private static volatile boolean canEditServerConfig;

    private ServerConfigHolder() {
    }

    public static boolean hideOpponentPokeballTypes() {
        return hideOpponentPokeballTypes;
    }

    public static float getBattleSpeedMultiplier() {
        return battleSpeedMultiplier;
    }

    /** What the server sent: its settings, and whether this player may change them. */
    public static void update(boolean hideOpponentPokeballTypes, float battleSpeedMultiplier, boolean canEditServerConfig) {
        ServerConfigHolder.hideOpponentPokeballTypes = hideOpponentPokeballTypes;
        ServerConfigHolder.battleSpeedMultiplier = battleSpeedMultiplier;
        ServerConfigHolder.canEditServerConfig = canEditServerConfig;
    }

    /** Whether this player may change the server's settings (an operator, or the host of a singleplayer world). */
    public static boolean canEditServerConfig() {
        return canEditServerConfig;
    }
}
