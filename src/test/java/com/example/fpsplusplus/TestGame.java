/*
 * Sets up a fresh game for one test class: a temp game dir with fake mod jars, fabric.gameDir
 * pointing at it, System.err copied into an in-memory log, then every "client" entrypoint run. log
 * and logShows read that copy, so tests can check what the mod wrote to standard error. read loads
 * any properties file.
 */
package com.example.fpsplusplus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/** Starts the mod as the loader does, in a new game dir; each test class runs in its own JVM. */
final class TestGame {
    /**
     * Holds every byte written to System.err since start; nothing clears it, so log() returns the
     * whole output so far.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private TestGame() {
    }

    /** A new game dir with these mods installed; the mod started through its client entrypoint. */
    static Path start(String... installedMods) throws IOException {
        Path gameDir = Files.createTempDirectory("optimix-game");
        for (String id : installedMods) {
            // The mods folder is created only when a mod is given; on later passes
            // createDirectories changes nothing.
            Path mods = Files.createDirectories(gameDir.resolve("mods"));
            try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(mods.resolve(id + ".jar")))) {
                jar.putNextEntry(new ZipEntry("fabric.mod.json"));
                // Each jar holds one entry, a fabric.mod.json carrying the id and version 1.0.
                jar.write(("{\"id\": \"" + id + "\", \"version\": \"1.0\"}").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Set before the entrypoints run below, so the mod's startup sees the new dir.
        System.setProperty("fabric.gameDir", gameDir.toString());
        PrintStream err = System.err;
        // Every write goes to the real stream saved above and also to LOG; autoflush is on, and
        // UTF-8 lets log() decode non-ASCII log text correctly.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // A single byte goes through the array form, so both targets receive it.
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                err.write(b, off, len);
                LOG.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        return gameDir;
    }

    static String log() {
        return LOG.toString(StandardCharsets.UTF_8);
    }

    /** Waits up to ten seconds for the log to show this text. */
    static boolean logShows(String text) throws InterruptedException {
        // Checks every 100 ms, up to 100 times, for text another thread may log later; false if
        // the text never appears.
        for (int i = 0; i < 100 && !log().contains(text); i++) {
            Thread.sleep(100);
        }
        return log().contains(text);
    }

    static Properties read(Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
