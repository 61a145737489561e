// Stand-in for the host (NeoForge 21.1), written for this project.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Folders of the running game, below the game folder the loader was started in. */
public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDirectory) {
        gameDir = gameDirectory.toAbsolutePath().normalize();
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
