// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.Locale;

/** The 25 natures. */
public enum Nature {
    HARDY, LONELY, BRAVE, ADAMANT, NAUGHTY, BOLD, DOCILE, RELAXED, IMPISH, LAX, TIMID, HASTY, SERIOUS,
    JOLLY, NAIVE, MODEST, MILD, QUIET, BASHFUL, RASH, CALM, GENTLE, SASSY, CAREFUL, QUIRKY;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getTranslationKey() {
        return "pixelmon.nature." + getSerializedName();
    }
}
