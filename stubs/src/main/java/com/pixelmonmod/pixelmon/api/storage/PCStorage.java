// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

/** A player's PC: boxes of 30 Pokémon. */
public class PCStorage {

    public static final int BOXES = 8;
    public static final int BOX_SIZE = 30;

    private final List<Pokemon> stored = new ArrayList<>();

    public boolean hasSpace() {
        return stored.size() < BOXES * BOX_SIZE;
    }

    /** Stores the Pokémon; false when every box is full. */
    public boolean add(Pokemon pokemon) {
        return hasSpace() && stored.add(pokemon);
    }

    public List<Pokemon> getAll() {
        return stored;
    }
}
