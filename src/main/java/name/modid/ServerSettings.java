/*
 * Holds the server-side settings in one shared static instance: load replaces it at server start
 * with the JSON file's contents or with defaults, get and getBattleSpeedMultiplier read it, and
 * set changes it in place and writes it back as pretty-printed JSON.
 */
package name.modid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import name.modid.platform.Services;

/**
 * The server's settings (the config screen's "server" section), kept in the server config file.
 */
public final class ServerSettings {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "cobblemon-battle-extras-server.json";

    private static ServerSettings INSTANCE = new ServerSettings();

    public boolean hideOpponentPokeballTypes = false;
    // How much faster the server runs battle turns (1x-4x)
    public float battleSpeedMultiplier = 1.0f;

    public static ServerSettings get() {
        return INSTANCE;
    }

    public static float getBattleSpeedMultiplier() {
        return INSTANCE.battleSpeedMultiplier;
    }

    public static void load() {
        Path file = Services.PLATFORM.getConfigDir().resolve(FILE_NAME);
        // Resetting to defaults first means a missing, empty or unreadable file leaves 1x speed
        // and pokeball types shown, not values from an earlier load.
        INSTANCE = new ServerSettings();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                ServerSettings loaded = GSON.fromJson(reader, ServerSettings.class);
                // Gson returns null for an empty file, in which case the defaults set above stay.
                if (loaded != null) {
                    // Values edited by hand are clamped as well, e.g. 10 becomes 4.0 and 0.5
                    // becomes 1.0.
                    loaded.battleSpeedMultiplier = clampSpeed(loaded.battleSpeedMultiplier);
                    INSTANCE = loaded;
                }
            } catch (IOException | RuntimeException e) {
                CobblemonBattleInfoClient.LOGGER.error("Failed to load server config: {}", e.getMessage());
            }
        }
    }

    /** Changes both settings, the speed kept within 1x..4x, and saves them. */
    public static void set(boolean hideOpponentPokeballTypes, float battleSpeedMultiplier) {
        // The in-memory values change even if the save below fails.
        INSTANCE.hideOpponentPokeballTypes = hideOpponentPokeballTypes;
        INSTANCE.battleSpeedMultiplier = clampSpeed(battleSpeedMultiplier);
        Path file = Services.PLATFORM.getConfigDir().resolve(FILE_NAME);
        try {
            // Creates the config directory when it does not exist yet.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.error("Failed to save server config: {}", e.getMessage());
        }
    }

    private static float clampSpeed(float speed) {
        // For example, 2.5 passes unchanged, 0 gives 1.0 and 6 gives 4.0.
        return Math.max(1.0f, Math.min(4.0f, speed));
    }

    private ServerSettings() {
    }
}
