/*
 * Cancels some calls to class_702.method_3057 at their start when the frame rate reported by
 * class_310.method_47599 is above zero but below the configured target. With an interval of N it
 * cancels N calls in a row and then lets one through, so when the interval is 2, two out of every
 * three calls are dropped.
 */
package com.example.fpsplusplus.mixin;

import com.example.fpsplusplus.ConfigManager;

import net.minecraft.class_310;
import net.minecraft.class_702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_702.class)
public class AnimationFrameOptimizationMixin {

    /**
     * The count belongs to each class_702 instance and is kept while the frame rate is fine, so a
     * later slow stretch picks up from the stored count.
     */
    @Unique
    private int optimix$skipCount = 0;

    @Inject(method = "method_3057", at = @At("HEAD"), cancellable = true)
    private void optimix$onTick(CallbackInfo ci) {
        ConfigManager config = ConfigManager.getInstance();

        if (!config.isMasterEnabled()) return;
        if (!config.getBoolean("animation.optimization.enabled", true)) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;

        int currentFps = client.method_47599();
        // The chunk throttle's target is reused here as the low-frame-rate threshold.
        int targetFps = config.getInt("chunk.throttle.target_fps", 30);
        int interval = config.getInt("animation.optimization.interval", 2);

        // If the interval is 0 or less, or the frame rate is 0, nothing is cancelled.
        if (currentFps > 0 && currentFps < targetFps && interval > 0) {
            if (optimix$skipCount < interval) {
                optimix$skipCount++;
                ci.cancel();
            } else {
                optimix$skipCount = 0;
            }
        }
    }
}
