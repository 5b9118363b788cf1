/*
 * Checks the game watchdog, its crash reports and the memory cleanup task. The freeze test runs
 * the example client in a child JVM, because the watchdog is expected to end the process it runs
 * in, and then inspects the report left behind. The other tests call CrashReportWriter,
 * GameWatchdog and MemoryCleanupTask directly in this JVM, against the game dir from
 * TestGame.start.
 */
package com.example.fpsplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WatchdogTest {
    /**
     * The cleanup thread's completion line; the tests count how often it appears in the shared
     * log.
     */
    private static final String CLEANED = "[OptiMix Memory Cleanup] DEBUG optimix - 内存缓存清理完成";
    private static Path gameDir;
    private final ConfigManager config = ConfigManager.getInstance();

    @BeforeAll
    static void start() throws Exception {
        gameDir = TestGame.start();
    }

    private static List<Path> reports(Path dir) throws IOException {
        // A folder not yet made counts as no reports, not as an error.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().startsWith("crash_report_")).toList();
        }
    }

    @Test
    void frozenClientThreadIsReportedAndTheGameEnds() throws Exception {
        Path childDir = Files.createTempDirectory("optimix-game");
        // With versions/1.20.1 present, the report is expected under that version folder.
        Files.createDirectories(childDir.resolve("versions/1.20.1"));
        Files.createDirectories(childDir.resolve("config"));
        // The report is expected to echo this timeout of 2 back as "game.watchdog.timeout = 2".
        Files.writeString(childDir.resolve("config/optimix.properties"),
                "game.watchdog.enabled=true\ndeveloper.mode=true\ngame.watchdog.timeout=2\n");
        // As the README starts the example.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:target/optimix-agent.jar", "-Dfabric.gameDir=" + childDir,
                "-cp", "target/classes" + java.io.File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim(),
                "host.ExampleClient", "60")
                .redirectErrorStream(true).redirectOutput(childDir.resolve("output.txt").toFile()).start();
        // Closing the stream after the line ends the child's input; the command's stack frame is
        // expected in the report below.
        try (OutputStream in = game.getOutputStream()) {
            in.write("/optimix debug crash\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(game.waitFor(60, TimeUnit.SECONDS));
        // Exit code 1 is how the watchdog is expected to end the game; waiting is capped at 60 s.
        assertEquals(1, game.exitValue());
        List<Path> reports = reports(childDir.resolve("versions/1.20.1/optimix"));
        // Exactly one report; on failure the child's output is shown as the message.
        assertEquals(1, reports.size(), Files.readString(childDir.resolve("output.txt")));
        String report = Files.readString(reports.get(0));
        assertTrue(report.contains("--- Detection ---\nThe game sent no tick for "), report);
        // Config values are listed, but no key starting with optimix.crash. may appear.
        assertFalse(report.contains("optimix.crash."), report);
        assertTrue(report.contains("  game.watchdog.timeout = 2"), report);
        assertTrue(report.contains("  optimix (1.2.0)"), report);
        assertTrue(report.contains("com.example.fpsplusplus.FpsPlusPlusCommand.debugCrash("), report);
    }

    @Test
    void reportGoesToTheVersionFolderOnlyWhenItExists() throws Exception {
        // With no versions folder the report goes to gameDir/optimix; once versions/1.20.1 exists,
        // the next report goes under it instead.
        CrashReportWriter.writeReport(30, 5);
        assertEquals(1, reports(gameDir.resolve("optimix")).size());
        Files.createDirectories(gameDir.resolve("versions/1.20.1"));
        CrashReportWriter.writeReport(30, 5);
        assertEquals(1, reports(gameDir.resolve("versions/1.20.1/optimix")).size());
    }

    @Test
    void stoppedWatchdogNoLongerEndsTheGame() throws Exception {
        config.setBoolean(ConfigManager.GAME_WATCHDOG_ENABLED, true);
        config.setBoolean(ConfigManager.DEVELOPER_MODE, true);
        config.setInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, 1);
        // One tick arms it with a 1-second timeout; stop must cancel it, and the 2.5 s sleep
        // outlasts that timeout.
        GameWatchdog.onTick();
        GameWatchdog.stop();
        // A watchdog still running would halt this JVM, and the run would fail.
        Thread.sleep(2500);
        // Switched back off so that no later test in this JVM arms it again.
        config.setBoolean(ConfigManager.GAME_WATCHDOG_ENABLED, false);
    }

    @Test
    void cleanupRunsOnlyWithBothSwitchesOnAndNotAfterStop() throws Exception {
        // With either switch off, cleanupNow must log nothing; each 300 ms sleep gives the cleanup
        // thread time to log if it did run.
        config.setBoolean(ConfigManager.MASTER_ENABLED, false);
        MemoryCleanupTask.cleanupNow();
        Thread.sleep(300);
        config.setBoolean(ConfigManager.MASTER_ENABLED, true);
        config.setBoolean(ConfigManager.MEMORY_CLEANUP_ENABLED, false);
        MemoryCleanupTask.cleanupNow();
        Thread.sleep(300);
        assertFalse(TestGame.log().contains(CLEANED));

        config.setBoolean(ConfigManager.MEMORY_CLEANUP_ENABLED, true);
        MemoryCleanupTask.cleanupNow();
        assertTrue(TestGame.logShows(CLEANED));

        MemoryCleanupTask.stop();
        MemoryCleanupTask.cleanupNow();
        Thread.sleep(300);
        // Equal first and last index means the line appears once, so cleanupNow after stop ran
        // nothing.
        assertEquals(TestGame.log().indexOf(CLEANED), TestGame.log().lastIndexOf(CLEANED), "one cleanup ran");
    }
}
