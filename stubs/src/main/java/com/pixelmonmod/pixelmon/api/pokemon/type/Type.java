// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.type;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** An elemental type, registered in the type registry: the 18 types, stellar and mystery. */
public record Type(String name) {

    public static final ResourceKey<Registry<Type>> REGISTRY = ResourceKey.createRegistryKey(
            ResourceLocation.fromNamespaceAndPath("pixelmon", "type"));
    public static final ResourceKey<Type> NORMAL = ResourceKey.create(REGISTRY, ResourceLocation.fromNamespaceAndPath("pixelmon", "normal"));

    static {
        for (String name : new String[] {"normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison",
                "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy", "stellar", "mystery"}) {
            Registry.of(REGISTRY).register(ResourceLocation.fromNamespaceAndPath("pixelmon", name), new Type(name));
        }
    }
}
