// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.growth;

import net.minecraft.network.chat.Component;

/** A size class, registered in the growth registry. */
public record Growth(String displayName) {

    public Component getName() {
        return Component.literal(displayName);
    }
}
