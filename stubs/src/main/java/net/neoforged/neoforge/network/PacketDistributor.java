// Stand-in for the host (NeoForge 21.1), written for this project.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads between the game's one server and one client: each is encoded with the codec
 * registered for its type into a netty buffer, decoded on the other side and handed to the
 * handler registered there.
 */
public final class PacketDistributor {

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(PayloadRegistrar.TO_CLIENT, payload, player);
    }

    /** From the client to the server, as the client's connected player. */
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(PayloadRegistrar.TO_SERVER, payload, Minecraft.getInstance().player);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> side,
            CustomPacketPayload payload, Player player) {
        ResourceLocation id = payload.type().id();
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) side.get(id);
        if (registration == null) {
            throw new IllegalStateException("No payload registered for " + id + " on the receiving side");
        }
        ByteBuf wire = Unpooled.buffer();
        try {
            registration.codec().encode(wire, (T) payload);
            T received = registration.codec().decode(wire);
            registration.handler().handle(received, () -> player);
        } finally {
            wire.release();
        }
    }
}
