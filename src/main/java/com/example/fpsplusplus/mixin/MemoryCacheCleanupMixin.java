/*
 * Calls System.gc() once at the end of class_634.method_11120 when memory.cleanup.enabled is true.
 * On every 600th call of method_18784 it also checks heap use and collects garbage only when used
 * memory is above 80% of the maximum heap.
 */
package com.example.fpsplusplus.mixin;

import com.example.fpsplusplus.ConfigManager;

import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class MemoryCacheCleanupMixin {

    @Unique
    private int optimix$tickCounter = 0;

    @Inject(method = "method_11120", at = @At("TAIL"))
    private void optimix$onGameJoin(CallbackInfo ci) {
        ConfigManager config = ConfigManager.getInstance();
        if (config.getBoolean("memory.cleanup.enabled", true)) {
            System.gc();
        }
    }

    @Inject(method = "method_18784", at = @At("TAIL"))
    private void optimix$onTick(CallbackInfo ci) {
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isMasterEnabled()) return;
        if (!config.getBoolean("memory.cleanup.enabled", true)) return;

        optimix$tickCounter++;
        if (optimix$tickCounter < 600) return; // ~30 seconds at 20 TPS
        // Resetting the counter here means the heap check runs once per 600 calls, not on every
        // call after the 600th.
        optimix$tickCounter = 0;

        Runtime runtime = Runtime.getRuntime();
        // Multiplying by 100 before dividing keeps integer precision. Example: total 2048 MB, free
        // 512 MB and max 4096 MB give 1536 * 100 / 4096 = 37, so no collection runs.
        long usedPercent = (runtime.totalMemory() - runtime.freeMemory()) * 100 / runtime.maxMemory();
        if (usedPercent > 80) {
            System.gc();
        }
    }
}
