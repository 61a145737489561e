// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.species;

import java.util.Locale;

/** A species: its national dex number, its name and its default form. */
public class Species {

    private final int dex;
    private final String name;
    private final Stats defaultForm;

    public Species(int dex, String name, Stats defaultForm) {
        this.dex = dex;
        this.name = name;
        this.defaultForm = defaultForm;
    }

    public int getDex() {
        return dex;
    }

    public String getName() {
        return name;
    }

    public String getTranslationKey() {
        return "pixelmon." + name.toLowerCase(Locale.ROOT);
    }

    public Stats getDefaultForm() {
        return defaultForm;
    }

    /** The form named {@code name}, or null; only default forms are in this game's data. */
    public Stats getForm(String name) {
        return defaultForm.getName().equalsIgnoreCase(name) ? defaultForm : null;
    }
}
