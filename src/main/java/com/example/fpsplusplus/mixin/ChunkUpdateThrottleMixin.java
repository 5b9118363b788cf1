/*
 * Throttles class_761.method_3269 by cancelling it at its start on some frames. The number of
 * calls skipped in a row grows as the frame rate from the performance monitor falls below the
 * target. The throttle is off when the master switch is off, when the "c2me" mod is loaded, or
 * when chunk.throttle.enabled is false.
 */
package com.example.fpsplusplus.mixin;

import com.example.fpsplusplus.ConfigManager;
import com.example.fpsplusplus.FpsPlusPlus;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public class ChunkUpdateThrottleMixin {

    private static final String C2ME_ID = "c2me";

    @Unique
    private int optimix$skipFrameCount = 0;

    @Inject(method = "method_3269", at = @At("HEAD"), cancellable = true)
    private void optimix$onUpdateChunks(CallbackInfo ci) {
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isMasterEnabled()) return;
        if (FabricLoader.getInstance().isModLoaded(C2ME_ID)) return;
        if (!config.getBoolean("chunk.throttle.enabled", true)) return;

        int targetFps = config.getInt("chunk.throttle.target_fps", 30);
        double currentFps = FpsPlusPlus.getInstance().getPerformanceMonitor().getCurrentFps();

        // Skip count = floor((1 - fps/target) * 4). With a target of 30: fps 15 gives 0.5 * 4 = 2,
        // so two calls are cancelled and then one runs; fps 25 gives 0.67, which truncates to 0,
        // so nothing is skipped. Skipping therefore starts only below 75% of the target and is at
        // most 3.
        int targetSkipInterval;
        // Requiring currentFps > 0 also means a target of 0 never reaches the division.
        if (currentFps < targetFps && currentFps > 0) {
            double ratio = currentFps / targetFps;
            targetSkipInterval = Math.max(0, (int) ((1.0 - ratio) * 4.0));
        } else {
            targetSkipInterval = 0;
        }

        // The counter is not reset when the skip count drops to 0, so the next slow stretch
        // resumes from the stored count.
        if (targetSkipInterval > 0) {
            if (optimix$skipFrameCount < targetSkipInterval) {
                optimix$skipFrameCount++;
                ci.cancel();
            } else {
                optimix$skipFrameCount = 0;
            }
        }
    }
}
