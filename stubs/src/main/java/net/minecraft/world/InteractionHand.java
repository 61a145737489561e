// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
