// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.world.item;

/** A creative inventory tab; tabs are told apart by their keys in {@link CreativeModeTabs}. */
public class CreativeModeTab {
}
