// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.util.helpers;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Looks entries up in the game's registries by registry key. */
public final class RegistryHelper {

    private RegistryHelper() {}

    public static <T> Iterable<T> getAll(ResourceKey<Registry<T>> registry) {
        return Registry.of(registry).values();
    }

    public static <T> ResourceLocation getKey(ResourceKey<Registry<T>> registry, T value) {
        return Registry.of(registry).getKey(value);
    }

    public static <T> T get(ResourceKey<Registry<T>> registry, ResourceKey<T> key) {
        return Registry.of(registry).get(key.location());
    }

    public static <T> Holder<T> getHolder(ResourceKey<Registry<T>> registry, ResourceKey<T> key) {
        return Registry.of(registry).getHolder(key).orElseThrow(() -> new IllegalArgumentException("Unknown " + key));
    }

    /** {@code <namespace>.<registry>.<path>}, for example {@code pixelmon.type.fire}. */
    public static String getTranslationKey(ResourceKey<?> key) {
        return key.location().getNamespace() + "." + key.registry().getPath() + "." + key.location().getPath();
    }
}
