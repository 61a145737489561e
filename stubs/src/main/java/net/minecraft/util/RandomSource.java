// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.util;

import java.util.Random;

/** The game's random numbers. */
public interface RandomSource {

    double nextDouble();

    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override public double nextDouble() { return random.nextDouble(); }
        };
    }
}
