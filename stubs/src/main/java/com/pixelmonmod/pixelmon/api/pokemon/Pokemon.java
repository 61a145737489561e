// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;
import com.pixelmonmod.pixelmon.api.pokemon.growth.Growth;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.stats.IVStore;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.registries.PixelmonGrowths;
import com.pixelmonmod.pixelmon.api.util.helpers.RegistryHelper;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/**
 * One Pokémon. A new one is level 1, Hardy, of Ordinary size, with its first normal ability and
 * its first type as Tera type, at full health.
 */
public class Pokemon {

    private Species species;
    private Stats form;
    private int level = 1;
    private boolean shiny;
    private boolean egg;
    private final IVStore ivs = new IVStore();
    private Nature nature = Nature.HARDY;
    private Ability ability;
    private int abilitySlot;
    private ResourceKey<Type> teraType;
    private Holder<Growth> growth = RegistryHelper.getHolder(PixelmonGrowths.REGISTRY, PixelmonGrowths.ORDINARY);
    private int health;

    public Pokemon(Species species) {
        setSpecies(species, true);
        teraType = form.getTypes().get(0);
        heal();
    }

    public Species getSpecies() {
        return species;
    }

    /**
     * Becomes {@code species} in its default form (the only form in this game's data, so the form
     * is reset either way), keeping the ability slot.
     */
    public void setSpecies(Species species, boolean resetForm) {
        this.species = species;
        this.form = species.getDefaultForm();
        this.ability = form.getAbilities().getAbility(abilitySlot);
    }

    public Stats getForm() {
        return form;
    }

    public int getPokemonLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        health = Math.min(health, getMaxHealth());
    }

    public boolean isShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public boolean isEgg() {
        return egg;
    }

    public void setEgg(boolean egg) {
        this.egg = egg;
    }

    public IVStore getIVs() {
        return ivs;
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public int getAbilitySlot() {
        return abilitySlot;
    }

    public void setAbilitySlot(int abilitySlot) {
        this.abilitySlot = abilitySlot;
    }

    public Holder<Type> getTeraType() {
        return RegistryHelper.getHolder(Type.REGISTRY, teraType);
    }

    public void setTeraType(ResourceKey<Type> teraType) {
        this.teraType = teraType;
    }

    public Holder<Growth> getGrowth() {
        return growth;
    }

    public void setGrowth(Holder<Growth> growth) {
        this.growth = growth;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    /** HP from the base HP, the HP IV and the level. */
    public int getMaxHealth() {
        int base = form.getBattleStats().getStat(BattleStatsType.HP);
        return (2 * base + ivs.getStat(BattleStatsType.HP)) * level / 100 + level + 10;
    }

    public void heal() {
        health = getMaxHealth();
    }
}
