/*
 * Turns per-tick calls into a ticks-per-second figure and a smoothed average. It reads FPS through
 * class_310.method_1551() to decide whether it is below a target.
 */
package com.example.fpsplusplus;

import net.minecraft.class_310;

/**
 * 性能监控器
 * 维护 TPS 计数和 FPS 读取
 */
public class PerformanceMonitor {

    private int tickCount = 0;
    private long lastTickTime = System.currentTimeMillis();

    private double currentTps = 0.0;
    private double averageTps = 0.0;

    /** 每 tick 调用一次 */
    public void tick() {
        tickCount++;

        long now = System.currentTimeMillis();
        if (now - lastTickTime >= 1000) {
            // Example: 20 ticks counted over 1000 ms gives 20.0; 22 ticks over 1100 ms also gives
            // 20.0.
            currentTps = tickCount * 1000.0 / (now - lastTickTime);
            // Exponential average that starts at 0. Steady 20.0 readings give 6.0, then 10.2, then
            // 13.14, approaching 20.
            averageTps = averageTps * 0.7 + currentTps * 0.3;
            tickCount = 0;
            lastTickTime = now;
        }
    }

    /** 获取当前 FPS，客户端实例不存在时返回 0 */
    public double getCurrentFps() {
        return class_310.method_1551() == null
                ? 0.0 : class_310.method_1551().method_47599();
    }

    public double getCurrentTps() {
        return currentTps;
    }

    public double getAverageTps() {
        return averageTps;
    }

    /** FPS 是否低于目标值 */
    public boolean needsThrottle(int targetFps) {
        // Strictly below, so an FPS exactly equal to targetFps does not need throttling.
        return getCurrentFps() < targetFps;
    }
}
