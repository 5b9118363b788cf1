/*
 * Uses the same counts that MixinTest expects the mod to cut, so unchanged totals show that the
 * presence of these two mods alone turned the cuts off.
 */
package com.example.fpsplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.minecraft.class_702;
import net.minecraft.class_703;
import net.minecraft.class_761;

/** With sodium and c2me installed, the particle limit and the chunk throttle step aside. */
class CompatibleModsTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.start("sodium", "c2me");
    }

    @Test
    void particlesAreNotLimitedAndChunkUpdatesNotThrottled() {
        ConfigManager.getInstance().setInt(ConfigManager.PARTICLE_LIMIT_MAX, 100);
        class_702 particleManager = new class_702();
        for (int i = 0; i < 150; i++) {
            particleManager.method_3058(new class_703());
        }
        // With the cap at 100, all 150 particles are still kept.
        assertEquals(150, particleManager.particles.size());

        class_761 worldRenderer = new class_761(new class_310(10));
        for (int i = 0; i < 9; i++) {
            worldRenderer.method_3269();
        }
        // A 10 FPS client, slower than the 15 FPS that MixinTest throttles, still gets all nine
        // updates.
        assertEquals(9, worldRenderer.chunkUpdates);
    }
}
