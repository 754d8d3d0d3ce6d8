/*
 * Turns off Mega Showdown's battle HUD, its stat-change display and its move tooltip or inspector
 * while that mod is loaded and this mod's suppression setting is on. It works in two ways. It sets
 * static boolean fields of the other mod's config class to false through reflection, and it
 * rewrites that mod's config.json so the keys hold false on disk. init does one forced pass; tick
 * then repeats the field write on every enabled tick and rechecks the file on the first enabled
 * tick and every 41 ticks after.
 */
package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

final class MegaShowdownRuntimeCompat {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String MEGA_SHOWDOWN_MOD_ID = "mega_showdown";
    private static final String MEGA_CONFIG_CLASS = "com.github.yajatkaul.mega_showdown.config.MegaShowdownConfig";
    private static final String SHOW_BATTLE_HUD_KEY = "showBattleHUD";
    private static final String SHOW_STAT_CHANGES_KEY = "showStatChanges";
    private static final String SHOW_MOVE_TOOLTIPS_KEY = "showMoveTooltips";
    private static final String SHOW_MOVE_INSPECTOR_KEY = "showMoveInspector";

    /**
     * tick syncs when the counter is at or below 0 and then resets it to 40. Example: the counter
     * falls from 40 to 0 over 40 ticks, and the 41st tick syncs again.
     */
    private static final int FILE_SYNC_INTERVAL_TICKS = 40;

    private static int ticksUntilFileSync = 0;
    /**
     * Records whether the previous tick had suppression on, so the first tick after it is turned
     * back on checks the file at once.
     */
    private static boolean lastSuppressionEnabled = false;
    /**
     * Cached result of the reflective lookup; UNRESOLVED is retried, while the other two values
     * hold for the rest of the session.
     */
    private static RuntimeSuppressionMode runtimeSuppressionMode = RuntimeSuppressionMode.UNRESOLVED;
    private static Field showBattleHudField;
    private static Field showStatChangesField;
    /**
     * Holds the inspector field if it exists, else the tooltip field, else null.
     */
    private static Field showMoveField;

    private enum RuntimeSuppressionMode {
        UNRESOLVED,
        SUPPORTED,
        UNSUPPORTED
    }

    private MegaShowdownRuntimeCompat() {
    }

    /**
     * Does nothing when Mega Showdown is absent; otherwise forces an immediate file check if
     * suppression is on.
     */
    static void init() {
        if (!Services.PLATFORM.isModLoaded(MEGA_SHOWDOWN_MOD_ID)) {
            return;
        }
        syncSuppressionState(true);
    }

    static void tick() {
        if (!Services.PLATFORM.isModLoaded(MEGA_SHOWDOWN_MOD_ID)) {
            return;
        }

        boolean suppressionEnabled = BattleExtrasConfig.isMegaShowdownHudSuppressionEnabled();
        // Turning suppression off only resets the counters; values already written to the fields
        // or the file are left as they are.
        if (!suppressionEnabled) {
            lastSuppressionEnabled = false;
            ticksUntilFileSync = 0;
            return;
        }

        applyRuntimeSuppression();

        boolean forceFileSync = !lastSuppressionEnabled || ticksUntilFileSync <= 0;
        if (forceFileSync) {
            syncConfigFile();
            ticksUntilFileSync = FILE_SYNC_INTERVAL_TICKS;
        } else {
            ticksUntilFileSync--;
        }

        lastSuppressionEnabled = true;
    }

    private static void syncSuppressionState(boolean forceFileSync) {
        if (!BattleExtrasConfig.isMegaShowdownHudSuppressionEnabled()) {
            lastSuppressionEnabled = false;
            ticksUntilFileSync = 0;
            return;
        }

        applyRuntimeSuppression();
        if (forceFileSync) {
            syncConfigFile();
        }
        ticksUntilFileSync = FILE_SYNC_INTERVAL_TICKS;
        lastSuppressionEnabled = true;
    }

    /**
     * Fields are read and written with a null receiver, so they are treated as static. The move
     * field is optional and is skipped when neither name exists.
     */
    private static void applyRuntimeSuppression() {
        if (!resolveRuntimeBindings()) {
            return;
        }

        try {
            setBoolean(showBattleHudField, false);
            setBoolean(showStatChangesField, false);
            if (showMoveField != null) {
                setBoolean(showMoveField, false);
            }
        } catch (ReflectiveOperationException e) {
            // After an access failure the mode becomes UNSUPPORTED, so later ticks rely on the
            // file write alone.
            runtimeSuppressionMode = RuntimeSuppressionMode.UNSUPPORTED;
            CobblemonBattleInfoClient.LOGGER.warn("Mega Showdown runtime HUD suppression is unavailable for this version. Falling back to config-file suppression only.", e);
        }
    }

    /**
     * A missing class leaves the mode UNRESOLVED, so the lookup runs again on every later call.
     * Missing required fields or other runtime errors mark it UNSUPPORTED and are logged once.
     */
    private static boolean resolveRuntimeBindings() {
        if (runtimeSuppressionMode == RuntimeSuppressionMode.SUPPORTED) {
            return true;
        }
        if (runtimeSuppressionMode == RuntimeSuppressionMode.UNSUPPORTED) {
            return false;
        }

        try {
            Class<?> runtimeConfigClass = Class.forName(MEGA_CONFIG_CLASS);
            showBattleHudField = getRequiredBooleanField(runtimeConfigClass, SHOW_BATTLE_HUD_KEY);
            showStatChangesField = getRequiredBooleanField(runtimeConfigClass, SHOW_STAT_CHANGES_KEY);
            showMoveField = getOptionalBooleanField(runtimeConfigClass, SHOW_MOVE_INSPECTOR_KEY, SHOW_MOVE_TOOLTIPS_KEY);
            runtimeSuppressionMode = RuntimeSuppressionMode.SUPPORTED;
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        } catch (NoSuchFieldException e) {
            runtimeSuppressionMode = RuntimeSuppressionMode.UNSUPPORTED;
            CobblemonBattleInfoClient.LOGGER.info("Mega Showdown runtime HUD fields are not present in this version. Using config-file suppression fallback.");
            return false;
        } catch (RuntimeException e) {
            runtimeSuppressionMode = RuntimeSuppressionMode.UNSUPPORTED;
            CobblemonBattleInfoClient.LOGGER.warn("Failed to resolve Mega Showdown runtime HUD suppression fields. Using config-file suppression fallback.", e);
            return false;
        }
    }

    /**
     * Reads config/mega_showdown/config.json, sets the three keys to false and writes the file
     * back only when a key changed or the file did not exist. A read or parse failure logs and
     * leaves the file untouched. Valid JSON that is not an object is replaced by an object holding
     * just the three keys.
     */
    private static void syncConfigFile() {
        Path configPath = Services.PLATFORM.getConfigDir().resolve("mega_showdown").resolve("config.json");
        JsonObject root = new JsonObject();

        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed != null && parsed.isJsonObject()) {
                    root = parsed.getAsJsonObject();
                }
            } catch (Exception e) {
                CobblemonBattleInfoClient.LOGGER.warn("Failed to read Mega Showdown config for HUD suppression sync. Leaving it as it is.", e);
                return;
            }
        }

        boolean changed = false;
        changed |= ensureBoolean(root, SHOW_BATTLE_HUD_KEY, false);
        changed |= ensureBoolean(root, SHOW_STAT_CHANGES_KEY, false);
        // Only the tooltip key is written to the file, even when the runtime binding picked the
        // inspector field.
        changed |= ensureBoolean(root, SHOW_MOVE_TOOLTIPS_KEY, false);

        if (!changed && Files.exists(configPath)) {
            return;
        }

        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.warn("Failed to write Mega Showdown config HUD suppression overrides to {}", configPath, e);
        }
    }

    private static boolean ensureBoolean(JsonObject root, String key, boolean expectedValue) {
        // A key counts as already set only when it is a JSON primitive whose boolean reading
        // matches; an object, array or JSON null is overwritten.
        if (root.has(key) && root.get(key).isJsonPrimitive() && root.get(key).getAsBoolean() == expectedValue) {
            return false;
        }

        root.addProperty(key, expectedValue);
        return true;
    }

    private static Field getRequiredBooleanField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    private static Field getOptionalBooleanField(Class<?> clazz, String... fieldNames) {
        for (String fieldName : fieldNames) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // Try the next candidate name
            }
        }
        return null;
    }

    private static void setBoolean(Field field, boolean value) throws IllegalAccessException {
        // Writes only when the value differs, so repeated ticks leave an already-false field
        // alone.
        if (field.getBoolean(null) != value) {
            field.setBoolean(null, value);
        }
    }
}
