/*
 * Starts the mod with sodium and lithium installed, then checks what startup and reload do with
 * config/optimix.properties and what the first client ticks do. The defaults test compares the
 * written file with the optimix.properties resource on the test classpath and reads the
 * compatible-mod lines from the log. The override test writes the file by hand and reloads. The
 * tick test fires end-of-tick events through the Fabric event invoker for a little over a second.
 */
package com.example.fpsplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

class StartTest {
    private static Path gameDir;
    private static Path configFile;

    @BeforeAll
    static void start() throws Exception {
        gameDir = TestGame.start("sodium", "lithium");
        configFile = gameDir.resolve("config/optimix.properties");
    }

    @Test
    void startCreatesTheConfigFromTheBundledDefaultsAndLogsCompatibleMods() throws Exception {
        Properties defaults = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/optimix.properties")) {
            defaults.load(in);
        }
        // Properties equality ignores key order and comments, so only keys and values must match.
        assertEquals(defaults, TestGame.read(configFile));
        assertTrue(TestGame.log().contains("Detected compatible mod: sodium"));
        assertTrue(TestGame.log().contains("Detected compatible mod: lithium"));
        // Two, for the two fake jars TestGame.start created.
        assertTrue(TestGame.log().contains("auto-adapt to 2 compatible mod(s)"));
    }

    @Test
    void userValuesOverrideDefaultsAndAreClampedExceptInDeveloperMode() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // 50 is below the allowed minimum and is raised to 100, both in memory and in the
        // rewritten file; target.extra is checked only after the next reload.
        Files.writeString(configFile, "particle.limit.max=50\ntarget.extra=1\nchunk.throttle.target_fps=60\n");
        config.reload();
        assertEquals(100, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertEquals(60, config.getInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 0));
        assertEquals("100", TestGame.read(configFile).getProperty(ConfigManager.PARTICLE_LIMIT_MAX));

        // With developer.mode=true in the file, the same 50 is kept as written.
        Files.writeString(configFile, "particle.limit.max=50\ndeveloper.mode=true\n");
        config.reload();
        assertEquals(50, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertNull(config.getString("target.extra", null), "reload drops a key removed from the file");
        assertEquals("50", TestGame.read(configFile).getProperty(ConfigManager.PARTICLE_LIMIT_MAX));
    }

    @Test
    void clientTicksFeedTheTpsAndArmTheWatchdog() throws Exception {
        // Nothing arms the watchdog at startup; the ticks below are expected to arm it.
        assertFalse(TestGame.log().contains("游戏监视器已武装"));
        class_310 client = new class_310(60);
        // One tick every 50 ms for 1.2 s, about 24 ticks, gives the monitor more than a second of
        // ticks to compute a TPS from.
        long end = System.currentTimeMillis() + 1200;
        while (System.currentTimeMillis() < end) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            Thread.sleep(50);
        }
        assertTrue(FpsPlusPlus.getInstance().getPerformanceMonitor().getCurrentTps() > 0);
        assertTrue(TestGame.log().contains("游戏监视器已武装"));
    }
}
