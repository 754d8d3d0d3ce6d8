/*
 * Writes each battle's messages to a timestamped text file, driven by a client tick that init
 * registers once. tick compares the current client battle with the recorded one: it copies any new
 * messages that BattleMessageSubscriber holds for that battle, closes the file when the battle
 * changes or recording is turned off, and opens a new file when nothing is being recorded.
 * messagesRecorded is an index into the subscriber's message list, so each tick writes only the
 * messages beyond it. All recording state is static and changed only from tick.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Records battles (when {@link BattleExtrasConfig#isBattleLogRecordingEnabled()}): a log file per battle under the
 * config dir ({@code cobblemon-battle-extras/battle-logs/}), opened with the battle's start, one line per battle
 * message in order, closed with its end. With {@link BattleExtrasConfig#isBattleLogChatMessagesEnabled()} each
 * recorded message also goes to the chat HUD.
 */
public final class BattleLogger {

    /**
     * Hyphens instead of colons keep the time usable in file names.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private static final DateTimeFormatter LINE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Guards against registering the tick handler twice.
     */
    private static boolean initialized = false;
    /** The battle being recorded, null when none. */
    private static UUID recordedBattle;
    /** Its log file, null when it could not be written. */
    private static BufferedWriter writer;
    /**
     * Number of messages already written, which is also the index of the next message to write.
     */
    private static int messagesRecorded;

    private BattleLogger() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Services.EVENTS.registerClientTick(BattleLogger::tick);
        CobblemonBattleInfoClient.debug("BattleLogger initialized");
    }

    /** Every client tick: records the battle's new messages, ends a recording with its battle, starts one with a new. */
    private static void tick() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        UUID current = battle != null ? battle.getBattleId() : null;
        boolean recording = BattleExtrasConfig.isBattleLogRecordingEnabled();
        if (recordedBattle != null) {
            // Messages are copied only while the subscriber's list belongs to the recorded battle,
            // so another battle's messages are not written to this file.
            if (recordedBattle.equals(BattleMessageSubscriber.getBattleId())) {
                // Recording runs before finishing, so messages that arrived in the battle's last
                // tick are still written before the file closes.
                recordNewMessages();
            }
            // Ends when the client battle changes or disappears, or when recording is switched off
            // in the middle of a battle.
            if (!recordedBattle.equals(current) || !recording) {
                finish();
            }
        }
        // After a finish in this same tick, a different battle starts recording straight away.
        if (recordedBattle == null && current != null && recording) {
            start(battle);
        }
    }

    private static void start(ClientBattle battle) {
        recordedBattle = battle.getBattleId();
        // Resets the index so the new battle's message list is read from its first entry.
        messagesRecorded = 0;
        LocalDateTime now = LocalDateTime.now();
        Path dir = Services.PLATFORM.getConfigDir().resolve("cobblemon-battle-extras").resolve("battle-logs");
        // The first 8 characters of the battle UUID make name clashes unlikely between battles
        // started within the same second.
        Path file = dir.resolve(now.format(FILE_TIME) + "_" + recordedBattle.toString().substring(0, 8) + ".log");
        try {
            Files.createDirectories(dir);
            writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.warn("[BattleLogger] Could not open {}: {}", file, e.toString());
            // With no writer the recording still runs, counting messages and echoing them to chat,
            // but nothing reaches a file.
            writer = null;
        }
        // The header names each side's actors joined by " & ", or "?" when a side cannot be found.
        write(class_2561.method_43469("battle.log.started", now.format(LINE_TIME),
                names(BattleSideHelper.getPlayerSide(battle)), names(BattleSideHelper.getOpponentSide(battle))).getString());
        CobblemonBattleInfoClient.debug("[BattleLogger] Recording battle {} to {}", recordedBattle, file);
    }

    private static void recordNewMessages() {
        List<class_2561> messages = BattleMessageSubscriber.getBattleMessages();
        // The loop resumes at the count already written and advances it, so each message is
        // written once.
        for (; messagesRecorded < messages.size(); messagesRecorded++) {
            class_2561 message = messages.get(messagesRecorded);
            write(message.getString());
            if (BattleExtrasConfig.isBattleLogChatMessagesEnabled()) {
                // The original text component is added to chat, so its formatting is kept.
                class_310.method_1551().field_1705.method_1743().method_1812(message);
            }
        }
    }

    private static void finish() {
        // The end line is written before the file is closed.
        write(class_2561.method_43469("battle.log.ended", LocalDateTime.now().format(LINE_TIME)).getString());
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.warn("[BattleLogger] Could not close the log of battle {}: {}", recordedBattle, e.toString());
        }
        CobblemonBattleInfoClient.debug("[BattleLogger] Recorded battle {}: {} messages", recordedBattle, messagesRecorded);
        // Clearing both fields lets the next tick start a new recording.
        writer = null;
        recordedBattle = null;
    }

    /** One line of the log file, written through at once; a failed write stops the file, not the recording. */
    private static void write(String line) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(line);
            writer.newLine();
            // Flushing after every line keeps the file complete up to the last message if the game
            // exits during a battle.
            writer.flush();
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.warn("[BattleLogger] Could not write the log of battle {}: {}", recordedBattle, e.toString());
            writer = null;
        }
    }

    private static String names(ClientBattleSide side) {
        // A missing side gives "?"; otherwise the actors' display names are joined with " & ".
        return side == null ? "?" : side.getActors().stream().map(ClientBattleActor::getDisplayName)
                .map(class_2561::getString).collect(Collectors.joining(" & "));
    }
}
