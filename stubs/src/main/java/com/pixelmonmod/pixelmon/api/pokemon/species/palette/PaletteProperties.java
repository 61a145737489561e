// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

import net.minecraft.resources.ResourceLocation;

/** A colouring of a form (default or shiny) and the sprite that shows it. */
public record PaletteProperties(String name, ResourceLocation getSprite) {}
