/*
 * Runs System.gc on a daemon single-thread scheduler every configured number of seconds. Each run
 * re-reads the master and cleanup switches, so toggling them takes effect without rescheduling.
 * start schedules the repeating task, and updateInterval cancels and replaces it; the config
 * screen calls it on every save. cleanupNow queues one extra run on the same thread. stop shuts
 * the scheduler down and clears both fields, so start works again.
 */
package com.example.fpsplusplus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 内存缓存定期清理任务
 */
public class MemoryCleanupTask {

    private static volatile ScheduledExecutorService scheduler;
    /**
     * Kept so updateInterval can cancel the current repeating run before scheduling a new one.
     */
    private static volatile ScheduledFuture<?> taskFuture;

    private MemoryCleanupTask() {
        // 工具类，禁止实例化
    }

    /** 启动定时清理任务 */
    public static void start() {
        if (scheduler != null) return;

        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "OptiMix Memory Cleanup");
            t.setDaemon(true);
            return t;
        });

        // The first run waits a full interval, for example 300 seconds after start with the
        // default.
        int interval = ConfigManager.getInstance().getInt("memory.cleanup.interval", 300);
        // 保存返回值以便之后取消任务
        taskFuture = scheduler.scheduleAtFixedRate(
                MemoryCleanupTask::safeCleanup, interval, interval, TimeUnit.SECONDS);
        FpsPlusPlus.LOGGER.info("内存缓存清理任务已启动，间隔: {} 秒", interval);
    }

    /** 异常安全的清理逻辑 */
    private static void safeCleanup() {
        try {
            ConfigManager config = ConfigManager.getInstance();
            if (!config.isMasterEnabled()) return;
            if (!config.getBoolean("memory.cleanup.enabled", true)) return;
            System.gc();
            FpsPlusPlus.LOGGER.debug("内存缓存清理完成");
        } catch (Throwable t) {
            FpsPlusPlus.LOGGER.warn("内存清理过程中发生错误", t);
        }
    }

    /** 手动触发清理（提交到清理线程异步执行） */
    public static void cleanupNow() {
        ScheduledExecutorService s = scheduler;
        if (s != null && !s.isShutdown()) {
            // Runs on the same single thread as the scheduled task, so manual and periodic
            // cleanups never overlap.
            s.submit(MemoryCleanupTask::safeCleanup);
        }
    }

    /** 更新清理间隔 */
    public static void updateInterval(int seconds) {
        if (taskFuture != null) {
            // Passing false lets a cleanup already in progress finish instead of interrupting it.
            taskFuture.cancel(false);
        }
        ScheduledExecutorService s = scheduler;
        // If start was never called or stop has run, only the cancel happens. seconds must be
        // positive, or scheduleAtFixedRate throws IllegalArgumentException.
        if (s != null && !s.isShutdown()) {
            taskFuture = s.scheduleAtFixedRate(
                    MemoryCleanupTask::safeCleanup, seconds, seconds, TimeUnit.SECONDS);
            FpsPlusPlus.LOGGER.info("内存清理间隔已更新为: {} 秒", seconds);
        }
    }

    /** 停止清理任务 */
    public static void stop() {
        ScheduledExecutorService s = scheduler;
        if (s != null) {
            // Waits up to 2 seconds for a running cleanup, then interrupts it; an interrupt while
            // waiting is restored on the calling thread.
            s.shutdown();
            try {
                if (!s.awaitTermination(2, TimeUnit.SECONDS)) {
                    s.shutdownNow();
                }
            } catch (InterruptedException e) {
                s.shutdownNow();
                Thread.currentThread().interrupt();
            }
            scheduler = null;
            taskFuture = null;
            FpsPlusPlus.LOGGER.info("内存缓存清理任务已停止");
        }
    }
}
