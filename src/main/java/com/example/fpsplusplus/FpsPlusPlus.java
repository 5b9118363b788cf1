/*
 * Fabric client entry point that wires the mod together. Construction stores a static instance,
 * obtains the config singleton (which loads the file) and creates the performance monitor.
 * onInitializeClient then hooks the per-tick callback, registers commands, logs detected companion
 * mods, and starts the cleanup task and watchdog, timing the whole setup in milliseconds.
 */
package com.example.fpsplusplus;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FpsPlusPlus implements ClientModInitializer {
    public static final String MOD_ID = "optimix";
    public static final String MOD_VERSION = "1.2.0";
    public static final Logger LOGGER = LoggerFactory.getLogger("optimix");
    private static volatile FpsPlusPlus instance;

    private final ConfigManager configManager;
    private final PerformanceMonitor performanceMonitor;

    public FpsPlusPlus() {
        // Assigned here rather than in onInitializeClient, so getInstance returns null until the
        // loader has constructed this entrypoint.
        instance = this;
        this.configManager = ConfigManager.getInstance();
        this.performanceMonitor = new PerformanceMonitor();
    }

    public static FpsPlusPlus getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public PerformanceMonitor getPerformanceMonitor() {
        return performanceMonitor;
    }

    @Override
    public void onInitializeClient() {
        long start = System.currentTimeMillis();
        LOGGER.info("OptiMix v{} initializing", MOD_VERSION);

        // Runs at the end of every client tick, ticking the monitor before calling the watchdog's
        // tick hook, always in that order.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            performanceMonitor.tick();
            GameWatchdog.onTick();
        });
        FpsPlusPlusCommand.register();

        // 模组兼容检测 — 记录已安装的优化模组
        checkCompatibility();

        MemoryCleanupTask.start();
        GameWatchdog.start();

        LOGGER.info("OptiMix initialized in {} ms", System.currentTimeMillis() - start);
    }

    private void checkCompatibility() {
        Collection<ModContainer> mods = FabricLoader.getInstance().getAllMods();
        // Ids are collected into a set so each candidate below is a constant-time lookup.
        Set<String> modIds = new HashSet<>();
        for (ModContainer mod : mods) {
            modIds.add(mod.getMetadata().getId());
        }

        String[] compatTargets = {
            "sodium", "lithium", "krypton", "ferritecore",
            "entityculling", "memoryleakfix", "modernfix",
            "culllessleaves", "betterfps", "smoothboot",
            "starlight", "c2me", "hydrogen", "immediatelyfast",
            "moreculling", "fastchest"
        };

        // Only logs and counts matches; nothing here changes any setting.
        int detected = 0;
        for (String id : compatTargets) {
            if (modIds.contains(id)) {
                LOGGER.info("Detected compatible mod: {}", id);
                detected++;
            }
        }

        if (detected > 0) {
            LOGGER.info("OptiMix will auto-adapt to {} compatible mod(s).", detected);
        }
    }
}
