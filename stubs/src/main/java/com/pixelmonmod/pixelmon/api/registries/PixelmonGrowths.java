// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.registries;

import com.pixelmonmod.pixelmon.api.pokemon.growth.Growth;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The growth registry, smallest to largest. */
public final class PixelmonGrowths {

    public static final ResourceKey<Registry<Growth>> REGISTRY = ResourceKey.createRegistryKey(
            ResourceLocation.fromNamespaceAndPath("pixelmon", "growth"));
    public static final ResourceKey<Growth> SMALL = ResourceKey.create(REGISTRY, ResourceLocation.fromNamespaceAndPath("pixelmon", "small"));
    public static final ResourceKey<Growth> ORDINARY = ResourceKey.create(REGISTRY, ResourceLocation.fromNamespaceAndPath("pixelmon", "ordinary"));

    static {
        for (String name : new String[] {"Microscopic", "Pygmy", "Runt", "Small", "Ordinary", "Huge", "Giant", "Enormous", "Ginormous"}) {
            Registry.of(REGISTRY).register(ResourceLocation.fromNamespaceAndPath("pixelmon", name.toLowerCase()), new Growth(name));
        }
    }

    private PixelmonGrowths() {}
}
