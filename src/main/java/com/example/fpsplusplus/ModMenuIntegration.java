/*
 * Gives ModMenu a factory that builds a new FpsPlusPlusConfigScreen with the given parent each
 * time the config screen is opened.
 */
package com.example.fpsplusplus;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.class_437;

/** ModMenu 集成 */
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<class_437> getModConfigScreenFactory() {
        return parent -> new FpsPlusPlusConfigScreen(parent).getScreen();
    }
}
