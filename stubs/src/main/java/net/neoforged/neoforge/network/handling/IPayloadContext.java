// Stand-in for the host (NeoForge 21.1), written for this project.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows of the connection: the player it came from or goes to. */
public interface IPayloadContext {
    Player player();
}
