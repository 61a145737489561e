package com.elletia.upgradepokemon.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Vanilla {@link EditBox} that keeps its text horizontally centred within
 * its slot by moving itself; once the text fills the slot it sits at the
 * slot's left edge.
 */
public class CenteredEditBox extends EditBox {

    private final Font font;
    private final int slotX;
    private final int slotW;

    public CenteredEditBox(Font font, int slotX, int y, int slotW, int h, Component message) {
        super(font, slotX, y, slotW, h, message);
        this.font = font;
        this.slotX = slotX;
        this.slotW = slotW;
    }

    @Override
    public void renderWidget(GuiGraphics ctx, int mouseX, int mouseY, float partialTick) {
        // Recentring before every draw keeps the text centred while it is being typed.
        recentre();
        super.renderWidget(ctx, mouseX, mouseY, partialTick);
    }

    private void recentre() {
        int textW = font.width(getValue());
        // Text at least as wide as the slot pins to the slot's left edge. For example, slotW 100
        // and textW 40 give x = slotX + 30.
        int x = textW >= slotW ? slotX : slotX + (slotW - textW) / 2;
        if (x != getX()) setX(x);
        // The box ends where the slot ends, so a moved box does not cover the widget beside it.
        setWidth(slotX + slotW - x);
    }
}
