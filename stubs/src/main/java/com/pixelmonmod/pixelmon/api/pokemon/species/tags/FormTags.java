// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.species.tags;

import java.util.Set;

/** Tags of a form such as legendary, mythical, ultrabeast, paradox or fossil. */
public record FormTags(Set<String> tags) {

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }
}
