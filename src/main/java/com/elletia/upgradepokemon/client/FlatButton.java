/*
 * Draws a button whose clicks and narration stay vanilla while its look is painted by hand. Its
 * `Style` picks the background shape and colours from `Theme` and sometimes changes the text
 * colour. The label is then centred, bolded only for an active PRIMARY button, and cut with an
 * ellipsis when it is wider than the button minus 6 pixels.
 */
package com.elletia.upgradepokemon.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A vanilla {@link Button} with its clicking machinery intact, but its own
 * flat render by {@link Style} (see {@link Theme}). Labels too wide for the
 * button are cut with an ellipsis.
 */
public class FlatButton extends Button {

    public enum Style {
        PRIMARY,    // the main action — filled gradient
        SELECTED,   // active choice — accented card with a side bar
        NORMAL,     // ordinary control
        GHOST       // de-emphasised pick — muted text until hovered
    }

    /**
     * The style is fixed at construction and decides both the background and the text colour.
     */
    private final Style style;

    public FlatButton(int x, int y, int w, int h, Component label, Style style, OnPress onPress) {
        super(x, y, w, h, label, onPress, DEFAULT_NARRATION);
        this.style = style;
    }

    @Override
    protected void renderWidget(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        float x1 = getX();
        float y1 = getY();
        float x2 = getX() + this.width;
        float y2 = getY() + this.height;
        // Hover effects require the button to be active, so a disabled button never lights up.
        boolean hot = this.isHovered() && this.active;

        // CREAM is the default; disabled PRIMARY and GHOST buttons replace it.
        int textColor = Theme.CREAM;
        switch (style) {
            case PRIMARY -> {
                if (!active) {
                    Theme.card(ctx, x1, y1, x2, y2, 4.0F, 0xFF2A2229, 0xFF3A2C35);
                    textColor = Theme.MUTED;
                } else {
                    int top = hot ? 0xFFF04C60 : Theme.RED;
                    int bot = hot ? 0xFFC32C43 : Theme.RED_DEEP;
                    Theme.roundRect(ctx, x1, y1, x2, y2, 4.0F, 4.0F, 4.0F, 4.0F, top, bot);
                    // A faint white highlight line runs along the top, inset by 4 on each side to
                    // match the corner radius.
                    Theme.rect(ctx, x1 + 4.0F, y1 + 1, x2 - 4.0F, y1 + 1 + Theme.px() * 2, 0x40FFFFFF);
                }
            }
            case SELECTED -> {
                Theme.card(ctx, x1, y1, x2, y2, 3.0F, Theme.ROW_SELECTED, Theme.RED);
                // The accent bar is 2 wide, from x1+3 to x1+5, and inset 4 from the top and
                // bottom.
                Theme.roundRect(ctx, x1 + 3.0F, y1 + 4, x1 + 5.0F, y2 - 4,
                        1.0F, Theme.RED);
            }
            case NORMAL -> Theme.card(ctx, x1, y1, x2, y2, 3.0F,
                    hot ? Theme.ROW_HOVER : Theme.ROW,
                    hot ? Theme.ROW_HOVER_EDGE : Theme.ROW_EDGE);
            case GHOST -> {
                Theme.card(ctx, x1, y1, x2, y2, 4.0F,
                        hot ? 0xFF262A36 : 0xFF181A21,
                        hot ? Theme.ROW_HOVER_EDGE : Theme.ROW_EDGE);
                textColor = hot ? Theme.CREAM : Theme.TEXT_DIM;
            }
        }

        Minecraft mc = Minecraft.getInstance();
        // The message is copied before bolding so the button's stored message keeps its own style.
        Component label = (style == Style.PRIMARY && active) ? getMessage().copy().withStyle(ChatFormatting.BOLD) : getMessage();
        // This is the room available for the label. For example, a 60-wide button leaves 54.
        int pad = width - 6;
        if (mc.font.width(label) > pad) {
            String s = label.getString();
            String ellipsis = "\u2026";
            // The ellipsis width is reserved first, and `Math.max` keeps the width non-negative on
            // very narrow buttons. The cut label is built from plain text, so any bolding is lost.
            label = Component.literal(mc.font.plainSubstrByWidth(s, Math.max(0, pad - mc.font.width(ellipsis))) + ellipsis);
        }
        // Vertical centring assumes 8-pixel-high text. For example, a height of 20 draws the text
        // at y+6.
        ctx.drawCenteredString(mc.font, label, getX() + width / 2, getY() + (height - 8) / 2, textColor);
    }
}
