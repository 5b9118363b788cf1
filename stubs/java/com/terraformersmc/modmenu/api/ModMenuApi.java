// Stand-in for ModMenu's entrypoint type (entrypoint key "modmenu").
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
