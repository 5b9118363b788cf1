/*
 * Once every 60 calls of class_761.method_3252, this lowers the option reached through
 * field_1690.method_42503(), which the log calls render distance, while the frame rate is below
 * the target. It remembers the first value before any cut so that it can raise the option back
 * later. The value is raised by only 1 per restore call. A restore is attempted when the frame
 * rate goes above 1.5 times the target, and also on every call while the feature or the master
 * switch is off.
 */
package com.example.fpsplusplus.mixin;

import com.example.fpsplusplus.ConfigManager;
import com.example.fpsplusplus.FpsPlusPlus;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_761.class, priority = 1000)
public class FrameRateStabilizerMixin {

    @Shadow
    private class_310 field_4088; // client

    @Unique
    private int optimix$checkCounter = 0;

    /**
     * -1 means nothing is saved. It is set on the first cut and cleared only when restoring finds
     * the current value at or above the saved one.
     */
    @Unique
    private int optimix$savedRenderDistance = -1;

    @Inject(method = "method_3252", at = @At("TAIL"))
    private void optimix$onTick(CallbackInfo ci) {
        ConfigManager config = ConfigManager.getInstance();

        if (!config.isMasterEnabled()) {
            // This path bypasses the 60-call counter, so after the feature is disabled the value
            // climbs back by 1 on each call.
            optimix$restoreDistance();
            return;
        }
        if (!config.getBoolean("fps.stabilizer.enabled", true)) {
            optimix$restoreDistance();
            return;
        }

        optimix$checkCounter++;
        // Counting happens only while the feature is enabled, and the counter resets at 60.
        if (optimix$checkCounter < 60) return;
        optimix$checkCounter = 0;

        if (field_4088 == null || field_4088.field_1690 == null) return;

        int currentFps = field_4088.method_47599();
        int targetFps = config.getInt("chunk.throttle.target_fps", 30);
        int reducePercent = config.getInt("fps.stabilizer.reduce_percent", 20);

        class_315 gameOptions = field_4088.field_1690;
        int currentDistance = gameOptions.method_42503().method_41753();

        if (currentFps > 0 && currentFps < targetFps) {
            if (optimix$savedRenderDistance < 0) {
                optimix$savedRenderDistance = currentDistance;
            }

            // Example with 20%: 12 becomes 10, then 8. At 3 the cut rounds to 0 and is raised to
            // 1, giving 2. At 2 the floor of 2 blocks any change, so nothing is written.
            int reduction = Math.max(1, currentDistance * reducePercent / 100);
            int newDistance = Math.max(2, currentDistance - reduction);

            if (newDistance < currentDistance) {
                gameOptions.method_42503().method_41748(newDistance);
                FpsPlusPlus.LOGGER.debug("FrameRateStabilizer: render distance {} -> {} (fps={})",
                    currentDistance, newDistance, currentFps);
            }
        } else if (currentFps > targetFps * 1.5) {
            optimix$restoreDistance();
        }
    }

    @Unique
    private void optimix$restoreDistance() {
        if (optimix$savedRenderDistance > 0 && field_4088 != null && field_4088.field_1690 != null) {
            class_315 gameOptions = field_4088.field_1690;
            int current = gameOptions.method_42503().method_41753();
            if (current < optimix$savedRenderDistance) {
                int newDistance = Math.min(optimix$savedRenderDistance, current + 1);
                gameOptions.method_42503().method_41748(newDistance);
            } else {
                // If the current value is already at or above the saved one, for example because
                // it was raised elsewhere, the saved value is dropped and later cuts save a new
                // one.
                optimix$savedRenderDistance = -1;
            }
        }
    }
}
