/*
 * Drives the mod's chat commands through ClientCommands.run after TestGame.start has started the
 * mod in a new game dir, then checks both the lines shown and what reached
 * config/optimix.properties on disk. run collects every shown line in order, so a test can compare
 * the whole output or only its first line. saved rereads the file on each call, so it sees only
 * what a command has already written. All tests share one file and one ConfigManager, so a value
 * set by one test stays for any test that runs after it.
 */
package com.example.fpsplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.ClientCommands;
import net.minecraft.class_310;

class CommandTest {
    private static Path configFile;

    @BeforeAll
    static void start() throws Exception {
        configFile = TestGame.start().resolve("config/optimix.properties");
        // The status test expects "Current FPS: 45.0", matching the value given here; no tick has
        // fed the monitor, hence its "Average TPS: 0.0".
        new class_310(45);
    }

    private static List<String> run(String line) {
        List<String> shown = new ArrayList<>();
        // Each message the command shows is passed to shown::add, so the list keeps the output
        // order.
        ClientCommands.run(line, shown::add);
        return shown;
    }

    private static String saved(String key) throws Exception {
        return TestGame.read(configFile).getProperty(key);
    }

    @Test
    void statusShowsCurrentFpsAndAverageTps() {
        assertEquals(List.of("=== OptiMix status ===", "Current FPS: 45.0", "Average TPS: 0.0"),
                run("/optimix status"));
    }

    @Test
    void setSavesEachValueAtOnce() throws Exception {
        assertEquals(List.of("Particle limit set to 800."), run("/optimix set particle-limit 800"));
        assertEquals("800", saved(ConfigManager.PARTICLE_LIMIT_MAX));
        run("/optimix set target-fps 60");
        assertEquals("60", saved(ConfigManager.CHUNK_THROTTLE_TARGET_FPS));
        run("/optimix set watchdog-timeout 120");
        assertEquals("120", saved(ConfigManager.GAME_WATCHDOG_TIMEOUT));
    }

    @Test
    void setRefusesOutOfRangeNonNumericAndIncompleteInput() throws Exception {
        String before = Files.readString(configFile);
        // 20000 lies past the argument's range, "abc" fails integer parsing, a missing value ends
        // on a node with no command, and "fly" matches no literal; each becomes the "Error: " line
        // ClientCommands shows for a CommandSyntaxException.
        assertTrue(run("/optimix set particle-limit 20000").get(0).startsWith("Error: "));
        assertTrue(run("/optimix set target-fps abc").get(0).startsWith("Error: "));
        assertTrue(run("/optimix set target-fps").get(0).startsWith("Error: "));
        assertTrue(run("/optimix fly").get(0).startsWith("Error: "));
        // Comparing the raw file text shows none of the refused commands wrote anything.
        assertEquals(before, Files.readString(configFile));
    }

    @Test
    void reloadPicksUpHandEditsAndClampsThem() throws Exception {
        // The file is replaced with only two keys, one past the maximum: reload must clamp 20000
        // to 10000 and keep 90 as written.
        Files.writeString(configFile, "particle.limit.max=20000\nchunk.throttle.target_fps=90\n");
        assertEquals(List.of("OptiMix config reloaded."), run("/optimix reload"));
        assertEquals(10000, ConfigManager.getInstance().getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertEquals(90, ConfigManager.getInstance().getInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 0));
    }

    @Test
    void cleanupRunsOnTheCleanupThread() throws Exception {
        assertEquals(List.of("Memory cleanup started."), run("/optimix cleanup"));
        // logShows polls because the cleanup logs from its own thread after run has returned.
        assertTrue(TestGame.logShows("[OptiMix Memory Cleanup] DEBUG optimix - 内存缓存清理完成"));
    }
}
