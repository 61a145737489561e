/*
 * Defines three network payloads under the "upgradepokemon" namespace, each wrapping one JSON
 * string and told apart only by its channel id built with id().
 */
package com.elletia.upgradepokemon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class Net {
    private Net() {}
    /**
     * Prefixes every path with the fixed namespace; for example id("open") gives
     * upgradepokemon:open.
     */
    public static ResourceLocation id(String path){ return ResourceLocation.fromNamespaceAndPath("upgradepokemon", path); }

    public record Open(String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Open> TYPE = new CustomPacketPayload.Type<>(id("open"));
        /**
         * map adapts the string codec to the record: decoding wraps the read string with Open::new
         * and encoding writes Open::json, so the wire form is a length-prefixed UTF-8 string.
         */
        public static final StreamCodec<ByteBuf, Open> CODEC = ByteBufCodecs.STRING_UTF8.map(Open::new, Open::json);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type(){ return TYPE; }
    }

    public record Attempt(String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Attempt> TYPE = new CustomPacketPayload.Type<>(id("attempt"));
        /**
         * Same wire format as Open; only the TYPE id differs.
         */
        public static final StreamCodec<ByteBuf, Attempt> CODEC = ByteBufCodecs.STRING_UTF8.map(Attempt::new, Attempt::json);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type(){ return TYPE; }
    }

    public record Result(String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Result> TYPE = new CustomPacketPayload.Type<>(id("result"));
        /**
         * Also identical on the wire, so receivers must dispatch by type rather than by content.
         */
        public static final StreamCodec<ByteBuf, Result> CODEC = ByteBufCodecs.STRING_UTF8.map(Result::new, Result::json);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type(){ return TYPE; }
    }
}
