// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft;

/** Chat colours (RGB) and the bold format. */
public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), GOLD(0xFFAA00), BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for a format such as BOLD. */
    public Integer getColor() {
        return color;
    }
}
