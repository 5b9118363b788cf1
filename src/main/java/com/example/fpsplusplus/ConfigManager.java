/*
 * Keeps the mod's settings in one shared Properties object. It fills that object first from a
 * bundled default resource and then from the user file in the Fabric config directory, so user
 * values override defaults key by key. Integer settings are clamped into fixed ranges after each
 * load unless developer mode is on, and any correction marks the store dirty. Typed getters fall
 * back to the caller's default when a key is absent or unparseable. Setters only mark the store
 * dirty; flush or saveConfig write the whole set back to disk.
 */
package com.example.fpsplusplus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public class ConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed manager.
     */
    private static volatile ConfigManager instance;
    private final Properties properties = new Properties();
    private final Path configPath;
    /**
     * Set by every setter and by bounds corrections, and cleared only after a successful save, so
     * a failed write leaves it true and a later flush tries again.
     */
    private volatile boolean dirty = false;

    // -- 配置键常量 --
    public static final String MASTER_ENABLED = "master.enabled";
    public static final String PARTICLE_LIMIT_ENABLED = "particle.limit.enabled";
    public static final String PARTICLE_LIMIT_MAX = "particle.limit.max";
    public static final String ENTITY_CULLING_ENABLED = "entity.culling.enabled";
    public static final String ENTITY_CULLING_DISTANCE = "entity.culling.distance";
    public static final String CHUNK_THROTTLE_ENABLED = "chunk.throttle.enabled";
    public static final String CHUNK_THROTTLE_TARGET_FPS = "chunk.throttle.target_fps";
    public static final String ANIMATION_OPTIMIZATION_ENABLED = "animation.optimization.enabled";
    public static final String ANIMATION_OPTIMIZATION_INTERVAL = "animation.optimization.interval";
    public static final String SOUND_UNLOAD_ENABLED = "sound.unload.enabled";
    public static final String SOUND_UNLOAD_DISTANCE = "sound.unload.distance";
    public static final String MEMORY_CLEANUP_ENABLED = "memory.cleanup.enabled";
    public static final String MEMORY_CLEANUP_INTERVAL = "memory.cleanup.interval";
    public static final String FPS_STABILIZER_ENABLED = "fps.stabilizer.enabled";
    public static final String FPS_STABILIZER_REDUCE_PERCENT = "fps.stabilizer.reduce_percent";
    public static final String CHUNK_PRIORITY_ENABLED = "chunk.priority.enabled";
    public static final String GAME_WATCHDOG_ENABLED = "game.watchdog.enabled";
    public static final String GAME_WATCHDOG_TIMEOUT = "game.watchdog.timeout";
    public static final String GAME_WATCHDOG_LOG_ENABLED = "game.watchdog.log.enabled";
    public static final String DEVELOPER_MODE = "developer.mode";
    public static final String CURRENT_PRESET = "current.preset";

    private ConfigManager() {
        // Because the constructor calls loadConfig, the first getInstance call reads, and possibly
        // writes, the config file on the calling thread.
        this.configPath = FabricLoader.getInstance().getConfigDir().resolve("optimix.properties");
        loadConfig();
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public synchronized void loadConfig() {
        // 先加载默认值
        try (InputStream is = getClass().getResourceAsStream("/optimix.properties")) {
            if (is != null) {
                properties.load(is);
            }
        } catch (IOException e) {
            FpsPlusPlus.LOGGER.warn("Failed to load default config", e);
        }

        // 再加载用户值（覆盖默认值）
        if (Files.exists(configPath)) {
            try (InputStream is = Files.newInputStream(configPath)) {
                // Loading into the same Properties object merges the two sources: keys absent from
                // the user file keep their bundled default, and keys present overwrite it.
                properties.load(is);
            } catch (IOException e) {
                FpsPlusPlus.LOGGER.warn("Failed to load user config", e);
            }
        }

        enforceBounds();
        // 仅在首次创建或有变更时写入磁盘
        if (dirty || !Files.exists(configPath)) {
            // Written when bounds were corrected or no user file exists yet, so a first start
            // produces a full file containing every default key.
            saveConfig();
        }
    }

    public synchronized void saveConfig() {
        try {
            Files.createDirectories(configPath.getParent());
            try (OutputStream os = Files.newOutputStream(configPath)) {
                // Stores every key held in memory, defaults included, replacing the previous file
                // contents.
                properties.store(os, "OptiMix Configuration");
            }
            dirty = false;
        } catch (IOException e) {
            FpsPlusPlus.LOGGER.warn("Failed to save config", e);
        }
    }

    /** 强制保存（如有未落盘变更） */
    public synchronized void flush() {
        if (dirty) saveConfig();
    }

    // -- 类型安全读取 --

    public boolean getBoolean(String key, boolean defaultValue) {
        String val = properties.getProperty(key);
        // parseBoolean is true only for "true" in any letter case; other text such as "yes" reads
        // as false, not as the default.
        return val == null ? defaultValue : Boolean.parseBoolean(val);
    }

    public void setBoolean(String key, boolean value) {
        properties.setProperty(key, String.valueOf(value));
        dirty = true;
    }

    public int getInt(String key, int defaultValue) {
        String val = properties.getProperty(key);
        if (val == null) return defaultValue;
        try {
            // A non-numeric value such as "abc" falls through to the default rather than throwing.
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setInt(String key, int value) {
        properties.setProperty(key, String.valueOf(value));
        dirty = true;
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public void setString(String key, String value) {
        properties.setProperty(key, value);
        dirty = true;
    }

    public boolean isMasterEnabled() {
        return getBoolean(MASTER_ENABLED, true);
    }

    public synchronized void reload() {
        // Clearing first means keys deleted from the user file revert to their bundled default,
        // and setter changes not yet flushed are discarded.
        properties.clear();
        loadConfig();
    }

    /**
     * 配置边界强制 — 防止玩家配置为不可用值。
     * 越界值会被自动修正并标记为 dirty。开发者模式下跳过。
     */
    public void enforceBounds() {
        // Developer mode skips all clamping, so every integer stays exactly as written.
        if (getBoolean(DEVELOPER_MODE, false)) return;
        // Clamping happens only here, during load; values stored through setters stay as given
        // until the next load.
        enforceInt(PARTICLE_LIMIT_MAX, 100, 10000);
        enforceInt(ENTITY_CULLING_DISTANCE, 32, 256);
        enforceInt(CHUNK_THROTTLE_TARGET_FPS, 20, 240);
        enforceInt(ANIMATION_OPTIMIZATION_INTERVAL, 1, 10);
        enforceInt(SOUND_UNLOAD_DISTANCE, 16, 128);
        enforceInt(MEMORY_CLEANUP_INTERVAL, 60, 3600);
        enforceInt(FPS_STABILIZER_REDUCE_PERCENT, 10, 50);
        enforceInt(GAME_WATCHDOG_TIMEOUT, 30, 300);
    }

    private void enforceInt(String key, int min, int max) {
        // Reading with min as the default means a missing or non-numeric key yields min and is
        // left untouched. Example: particle.limit.max=50 logs a warning and becomes 100, while
        // 20000 becomes 10000, and either correction marks the store dirty.
        int val = getInt(key, min);
        if (val < min) {
            FpsPlusPlus.LOGGER.warn("Config {} = {} is below minimum {}, auto-corrected", key, val, min);
            setInt(key, min);
        } else if (val > max) {
            FpsPlusPlus.LOGGER.warn("Config {} = {} is above maximum {}, auto-corrected", key, val, max);
            setInt(key, max);
        }
    }
}
