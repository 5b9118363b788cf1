/*
 * Registers the client-side /optimix command tree and implements its handlers. register only
 * subscribes to Fabric's command registration event, so the tree is built when that event fires.
 * reload, cleanup and status delegate to ConfigManager, MemoryCleanupTask and the monitor. The
 * three set subcommands each write one integer through setInt and flush it to disk at once, while
 * debug crash blocks the thread running the command. Every other handler sends translated feedback
 * and returns 1 as its Brigadier success count.
 */
package com.example.fpsplusplus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

public class FpsPlusPlusCommand {
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register(FpsPlusPlusCommand::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher,
                                          class_7157 registryAccess) {
        // Brigadier rejects arguments outside each integer range before any handler runs. These
        // ranges reach lower than enforceBounds (particle limit 0 vs 100, target fps 10 vs 20,
        // watchdog timeout 15 vs 30). Since setInt does not clamp, a particle-limit of 50 is saved
        // as 50 and raised to 100 at the next load unless developer mode is on.
        dispatcher.register(ClientCommandManager.literal("optimix")
                .then(ClientCommandManager.literal("reload")
                        .executes(FpsPlusPlusCommand::reloadConfig))
                .then(ClientCommandManager.literal("cleanup")
                        .executes(FpsPlusPlusCommand::forceCleanup))
                .then(ClientCommandManager.literal("status")
                        .executes(FpsPlusPlusCommand::showStatus))
                .then(ClientCommandManager.literal("set")
                        .then(ClientCommandManager.literal("particle-limit")
                                .then(ClientCommandManager.argument("value",
                                        IntegerArgumentType.integer(0, 10000))
                                        .executes(FpsPlusPlusCommand::setParticleLimit)))
                        .then(ClientCommandManager.literal("target-fps")
                                .then(ClientCommandManager.argument("value",
                                        IntegerArgumentType.integer(10, 240))
                                        .executes(FpsPlusPlusCommand::setTargetFps)))
                        .then(ClientCommandManager.literal("watchdog-timeout")
                                .then(ClientCommandManager.argument("value",
                                        IntegerArgumentType.integer(15, 300))
                                        .executes(FpsPlusPlusCommand::setWatchdogTimeout))))
                .then(ClientCommandManager.literal("debug")
                        .then(ClientCommandManager.literal("crash")
                                .executes(FpsPlusPlusCommand::debugCrash))));
    }

    private static int reloadConfig(CommandContext<FabricClientCommandSource> context) {
        // reload clears every key, rereads the defaults and then the user file, and reapplies the
        // bounds.
        ConfigManager.getInstance().reload();
        context.getSource().sendFeedback(class_2561.method_43471("optimix.command.reload.success"));
        return 1;
    }

    private static int forceCleanup(CommandContext<FabricClientCommandSource> context) {
        MemoryCleanupTask.cleanupNow();
        context.getSource().sendFeedback(class_2561.method_43471("optimix.command.cleanup.executed"));
        return 1;
    }

    private static int showStatus(CommandContext<FabricClientCommandSource> context) {
        PerformanceMonitor monitor = FpsPlusPlus.getInstance().getPerformanceMonitor();
        context.getSource().sendFeedback(class_2561.method_43471("optimix.command.status.title"));
        // Values are formatted to one decimal place as strings before being passed as translation
        // arguments.
        context.getSource().sendFeedback(class_2561.method_43469("optimix.command.status.current_fps",
                String.format("%.1f", monitor.getCurrentFps())));
        context.getSource().sendFeedback(class_2561.method_43469("optimix.command.status.average_fps",
                String.format("%.1f", monitor.getAverageTps())));
        return 1;
    }

    private static int setParticleLimit(CommandContext<FabricClientCommandSource> context) {
        // The argument is already within the registered range when read here.
        int value = IntegerArgumentType.getInteger(context, "value");
        ConfigManager.getInstance().setInt(ConfigManager.PARTICLE_LIMIT_MAX, value);
        // setInt only marks the store dirty; this flush writes the file immediately so the change
        // survives a restart.
        ConfigManager.getInstance().flush();
        context.getSource().sendFeedback(class_2561.method_43469("optimix.command.set.particle_limit", value));
        return 1;
    }

    private static int setTargetFps(CommandContext<FabricClientCommandSource> context) {
        int value = IntegerArgumentType.getInteger(context, "value");
        ConfigManager.getInstance().setInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, value);
        ConfigManager.getInstance().flush();
        context.getSource().sendFeedback(class_2561.method_43469("optimix.command.set.target_fps", value));
        return 1;
    }

    private static int setWatchdogTimeout(CommandContext<FabricClientCommandSource> context) {
        int value = IntegerArgumentType.getInteger(context, "value");
        ConfigManager.getInstance().setInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, value);
        ConfigManager.getInstance().flush();
        context.getSource().sendFeedback(class_2561.method_43469(
                "optimix.command.set.watchdog_timeout", value));
        return 1;
    }

    /**
     * 调试命令：有意冻结当前（渲染）线程，用于测试卡死检测功能。
     *
     * 风险提示：此命令阻塞线程且永不返回，必须通过系统级手段终止游戏。
     */
    private static int debugCrash(CommandContext<FabricClientCommandSource> context) {
        context.getSource().sendFeedback(class_2561.method_43471("optimix.command.debug.crash.start"));

        // 阻塞前短暂延迟
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // If interrupted during the pause, the flag is restored and the method goes straight
            // on to the blocking loop.
            Thread.currentThread().interrupt();
        }

        // 永久阻塞 — 此方法永不返回
        while (true) {
            try {
                // Long.MAX_VALUE milliseconds never elapses in practice and the loop has no exit,
                // so the declared int result is never returned and the calling thread stays
                // blocked.
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
