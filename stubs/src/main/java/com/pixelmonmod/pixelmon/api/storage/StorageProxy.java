// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The party and the PC of each player, by UUID. */
public final class StorageProxy {

    private static final Map<UUID, PlayerPartyStorage> PARTIES = new HashMap<>();
    private static final Map<UUID, PCStorage> PCS = new HashMap<>();

    private StorageProxy() {}

    public static PlayerPartyStorage getPartyNow(ServerPlayer player) {
        return PARTIES.computeIfAbsent(player.getUUID(), id -> new PlayerPartyStorage());
    }

    public static PCStorage getPCForPlayerNow(ServerPlayer player) {
        return PCS.computeIfAbsent(player.getUUID(), id -> new PCStorage());
    }
}
