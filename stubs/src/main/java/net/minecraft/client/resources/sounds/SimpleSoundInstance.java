// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A sound to play once, at a pitch and volume. */
public record SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {

    /** A UI sound: no position, heard the same wherever the player stands. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }
}
