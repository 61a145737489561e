// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the GUI into a Java2D image: coordinates are GUI units, multiplied by the GUI scale.
 * Every four vertices make a quad, filled through the pose in the average of their colours.
 */
public class GuiGraphics {

    private final BufferedImage image;
    private final Graphics2D g;
    private final float scale;
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();
    private final float[] quad = new float[8];
    private final int[] colors = new int[4];
    private int vertices;

    private final VertexConsumer buffer = new VertexConsumer() {
        @Override
        public VertexConsumer addVertex(Matrix4f m, float x, float y, float z) {
            Vector3f p = m.transformPosition(new Vector3f(x, y, z));
            quad[vertices * 2] = p.x;
            quad[vertices * 2 + 1] = p.y;
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            colors[vertices++] = argb;
            if (vertices == 4) {
                vertices = 0;
                fillQuad();
            }
            return this;
        }
    };

    public GuiGraphics(BufferedImage image, float scale) {
        this.image = image;
        this.g = image.createGraphics();
        this.scale = scale;
        // Shapes are not smoothed: the GUI feathers its own edges, and smoothing would show the seams between quads.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.scale(scale, scale);
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource bufferSource() {
        return type -> buffer;
    }

    /** Quads are painted as they are completed, so nothing is left to flush. */
    public void flush() {
    }

    /** The image drawn into. */
    public BufferedImage image() {
        return image;
    }

    /** Every text drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    private void fillQuad() {
        int a = 0, r = 0, gr = 0, b = 0;
        for (int c : colors) {
            a += c >>> 24;
            r += (c >> 16) & 0xFF;
            gr += (c >> 8) & 0xFF;
            b += c & 0xFF;
        }
        if (a == 0) return;
        Path2D.Float path = new Path2D.Float();
        path.moveTo(quad[0], quad[1]);
        for (int i = 1; i < 4; i++) path.lineTo(quad[i * 2], quad[i * 2 + 1]);
        path.closePath();
        g.setColor(new Color(r / 4, gr / 4, b / 4, a / 4));
        g.fill(path);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        Matrix4f m = pose.last().pose();
        buffer.addVertex(m, x1, y1, 0).setColor(argb);
        buffer.addVertex(m, x1, y2, 0).setColor(argb);
        buffer.addVertex(m, x2, y2, 0).setColor(argb);
        buffer.addVertex(m, x2, y1, 0).setColor(argb);
    }

    public int drawString(Font font, Component text, int x, int y, int argb) {
        return drawString(font, text, x, y, argb, true);
    }

    public int drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
        return drawString(font, Component.literal(text), x, y, argb, shadow);
    }

    /** Draws {@code text} with its top-left at (x, y), in its own colour when it has one. */
    public int drawString(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        texts.add(s);
        boolean bold = text instanceof MutableComponent m && m.isBold();
        if (text instanceof MutableComponent m && m.getColor() != null) argb = (argb & 0xFF000000) | m.getColor();
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        Vector3f at = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        g.setFont(font.face(bold));
        if (shadow) {
            g.setColor(new Color((argb & 0xFCFCFC) >> 2 | (argb & 0xFF000000), true));
            g.drawString(s, at.x + 1, at.y + 8);
        }
        g.setColor(new Color(argb, true));
        g.drawString(s, at.x, at.y + 7);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int argb) {
        drawString(font, text, x - font.width(text) / 2, y, argb);
    }

    /** No textures are loaded in this game: a sprite is drawn as a blank placeholder square. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        Vector3f a = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = pose.last().pose().transformPosition(new Vector3f(x + width, y + height, 0));
        g.setColor(new Color(0x80C8C8D0, true));
        g.fill(new java.awt.geom.Rectangle2D.Float(a.x, a.y, b.x - a.x, b.y - a.y));
    }
}
