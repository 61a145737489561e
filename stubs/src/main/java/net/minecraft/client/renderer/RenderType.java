// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.client.renderer;

/** How geometry is drawn; the GUI's is plain coloured quads. */
public final class RenderType {

    private static final RenderType GUI = new RenderType();

    private RenderType() {}

    public static RenderType gui() {
        return GUI;
    }
}
