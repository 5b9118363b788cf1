/*
 * Builds the mod's Cloth Config screen from the current ConfigManager values and writes edits back
 * when the user saves. getScreen reads each setting once while building four categories: presets,
 * optimization modules, stability and developer options. Every entry carries a save consumer that
 * writes its value under the same config key it was read from. The builder's saving runnable then
 * reconciles the preset, calls enforceBounds and flush, and passes the cleanup interval to
 * MemoryCleanupTask. The developer-mode flag read at build time decides whether integer settings
 * appear as bounded sliders or as free input fields.
 */
package com.example.fpsplusplus;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * 配置界面 - 使用 Cloth Config API，分类布局
 * 字段行为：普通用户用滑动条，开发者模式切回输入框
 */
public class FpsPlusPlusConfigScreen {

    /**
     * Handed to ConfigBuilder.setParentScreen; ModMenuIntegration supplies it each time the screen
     * is opened.
     */
    private final class_437 parent;

    public FpsPlusPlusConfigScreen(class_437 parent) {
        this.parent = parent;
    }

    /**
     * Builds a new screen on every call, and every starting value is read from ConfigManager here.
     * A screen already open does not pick up config changes made elsewhere after it was built.
     */
    public class_437 getScreen() {
        ConfigManager config = ConfigManager.getInstance();
        // Read only once. It chooses slider or input field in addInt and addIntWithTooltips, and
        // adds the extra watchdog tooltip line. Toggling developer mode on this screen therefore
        // changes the layout only the next time the screen is built.
        boolean dev = config.getBoolean("developer.mode", false);

        // 记录打开配置界面时的预设，用于退出时判断是否手动修改过滑块值
        String originalPreset = config.getString("current.preset", "BALANCED");

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("optimix.config.title"))
                .setSavingRunnable(() -> {
                    // 1. 检测用户是否手动修改过滑块，如果是则自动标为 CUSTOM
                    String savedPreset = config.getString("current.preset", "BALANCED");
                    // Example: the screen opens on BALANCED and the user picks EXTREME.
                    // savedPreset is then EXTREME, so applyPreset(EXTREME, config) is called after
                    // the per-entry values have already been stored.
                    if (!savedPreset.equals(originalPreset)) {
                        // 预设确实变了，重新应用
                        PresetManager.Preset preset = PresetManager.fromString(savedPreset);
                        // Picking CUSTOM applies nothing and keeps whatever values the individual
                        // entries saved.
                        if (preset != PresetManager.Preset.CUSTOM) {
                            PresetManager.applyPreset(preset, config);
                        }
                    } else {
                        // 预设没变，但用户可能拖动了滑块，重新检测当前参数
                        PresetManager.Preset detected = PresetManager.detectPreset(config);
                        // Example: the preset stays BALANCED but a slider was dragged. If
                        // detectPreset now returns something other than BALANCED, the preset is
                        // rewritten to CUSTOM; if it still returns BALANCED, nothing changes.
                        if (detected != PresetManager.fromString(savedPreset)) {
                            // 仅当前检测到的预设与保存的预设不一致时，才标为自定义
                            config.setString("current.preset", "CUSTOM");
                        }
                    }
                    // Runs after the preset handling, so it is called on the final values, and
                    // before flush, so whatever it changes is included in the flushed state.
                    config.enforceBounds();
                    config.flush();
                    // The interval is read back from config after enforceBounds rather than taken
                    // from the entry. The task is rescheduled on every save, even when the
                    // interval did not change.
                    MemoryCleanupTask.updateInterval(
                            config.getInt("memory.cleanup.interval", 300));
                });

        // One entry builder is shared by all four categories and passed into the helper methods.
        ConfigEntryBuilder eb = builder.entryBuilder();

        // === 分类一：预设 ===
        ConfigCategory presetCat = builder.getOrCreateCategory(
                class_2561.method_43471("optimix.config.category.preset"));

        // 总开关：外层护栏
        presetCat.addEntry(eb.startBooleanToggle(
                        class_2561.method_43471("optimix.config.master.enabled"),
                        config.isMasterEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(v -> config.setBoolean("master.enabled", v))
                .setTooltip(class_2561.method_43471("optimix.config.master.enabled.tooltip"))
                .build());

        // 总开关警告
        presetCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.config.master.warning")
                        .method_27695(class_124.field_1061, class_124.field_1067))
                .build());

        // 预设单选组件
        PresetManager.Preset currentPreset = PresetManager.fromString(
                config.getString("current.preset", "BALANCED"));
        // Starts at the stored preset. The save consumer stores the enum's name(), which is the
        // string passed to fromString on the next open.
        presetCat.addEntry(eb.startEnumSelector(
                        class_2561.method_43471("optimix.config.preset"),
                        PresetManager.Preset.class,
                        currentPreset)
                .setDefaultValue(PresetManager.Preset.BALANCED)
                .setSaveConsumer(preset -> config.setString("current.preset", preset.name()))
                .setTooltip(class_2561.method_43471("optimix.config.preset.tooltip"))
                .build());

        // 显示所有预设描述
        presetCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.preset.extreme.desc")
                        .method_27692(class_124.field_1061)).build());
        presetCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.preset.balanced.desc")
                        .method_27692(class_124.field_1060)).build());
        presetCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.preset.conservative.desc")
                        .method_27692(class_124.field_1075)).build());
        presetCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.preset.custom.desc")
                        .method_27692(class_124.field_1080)).build());

        // 预设提示
        presetCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.config.preset.note")
                        .method_27692(class_124.field_1054)).build());

        // === 分类二：优化模块 ===
        ConfigCategory optCat = builder.getOrCreateCategory(class_2561.method_43471("optimix.config.category.optimization"));

        // 粒子限制
        optCat.addEntry(eb.startTextDescription(class_2561.method_43471("optimix.config.subcategory.rendering").method_27695(class_124.field_1065, class_124.field_1067)).build());
        // The first key is the label and also the prefix of the tooltip key (with '.tooltip'
        // appended). The second key is the config key that is read and written.
        addToggle(optCat, eb, "optimix.config.particle.enabled", "particle.limit.enabled", true, config);
        // The 100 to 10000 range binds only the slider. In developer mode the field accepts any
        // int, for example 50, which the slider would stop at 100.
        addInt(optCat, eb, "optimix.config.particle.max", "particle.limit.max", 500, 100, 10000, dev, config);

        // 实体剔除
        addToggle(optCat, eb, "optimix.config.entity_culling.enabled", "entity.culling.enabled", true, config);
        addInt(optCat, eb, "optimix.config.entity_culling.distance", "entity.culling.distance", 64, 32, 256, dev, config);

        // 动画优化
        addToggle(optCat, eb, "optimix.config.animation.enabled", "animation.optimization.enabled", true, config);
        addInt(optCat, eb, "optimix.config.animation.interval", "animation.optimization.interval", 2, 1, 10, dev, config);

        // FPS 稳定器
        addToggle(optCat, eb, "optimix.config.fps_stabilizer.enabled", "fps.stabilizer.enabled", true, config);
        addInt(optCat, eb, "optimix.config.fps_stabilizer.reduce_percent", "fps.stabilizer.reduce_percent", 20, 10, 50, dev, config);

        // 世界优化
        optCat.addEntry(eb.startTextDescription(class_2561.method_43471("optimix.config.subcategory.world").method_27695(class_124.field_1065, class_124.field_1067)).build());
        addToggle(optCat, eb, "optimix.config.chunk_throttle.enabled", "chunk.throttle.enabled", true, config);
        addInt(optCat, eb, "optimix.config.chunk_throttle.target_fps", "chunk.throttle.target_fps", 30, 20, 240, dev, config);
        addToggle(optCat, eb, "optimix.config.chunk_priority.enabled", "chunk.priority.enabled", true, config);
        addToggle(optCat, eb, "optimix.config.sound.enabled", "sound.unload.enabled", true, config);
        addInt(optCat, eb, "optimix.config.sound.distance", "sound.unload.distance", 32, 16, 128, dev, config);

        // 内存清理
        optCat.addEntry(eb.startTextDescription(class_2561.method_43471("optimix.config.subcategory.memory").method_27695(class_124.field_1065, class_124.field_1067)).build());
        addToggle(optCat, eb, "optimix.config.memory.enabled", "memory.cleanup.enabled", true, config);
        // The 60 to 3600 second range is the slider's range; the saved value reaches
        // MemoryCleanupTask.updateInterval through the saving runnable.
        addInt(optCat, eb, "optimix.config.memory.interval", "memory.cleanup.interval", 300, 60, 3600, dev, config);

        // === 分类三：稳定性 ===
        ConfigCategory stabilityCat = builder.getOrCreateCategory(
                class_2561.method_43471("optimix.config.category.stability"));

        // 游戏未响应监视器
        addToggle(stabilityCat, eb, "optimix.config.watchdog.enabled",
                "game.watchdog.enabled", false, config);
        // Developer mode adds a third line. The whole array goes to addIntWithTooltips instead of
        // the single key-derived tooltip that addInt uses.
        class_2561[] watchdogTooltips = dev
                ? new class_2561[]{
                    class_2561.method_43471("optimix.config.watchdog.timeout.tooltip"),
                    class_2561.method_43471("optimix.config.watchdog.timeout.warning")
                            .method_27692(class_124.field_1061),
                    class_2561.method_43471("optimix.config.devmode.active")
                            .method_27692(class_124.field_1065)
                }
                : new class_2561[]{
                    class_2561.method_43471("optimix.config.watchdog.timeout.tooltip"),
                    class_2561.method_43471("optimix.config.watchdog.timeout.warning")
                            .method_27692(class_124.field_1061)
                };
        // Default and slider minimum are both 30, matching GameWatchdog's floor outside developer
        // mode. In developer mode the field allows lower values and GameWatchdog accepts down to 1
        // second. Example: 10 entered in developer mode gives a 10 second timeout, but with
        // developer mode off GameWatchdog uses 30.
        addIntWithTooltips(stabilityCat, eb,
                "optimix.config.watchdog.timeout",
                "game.watchdog.timeout",
                30, 30, 300, dev, config, watchdogTooltips);
        addToggle(stabilityCat, eb, "optimix.config.watchdog.log.enabled",
                "game.watchdog.log.enabled", true, config);

        // === 分类四：开发者选项 ===
        ConfigCategory devCat = builder.getOrCreateCategory(class_2561.method_43471("optimix.config.category.developer"));

        // Saved like any toggle, but the layout it controls was fixed by the dev value read at the
        // start of getScreen.
        devCat.addEntry(eb.startBooleanToggle(
                        class_2561.method_43471("optimix.config.devmode.enabled"),
                        dev)
                .setDefaultValue(false)
                .setSaveConsumer(v -> config.setBoolean("developer.mode", v))
                .setTooltip(class_2561.method_43471("optimix.config.devmode.enabled.tooltip"))
                .build());

        devCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.config.devmode.warning")
                        .method_27695(class_124.field_1061, class_124.field_1067)).build());

        // 操作教程
        devCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.config.devmode.tutorial.title")
                        .method_27695(class_124.field_1065, class_124.field_1067)).build());
        devCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.config.devmode.tutorial.step1")).build());
        devCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.config.devmode.tutorial.step2")).build());
        devCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.config.devmode.tutorial.step3")).build());
        devCat.addEntry(eb.startTextDescription(
                class_2561.method_43471("optimix.config.devmode.tutorial.step4")).build());

        // The built screen is returned to the ModMenu factory.
        return builder.build();
    }

    // === 条目快捷方法 ===

    private void addToggle(ConfigCategory cat, ConfigEntryBuilder eb,
                           String nameKey, String configKey, boolean def, ConfigManager config) {
        // Starts at the stored value, or def when the key is absent, and resets to def. The
        // tooltip key is nameKey plus '.tooltip', so every label key here needs a matching tooltip
        // key.
        cat.addEntry(eb.startBooleanToggle(
                        class_2561.method_43471(nameKey), config.getBoolean(configKey, def))
                .setDefaultValue(def)
                .setSaveConsumer(v -> config.setBoolean(configKey, v))
                .setTooltip(class_2561.method_43471(nameKey + ".tooltip"))
                .build());
    }

    /**
     * Adds an integer entry for configKey. min and max constrain only the slider used outside
     * developer mode.
     */
    private void addInt(ConfigCategory cat, ConfigEntryBuilder eb,
                        String nameKey, String configKey,
                        int def, int min, int max, boolean dev, ConfigManager config) {
        class_2561 name = class_2561.method_43471(nameKey);
        class_2561 tooltip = class_2561.method_43471(nameKey + ".tooltip");
        // Input field with no range, so any int typed in is handed to the save consumer.
        if (dev) {
            cat.addEntry(eb.startIntField(name, config.getInt(configKey, def))
                    .setDefaultValue(def)
                    .setSaveConsumer(v -> config.setInt(configKey, v))
                    .setTooltip(tooltip).build());
        } else {
            // Slider limited to min through max, starting at the stored value or def.
            cat.addEntry(eb.startIntSlider(name, config.getInt(configKey, def), min, max)
                    .setDefaultValue(def)
                    .setSaveConsumer(v -> config.setInt(configKey, v))
                    .setTooltip(tooltip).build());
        }
    }

    /**
     * Same as addInt, except the caller supplies every tooltip line and no '.tooltip' key is
     * derived from nameKey.
     */
    private void addIntWithTooltips(ConfigCategory cat, ConfigEntryBuilder eb,
                                    String nameKey, String configKey,
                                    int def, int min, int max, boolean dev, ConfigManager config,
                                    class_2561... tooltips) {
        class_2561 name = class_2561.method_43471(nameKey);
        if (dev) {
            cat.addEntry(eb.startIntField(name, config.getInt(configKey, def))
                    .setDefaultValue(def)
                    .setSaveConsumer(v -> config.setInt(configKey, v))
                    .setTooltip(tooltips).build());
        } else {
            cat.addEntry(eb.startIntSlider(name, config.getInt(configKey, def), min, max)
                    .setDefaultValue(def)
                    .setSaveConsumer(v -> config.setInt(configKey, v))
                    .setTooltip(tooltips).build());
        }
    }
}
