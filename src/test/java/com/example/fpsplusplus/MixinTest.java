/*
 * Checks the mod's hooks into game classes by calling the hooked game methods directly and
 * counting what got through. One client, created once at 60 FPS, is shared by all tests, and each
 * test sets client.fps before relying on it. ConfigManager switches are flipped mid-test. The
 * @AfterEach turns the master switch back on, so a test that turns it off leaves the hooks working
 * for the others.
 */
package com.example.fpsplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.ref.Reference;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_702;
import net.minecraft.class_703;
import net.minecraft.class_761;

class MixinTest {
    /**
     * A distinct particle subclass; the test expects it to pass the cap that stops plain class_703
     * particles.
     */
    private static final class ExplosionParticle extends class_703 {
    }

    private static class_310 client;
    private final ConfigManager config = ConfigManager.getInstance();

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
        client = new class_310(60);
    }

    @AfterEach
    void switchesBackOn() {
        config.setBoolean(ConfigManager.MASTER_ENABLED, true);
    }

    /**
     * Sums the counts of all collectors, so a rise in the total shows a collection ran, whichever
     * collector ran it.
     */
    private static long collections() {
        return ManagementFactory.getGarbageCollectorMXBeans().stream()
                .mapToLong(GarbageCollectorMXBean::getCollectionCount).sum();
    }

    @Test
    void particlesAreLimitedPerSecondButPriorityParticlesPass() {
        config.setInt(ConfigManager.PARTICLE_LIMIT_MAX, 100);
        class_702 particleManager = new class_702();
        for (int i = 0; i < 150; i++) {
            particleManager.method_3058(new class_703());
        }
        // With the cap at 100, 50 of the 150 adds in the same second are dropped.
        assertEquals(100, particleManager.particles.size());
        particleManager.method_3058(new ExplosionParticle());
        assertEquals(101, particleManager.particles.size());

        // With the master switch off, the cap no longer applies, even though 101 particles are
        // already past it.
        config.setBoolean(ConfigManager.MASTER_ENABLED, false);
        particleManager.method_3058(new class_703());
        assertEquals(102, particleManager.particles.size());
    }

    @Test
    void particleTicksAreSkippedBelowTargetFps() {
        client.fps = 10;
        class_702 particleManager = new class_702();
        for (int i = 0; i < 9; i++) {
            particleManager.method_3057();
        }
        // Nine calls at 10 FPS give three ticks: each tick that runs follows two skipped calls.
        assertEquals(3, particleManager.ticks, "interval 2: two skipped, then one runs");

        // With animation optimization off, the very next call ticks; the switch is turned back on
        // before the assertion, so a failure cannot leave it off.
        config.setBoolean(ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, false);
        particleManager.method_3057();
        config.setBoolean(ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, true);
        assertEquals(4, particleManager.ticks);
    }

    @Test
    void chunkUpdatesAreThrottledBelowTargetFps() {
        client.fps = 15;
        class_761 worldRenderer = new class_761(client);
        for (int i = 0; i < 9; i++) {
            worldRenderer.method_3269();
        }
        // With 15 FPS being half the target, the target is 30 and only three of the nine calls
        // run.
        assertEquals(3, worldRenderer.chunkUpdates, "half the target fps skips two of three");

        client.fps = 25;
        for (int i = 0; i < 3; i++) {
            worldRenderer.method_3269();
        }
        // Three quarters of 30 is 22.5, so at 25 FPS all three further calls run, taking the total
        // from 3 to 6.
        assertEquals(6, worldRenderer.chunkUpdates, "above three quarters of the target none are skipped");
    }

    @Test
    void renderDistanceDropsBelowTargetAndStepsBackAbove() {
        class_761 worldRenderer = new class_761(client);
        client.fps = 10;
        for (int i = 0; i < 60; i++) {
            worldRenderer.method_3252();
        }
        // Sixty calls at 10 FPS cut the distance from 12; 12 less 20 % is 9.6, which is stored as
        // 10.
        assertEquals(10, client.field_1690.method_42503().method_41753(), "12 less 20 %");

        client.fps = 46;
        for (int i = 0; i < 60; i++) {
            worldRenderer.method_3252();
        }
        // At 46 FPS, sixty calls raise it by one step to 11, not straight back to 12.
        assertEquals(11, client.field_1690.method_42503().method_41753());
        config.setBoolean(ConfigManager.FPS_STABILIZER_ENABLED, false);
        worldRenderer.method_3252();
        config.setBoolean(ConfigManager.FPS_STABILIZER_ENABLED, true);
        // Switched off, a single call restores the full 12.
        assertEquals(12, client.field_1690.method_42503().method_41753(), "switched off it restores at once");
    }

    @Test
    void gameJoinCollectsByItsOwnSwitchOnly() {
        class_634 networkHandler = new class_634();
        config.setBoolean(ConfigManager.MASTER_ENABLED, false);
        // Joining collects even with the master switch off, so only memory cleanup's own switch
        // governs this collection.
        long before = collections();
        networkHandler.method_11120();
        assertTrue(collections() > before);

        // Turning memory cleanup off alone stops it, so the count must stay the same.
        config.setBoolean(ConfigManager.MEMORY_CLEANUP_ENABLED, false);
        before = collections();
        networkHandler.method_11120();
        config.setBoolean(ConfigManager.MEMORY_CLEANUP_ENABLED, true);
        assertEquals(before, collections());
    }

    @Test
    void everySixHundredthNetworkTickCollectsAboveEightyPercentHeap() {
        class_634 networkHandler = new class_634();
        Runtime runtime = Runtime.getRuntime();
        List<byte[]> filler = new ArrayList<>();
        // Fills the heap with 256 KiB arrays until more than 85 % is in use, past the 80 %
        // threshold; filler holds them.
        while ((runtime.totalMemory() - runtime.freeMemory()) * 100 / runtime.maxMemory() <= 85) {
            filler.add(new byte[256 * 1024]);
        }
        // 599 calls first, so the next call is the 600th, the one expected to collect.
        for (int i = 0; i < 599; i++) {
            networkHandler.method_18784();
        }
        long before = collections();
        networkHandler.method_18784();
        assertTrue(collections() > before);
        // Keeps filler reachable until after the check, so no collection can free it early and
        // drop heap use below the threshold.
        Reference.reachabilityFence(filler);
    }
}
