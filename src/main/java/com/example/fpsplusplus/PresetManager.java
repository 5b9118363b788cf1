/*
 * Holds three fixed tables of setting keys and values and either writes one of them into a
 * ConfigManager or works out which table the current settings equal. applyPreset copies the chosen
 * table through setBoolean and setInt, and detectPreset reads the same keys back through
 * matchesPreset. The fourth enum value, CUSTOM, has no table and stands for any state that matches
 * none of the three. fromString turns a stored name back into a Preset and falls back to CUSTOM.
 */
package com.example.fpsplusplus;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1074;

/**
 * Quick presets for different optimization levels.
 */
public class PresetManager {

    /**
     * CUSTOM is the fallback everywhere: applyPreset writes nothing for it, detectPreset returns
     * it when no table matches, and fromString returns it for unknown input.
     */
    public enum Preset {
        EXTREME,
        BALANCED,
        CONSERVATIVE,
        CUSTOM;

        @Override
        public String toString() {
            return class_1074.method_4662("optimix.preset." + name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * LinkedHashMap keeps the listed order, so keys are written and compared in that order. Values
     * must be Boolean or Integer, because applyPreset and matchesPreset skip any other type. Each
     * table fills the same fifteen keys.
     */
    private static final Map<String, Object> EXTREME = new LinkedHashMap<>();
    private static final Map<String, Object> BALANCED = new LinkedHashMap<>();
    private static final Map<String, Object> CONSERVATIVE = new LinkedHashMap<>();

    static {
        EXTREME.put("particle.limit.enabled", true);
        EXTREME.put("particle.limit.max", 200);
        EXTREME.put("entity.culling.enabled", true);
        EXTREME.put("entity.culling.distance", 32);
        EXTREME.put("chunk.throttle.enabled", true);
        EXTREME.put("chunk.throttle.target_fps", 60);
        EXTREME.put("animation.optimization.enabled", true);
        EXTREME.put("animation.optimization.interval", 4);
        EXTREME.put("sound.unload.enabled", true);
        EXTREME.put("sound.unload.distance", 16);
        EXTREME.put("memory.cleanup.enabled", true);
        EXTREME.put("memory.cleanup.interval", 120);
        EXTREME.put("fps.stabilizer.enabled", true);
        EXTREME.put("fps.stabilizer.reduce_percent", 40);
        EXTREME.put("chunk.priority.enabled", true);

        BALANCED.put("particle.limit.enabled", true);
        BALANCED.put("particle.limit.max", 500);
        BALANCED.put("entity.culling.enabled", true);
        BALANCED.put("entity.culling.distance", 64);
        BALANCED.put("chunk.throttle.enabled", true);
        BALANCED.put("chunk.throttle.target_fps", 30);
        BALANCED.put("animation.optimization.enabled", true);
        BALANCED.put("animation.optimization.interval", 2);
        BALANCED.put("sound.unload.enabled", true);
        BALANCED.put("sound.unload.distance", 32);
        BALANCED.put("memory.cleanup.enabled", true);
        BALANCED.put("memory.cleanup.interval", 300);
        BALANCED.put("fps.stabilizer.enabled", true);
        BALANCED.put("fps.stabilizer.reduce_percent", 20);
        BALANCED.put("chunk.priority.enabled", true);

        CONSERVATIVE.put("particle.limit.enabled", true);
        CONSERVATIVE.put("particle.limit.max", 2000);
        CONSERVATIVE.put("entity.culling.enabled", false);
        // The distance is stored even though culling is off here, because matchesPreset compares
        // every key, including values of disabled features.
        CONSERVATIVE.put("entity.culling.distance", 128);
        CONSERVATIVE.put("chunk.throttle.enabled", false);
        CONSERVATIVE.put("chunk.throttle.target_fps", 20);
        CONSERVATIVE.put("animation.optimization.enabled", false);
        CONSERVATIVE.put("animation.optimization.interval", 1);
        CONSERVATIVE.put("sound.unload.enabled", false);
        CONSERVATIVE.put("sound.unload.distance", 64);
        CONSERVATIVE.put("memory.cleanup.enabled", true);
        CONSERVATIVE.put("memory.cleanup.interval", 600);
        CONSERVATIVE.put("fps.stabilizer.enabled", false);
        CONSERVATIVE.put("fps.stabilizer.reduce_percent", 10);
        CONSERVATIVE.put("chunk.priority.enabled", true);
    }

    /**
     * Only writes keys present in the table, so settings outside the fifteen keys keep their
     * current values. For CUSTOM it returns before any write.
     */
    public static void applyPreset(Preset preset, ConfigManager config) {
        Map<String, Object> values;
        switch (preset) {
            case EXTREME: values = EXTREME; break;
            case BALANCED: values = BALANCED; break;
            case CONSERVATIVE: values = CONSERVATIVE; break;
            default: return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                config.setBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                config.setInt(key, (Integer) value);
            }
        }
    }

    /**
     * The tables differ in particle.limit.max (200, 500, 2000), so at most one can match, and the
     * check order does not change the result.
     */
    public static Preset detectPreset(ConfigManager config) {
        if (matchesPreset(EXTREME, config)) return Preset.EXTREME;
        if (matchesPreset(BALANCED, config)) return Preset.BALANCED;
        if (matchesPreset(CONSERVATIVE, config)) return Preset.CONSERVATIVE;
        return Preset.CUSTOM;
    }

    /**
     * A key missing from the config reads as false or 0. Every table has particle.limit.enabled
     * set to true, so a config without that key never matches. Config keys that are not in the
     * table are ignored.
     */
    private static boolean matchesPreset(Map<String, Object> preset, ConfigManager config) {
        for (Map.Entry<String, Object> entry : preset.entrySet()) {
            String key = entry.getKey();
            Object expected = entry.getValue();
            if (expected instanceof Boolean) {
                if (config.getBoolean(key, false) != (Boolean) expected) return false;
            } else if (expected instanceof Integer) {
                if (config.getInt(key, 0) != (Integer) expected) return false;
            }
        }
        return true;
    }

    public static Preset fromString(String name) {
        try {
            // Parsing ignores case, so "balanced" gives BALANCED. A null name or an unknown name
            // throws inside this try, and both cases return CUSTOM.
            return Preset.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return Preset.CUSTOM;
        }
    }
}
