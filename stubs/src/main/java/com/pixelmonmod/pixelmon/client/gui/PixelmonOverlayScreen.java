// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.client.gui;

/** The party overlay at the side of the game screen. */
public final class PixelmonOverlayScreen {

    /** Whether the overlay is drawn. */
    public static boolean isVisible = true;

    private PixelmonOverlayScreen() {}
}
