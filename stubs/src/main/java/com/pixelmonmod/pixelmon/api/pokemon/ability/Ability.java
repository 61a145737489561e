// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.ability;

import java.util.Locale;

/** An ability, known by its name. */
public record Ability(String getName) {

    public String getTranslationKey() {
        return "pixelmon.ability." + getName.toLowerCase(Locale.ROOT).replace(" ", "");
    }
}
