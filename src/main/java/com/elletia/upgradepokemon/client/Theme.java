package com.elletia.upgradepokemon.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * Design tokens plus GUI-pipeline drawing primitives that place geometry at
 * exact float positions instead of rounding to whole pixels.
 * Colors are 0xAARRGGBB ints ready for the rendering API.
 */
public final class Theme {

    // Panel surfaces
    public static final int PANEL_TOP = 0xF61B1E27;
    public static final int PANEL_BOTTOM = 0xF6121419;
    public static final int PANEL_EDGE = 0xFF2B2F3B;
    // Red accents
    public static final int RED = 0xFFE03A4E;
    public static final int RED_DEEP = 0xFFB3243A;
    public static final int RED_SOFT = 0xFFFF6B7D;
    public static final int INK = 0xFF0B0C10;

    // Surfaces
    public static final int CARD = 0xFF1A1D26;
    public static final int CARD_EDGE = 0xFF2A2F3C;
    public static final int ROW = 0xFF222633;
    public static final int ROW_EDGE = 0xFF2E3342;
    public static final int ROW_HOVER = 0xFF2A2F3D;
    public static final int ROW_HOVER_EDGE = 0xFF41475A;
    public static final int ROW_SELECTED = 0xFF2C2230;
    // Empty row tiles
    public static final int ROW_EMPTY = 0xFF16181F;
    public static final int ROW_EMPTY_EDGE = 0xFF22252F;
    public static final int ROW_EMPTY_BALL = 0xFF2A2E39;
    // Dial surfaces
    public static final int BADGE = 0xFF111319;
    public static final int DIAL_FACE = 0xFF111318;
    public static final int FIELD = 0xFF0F1116;
    public static final int FIELD_DROPDOWN = 0xFA0F1116;
    public static final int CREAM = 0xFFF4EEE3;
    public static final int TEXT_DIM = 0xFF9398A8;
    public static final int MUTED = 0xFF5C6170;
    public static final int DIAL_SUBTEXT = 0xFF7A7F8C;
    // Accent: mint green
    public static final int MINT = 0xFF3DDC97;
    public static final int GOLD = 0xFFFFC857;

    public static final int LOSE_ARC = 0xFF4A2632;
    public static final int TRACK = 0xFF262A35;

    // Outcome feedback colors as plain RGB (no alpha)
    public static final int RGB_SUCCESS = 0x003DDC97;
    /**
     * These are the RGB of MINT and RED_SOFT with a zero alpha byte, so they need withAlpha before
     * they show.
     */
    public static final int RGB_FAILURE = 0x00FF6B7D;

    private Theme() {}

    /** 1 physical pixel in GUI units at the current gui scale. */
    public static float px() {
        // At gui scale 2 this is 0.5, so feathers stay one screen pixel wide at any scale.
        return (float) (1.0 / Minecraft.getInstance().getWindow().getGuiScale());
    }

    public static int withAlpha(int color, int alpha) {
        // alpha is clamped to 0..255 and replaces the top byte. withAlpha(RED, 0x80) gives
        // 0x80E03A4E.
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
    }

    // ======================================================================
    // Primitives — exact float geometry, gradient-filled by construction
    // ======================================================================

    /**
     * One vertex-level quad with a color per corner, emitted at exact float
     * positions. Vertices are always submitted in the same winding order,
     * whatever order the caller passes them in.
     */
    public static void quad(GuiGraphics ctx, float x1, float y1, int c1,
            float x2, float y2, int c2, float x3, float y3, int c3,
            float x4, float y4, int c4) {
        // shoelace: a positive area means the corners are reversed before
        // submission so every quad ends up with the same winding
        float area = x1 * y2 - x2 * y1 + x2 * y3 - x3 * y2
                + x3 * y4 - x4 * y3 + x4 * y1 - x1 * y4;
        Matrix4f m = ctx.pose().last().pose();
        VertexConsumer vc = ctx.bufferSource().getBuffer(RenderType.gui());
        if (area <= 0.0F) {
            vc.addVertex(m, x1, y1, 0).setColor(c1);
            vc.addVertex(m, x2, y2, 0).setColor(c2);
            vc.addVertex(m, x3, y3, 0).setColor(c3);
            vc.addVertex(m, x4, y4, 0).setColor(c4);
        } else {
            vc.addVertex(m, x4, y4, 0).setColor(c4);
            vc.addVertex(m, x3, y3, 0).setColor(c3);
            vc.addVertex(m, x2, y2, 0).setColor(c2);
            vc.addVertex(m, x1, y1, 0).setColor(c1);
        }
    }

    public static void rect(GuiGraphics ctx, float x1, float y1, float x2, float y2, int color) {
        quad(ctx, x1, y1, color, x1, y2, color, x2, y2, color, x2, y1, color);
    }

    public static void gradient(GuiGraphics ctx, float x1, float y1, float x2, float y2, int top, int bottom) {
        quad(ctx, x1, y1, top, x1, y2, bottom, x2, y2, bottom, x2, y1, top);
    }

    /**
     * Fill a convex polygon as a fan from its centroid, plus a one-pixel
     * ring along its edges that fades to transparent for anti-aliasing.
     * Colors blend from {@code top} at y1 to {@code bottom} at y2.
     */
    public static void polygon(GuiGraphics ctx, float[] pts, int top, int bottom, float y1, float y2) {
        // The fan origin is the vertex average, which stays inside only for convex input.
        int n = pts.length / 2;
        float f = px();
        float cx = 0, cy = 0, area = 0;
        for (int i = 0; i < n; i++) {
            cx += pts[2 * i];
            cy += pts[2 * i + 1];
            int j = (i + 1) % n;
            area += pts[2 * i] * pts[2 * j + 1] - pts[2 * j] * pts[2 * i + 1];
        }
        cx /= n;
        cy /= n;
        // unit edge normals, oriented by the polygon's winding
        float sign = area < 0 ? -1 : 1;
        float[] nx = new float[n];
        float[] ny = new float[n];
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float ex = pts[2 * j] - pts[2 * i];
            float ey = pts[2 * j + 1] - pts[2 * i + 1];
            float len = (float) Math.sqrt(ex * ex + ey * ey);
            if (len < 1e-5F) {
                // A zero-length edge, such as the repeated points of a square corner from
                // roundedPoints, gets a zero normal here instead of dividing by zero.
                len = 1e-5F;
            }
            nx[i] = sign * ey / len;
            ny[i] = -sign * ex / len;
        }
        // miter-joined offset path for the feather ring; clamped so sharp
        // vertices can't extrapolate arbitrarily far
        float[] ox = new float[n];
        float[] oy = new float[n];
        for (int i = 0; i < n; i++) {
            int p = (i - 1 + n) % n;
            float mx = nx[p] + nx[i];
            float my = ny[p] + ny[i];
            // dot is 1 + cos of the turn between the two edge normals, so the offset length is f /
            // cos(turn/2). A straight run gives dot 2 and exactly one pixel. A 90° corner gives
            // dot 1 and √2 pixels along the diagonal.
            float dot = 1 + nx[p] * nx[i] + ny[p] * ny[i];
            // Clamping at 0.2 caps the miter for turns sharper than about 143°, at roughly 3.2
            // pixels.
            float k = dot > 0.2F ? f / dot : f / 0.2F;
            ox[i] = pts[2 * i] + mx * k;
            oy[i] = pts[2 * i + 1] + my * k;
        }
        int cc = lerpColor(top, bottom, y1, y2, cy);
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float ax = pts[2 * i], ay = pts[2 * i + 1];
            float bx = pts[2 * j], by = pts[2 * j + 1];
            int ca = lerpColor(top, bottom, y1, y2, ay);
            int cb = lerpColor(top, bottom, y1, y2, by);
            // Fan triangle sent as a quad with its last vertex repeated, so the fourth corner
            // collapses onto the third.
            quad(ctx, cx, cy, cc, ax, ay, ca, bx, by, cb, bx, by, cb);
            // The feather strip runs from the solid edge out to the offset path, keeping each
            // edge's colors but with alpha 0 on the outside.
            quad(ctx, ax, ay, ca, bx, by, cb, ox[j], oy[j], withAlpha(cb, 0),
                    ox[i], oy[i], withAlpha(ca, 0));
        }
    }

    private static int lerpColor(int a, int b, float y1, float y2, float y) {
        // Callers pass y1 == y2 (often 0, 0) for a flat fill, which returns a without
        // interpolating.
        if (a == b || y2 <= y1) {
            return a;
        }
        // Alpha is interpolated along with RGB, and t is clamped to 0..1. Halfway between
        // 0x00000000 and 0xFF000000 gives alpha round(127.5) = 128.
        float t = Math.max(0, Math.min(1, (y - y1) / (y2 - y1)));
        int aa = a >>> 24, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = b >>> 24, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return (Math.round(aa + (ba - aa) * t) << 24) | (Math.round(ar + (br - ar) * t) << 16)
                | (Math.round(ag + (bg - ag) * t) << 8) | Math.round(ab + (bb - ab) * t);
    }

    /**
     * Corner points for a rounded rect as a polygon (r=0 corners come out as
     * exact square corners), per-corner radii, winding in screen space.
     */
    private static float[] roundedPoints(float x1, float y1, float x2, float y2,
            float tl, float tr, float br, float bl) {
        // Six segments give 7 points per corner, 28 points or 56 floats in total. A zero radius
        // repeats the corner point 7 times.
        int seg = 6;
        float[] out = new float[4 * (seg + 1) * 2];
        int k = 0;
        float[][] corners = {
                {x1 + tl, y1 + tl, tl, 180},
                {x2 - tr, y1 + tr, tr, 270},
                {x2 - br, y2 - br, br, 0},
                {x1 + bl, y2 - bl, bl, 90}
        };
        for (float[] c : corners) {
            for (int s = 0; s <= seg; s++) {
                // Corners sweep 180→270, 270→360, 0→90 and 90→180 with y pointing down. That runs
                // TL, TR, BR, BL, clockwise on screen.
                double a = Math.toRadians(c[3] + 90.0 * s / seg);
                out[k++] = c[0] + (float) Math.cos(a) * c[2];
                out[k++] = c[1] + (float) Math.sin(a) * c[2];
            }
        }
        return out;
    }

    public static void roundRect(GuiGraphics ctx, float x1, float y1, float x2, float y2, float r, int color) {
        roundRect(ctx, x1, y1, x2, y2, r, r, r, r, color, color);
    }

    /** Per-corner radius, top→bottom gradient fill. */
    public static void roundRect(GuiGraphics ctx, float x1, float y1, float x2, float y2,
            float tl, float tr, float br, float bl, int top, int bottom) {
        // Radii are limited to half the shorter side so opposite corner arcs cannot cross. A 20×10
        // rect with r=8 draws with r=5.
        float lim = Math.min(x2 - x1, y2 - y1) / 2;
        polygon(ctx, roundedPoints(x1, y1, x2, y2,
                Math.min(tl, lim), Math.min(tr, lim), Math.min(br, lim), Math.min(bl, lim)),
                top, bottom, y1, y2);
    }

    /** Rounded card: a border-colored rounded rect with the fill inset by one unit. */
    public static void card(GuiGraphics ctx, float x1, float y1, float x2, float y2, float r, int fill, int border) {
        // The border is drawn first and the fill on top. Its radius shrinks by one so the inner
        // curve stays parallel to the outer one, and it never drops below 0.
        roundRect(ctx, x1, y1, x2, y2, r, border);
        roundRect(ctx, x1 + 1, y1 + 1, x2 - 1, y2 - 1, Math.max(0, r - 1), fill);
    }

    /**
     * Arc band between the inner and outer radius with one-pixel feathered
     * edges; unless the arc is a full circle, both ends get a feathered cap
     * too. Inner radius 0 = pie slice. Angles in degrees measured clockwise
     * from screen-up (0 = straight up).
     */
    public static void arc(GuiGraphics ctx, float cx, float cy, float inner, float outer,
            double from, double to, int color) {
        double sweep = to - from;
        if (sweep <= 0) {
            return;
        }
        float f = px();
        int clear = withAlpha(color, 0);
        // About one segment per 3°, with at least 2. A full circle uses 120 segments, and 90° uses
        // 30.
        int seg = Math.max(2, (int) Math.ceil(sweep / 3.0));
        // The tolerance lets a computed 360 count as full. Its ends meet, so no caps are drawn.
        boolean full = sweep >= 359.999;
        for (int i = 0; i < seg; i++) {
            double a = Math.toRadians(from + sweep * i / seg);
            double b = Math.toRadians(from + sweep * (i + 1) / seg);
            // Clockwise from screen-up means x follows sin and y follows -cos, because screen y
            // grows downward.
            float sa = (float) Math.sin(a), ca = (float) -Math.cos(a);
            float sb = (float) Math.sin(b), cb = (float) -Math.cos(b);
            quad(ctx, cx + sa * inner, cy + ca * inner, color,
                    cx + sa * outer, cy + ca * outer, color,
                    cx + sb * outer, cy + cb * outer, color,
                    cx + sb * inner, cy + cb * inner, color);
            float of = outer + f;
            quad(ctx, cx + sa * outer, cy + ca * outer, color,
                    cx + sa * of, cy + ca * of, clear,
                    cx + sb * of, cy + cb * of, clear,
                    cx + sb * outer, cy + cb * outer, color);
            // The inner feather is only drawn when the hole is wider than one pixel. Pie slices
            // and discs have none, so nothing folds across the center.
            if (inner > f) {
                float in = inner - f;
                quad(ctx, cx + sa * in, cy + ca * in, clear,
                        cx + sa * inner, cy + ca * inner, color,
                        cx + sb * inner, cy + cb * inner, color,
                        cx + sb * in, cy + cb * in, clear);
            }
        }
        if (!full) {
            // The start cap feathers counter-clockwise and the end cap clockwise, both pointing
            // away from the band.
            capFeather(ctx, cx, cy, inner, outer, Math.toRadians(from), -f, color, clear);
            capFeather(ctx, cx, cy, inner, outer, Math.toRadians(to), f, color, clear);
        }
    }

    /** Feathers one arc end along the tangent; positive shift = clockwise, negative = counter-clockwise. */
    private static void capFeather(GuiGraphics ctx, float cx, float cy, float inner, float outer,
            double a, float shift, int color, int clear) {
        float s = (float) Math.sin(a), c = (float) -Math.cos(a);
        // (cos a, sin a) is the clockwise tangent at angle a, scaled by shift.
        float tx = (float) Math.cos(a) * shift, ty = (float) Math.sin(a) * shift;
        quad(ctx, cx + s * inner, cy + c * inner, color,
                cx + s * outer, cy + c * outer, color,
                cx + s * outer + tx, cy + c * outer + ty, clear,
                cx + s * inner + tx, cy + c * inner + ty, clear);
    }

    public static void disc(GuiGraphics ctx, float cx, float cy, float r, int color) {
        arc(ctx, cx, cy, 0, r, 0, 360, color);
    }

    /**
     * Radial line from r1 to r2 as a rotated rect of the given width.
     * Angle clockwise from screen-up.
     */
    public static void radialLine(GuiGraphics ctx, float cx, float cy, float r1, float r2,
            double angle, float width, int color) {
        double a = Math.toRadians(angle);
        float s = (float) Math.sin(a), c = (float) -Math.cos(a);
        // Half-width offset along the tangent, perpendicular to the line.
        float wx = (float) Math.cos(a) * width / 2, wy = (float) Math.sin(a) * width / 2;
        polygon(ctx, new float[]{
                cx + s * r1 - wx, cy + c * r1 - wy,
                cx + s * r2 - wx, cy + c * r2 - wy,
                cx + s * r2 + wx, cy + c * r2 + wy,
                cx + s * r1 + wx, cy + c * r1 + wy}, color, color, 0, 0);
    }

    /** Triangle pointer pointing up from the origin, with a slight drop shadow. */
    public static void pointer(GuiGraphics ctx, float tipR, float baseR, float halfWidth, int color) {
        // The shadow is drawn first at alpha 0x70, half a unit wider on each side, so the triangle
        // covers all of it except the edges. The shape sits around the origin, so the caller
        // positions it through the pose.
        polygon(ctx, new float[]{
                -halfWidth - 0.5F, -baseR - 0.5F, halfWidth + 0.5F, -baseR - 0.5F,
                0, -tipR + 0.6F}, 0x70000000, 0x70000000, 0, 0);
        polygon(ctx, new float[]{-halfWidth, -baseR, halfWidth, -baseR, 0, -tipR}, color, color, 0, 0);
    }

    // ======================================================================
    // Poké Ball mark
    // ======================================================================

    /** Poké Ball: two half shells, an equator band and a center button. */
    public static void pokeball(GuiGraphics ctx, float cx, float cy, float r, int top, int bottom, int band) {
        // 270→450 sweeps left through up to right, giving the upper half. 90→270 gives the lower
        // half. Each half is under 360°, so its ends get feathered caps.
        arc(ctx, cx, cy, 0, r, 270, 450, top);
        arc(ctx, cx, cy, 0, r, 90, 270, bottom);
        // The band is at least 0.75 units half-high. At r=10 it is 1.4, so the band is 2.8 tall.
        float h = Math.max(0.75F, r * 0.14F);
        rect(ctx, cx - r, cy - h, cx + r, cy + h, band);
        // The ring is drawn in band color, then the smaller button in bottom color on top of it.
        disc(ctx, cx, cy, r * 0.38F, band);
        disc(ctx, cx, cy, r * 0.2F, bottom);
    }
}
