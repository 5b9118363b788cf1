/*
 * Kills the game process when ticks stop arriving for longer than a configured timeout. start
 * creates a daemon single-thread scheduler that runs check once per second. onTick records each
 * tick's time and arms the watchdog on its first call, so a slow startup before the first tick
 * never counts as a hang. check compares the silence against the timeout, optionally writes a
 * report and halts the JVM. stop shuts down and disarms, after which start can run again.
 */
package com.example.fpsplusplus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 游戏未响应监视器
 * 启动后仅在收到首个 tick 后才会武装，之后开始检测超时。
 */
public class GameWatchdog {

    /**
     * Volatile because stop, on another thread, reads it and clears it.
     */
    private static volatile ScheduledExecutorService scheduler;
    /**
     * Only used to report how long the game had been running when it hung.
     */
    private static volatile long startTimeMs = 0L;
    private static final AtomicBoolean running = new AtomicBoolean(false);
    private static final AtomicBoolean armed = new AtomicBoolean(false);
    /**
     * Long.MAX_VALUE until the first tick. now minus it is negative, so silentMs could never reach
     * the timeout with this value.
     */
    private static final AtomicLong lastTickTime = new AtomicLong(Long.MAX_VALUE);

    /** 普通模式最小超时值（秒） */
    private static final int MIN_TIMEOUT_SECONDS = 30;

    private GameWatchdog() {
        // 工具类，禁止实例化
    }

    /** 启动监视器（安全模式：不立即武装，等待首个 tick） */
    public static void start() {
        // Returns early only while running is set; stop clears it, so a stopped watchdog can be
        // started again.
        if (running.get()) return;

        startTimeMs = System.currentTimeMillis();
        ConfigManager config = ConfigManager.getInstance();
        int checkInterval = 1;

        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "OptiMix Game Watchdog");
            t.setDaemon(true);
            return t;
        });

        // 不立即武装，等待 onTick() 第一次调用
        armed.set(false);
        // Reset so a restarted watchdog does not measure silence from a tick recorded before the
        // previous stop.
        lastTickTime.set(Long.MAX_VALUE);

        // First check after 1 second, then every second, so a hang is reported at most about a
        // second after the threshold passes.
        scheduler.scheduleAtFixedRate(
                GameWatchdog::check, 1, checkInterval, TimeUnit.SECONDS);
        running.set(true);
        FpsPlusPlus.LOGGER.info("游戏未响应监视器已启动，超时阈值: {} 秒（首个 tick 后生效）",
                config.getInt("game.watchdog.timeout", MIN_TIMEOUT_SECONDS));
    }

    private static void check() {
        try {
            if (!armed.get()) return; // 尚未武装，跳过

            ConfigManager config = ConfigManager.getInstance();
            if (!config.isMasterEnabled()) return;
            if (!config.getBoolean("game.watchdog.enabled", false)) return;

            int configured = config.getInt("game.watchdog.timeout", MIN_TIMEOUT_SECONDS);
            int timeoutSeconds;
            // Example: a configured value of 10 gives 10 seconds in developer mode but is raised
            // to 30 otherwise.
            if (config.getBoolean("developer.mode", false)) {
                timeoutSeconds = Math.max(1, configured);
            } else {
                timeoutSeconds = Math.max(MIN_TIMEOUT_SECONDS, configured);
            }

            long lastTick = lastTickTime.get();
            long now = System.currentTimeMillis();
            long silentMs = now - lastTick;

            // Example: timeout 30 and last tick 31500 ms ago: 31500 >= 30000 triggers, and
            // silentSeconds truncates to 31.
            if (silentMs >= timeoutSeconds * 1000L) {
                FpsPlusPlus.LOGGER.error("OptiMix 游戏监视器：游戏已无响应 {} 秒（阈值 {} 秒），强制结束进程",
                        silentMs / 1000.0, timeoutSeconds);

                int silentSeconds = (int) (silentMs / 1000L);
                long runningSec = (now - startTimeMs) / 1000L;

                if (config.getBoolean("game.watchdog.log.enabled", true)) {
                    CrashReportWriter.writeReport(silentSeconds, runningSec);
                }

                // halt ends the JVM without running shutdown hooks, so the report has to be
                // written before this line.
                Runtime.getRuntime().halt(1);
            }
        } catch (Throwable t) {
            // Catching Throwable keeps the schedule alive, because an exception escaping a
            // scheduleAtFixedRate task cancels every later run.
            FpsPlusPlus.LOGGER.warn("游戏监视器检测过程中发生异常", t);
        }
    }

    /** 每次 tick 调用，记录最后响应时间并在首次调用时武装监视器 */
    public static void onTick() {
        // Set before armed, so a check that sees armed as true also sees a real tick time rather
        // than the placeholder.
        lastTickTime.set(System.currentTimeMillis());
        if (!armed.get()) {
            armed.set(true);
            FpsPlusPlus.LOGGER.info("游戏监视器已武装（检测到首个 tick）");
        }
    }

    /** 停止监视器 */
    public static void stop() {
        // Copied locally because the field is cleared below. With no scheduler, stop does nothing
        // and leaves the flags unchanged.
        ScheduledExecutorService s = scheduler;
        if (s != null) {
            s.shutdown();
            try {
                // Waits up to 2 seconds for a check in progress, then interrupts it.
                if (!s.awaitTermination(2, TimeUnit.SECONDS)) {
                    s.shutdownNow();
                }
            } catch (InterruptedException e) {
                s.shutdownNow();
                Thread.currentThread().interrupt();
            }
            scheduler = null;
            running.set(false);
            armed.set(false);
            FpsPlusPlus.LOGGER.info("游戏未响应监视器已停止");
        }
    }
}
