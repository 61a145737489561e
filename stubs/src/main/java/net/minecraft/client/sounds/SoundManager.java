// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Plays sounds; this game has no speakers, so each sound is printed. */
public class SoundManager {

    public void play(SimpleSoundInstance sound) {
        System.out.println(String.format(Locale.ROOT, "[sound] %s %.2f %.2f",
                sound.sound().getLocation(), sound.pitch(), sound.volume()));
    }
}
