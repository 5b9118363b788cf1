/*
 * Caps how many times class_702.method_3058 may add a particle in each one-second wall-clock
 * window. Once the count reaches particle.limit.max, further calls are cancelled unless the
 * particle's class name marks it as a priority particle. The limit is bypassed entirely when the
 * master switch is off, when the "sodium" mod is loaded, or when the limit is disabled.
 */
package com.example.fpsplusplus.mixin;

import java.util.Locale;

import com.example.fpsplusplus.ConfigManager;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_702.class)
public class ParticleLimitMixin {

    private static final String SODIUM_ID = "sodium";
    private static final long RESET_INTERVAL_MS = 1000;

    @Unique
    private int optimix$particleCount = 0;

    /**
     * Starting at 0 makes the first call open a new window.
     */
    @Unique
    private long optimix$lastResetTime = 0;

    @Inject(method = "method_3058(Lnet/minecraft/class_703;)V", at = @At("HEAD"), cancellable = true)
    private void optimix$onAddParticle(class_703 particle, CallbackInfo ci) {
        if (optimix$skipLimit()) return;

        long now = System.currentTimeMillis();
        // The windows are fixed, not sliding: the count goes back to 0 only once 1000 ms have
        // passed since the last reset, whatever happened in between.
        if (now - optimix$lastResetTime >= RESET_INTERVAL_MS) {
            optimix$particleCount = 0;
            optimix$lastResetTime = now;
        }

        ConfigManager config = ConfigManager.getInstance();
        int maxParticles = config.getInt("particle.limit.max", 500);

        // With a maximum of 500, the 501st non-priority call within one window is cancelled. A
        // maximum of 0 or less cancels every non-priority call.
        if (optimix$particleCount >= maxParticles && !optimix$isPriorityParticle(particle)) {
            ci.cancel();
            return;
        }
        // Priority particles that pass the limit are still counted.
        optimix$particleCount++;
    }

    @Unique
    private boolean optimix$skipLimit() {
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isMasterEnabled()) return true;
        if (FabricLoader.getInstance().isModLoaded(SODIUM_ID)) return true;
        return !config.getBoolean("particle.limit.enabled", true);
    }

    @Unique
    private boolean optimix$isPriorityParticle(class_703 particle) {
        // The test matches substrings of the lowercased simple class name, so any class whose name
        // contains "portal" or "death", for example, counts as priority.
        String className = particle.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return className.contains("explosion") || className.contains("explode")
            || className.contains("portal") || className.contains("dragon")
            || className.contains("wither") || className.contains("death")
            || className.contains("campfire") || className.contains("totem");
    }
}
