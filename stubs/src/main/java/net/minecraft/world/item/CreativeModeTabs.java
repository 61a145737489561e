// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the tools-and-utilities tab key exists in this stub, unlike Minecraft, whose class declares
 * a key for every vanilla tab.
 */
public final class CreativeModeTabs {

    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = ResourceKey.create(
            ResourceKey.<CreativeModeTab>createRegistryKey(ResourceLocation.withDefaultNamespace("creative_mode_tab")),
            ResourceLocation.withDefaultNamespace("tools_and_utilities"));

    private CreativeModeTabs() {}
}
