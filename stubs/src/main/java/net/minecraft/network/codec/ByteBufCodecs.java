// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** Codecs for netty buffers. */
public final class ByteBufCodecs {

    /** The longest string, in characters, that STRING_UTF8 carries. */
    public static final int MAX_STRING_LENGTH = 32767;

    /** A VarInt byte count, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buffer) {
            int bytes = readVarInt(buffer);
            if (bytes > MAX_STRING_LENGTH * 3) {
                // Each decode failure in this stub throws IllegalArgumentException, where
                // Minecraft throws netty's DecoderException.
                throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + MAX_STRING_LENGTH * 3 + ")");
            }
            if (bytes < 0 || bytes > buffer.readableBytes()) {
                throw new IllegalArgumentException("Not enough bytes in buffer, expected " + bytes + ", but got " + buffer.readableBytes());
            }
            String value = buffer.toString(buffer.readerIndex(), bytes, StandardCharsets.UTF_8);
            buffer.skipBytes(bytes);
            if (value.length() > MAX_STRING_LENGTH) {
                throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > " + MAX_STRING_LENGTH + ")");
            }
            return value;
        }

        @Override
        public void encode(ByteBuf buffer, String value) {
            if (value.length() > MAX_STRING_LENGTH) {
                // Minecraft throws netty's EncoderException here instead of
                // IllegalArgumentException.
                throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {}

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }
}
