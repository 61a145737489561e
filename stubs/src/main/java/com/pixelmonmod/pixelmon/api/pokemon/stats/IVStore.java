// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.stats;

/** A Pokémon's six individual values. */
public class IVStore {

    private final int[] values = new int[BattleStatsType.values().length];

    public int getStat(BattleStatsType stat) {
        return values[stat.ordinal()];
    }

    public void setStat(BattleStatsType stat, int value) {
        values[stat.ordinal()] = value;
    }

    /** Tells the owner's storage to send the change to the client; here one game holds both sides. */
    public void markDirty() {
    }
}
