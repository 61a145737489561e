// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the game plays. */
public final class SoundEvents {

    public static final SoundEvent LEVER_CLICK = of("block.lever.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(of("block.note_block.hat"));
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent ITEM_BREAK = of("entity.item.break");
    public static final SoundEvent ANVIL_LAND = of("block.anvil.land");

    private SoundEvents() {}

    /**
     * Builds the event without putting it in the sound registry, unlike the game, which registers
     * every one.
     */
    private static SoundEvent of(String path) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
