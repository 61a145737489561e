// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.world.level;

/** A world; the server's and the client's are told apart. */
public class Level {

    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }
}
