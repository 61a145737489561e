// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.pokemon.species.abilities;

import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;

import java.util.Arrays;

/**
 * The abilities a form can have. Normal abilities take slots 0 and 1, hidden abilities the
 * slots from {@link #HIDDEN_SLOT} on.
 */
public record Abilities(Ability[] getAbilities, Ability[] getHiddenAbilities) {

    public static final int HIDDEN_SLOT = 2;

    public boolean hasHiddenAbilities() {
        return getHiddenAbilities.length > 0;
    }

    public boolean isHiddenAbility(Ability ability) {
        return getHiddenAbilitySlot(ability) >= 0;
    }

    /** The slot of a hidden ability, or -1 when it is not one of this form's. */
    public int getHiddenAbilitySlot(Ability ability) {
        int i = Arrays.asList(getHiddenAbilities).indexOf(ability);
        return i < 0 ? -1 : HIDDEN_SLOT + i;
    }

    /** The ability in {@code slot}, or the first normal one when the slot is empty. */
    public Ability getAbility(int slot) {
        if (slot >= HIDDEN_SLOT && slot - HIDDEN_SLOT < getHiddenAbilities.length) return getHiddenAbilities[slot - HIDDEN_SLOT];
        return slot >= 0 && slot < getAbilities.length ? getAbilities[slot] : getAbilities[0];
    }
}
