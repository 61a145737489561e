// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.network.codec;

import java.util.function.Function;

/** Writes a value into a buffer and reads it back. */
public interface StreamCodec<B, V> {

    V decode(B buffer);

    void encode(B buffer, V value);

    /** The same wire format for another value type, converted on the way in and out. */
    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> inner = this;
        return new StreamCodec<>() {
            @Override public O decode(B buffer) { return to.apply(inner.decode(buffer)); }
            @Override public void encode(B buffer, O value) { inner.encode(buffer, from.apply(value)); }
        };
    }
}
