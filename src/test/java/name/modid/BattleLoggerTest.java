/*
 * Checks that each battle is written to its own log file under the config folder, and that its
 * messages are copied to chat. A shared host plays one short scripted battle that the player wins.
 * The tests compare the chat lines it added and the files it created with the two recording
 * options on and off. Because log files from earlier tests stay in the shared folder, counts are
 * measured against a list taken before each battle.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import name.modid.client.BattleExtrasConfig;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Battles recorded to log files, their messages mirrored to chat. */
class BattleLoggerTest {
    @TempDir
    static Path configDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ExampleHost(configDir);
        host.start();
        host.run("species Pikachu electric 35 55 40 50 50 90");
        host.run("species Onix rock/ground 35 45 160 30 45 70");
        host.run("party pikachu:30");
    }

    /** A short battle the player wins; what it added to the chat. */
    static List<String> battle() throws Exception {
        // The chat size is recorded first so that the returned sublist holds only this battle's
        // lines. The ticks between steps let the client handle the messages before the next one.
        int before = chat().size();
        host.run("battle singles npc Brock onix:28");
        host.tick(1);
        host.run("message turn 1");
        host.run("message fainted @Brock/Onix");
        host.tick(1);
        host.run("end won");
        host.tick(1);
        return chat().subList(before, chat().size());
    }

    static List<String> chat() {
        // Reads the client's chat history as plain strings, oldest first.
        return host.client.field_1705.method_1743().messages().stream().map(class_2561::getString).toList();
    }

    static List<Path> logs() throws Exception {
        // The log folder does not exist until the first recorded battle, so a missing folder
        // counts as no logs. try-with-resources closes the directory stream.
        Path dir = configDir.resolve("cobblemon-battle-extras/battle-logs");
        if (!Files.exists(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            return files.toList();
        }
    }

    @Test
    void eachBattleIsWrittenToItsOwnFileInOrderFromStartToEndAndMirroredToChat() throws Exception {
        BattleExtrasConfig.get().enableBattleLogRecording = true;
        BattleExtrasConfig.get().enableBattleLogChatMessages = true;
        List<Path> before = logs();
        // The raw messages "turn 1", "fainted @Brock/Onix" and "end won" are expected back as
        // these sentences; Steve is the player's name.
        List<String> messages = List.of("It is now turn 1", "Brock's Onix fainted!", "Steve won!");
        assertEquals(messages, battle());

        // Only the files this battle added are left once the earlier list is removed from the
        // current one.
        List<Path> added = new ArrayList<>(logs());
        added.removeAll(before);
        assertEquals(1, added.size());
        List<String> lines = Files.readAllLines(added.get(0));
        // The header line is a timestamp in yyyy-MM-dd HH:mm:ss form plus both sides' names. With
        // the three messages and the end line, the file has exactly five lines.
        assertTrue(lines.get(0).matches("=== Battle started \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: Steve vs Brock ==="), lines.get(0));
        assertEquals(messages, lines.subList(1, 4));
        assertTrue(lines.get(4).startsWith("=== Battle ended "));
        assertEquals(5, lines.size());

        battle();
        assertEquals(before.size() + 2, logs().size());
    }

    @Test
    void withoutTheChatOptionOnlyTheFileIsWrittenAndWithRecordingOffNothing() throws Exception {
        BattleExtrasConfig.get().enableBattleLogRecording = true;
        BattleExtrasConfig.get().enableBattleLogChatMessages = false;
        int files = logs().size();
        // With chat off, nothing reaches chat, but a file is still written.
        assertEquals(List.of(), battle());
        assertEquals(files + 1, logs().size());

        BattleExtrasConfig.get().enableBattleLogRecording = false;
        BattleExtrasConfig.get().enableBattleLogChatMessages = true;
        // With recording off, neither a file nor chat lines appear, even though the chat option is
        // on.
        assertEquals(List.of(), battle());
        assertEquals(files + 1, logs().size());
    }
}
