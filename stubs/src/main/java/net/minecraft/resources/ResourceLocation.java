// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.resources;

/** A namespaced id such as {@code upgradepokemon:upgrade_orb}. */
public record ResourceLocation(String getNamespace, String getPath) {

    public ResourceLocation {
        if (!getNamespace.matches("[a-z0-9._-]+") || !getPath.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in id " + getNamespace + ":" + getPath);
        }
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** {@code ns:path}, or {@code minecraft:path} without a colon. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}
