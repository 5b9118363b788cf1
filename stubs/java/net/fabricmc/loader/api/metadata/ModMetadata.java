// Stand-in for Fabric Loader's mod metadata: read from a mod's fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.Version;

public class ModMetadata {
    private final JsonObject json;

    public ModMetadata(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    public Version getVersion() {
        return () -> json.get("version").getAsString();
    }

    /** The fabric.mod.json the metadata was read from. */
    public JsonObject json() {
        return json;
    }
}
