// Stand-in for the host (Minecraft 1.21.1), written for this project.
package com.mojang.blaze3d.platform;

/** The game window: its size in GUI units and the scale from those to pixels. */
public class Window {

    private final int guiScaledWidth;
    private final int guiScaledHeight;
    private final double guiScale;

    public Window(int guiScaledWidth, int guiScaledHeight, double guiScale) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }
}
