/*
 * Opens the mod's settings screen as ModMenu would, through the "modmenu" entrypoint, edits
 * entries by their label and saves. Each test first deletes config/optimix.properties and reloads,
 * so ConfigManager falls back to the bundled defaults. After saving, it reads the file back to see
 * what was written. The tests cover the preset selector, sliders that switch the preset to CUSTOM,
 * and developer mode lifting the slider bounds.
 */
package com.example.fpsplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.fabricmc.loader.api.FabricLoader;

class ConfigScreenTest {
    private static Path configFile;
    private final ConfigManager config = ConfigManager.getInstance();

    @BeforeAll
    static void start() throws Exception {
        configFile = TestGame.start().resolve("config/optimix.properties");
    }

    /** Each test begins from the bundled defaults. */
    @BeforeEach
    void resetConfig() throws Exception {
        // The delete must come before reload; a reload alone would keep the values the previous
        // test saved.
        Files.delete(configFile);
        config.reload();
    }

    private static ClothConfigScreen open() {
        // get(0) takes the first "modmenu" entrypoint; create(null) opens the screen with no
        // parent.
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        return (ClothConfigScreen) api.getModConfigScreenFactory().create(null);
    }

    private static Properties saved() throws Exception {
        return TestGame.read(configFile);
    }

    @Test
    void opensWithFourCategoriesAndSavingUnchangedKeepsBalanced() throws Exception {
        ClothConfigScreen screen = open();
        assertEquals(4, screen.getCategories().size());
        String shown = screen.toString();
        // The checks read toString as text: the title, each category in brackets, then its entries
        // indented two spaces.
        assertTrue(shown.startsWith("OptiMix Settings\n[Presets]\n"), shown);
        assertTrue(shown.contains("  Preset: Balanced\n"), shown);
        assertTrue(shown.contains("  Particles per second: 500\n"), shown);
        // Saving an untouched screen must still write the Balanced preset and its particle value
        // of 500.
        screen.save();
        assertEquals("BALANCED", saved().getProperty("current.preset"));
        assertEquals("500", saved().getProperty("particle.limit.max"));
    }

    @Test
    void choosingAPresetAppliesItsValues() throws Exception {
        ClothConfigScreen screen = open();
        screen.entry("Preset").setValue(PresetManager.Preset.EXTREME);
        // The Preset entry takes only PresetManager.Preset values; a string is refused with
        // ClassCastException rather than looked up by name.
        assertThrows(ClassCastException.class, () -> screen.entry("Preset").setValue("FAST"));
        screen.save();
        assertEquals("EXTREME", saved().getProperty("current.preset"));
        assertEquals("200", saved().getProperty("particle.limit.max"));
        assertEquals("120", saved().getProperty("memory.cleanup.interval"));
        // The logged interval update shows that saving applies the preset's 120 as well as writing
        // it.
        assertTrue(TestGame.logShows("内存清理间隔已更新为: 120 秒"));
    }

    @Test
    void movingASliderMarksCustomAndChoosingCustomKeepsTheValues() throws Exception {
        ClothConfigScreen screen = open();
        // 20000 is past the slider's max, so 10000 is stored, and the moved slider switches the
        // preset to CUSTOM.
        screen.entry("Particles per second").setValue(20000);
        screen.save();
        assertEquals("CUSTOM", saved().getProperty("current.preset"));
        assertEquals("10000", saved().getProperty("particle.limit.max"), "a slider stays within its max");

        screen = open();
        // Choosing CUSTOM explicitly resets nothing, so the 90 entered next is saved as is.
        screen.entry("Preset").setValue(PresetManager.Preset.CUSTOM);
        screen.entry("Target FPS").setValue(90);
        screen.save();
        assertEquals("CUSTOM", saved().getProperty("current.preset"));
        assertEquals("90", saved().getProperty("chunk.throttle.target_fps"));
    }

    @Test
    void developerModeFieldsTakeAnyIntAndAreBoundedOnceItIsOff() throws Exception {
        // Developer mode is switched on before the screen opens; with it on, 20000 is stored
        // unbounded.
        config.setBoolean(ConfigManager.DEVELOPER_MODE, true);
        ClothConfigScreen screen = open();
        screen.entry("Particles per second").setValue(20000);
        screen.save();
        assertEquals("20000", saved().getProperty("particle.limit.max"));

        screen = open();
        screen.entry("Particles per second").setValue(50000);
        // Turning developer mode off in the same save bounds the 50000 just entered, so 10000 is
        // stored.
        screen.entry("Developer mode").setValue(false);
        screen.save();
        assertEquals("10000", saved().getProperty("particle.limit.max"));
    }
}
