// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The GUI font: an 8-unit sans-serif face, measured exactly as {@link GuiGraphics} draws it, so
 * widths agree with what is on screen.
 */
public class Font {

    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);
    private final java.awt.Font plain = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final java.awt.Font bold = plain.deriveFont(java.awt.Font.BOLD);

    /** The face a text is drawn in. */
    java.awt.Font face(boolean isBold) {
        return isBold ? bold : plain;
    }

    public int width(String text) {
        return width(text, false);
    }

    public int width(Component text) {
        return width(text.getString(), text instanceof MutableComponent m && m.isBold());
    }

    private int width(String text, boolean isBold) {
        return text.isEmpty() ? 0 : (int) Math.ceil(face(isBold).getStringBounds(text, CONTEXT).getWidth());
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = text.length();
        while (end > 0 && width(text.substring(0, end)) > maxWidth) end--;
        return text.substring(0, end);
    }
}
