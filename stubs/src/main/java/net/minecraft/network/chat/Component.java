// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.network.chat;

/** Text shown to a player: literal or translated, with a colour and bold. */
public interface Component {

    /** The text as shown, translated through the lang files. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
