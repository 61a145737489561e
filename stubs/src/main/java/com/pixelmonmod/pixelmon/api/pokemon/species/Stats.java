// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.species;

import com.pixelmonmod.pixelmon.api.pokemon.species.abilities.Abilities;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.tags.FormTags;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;

/** A form of a species: its base stats, types, tags, evolution line, abilities and palettes. */
public class Stats {

    private final String name;
    private final BaseStats battleStats;
    private final List<ResourceKey<Type>> types;
    private final FormTags tags;
    private final String preEvolution;
    private final Abilities abilities;
    private final GenderProperties gender;

    public Stats(String name, BaseStats battleStats, List<ResourceKey<Type>> types, FormTags tags,
            String preEvolution, Abilities abilities, GenderProperties gender) {
        this.name = name;
        this.battleStats = battleStats;
        this.types = types;
        this.tags = tags;
        this.preEvolution = preEvolution;
        this.abilities = abilities;
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public BaseStats getBattleStats() {
        return battleStats;
    }

    public List<ResourceKey<Type>> getTypes() {
        return types;
    }

    public FormTags getTags() {
        return tags;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public GenderProperties getFirstGenderProperties() {
        return gender;
    }

    /** The species this form evolves from directly; empty for the first stage. */
    public List<Species> getPreEvolutions() {
        List<Species> out = new ArrayList<>();
        if (preEvolution != null) PixelmonSpecies.get(preEvolution).ifPresent(out::add);
        return out;
    }

    /** The first stage of this form's evolution line, or null when it is the first stage. */
    public Species getBaseEvolution() {
        Species base = null;
        for (List<Species> before = getPreEvolutions(); !before.isEmpty(); before = base.getDefaultForm().getPreEvolutions()) {
            base = before.get(0);
        }
        return base;
    }

    /** The six base stats. */
    public record BaseStats(int[] values) {
        public int getStat(BattleStatsType stat) {
            return values[stat.ordinal()];
        }
    }
}
