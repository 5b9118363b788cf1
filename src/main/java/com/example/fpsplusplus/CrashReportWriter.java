/*
 * Assembles a plain-text diagnostic report about a stalled game and writes it as a UTF-8 file
 * named with the current time. writeReport picks the directory through resolveLogDir, builds the
 * text through buildReport, and catches every Throwable, so the caller never receives an exception
 * and failures only reach the log. buildReport fills fixed sections from localized strings via l,
 * from process memory and system properties, from the ConfigManager singleton, from the Fabric mod
 * list and from a stack snapshot of a thread found by name. The riskier sections each have their
 * own catch, so one failure leaves a marker line and the rest of the report is still written.
 */
package com.example.fpsplusplus;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1074;

/**
 * 崩溃诊断报告写入器。
 *
 * 将诊断信息写入 .minecraft/versions/<version>/optimix/ 目录，
 * 文件名为 crash_report_YYYY-MM-DD_HH-mm-ss.txt。
 *
 * <p>报告内容包含：时间、游戏版本、运行时长、配置快照、模组列表、
 * 渲染线程状态等信息。</p>
 */
public final class CrashReportWriter {

    /**
     * Uses dashes and an underscore instead of colons and spaces so the timestamp is valid in file
     * names; with one-second resolution, two reports in the same second share a name and the later
     * one replaces the earlier.
     */
    private static final DateTimeFormatter FILE_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    /**
     * Human-readable timestamp printed inside the report body.
     */
    private static final DateTimeFormatter DISPLAY_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private CrashReportWriter() {}

    /**
     * 写入崩溃诊断报告到 versions/<version>/optimix/ 目录。
     *
     * @param silentSeconds 游戏无响应的秒数
     * @param runningSeconds 游戏已运行秒数
     */
    public static void writeReport(int silentSeconds, long runningSeconds) {
        try {
            // The directories are created before the file is opened, because newOutputStream does
            // not create missing parent directories.
            Path logDir = resolveLogDir();
            Files.createDirectories(logDir);

            String fileName = "crash_report_"
                    + LocalDateTime.now().format(FILE_FMT)
                    + ".txt";
            Path logFile = logDir.resolve(fileName);
            // The whole report is built in memory before the file is opened, so an exception
            // escaping buildReport leaves no partial report file.
            String content = buildReport(silentSeconds, runningSeconds);

            try (Writer w = new OutputStreamWriter(
                    Files.newOutputStream(logFile), StandardCharsets.UTF_8)) {
                w.write(content);
            }

            FpsPlusPlus.LOGGER.error("OptiMix crash report written to: {}", logFile);
        } catch (Throwable t) {
            FpsPlusPlus.LOGGER.error("Failed to write crash report", t);
        }
    }

    // ====================================================================
    //  目录解析
    // ====================================================================

    /**
     * 定位 .minecraft 日志目录。
     * 优先: .minecraft/versions/<version>/optimix/
     * 回退: .minecraft/optimix/
     */
    private static Path resolveLogDir() {
        Path gameDir = FabricLoader.getInstance().getGameDir();

        // 尝试通过 FabricLoader 获取当前游戏版本号
        try {
            // safeGameVersion returns "unknown" instead of null when the version can't be read, so
            // the fallback is then reached through the existence check below unless a
            // versions/unknown directory happens to exist.
            String version = safeGameVersion();
            if (version != null && !version.isEmpty()) {
                Path versionDir = gameDir.resolve("versions").resolve(version)
                        .resolve("optimix");
                // 仅当 versions/<version> 父目录存在时才使用
                if (Files.exists(gameDir.resolve("versions").resolve(version))) {
                    // Only the parent versions/<version> must already exist; the optimix
                    // subdirectory itself is created later by writeReport.
                    return versionDir;
                }
            }
        } catch (Throwable ignored) {
            // 出错时安全回退
        }

        // Reached when the version is empty, its directory is missing, or anything above throws.
        return gameDir.resolve("optimix");
    }

    // ====================================================================
    //  报告内容构建（i18n）
    // ====================================================================

    private static String buildReport(int silentSeconds, long runningSeconds) {
        // 4096 is only the initial capacity; the builder grows when the stack trace or mod list is
        // longer.
        StringBuilder sb = new StringBuilder(4096);
        // The platform line separator is used, so the file has the host's line endings.
        String sep = System.lineSeparator();

        // ---- 头部 ----
        sb.append("======================================").append(sep);
        sb.append("  OptiMix Crash Report").append(sep);
        sb.append("======================================").append(sep);
        sb.append(sep);

        sb.append(l("optimix.crash.report_time",
                LocalDateTime.now().format(DISPLAY_FMT))).append(sep);
        sb.append(l("optimix.crash.game_version", safeGameVersion())).append(sep);
        sb.append(l("optimix.crash.mod_version", FpsPlusPlus.MOD_VERSION)).append(sep);
        sb.append(l("optimix.crash.running_time", runningSeconds)).append(sep);
        sb.append(sep);

        // ---- 检测结果 ----
        sb.append("--- ").append(l("optimix.crash.section.reason")).append(" ---").append(sep);
        sb.append(l("optimix.crash.timeout_desc", silentSeconds)).append(sep);
        sb.append(sep);

        // ---- 卡死原因 ----
        sb.append("--- ").append(l("optimix.crash.section.cause")).append(" ---").append(sep);
        sb.append(l("optimix.crash.cause_desc")).append(sep);
        sb.append(sep);

        // ---- 可能原因 ----
        sb.append("--- ").append(l("optimix.crash.section.possible")).append(" ---").append(sep);
        sb.append(l("optimix.crash.possible_1")).append(sep);
        sb.append(l("optimix.crash.possible_2")).append(sep);
        sb.append(l("optimix.crash.possible_3")).append(sep);
        sb.append(l("optimix.crash.possible_4")).append(sep);
        sb.append(l("optimix.crash.possible_5")).append(sep);
        sb.append(l("optimix.crash.possible_6")).append(sep);
        sb.append(sep);

        // ---- 修复建议 ----
        sb.append("--- ").append(l("optimix.crash.section.recommendation")).append(" ---").append(sep);
        sb.append(l("optimix.crash.recommendation_1")).append(sep);
        sb.append(l("optimix.crash.recommendation_2")).append(sep);
        sb.append(sep);

        // ---- 系统信息 ----
        sb.append("--- ").append(l("optimix.crash.section.system")).append(" ---").append(sep);
        Runtime rt = Runtime.getRuntime();
        // Integer division to whole mebibytes (bytes / 1048576), truncating any remainder.
        long maxMem = rt.maxMemory() / (1024 * 1024);
        // Used memory is the heap currently reserved minus its free part, not the maximum the JVM
        // may grow to.
        long usedMem = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        sb.append(l("optimix.crash.os", System.getProperty("os.name", "?"),
                System.getProperty("os.version", "?"))).append(sep);
        sb.append(l("optimix.crash.java", System.getProperty("java.version", "?"))).append(sep);
        // Math.max(1, maxMem) keeps the percentage from dividing by zero when the maximum rounds
        // down to 0 MB. Example: 1536 used of 4096 max gives 153600 / 4096 = 37, truncated from
        // 37.5.
        sb.append(l("optimix.crash.memory",
                usedMem, maxMem, usedMem * 100 / Math.max(1, maxMem))).append(sep);
        sb.append(l("optimix.crash.processors",
                Runtime.getRuntime().availableProcessors())).append(sep);
        sb.append(sep);

        // ---- 配置快照 ----
        sb.append("--- ").append(l("optimix.crash.section.config")).append(" ---").append(sep);
        ConfigManager cfg = ConfigManager.getInstance();
        // LinkedHashMap keeps insertion order, so the settings appear in the report in the order
        // listed here, each key paired with its own label text.
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put(ConfigManager.PARTICLE_LIMIT_ENABLED, "particle.limit.enabled");
        keys.put(ConfigManager.PARTICLE_LIMIT_MAX, "particle.limit.max");
        keys.put(ConfigManager.ENTITY_CULLING_ENABLED, "entity.culling.enabled");
        keys.put(ConfigManager.ENTITY_CULLING_DISTANCE, "entity.culling.distance");
        keys.put(ConfigManager.CHUNK_THROTTLE_ENABLED, "chunk.throttle.enabled");
        keys.put(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, "chunk.throttle.target_fps");
        keys.put(ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, "animation.optimization.enabled");
        keys.put(ConfigManager.ANIMATION_OPTIMIZATION_INTERVAL, "animation.optimization.interval");
        keys.put(ConfigManager.SOUND_UNLOAD_ENABLED, "sound.unload.enabled");
        keys.put(ConfigManager.SOUND_UNLOAD_DISTANCE, "sound.unload.distance");
        keys.put(ConfigManager.MEMORY_CLEANUP_ENABLED, "memory.cleanup.enabled");
        keys.put(ConfigManager.MEMORY_CLEANUP_INTERVAL, "memory.cleanup.interval");
        keys.put(ConfigManager.FPS_STABILIZER_ENABLED, "fps.stabilizer.enabled");
        keys.put(ConfigManager.FPS_STABILIZER_REDUCE_PERCENT, "fps.stabilizer.reduce_percent");
        keys.put(ConfigManager.GAME_WATCHDOG_ENABLED, "game.watchdog.enabled");
        keys.put(ConfigManager.GAME_WATCHDOG_TIMEOUT, "game.watchdog.timeout");
        keys.put(ConfigManager.GAME_WATCHDOG_LOG_ENABLED, "game.watchdog.log.enabled");
        keys.put(ConfigManager.DEVELOPER_MODE, "developer.mode");
        keys.put(ConfigManager.CURRENT_PRESET, "current.preset");

        for (Map.Entry<String, String> e : keys.entrySet()) {
            // Unset keys print as "?" instead of being omitted, so a missing entry stays visible
            // in the snapshot.
            String val = cfg.getString(e.getKey(), "?");
            sb.append("  ").append(e.getValue()).append(" = ").append(val).append(sep);
        }
        sb.append(sep);

        // ---- 模组列表 ----
        sb.append("--- ").append(l("optimix.crash.section.mods")).append(" ---").append(sep);
        // A failure while listing mods writes a marker line, and the report continues with the
        // thread section.
        try {
            for (ModContainer mod :
                    FabricLoader.getInstance().getAllMods()) {
                sb.append("  ").append(mod.getMetadata().getId())
                  .append(" (")
                  .append(mod.getMetadata().getVersion().getFriendlyString())
                  .append(")").append(sep);
            }
        } catch (Throwable t) {
            sb.append("  [failed to enumerate mods]").append(sep);
        }
        sb.append(sep);

        // ---- 渲染线程状态 ----
        sb.append("--- ").append(l("optimix.crash.section.thread")).append(" ---").append(sep);
        try {
            Thread renderThread = findRenderThread();
            if (renderThread != null) {
                sb.append(l("optimix.crash.thread_state",
                        renderThread.getName(), renderThread.getState())).append(sep);
                sb.append(l("optimix.crash.stack_trace")).append(sep);
                // getStackTrace returns a snapshot taken at the moment of this call, so the thread
                // may already have moved on by the time the lines are written.
                for (StackTraceElement ste : renderThread.getStackTrace()) {
                    sb.append("    at ").append(ste).append(sep);
                }
            } else {
                sb.append(l("optimix.crash.thread_not_found")).append(sep);
            }
        } catch (Throwable t) {
            sb.append("  [failed to get thread state]").append(sep);
        }
        sb.append(sep);

        sb.append("======================================").append(sep);
        sb.append("  End of Report").append(sep);
        sb.append("======================================").append(sep);

        return sb.toString();
    }

    // ====================================================================
    //  辅助方法
    // ====================================================================

    /**
     * 查找渲染线程 — 按名称匹配，不依赖 MinecraftClient 状态。
     */
    private static Thread findRenderThread() {
        // Scans every live thread from getAllStackTraces and returns the first whose name is
        // either "Render thread" or "main". The map's iteration order is unspecified, so when both
        // exist either may be chosen. Returns null when neither is found.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if ("Render thread".equals(name) || "main".equals(name)) {
                return t;
            }
        }
        return null;
    }

    /**
     * 安全获取游戏版本号 — 不直接引用 MinecraftClient，
     * 避免 crash report 写入时客户端已不可用。
     */
    private static String safeGameVersion() {
        try {
            // Reads the version of the loaded "minecraft" container from Fabric metadata; an
            // absent container maps to "unknown" through orElse.
            return FabricLoader.getInstance()
                    .getModContainer("minecraft")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString())
                    .orElse("unknown");
        } catch (Throwable t) {
            // Any Throwable, linkage errors included, also yields "unknown", so callers never
            // receive null.
            return "unknown";
        }
    }

    /** 短格式 i18n 快捷方法 — 翻译失败时返回键名本身。*/
    private static String l(String key, Object... args) {
        try {
            return class_1074.method_4662(key, args);
        } catch (Throwable t) {
            // If class_1074.method_4662 throws, the bare key is returned and the arguments are
            // dropped, so the report line is still written, only without its values.
            return key;
        }
    }
}
