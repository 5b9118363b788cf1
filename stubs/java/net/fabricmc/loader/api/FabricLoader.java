// Stand-in for Fabric Loader: the game dir (system property fabric.gameDir, else the working
// directory), its config dir, the mods (every fabric.mod.json on the class path and in each jar of
// <game dir>/mods, plus the game itself as mod "minecraft") and their entrypoints.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    /**
     * The game version is fixed here, while Fabric Loader reads it from the game jar.
     */
    private static final String GAME_VERSION = "1.20.1";
    private static FabricLoader instance;

    private final Path gameDir = Paths.get(System.getProperty("fabric.gameDir", "."));
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        // Only the game is a built-in mod here, while Fabric Loader also lists fabricloader and
        // java.
        JsonObject game = new JsonObject();
        game.addProperty("id", "minecraft");
        game.addProperty("version", GAME_VERSION);
        add(game);
        try {
            for (JsonObject json : classPathMods()) {
                add(json);
            }
            Path modsDir = gameDir.resolve("mods");
            if (Files.isDirectory(modsDir)) {
                try (DirectoryStream<Path> jars = Files.newDirectoryStream(modsDir, "*.jar")) {
                    for (Path jar : jars) {
                        try (ZipFile zip = new ZipFile(jar.toFile())) {
                            ZipEntry entry = zip.getEntry("fabric.mod.json");
                            if (entry != null) {
                                // Only the fabric.mod.json is read from these jars; unlike in
                                // Fabric Loader, they are not added to the class path and jars
                                // nested in them are skipped.
                                add(read(zip.getInputStream(entry)));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void add(JsonObject json) {
        ModContainer mod = new ModContainer(new ModMetadata(json));
        mods.put(mod.getMetadata().getId(), mod);
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    /** Every fabric.mod.json on the class path. */
    public static List<JsonObject> classPathMods() throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                found.add(read(in));
            }
        }
        return found;
    }

    private static JsonObject read(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        // Unlike Fabric Loader's, this config folder is not created when it is missing.
        return gameDir.resolve("config");
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }

    /** Builds the classes that the mods name under this entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            JsonObject named = mod.getMetadata().json().getAsJsonObject("entrypoints");
            if (named == null || !named.has(key)) continue;
            // Each entry must be a class name string here, while Fabric Loader also accepts
            // adapter objects and member references.
            for (JsonElement name : named.getAsJsonArray(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(name.getAsString())
                            .getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot build entrypoint " + name, e);
                }
            }
        }
        return entrypoints;
    }
}
