/*
 * Checks in the background whether a newer release of the installed mod exists, and shows a toast
 * at most once per run after the player joins. A check reads the installed version and loader,
 * then asks Modrinth's API and a CurseForge widget API for the latest release matching the game
 * version and loader. It keeps the higher of the two results and compares it with the installed
 * version; any failure schedules another attempt 60 seconds later. The toast needs both a
 * successful check that found an update and a pending join, so whichever of these happens second
 * schedules it. Pool threads and the client thread share state through volatile fields and two
 * atomic flags.
 */
package name.modid.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

public final class UpdateChecker {

    /**
     * resolveInstalledMod tries these two ids in order. Whichever yields a valid version also
     * fixes the loader name used in both queries.
     */
    private static final String FABRIC_MOD_ID = "cobblemon-battle-extras";
    private static final String NEOFORGE_MOD_ID = "cobblemon_battle_extras";
    private static final String MODRINTH_PROJECT_ID = "2iY8VFqL";
    private static final String MODRINTH_PAGE_URL = "https://modrinth.com/mod/cobblemon-battle-extras";
    private static final String CURSEFORGE_PROJECT_ID = "1396525";
    private static final String MINECRAFT_VERSION = "1.21.1";
    // Where the update sources are asked instead of their public hosts (a server on this machine), if set
    private static final String UPDATE_BASE_URL = System.getProperty("cobblemonbattleextras.update.baseUrl");
    private static final int CONNECT_TIMEOUT_MS = 5_000;
    private static final int READ_TIMEOUT_MS = 5_000;
    private static final long UPDATE_TOAST_DURATION_MS = 8_000;
    /**
     * The leading group stops a match from starting inside a number, so v12.3.4 yields 12.3.4
     * rather than 2.3.4. For a name such as extras-neoforge-1.4.0+1.21.1.jar the group captures
     * 1.4.0+1.21.1.jar, and cleanVersion later cuts that to 1.4.0.
     */
    private static final Pattern VERSION_IN_FILENAME =
            Pattern.compile("(?:^|[^0-9])(\\d+\\.\\d+\\.\\d+(?:[-+][A-Za-z0-9.-]+)?)");
    private static final class_370.class_9037 UPDATE_TOAST_ID =
            new class_370.class_9037(UPDATE_TOAST_DURATION_MS);
    /**
     * compareAndSet on these flags allows only one running check, and only one pending toast task,
     * at a time, even when a join and a finishing check race.
     */
    private static final AtomicBoolean CHECK_IN_PROGRESS = new AtomicBoolean();
    private static final AtomicBoolean NOTIFICATION_SCHEDULED = new AtomicBoolean();

    /**
     * currentVersion and currentLoader are filled lazily by resolveInstalledMod. The other fields
     * are written by the check thread and read on the client thread.
     */
    private static volatile String currentVersion;
    private static volatile String currentLoader;
    private static volatile String latestVersion;
    /**
     * Set only after a successful comparison. Together with updateAvailable and
     * pendingJoinNotification it forms the gate in tryScheduleNotification.
     */
    private static volatile boolean hasChecked;
    private static volatile boolean updateAvailable;
    private static volatile boolean notificationShown;
    private static volatile boolean pendingJoinNotification;

    private UpdateChecker() {
    }

    public static void init() {
        checkForUpdatesAsync();
    }

    /**
     * Runs one check on CompletableFuture's default async executor; a call made while a check is
     * running simply returns.
     */
    private static void checkForUpdatesAsync() {
        if (!CHECK_IN_PROGRESS.compareAndSet(false, true))
            return;

        CompletableFuture.runAsync(() -> {
            // Becomes true only once both versions are valid and compared. Every early return or
            // exception leaves it false, so the finally block schedules a retry.
            boolean completed = false;
            try {
                String local = getCurrentVersion();
                // An installed version of "unknown" fails here, so the check keeps retrying every
                // 60 seconds without contacting either source.
                if (!isValidVersion(local)) {
                    CobblemonBattleInfoClient.LOGGER.warn(
                        "[UpdateChecker] Could not read the installed Battle Extras version for {}", currentLoader);
                    return;
                }

                String latest = fetchLatestVersion();
                if (!isValidVersion(latest)) {
                    CobblemonBattleInfoClient.debug("[UpdateChecker] No release version was returned by either update source");
                    return;
                }

                latestVersion = latest;
                updateAvailable = isNewerVersion(latest, local);
                hasChecked = true;
                completed = true;

                if (updateAvailable) {
                    CobblemonBattleInfoClient.LOGGER.info("[Battle Extras] Update available! Current: {}, Latest: {}", local, latest);
                } else {
                    CobblemonBattleInfoClient.debug("[UpdateChecker] No update available. Current: {}, Latest: {}", local, latest);
                }
                // Covers a player who joined before the result arrived. If the join comes later,
                // onPlayerJoin makes the same call.
                tryScheduleNotification();
            } catch (Exception e) {
                CobblemonBattleInfoClient.LOGGER.debug("[UpdateChecker] Failed to check for updates", e);
            } finally {
                // Releasing the flag before the retry is scheduled lets the retried call pass its
                // compareAndSet.
                CHECK_IN_PROGRESS.set(false);
                if (!completed)
                    scheduleCheckRetry();
            }
        });
    }

    private static void scheduleCheckRetry() {
        // Retries stop once a check has succeeded or a toast has been shown; until then the number
        // of attempts has no limit.
        CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(() -> {
            if (!hasChecked && !notificationShown)
                checkForUpdatesAsync();
        });
    }

    /**
     * Marks a toast as wanted, starts a check if none has succeeded yet, and tries to schedule
     * right away in case an earlier check already found an update.
     */
    public static void onPlayerJoin() {
        pendingJoinNotification = true;
        if (!hasChecked)
            checkForUpdatesAsync();
        tryScheduleNotification();
    }

    private static void tryScheduleNotification() {
        if (notificationShown || !pendingJoinNotification || !hasChecked || !updateAvailable)
            return;
        if (!NOTIFICATION_SCHEDULED.compareAndSet(false, true))
            return;
        // Waits 3 seconds off-thread, then moves onto the client thread through execute, where the
        // player is checked and the toast is shown.
        CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS).execute(() -> {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> {
                if (notificationShown) {
                    pendingJoinNotification = false;
                    NOTIFICATION_SCHEDULED.set(false);
                    return;
                }
                // No player yet, so the scheduling flag is released and the attempt repeats 1
                // second later.
                if (mc.field_1724 == null) {
                    NOTIFICATION_SCHEDULED.set(false);
                    retryNotificationWhenPlayerIsReady();
                    return;
                }

                pendingJoinNotification = false;
                showUpdateNotification(mc);
                // notificationShown is set before the scheduling flag is cleared, so a concurrent
                // tryScheduleNotification cannot queue a second toast.
                notificationShown = true;
                NOTIFICATION_SCHEDULED.set(false);
            });
        });
    }

    private static void retryNotificationWhenPlayerIsReady() {
        CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS).execute(() -> {
            if (pendingJoinNotification && !notificationShown)
                tryScheduleNotification();
        });
    }

    private static void showUpdateNotification(class_310 mc) {
        class_2561 title = class_2561.method_43470("Cobblemon Battle Extras update available");
        class_2561 description = class_2561.method_43470("Version " + latestVersion + " is available on Modrinth and CurseForge.");
        mc.method_1566().method_1999(
                class_370.method_29047(mc, UPDATE_TOAST_ID, title, description));
    }

    /**
     * Queries both sources one after the other. If only one gives a valid version, that one wins;
     * if neither does, the CurseForge result is returned and the caller rejects it. A tie keeps
     * Modrinth's string, and 1.4.0 against 1.4.1 returns 1.4.1.
     */
    private static String fetchLatestVersion() {
        String modrinthVersion = fetchLatestModrinthVersion();
        String curseForgeVersion = fetchLatestCurseForgeVersion();
        if (!isValidVersion(modrinthVersion)) {
            return curseForgeVersion;
        }
        if (!isValidVersion(curseForgeVersion)) {
            return modrinthVersion;
        }
        return compareVersions(modrinthVersion, curseForgeVersion) >= 0 ? modrinthVersion : curseForgeVersion;
    }

    private static String fetchLatestModrinthVersion() {
        try {
            // Both filters are URL-encoded JSON arrays; for fabric the loader parameter becomes
            // %5B%22fabric%22%5D.
            String encodedGameVersions = URLEncoder.encode("[\"" + MINECRAFT_VERSION + "\"]", StandardCharsets.UTF_8);
            String encodedLoaders = URLEncoder.encode("[\"" + getCurrentLoader() + "\"]", StandardCharsets.UTF_8);
            String url = "https://api.modrinth.com/v2/project/" + MODRINTH_PROJECT_ID + "/version"
                    + "?game_versions=" + encodedGameVersions
                    + "&loaders=" + encodedLoaders;
            JsonArray versions = readJson(url).getAsJsonArray();
            // Takes the first entry whose version_type is release, in the order the API returned
            // them. A missing field or network error ends in the catch and yields null.
            for (JsonElement element : versions) {
                JsonObject version = element.getAsJsonObject();
                if ("release".equals(version.get("version_type").getAsString())) {
                    return version.get("version_number").getAsString();
                }
            }
        } catch (Exception e) {
            CobblemonBattleInfoClient.LOGGER.debug("[UpdateChecker] Modrinth version lookup failed", e);
        }
        return null;
    }

    private static String fetchLatestCurseForgeVersion() {
        try {
            JsonObject project = readJson("https://api.cfwidget.com/" + CURSEFORGE_PROJECT_ID).getAsJsonObject();
            JsonArray files = project.getAsJsonArray("files");
            // Any loader other than fabric, including unknown, is matched as neoforge.
            String loaderName = "fabric".equals(getCurrentLoader()) ? "fabric" : "neoforge";
            String highestVersion = null;
            for (JsonElement element : files) {
                JsonObject file = element.getAsJsonObject();
                if (!"release".equalsIgnoreCase(file.get("type").getAsString()))
                    continue;

                JsonArray gameVersions = file.getAsJsonArray("versions");
                // A file counts only if its versions list names both the game version and the
                // loader.
                if (!containsIgnoreCase(gameVersions, MINECRAFT_VERSION)
                        || !containsIgnoreCase(gameVersions, loaderName))
                    continue;

                String fileName = file.get("name").getAsString();
                Matcher matcher = VERSION_IN_FILENAME.matcher(fileName);
                // Keeps the highest version seen; when two versions are equal, the earlier file
                // stays.
                if (matcher.find()) {
                    String version = matcher.group(1);
                    if (highestVersion == null || compareVersions(version, highestVersion) > 0)
                        highestVersion = version;
                }
            }
            return highestVersion;
        } catch (Exception e) {
            CobblemonBattleInfoClient.LOGGER.debug("[UpdateChecker] CurseForge version lookup failed", e);
            return null;
        }
    }

    private static boolean containsIgnoreCase(JsonArray array, String expected) {
        // A missing array counts as no match. A non-string element makes getAsString throw, which
        // the caller's catch turns into null.
        if (array == null)
            return false;
        for (JsonElement element : array) {
            if (expected.equalsIgnoreCase(element.getAsString()))
                return true;
        }
        return false;
    }

    private static JsonElement readJson(String url) throws IOException {
        // Only the scheme and host are replaced, and the path and query stay as built.
        if (UPDATE_BASE_URL != null)
            url = url.replaceFirst("^https://[^/]+", UPDATE_BASE_URL);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent",
                "CobblemonBattleExtrasUpdater/" + getCurrentVersion()
                        + " (" + MODRINTH_PAGE_URL + ")");
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        try {
            int responseCode = conn.getResponseCode();
            // Any status other than 200 becomes an IOException, which each source's catch turns
            // into null.
            if (responseCode != HttpURLConnection.HTTP_OK)
                throw new IOException("Update service returned HTTP " + responseCode);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                return JsonParser.parseReader(reader);
            }
        } finally {
            // Runs on every path, so the connection is released whether the read succeeds or
            // fails.
            conn.disconnect();
        }
    }

    private static boolean isNewerVersion(String latest, String current) {
        return isValidVersion(latest) && isValidVersion(current) && compareVersions(latest, current) > 0;
    }

    /**
     * Compares only the numeric dot-separated core left by cleanVersion, as numbers, with absent
     * trailing parts counted as 0. So 1.2 equals 1.2.0, 1.10.0 beats 1.9.5, and 1.2.0-beta equals
     * 1.2.0.
     */
    private static int compareVersions(String first, String second) {
        String[] v1 = cleanVersion(first).split("\\.");
        String[] v2 = cleanVersion(second).split("\\.");
        int length = Math.max(v1.length, v2.length);
        for (int i = 0; i < length; i++) {
            int p1 = i < v1.length ? parseVersionPart(v1[i]) : 0;
            int p2 = i < v2.length ? parseVersionPart(v2[i]) : 0;
            int comparison = Integer.compare(p1, p2);
            if (comparison != 0)
                return comparison;
        }
        return 0;
    }

    /**
     * Trims, drops one leading v or V, and cuts at whichever of '-' or '+' comes first, so
     * v1.3.0+build.5 becomes 1.3.0. A separator at index 0 is left in place.
     */
    private static String cleanVersion(String version) {
        String clean = version.trim();
        if (clean.startsWith("v") || clean.startsWith("V"))
            clean = clean.substring(1);
        int suffixIndex = clean.indexOf('-');
        int buildIndex = clean.indexOf('+');
        if (suffixIndex < 0 || (buildIndex >= 0 && buildIndex < suffixIndex))
            suffixIndex = buildIndex;
        return suffixIndex > 0 ? clean.substring(0, suffixIndex) : clean;
    }

    /**
     * Reads only leading digits: 3rc1 gives 3, and rc gives 0.
     */
    private static int parseVersionPart(String part) {
        int i = 0;
        while (i < part.length() && Character.isDigit(part.charAt(i)))
            i++;
        return i == 0 ? 0 : Integer.parseInt(part.substring(0, i));
    }

    /**
     * Needs at least two numeric parts, an optional v in either case, and an optional - or +
     * suffix. 1 alone, unknown and null are all rejected.
     */
    private static boolean isValidVersion(String version) {
        return version != null && version.matches("(?i)v?\\d+(?:\\.\\d+)+(?:[-+][A-Za-z0-9.-]+)?");
    }

    /**
     * Resolves once and caches the result, trying the Fabric id first and then the NeoForge id. If
     * neither gives a valid version, both fields become unknown, which is cached too, so the
     * lookup is not repeated.
     */
    private static void resolveInstalledMod() {
        if (currentVersion != null && currentLoader != null)
            return;

        String fabricVersion = Services.PLATFORM.getModVersion(FABRIC_MOD_ID);
        if (isValidVersion(fabricVersion)) {
            currentVersion = fabricVersion;
            currentLoader = "fabric";
            return;
        }

        String neoForgeVersion = Services.PLATFORM.getModVersion(NEOFORGE_MOD_ID);
        if (isValidVersion(neoForgeVersion)) {
            currentVersion = neoForgeVersion;
            currentLoader = "neoforge";
            return;
        }

        currentVersion = "unknown";
        currentLoader = "unknown";
    }

    public static String getCurrentVersion() {
        resolveInstalledMod();
        return currentVersion;
    }

    private static String getCurrentLoader() {
        resolveInstalledMod();
        return currentLoader;
    }

    /**
     * Returns what the last successful check stored: false before any check succeeds, as
     * getLatestVersion returns null until then.
     */
    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }
}
