/*
 * Keeps three saved copies of the runtime config JSON as numbered slot files, plus a metadata JSON
 * that holds the slot names and the active slot index, and swaps a slot into the runtime file on
 * request. Each public method is synchronized and re-reads the metadata from disk, then passes it
 * through normalizeMetadata so the name list has exactly PROFILE_COUNT entries and the index is in
 * range. A switch first snapshots the runtime file into the current slot, then copies the target
 * slot over the runtime file and reloads BattleExtrasConfig. File failures are logged and leave
 * the previous slot active rather than throwing.
 */
package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

public final class BattleExtrasProfileManager {
    public static final int PROFILE_COUNT = 3;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE_NAME = "cobblemon-battle-extras.json";
    private static final String PROFILE_META_FILE_NAME = "cobblemon-battle-extras-profiles.json";
    private static final String PROFILE_DIR_NAME = "cobblemon-battle-extras";
    private static final String PROFILE_SUB_DIR_NAME = "profiles";
    private static final int MAX_PROFILE_NAME_LENGTH = 20;

    private BattleExtrasProfileManager() {
    }

    /**
     * Produces the runtime config if it is absent and seeds the active slot from it when that slot
     * has no file yet. It then writes the normalized metadata back. If the runtime config cannot
     * be produced, nothing is written.
     */
    public static synchronized void initialize() {
        ProfileMetadata metadata = normalizeMetadata(loadMetadata());
        if (!ensureRuntimeConfigExists()) {
            return;
        }

        ensureProfileExists(metadata.activeProfileIndex);
        saveMetadata(metadata);
    }

    public static synchronized int getActiveProfileIndex() {
        return normalizeMetadata(loadMetadata()).activeProfileIndex;
    }

    public static synchronized String getProfileName(int profileIndex) {
        int index = normalizeIndex(profileIndex);
        ProfileMetadata metadata = normalizeMetadata(loadMetadata());
        return metadata.profileNames.get(index);
    }

    public static synchronized List<String> getProfileNames() {
        return new ArrayList<>(normalizeMetadata(loadMetadata()).profileNames);
    }

    /**
     * Returns the slot index that is active afterwards, so callers can tell a skipped switch from
     * a completed one by comparing the result with their target.
     */
    public static synchronized int switchProfile(int targetIndex) {
        int target = normalizeIndex(targetIndex);
        ProfileMetadata metadata = normalizeMetadata(loadMetadata());
        int current = normalizeIndex(metadata.activeProfileIndex);
        if (target == current) {
            return current;
        }

        if (!ensureRuntimeConfigExists()) {
            return current;
        }

        Path runtimePath = runtimeConfigPath();
        Path currentProfilePath = profilePath(current);
        Path targetProfilePath = profilePath(target);

        // Copying the runtime file into the current slot first keeps edits made since the last
        // switch; without it, they would be lost when the runtime file is overwritten below.
        if (!copyFile(runtimePath, currentProfilePath)) {
            CobblemonBattleInfoClient.LOGGER.warn("Skipped profile switch: failed to save current profile slot {}", current + 1);
            return current;
        }

        // A target slot with no file is seeded from the runtime file, so the first switch to a
        // fresh slot yields a copy of the current settings.
        if (!ensureProfileExists(target)) {
            CobblemonBattleInfoClient.LOGGER.warn("Skipped profile switch: failed to prepare target profile slot {}", target + 1);
            return current;
        }

        // An unparsable target slot is replaced with the runtime snapshot, so the switch still
        // goes ahead but loads the current settings under the target's index.
        if (!isValidConfigFile(targetProfilePath)) {
            CobblemonBattleInfoClient.LOGGER.warn(
                    "Target profile {} was invalid JSON; restoring from current runtime snapshot.",
                    target + 1);
            if (!copyFile(runtimePath, targetProfilePath)) {
                return current;
            }
        }

        if (!copyFile(targetProfilePath, runtimePath)) {
            CobblemonBattleInfoClient.LOGGER.warn("Skipped profile switch: failed to load target profile slot {}", target + 1);
            return current;
        }

        // The current slot file was written at the start of this method, so copying it back
        // restores the runtime file. The reload keeps the in-memory config matching that file.
        if (!isValidConfigFile(runtimePath)) {
            CobblemonBattleInfoClient.LOGGER.warn("Runtime config became invalid while switching profiles; restoring previous slot.");
            copyFile(currentProfilePath, runtimePath);
            BattleExtrasConfig.load();
            return current;
        }

        // The index is recorded only after the runtime file holds valid target content, so
        // metadata and runtime file never disagree on a successful path.
        metadata.activeProfileIndex = target;
        saveMetadata(metadata);
        BattleExtrasConfig.load();
        return target;
    }

    public static synchronized void renameProfile(int profileIndex, String newName) {
        int index = normalizeIndex(profileIndex);
        ProfileMetadata metadata = normalizeMetadata(loadMetadata());
        metadata.profileNames.set(index, sanitizeProfileName(newName, index));
        saveMetadata(metadata);
    }

    /**
     * BattleExtrasConfig.save reports no result, so the file's existence is checked again
     * afterwards to decide success.
     */
    private static boolean ensureRuntimeConfigExists() {
        Path runtimePath = runtimeConfigPath();
        if (Files.exists(runtimePath)) {
            return true;
        }

        BattleExtrasConfig.save();
        if (!Files.exists(runtimePath)) {
            CobblemonBattleInfoClient.LOGGER.warn("Battle Extras profile manager could not find runtime config at {}", runtimePath.toAbsolutePath());
            return false;
        }
        return true;
    }

    private static boolean ensureProfileExists(int profileIndex) {
        Path profilePath = profilePath(profileIndex);
        if (Files.exists(profilePath)) {
            return true;
        }
        return copyFile(runtimeConfigPath(), profilePath);
    }

    /**
     * Clamps rather than wraps, so -1 becomes 0 and 5 becomes 2 with three slots.
     */
    private static int normalizeIndex(int profileIndex) {
        if (profileIndex < 0) {
            return 0;
        }
        if (profileIndex >= PROFILE_COUNT) {
            return PROFILE_COUNT - 1;
        }
        return profileIndex;
    }

    /**
     * For index 1, a null or blank name becomes "P2". "  My Team  " becomes "My Team", and a
     * 25-character name keeps its first 20 characters.
     */
    private static String sanitizeProfileName(String rawName, int profileIndex) {
        String fallback = "P" + (profileIndex + 1);
        if (rawName == null) {
            return fallback;
        }

        String trimmed = rawName.trim();
        if (trimmed.isBlank()) {
            return fallback;
        }
        if (trimmed.length() > MAX_PROFILE_NAME_LENGTH) {
            return trimmed.substring(0, MAX_PROFILE_NAME_LENGTH);
        }
        return trimmed;
    }

    /**
     * Mutates and returns the given object when it is non-null. For example, names ["A"] with
     * index 7 become ["A", "P2", "P3"] with index 2.
     */
    private static ProfileMetadata normalizeMetadata(ProfileMetadata metadata) {
        ProfileMetadata normalized = metadata != null ? metadata : new ProfileMetadata();
        if (normalized.profileNames == null) {
            normalized.profileNames = new ArrayList<>();
        }
        while (normalized.profileNames.size() < PROFILE_COUNT) {
            int slotIndex = normalized.profileNames.size();
            normalized.profileNames.add("P" + (slotIndex + 1));
        }
        if (normalized.profileNames.size() > PROFILE_COUNT) {
            normalized.profileNames = new ArrayList<>(normalized.profileNames.subList(0, PROFILE_COUNT));
        }
        for (int i = 0; i < normalized.profileNames.size(); i++) {
            normalized.profileNames.set(i, sanitizeProfileName(normalized.profileNames.get(i), i));
        }
        normalized.activeProfileIndex = normalizeIndex(normalized.activeProfileIndex);
        return normalized;
    }

    /**
     * Returns fresh defaults when the file is missing, unreadable or malformed. The null check
     * covers an empty file, for which Gson returns null.
     */
    private static ProfileMetadata loadMetadata() {
        Path metadataPath = metadataPath();
        if (!Files.exists(metadataPath)) {
            return new ProfileMetadata();
        }

        try (Reader reader = Files.newBufferedReader(metadataPath)) {
            ProfileMetadata metadata = GSON.fromJson(reader, ProfileMetadata.class);
            return metadata != null ? metadata : new ProfileMetadata();
        } catch (IOException | RuntimeException ex) {
            CobblemonBattleInfoClient.LOGGER.warn("Failed to load Battle Extras profile metadata: {}", ex.getMessage());
            return new ProfileMetadata();
        }
    }

    /**
     * Normalizing before writing means the saved file always lists three names. A write failure is
     * only logged, so callers continue with the old file on disk.
     */
    private static void saveMetadata(ProfileMetadata metadata) {
        ProfileMetadata normalized = normalizeMetadata(metadata);
        Path metadataPath = metadataPath();

        try {
            Path parent = metadataPath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (Writer writer = Files.newBufferedWriter(metadataPath)) {
                GSON.toJson(normalized, writer);
            }
        } catch (IOException ex) {
            CobblemonBattleInfoClient.LOGGER.warn("Failed to save Battle Extras profile metadata: {}", ex.getMessage());
        }
    }

    /**
     * Parent directories are created so the profiles subdirectory appears on the first slot copy.
     * REPLACE_EXISTING lets a slot or the runtime file be overwritten in place.
     */
    private static boolean copyFile(Path source, Path target) {
        if (source == null || target == null) {
            return false;
        }
        if (!Files.exists(source)) {
            CobblemonBattleInfoClient.LOGGER.warn("Battle Extras profile copy source does not exist: {}", source.toAbsolutePath());
            return false;
        }

        try {
            Path parent = target.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            CobblemonBattleInfoClient.LOGGER.warn(
                    "Failed to copy Battle Extras profile file from {} to {}: {}",
                    source.toAbsolutePath(), target.toAbsolutePath(), ex.getMessage());
            return false;
        }
    }

    /**
     * A file counts as valid only when its top level is a JSON object that Gson can bind to
     * BattleExtrasConfig. Any exception, including malformed JSON, yields false.
     */
    private static boolean isValidConfigFile(Path configPath) {
        if (configPath == null || !Files.exists(configPath)) {
            return false;
        }

        try (Reader reader = Files.newBufferedReader(configPath)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root == null || !root.isJsonObject()) {
                return false;
            }
            return GSON.fromJson(root, BattleExtrasConfig.class) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static Path runtimeConfigPath() {
        return Services.PLATFORM.getConfigDir().resolve(CONFIG_FILE_NAME);
    }

    private static Path metadataPath() {
        return Services.PLATFORM.getConfigDir().resolve(PROFILE_META_FILE_NAME);
    }

    /**
     * Clamps the index, so slot 0 maps to profile-1.json and out-of-range indices reuse the first
     * or last slot file.
     */
    private static Path profilePath(int profileIndex) {
        int index = normalizeIndex(profileIndex);
        return Services.PLATFORM.getConfigDir()
                .resolve(PROFILE_DIR_NAME)
                .resolve(PROFILE_SUB_DIR_NAME)
                .resolve("profile-" + (index + 1) + ".json");
    }

    /**
     * Gson binds the metadata JSON to these two fields. The field initializers supply defaults for
     * keys the file lacks, and normalizeMetadata handles a null list.
     */
    private static final class ProfileMetadata {
        private int activeProfileIndex = 0;
        private List<String> profileNames = new ArrayList<>();
    }
}
