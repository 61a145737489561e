// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

/** The server's side of a connected player. */
public class ServerPlayer extends Player {

    public ServerPlayer(GameProfile profile) {
        super(profile);
    }
}
