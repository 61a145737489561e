// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.species.gender;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;

import java.util.List;

/** The palettes of a form for one gender; the first is the default. */
public record GenderProperties(List<PaletteProperties> palettes) {

    public PaletteProperties getPalette(String name) {
        return palettes.stream().filter(p -> p.name().equals(name)).findFirst().orElse(null);
    }

    public PaletteProperties getDefaultPalette() {
        return palettes.isEmpty() ? null : palettes.get(0);
    }
}
