// Stand-in for Minecraft's translation (intermediary class_1074): reads
// assets/<mod id>/lang/en_us.json of the loaded mods; a key with no text shows as itself.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class class_1074 {
    private static Map<String, String> texts;

    public static String method_4662(String key, Object... args) {
        String text = texts().get(key);
        return text == null ? key : String.format(text, args);
    }

    private static synchronized Map<String, String> texts() {
        if (texts == null) {
            texts = new HashMap<>();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                // Only en_us is read here, whatever language is chosen, while Minecraft loads the
                // chosen language with en_us as its fallback.
                String path = "/assets/" + mod.getMetadata().getId() + "/lang/en_us.json";
                try (InputStream in = class_1074.class.getResourceAsStream(path)) {
                    if (in != null) {
                        texts.putAll(new Gson().<Map<String, String>>fromJson(
                                new InputStreamReader(in, StandardCharsets.UTF_8),
                                new TypeToken<Map<String, String>>() {}.getType()));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return texts;
    }
}
