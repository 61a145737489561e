package com.elletia.upgradepokemon;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;
import com.pixelmonmod.pixelmon.api.pokemon.growth.Growth;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.abilities.Abilities;
import com.pixelmonmod.pixelmon.api.pokemon.species.tags.FormTags;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.stats.IVStore;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

/**
 * The rules of the upgrade mechanic: how species are valued, how chances are
 * computed and how results are applied to a Pokémon.
 *
 * <p>{@link #speciesChance} compares two species. Every other chance — shiny,
 * IVs, nature, ability, Terastal, size — is a fixed value from the config,
 * scaled by the stake.
 */
public final class UpgradeLogic {

    private UpgradeLogic() {}

    /* ---- Modes -------------------------------------------------------- */

    public static final String MODE_SPECIES = "species";
    public static final String MODE_SHINY = "shiny";
    public static final String MODE_IVS = "ivs";
    public static final String MODE_NATURE = "nature";
    public static final String MODE_ABILITY = "ability";
    public static final String MODE_TERA = "tera";
    public static final String MODE_SIZE = "size";

    /** Every upgrade mode. */
    public static final String[] MODES = {
            MODE_SPECIES, MODE_NATURE, MODE_SHINY,
            MODE_ABILITY, MODE_IVS, MODE_TERA, MODE_SIZE};

    /** Whether the mode needs a chosen target (species, nature, Tera type or size). */
    public static boolean needsTarget(String mode) {
        // Shiny, IV and ability modes take no target.
        return MODE_SPECIES.equals(mode)
                || MODE_NATURE.equals(mode) || MODE_TERA.equals(mode) || MODE_SIZE.equals(mode);
    }

    /* ---- Base stats --------------------------------------------------- */

    private static final BattleStatsType[] BATTLE_STATS = {
            BattleStatsType.HP, BattleStatsType.ATTACK, BattleStatsType.DEFENSE,
            BattleStatsType.SPECIAL_ATTACK, BattleStatsType.SPECIAL_DEFENSE, BattleStatsType.SPEED
    };

    /** Exact BST of a species, taken from the default form. */
    public static int baseStatTotal(Species species) {
        // Alternate forms are valued by the default form's stats, not their own.
        return species == null ? 0 : baseStatTotal(species.getDefaultForm());
    }

    /** Exact BST of an already-resolved form. */
    public static int baseStatTotal(Stats form) {
        if (form == null || form.getBattleStats() == null) return 0;
        int total = 0;
        // This is the sum of the six base stats, for example 45+49+49+65+65+45 = 318.
        for (BattleStatsType stat : BATTLE_STATS) total += form.getBattleStats().getStat(stat);
        return total;
    }

    /** Ceiling of {@link #ivTotal}. */
    public static final int IV_MAX_TOTAL = 31 * BATTLE_STATS.length;

    /** Sum of the six battle stats of this Pokémon's IV store, 0..{@link #IV_MAX_TOTAL}. */
    public static int ivTotal(Pokemon pokemon) {
        // The result ranges over 0..186 when every IV is within 0..31.
        IVStore ivs = pokemon.getIVs();
        int total = 0;
        for (BattleStatsType stat : BATTLE_STATS) total += ivs.getStat(stat);
        return total;
    }

    /* ---- Rarity ------------------------------------------------------- */

    /** Form tags that make a species rare. */
    public static final String TAG_MYTHICAL = "mythical";
    public static final String TAG_LEGENDARY = "legendary";
    public static final String TAG_ULTRA_BEAST = "ultrabeast";
    public static final String TAG_PARADOX = "paradox";
    public static final String TAG_FOSSIL = "fossil";

    private static FormTags tags(Species species) {
        Stats form = species == null ? null : species.getDefaultForm();
        return form == null ? null : form.getTags();
    }

    /**
     * The largest configured multiplier among the species' rarity tags, or 1 when
     * it has none.
     */
    public static double rarityMultiplier(Species species, UpgradeConfig cfg) {
        // The largest matching multiplier wins, and tags never multiply together. A species tagged
        // both mythical and legendary gets 5.0 at the defaults, not 20.
        FormTags tags = tags(species);
        if (tags == null) return 1.0;
        double m = 1.0;
        if (tags.hasTag(TAG_MYTHICAL)) m = Math.max(m, cfg.mythicalMultiplier);
        if (tags.hasTag(TAG_LEGENDARY)) m = Math.max(m, cfg.legendaryMultiplier);
        if (tags.hasTag(TAG_ULTRA_BEAST)) m = Math.max(m, cfg.ultraBeastMultiplier);
        if (tags.hasTag(TAG_PARADOX)) m = Math.max(m, cfg.paradoxMultiplier);
        if (tags.hasTag(TAG_FOSSIL)) m = Math.max(m, cfg.fossilMultiplier);
        return m;
    }

    public static final String LABEL_STARTER = "starter";
    public static final String LABEL_PSEUDO = "pseudo";
    public static final String LABEL_FAVORITE = "favorite";

    /**
     * The first rarity tag the species carries, if any; null otherwise.
     */
    public static String rarityLabel(Species species) {
        // Tags are checked in a fixed order that ignores the configured multipliers. If the
        // multipliers are reordered, the label can name a different tag than the one
        // rarityMultiplier used.
        FormTags tags = tags(species);
        if (tags == null) return null;
        if (tags.hasTag(TAG_MYTHICAL)) return TAG_MYTHICAL;
        if (tags.hasTag(TAG_LEGENDARY)) return TAG_LEGENDARY;
        if (tags.hasTag(TAG_ULTRA_BEAST)) return TAG_ULTRA_BEAST;
        if (tags.hasTag(TAG_PARADOX)) return TAG_PARADOX;
        if (tags.hasTag(TAG_FOSSIL)) return TAG_FOSSIL;
        return null;
    }

    /** What this Pokémon is *worth* in the ladder. Power, and nothing about cost. */
    public static double value(Species species, UpgradeConfig cfg) {
        // At the defaults, a legendary with BST 600 is worth 600 × 4.0 = 2400. An untagged species
        // is worth its BST.
        return baseStatTotal(species) * rarityMultiplier(species, cfg);
    }

    /**
     * The value of a species as a target: its own value, or the value of its most
     * valuable direct evolution discounted by {@code preEvolutionFactor}, whichever
     * is greater.
     */
    public static double targetValue(Species species, UpgradeConfig cfg) {
        if (species == null) return 0;
        double best = value(species, cfg);
        // The factor is clamped to 0..1, so a pre-evolution is never priced above its evolution. A
        // BST 300 species evolving into a BST 500 one gives max(300, 500 × 0.9) = 450.
        final double factor = Math.max(0, Math.min(1, cfg.preEvolutionFactor));
        for (Species later : evolutionsOf(species)) {
            // This uses value(), not targetValue(), so only one step ahead counts. A first stage
            // looks at its second stage, never its third.
            best = Math.max(best, value(later, cfg) * factor);
        }
        return best;
    }

    /**
     * The price multiplier of the species' evolution line from the curated
     * starter, pseudo-legendary and favourite lists. Always at least 1.
     */
    public static double costMultiplier(Species species, UpgradeConfig cfg) {
        // The key is the base of the evolution line, so every stage of a listed line carries the
        // same price.
        String key = familyKey(species);
        if (key == null) return 1.0;
        double m = 1.0;
        // The largest list multiplier wins, so a line on two lists is not charged twice.
        if (cfg.starterKeys().contains(key)) m = Math.max(m, cfg.starterMultiplier);
        if (cfg.pseudoLegendaryKeys().contains(key)) m = Math.max(m, cfg.pseudoLegendaryMultiplier);
        if (cfg.favoriteKeys().contains(key)) m = Math.max(m, cfg.favoriteMultiplier);
        return Math.max(1.0, m);
    }

    /**
     * The label shown for this species as a target: its rarity tag, else the
     * curated list its line is on (pseudo, starter, favourite, in that order).
     * Null when unpriced.
     */
    public static String costLabel(Species species, UpgradeConfig cfg) {
        String rarity = rarityLabel(species);
        if (rarity != null) return rarity;
        String key = familyKey(species);
        if (key == null) return null;
        // The label order (pseudo, starter, favourite) differs from the multiplier checks above,
        // but it only ever names a list the line is on.
        if (cfg.pseudoLegendaryKeys().contains(key)) return LABEL_PSEUDO;
        if (cfg.starterKeys().contains(key)) return LABEL_STARTER;
        if (cfg.favoriteKeys().contains(key)) return LABEL_FAVORITE;
        return null;
    }

    /** Whether the species carries a rarity or cost multiplier above 1. */
    public static boolean isPremium(Species species, UpgradeConfig cfg) {
        return rarityMultiplier(species, cfg) > 1.0 || costMultiplier(species, cfg) > 1.0;
    }

    /**
     * How much the Pokémon put at risk is worth: 1 plus bonuses for its level, its
     * IV total and shininess. Level and IVs are each scaled from 0 to 1 before
     * their bonus is applied.
     */
    public static double stakeMultiplier(int level, int ivTotal, boolean shiny, UpgradeConfig cfg) {
        // Level 1 maps to 0 and level 100 maps to 1, while level 50 gives 49/99 ≈ 0.49.
        // Out-of-range levels are clamped.
        double levelPart = Math.max(0, Math.min(1, (level - 1) / 99.0));
        double ivPart = Math.max(0, Math.min(1, ivTotal / (double) IV_MAX_TOTAL));
        // Negative bonuses count as 0, so the stake never falls below 1. At the defaults, a shiny
        // level 100 with perfect IVs gives 1 + 0.5 + 0.5 + 0.25 = 2.25.
        double m = 1.0
                + Math.max(0, cfg.stakeLevelBonus) * levelPart
                + Math.max(0, cfg.stakeIvBonus) * ivPart
                + (shiny ? Math.max(0, cfg.stakeShinyBonus) : 0.0);
        return Math.max(1.0, m);
    }

    /** A roll whose chance is the configured base rate scaled by the stake. */
    public static double flatChance(double base, double stake, UpgradeConfig cfg) {
        // At the defaults, a shinyChance of 0.04 at a stake of 2.25 becomes 0.09.
        return clamp(base * stake, cfg);
    }

    /**
     * The chance of changing into {@code to}:
     * {@code houseEdge * (value(from) / targetValue(to)) ^ speciesExponent},
     * scaled by the stake, divided by the target's cost multiplier and clamped.
     * Falls back to the minimum chance when either species has no value.
     *
     * @param stake the {@link #stakeMultiplier} the Pokémon arrives with (1 without)
     */
    public static double speciesChance(Species from, Species to, double stake, UpgradeConfig cfg) {
        double a = value(from, cfg);
        double b = targetValue(to, cfg);
        // A species with no stats is worth 0, and returning here avoids dividing by zero.
        if (a <= 0 || b <= 0) return cfg.minChance;
        // At the defaults, a value of 400 into a target of 500 gives 0.8^4 × 0.85 ≈ 0.348. At
        // stake 1.5 that becomes 0.522, and a starter price of 2.0 halves it to 0.261. Moving to a
        // cheaper species gives a ratio above 1 and is held down by maxChance.
        double raw = Math.pow(a / b, cfg.speciesExponent) * cfg.houseEdge;
        raw *= stake;
        // Priced targets are harder to reach.
        raw /= costMultiplier(to, cfg);
        return clamp(raw, cfg);
    }

    public static double clamp(double chance, UpgradeConfig cfg) {
        // If minChance exceeds maxChance, the result is always minChance, because the outer max is
        // applied last.
        return Math.max(cfg.minChance, Math.min(cfg.maxChance, chance));
    }

    /* ---- Money boost -------------------------------------------------- */

    /** The chance a bet adds, as a fraction, capped at the configured maximum boost. */
    public static double boostFromMoney(double bet, UpgradeConfig cfg) {
        if (!cfg.moneyBoostEnabled || cfg.moneyPerPercent <= 0 || bet <= 0) return 0.0;
        // At 10,000 coins per percent, a bet of 50,000 adds 5% (0.05), and the 25% cap is reached
        // at 250,000. A negative cap counts as 0.
        double percent = Math.min(bet / cfg.moneyPerPercent,
                Math.max(0.0, cfg.maxMoneyBoostPercent));
        return percent / 100.0;
    }

    /**
     * The smallest bet that buys the full boost; any larger bet adds nothing more.
     * 0 when the money boost is off.
     */
    public static double betForMaxBoost(UpgradeConfig cfg) {
        if (!cfg.moneyBoostEnabled || cfg.moneyPerPercent <= 0) return 0.0;
        // At the defaults this is 25 × 10,000 = 250,000.
        return Math.max(0, cfg.maxMoneyBoostPercent) * cfg.moneyPerPercent;
    }

    /** A negative base is returned unchanged. */
    public static double withBoost(double base, double bet, UpgradeConfig cfg) {
        if (base < 0) return base;
        // The boost is added after the stake and price have been applied and is capped only by
        // maxChance, so it can lift a chance that was held at minChance.
        return Math.min(cfg.maxChance, base + boostFromMoney(bet, cfg));
    }

    /* ---- Applying results ---------------------------------------------
       A species change also heals the Pokémon. */

    public static void applySpecies(Pokemon pokemon, Species target) {
        pokemon.setSpecies(target, true);
        pokemon.heal();
    }

    public static void applyShiny(Pokemon pokemon) {
        pokemon.setShiny(true);
    }

    /** Add to each stat in place; returns the IV total actually gained, capped at 31/stat. */
    public static int applyIvs(Pokemon pokemon, int gain) {
        IVStore ivs = pokemon.getIVs();
        int before = ivTotal(pokemon);
        for (BattleStatsType stat : BATTLE_STATS) {
            // Each stat stops at 31, so 28 + 6 gives 31, a gain of 3. The return value counts only
            // what was actually added, so a Pokémon at 31 everywhere gains 0.
            ivs.setStat(stat, Math.min(31, ivs.getStat(stat) + gain));
        }
        ivs.markDirty();
        return ivTotal(pokemon) - before;
    }

    public static void applyNature(Pokemon pokemon, Nature nature) {
        pokemon.setNature(nature);
    }

    public static void applyTera(Pokemon pokemon, ResourceKey<Type> type) {
        pokemon.setTeraType(type);
    }

    public static void applySize(Pokemon pokemon, Holder<Growth> growth) {
        pokemon.setGrowth(growth);
    }

    /**
     * The first hidden ability of the Pokémon's current form, or null when it
     * has none.
     */
    public static Ability hiddenAbilityOf(Pokemon pokemon) {
        // The current form, not the default one.
        Stats form = pokemon.getForm();
        if (form == null) return null;
        Abilities abilities = form.getAbilities();
        if (abilities == null || !abilities.hasHiddenAbilities()) return null;
        // Only the first listed hidden ability is offered when a form has several.
        Ability[] hidden = abilities.getHiddenAbilities();
        return hidden.length == 0 ? null : hidden[0];
    }

    /** Whether this particular Pokémon already has a hidden ability. */
    public static boolean hasHiddenAbility(Pokemon pokemon) {
        Stats form = pokemon.getForm();
        if (form == null || form.getAbilities() == null) return false;
        Ability current = pokemon.getAbility();
        // The check uses the current form's hidden abilities, the same form hiddenAbilityOf reads.
        return current != null && form.getAbilities().isHiddenAbility(current);
    }

    /** Trades the current ability for the hidden one, slot included. */
    public static void applyHiddenAbility(Pokemon pokemon, Ability ability) {
        pokemon.setAbility(ability);
        // Keep the ability slot in step with the new hidden ability.
        Stats form = pokemon.getForm();
        if (form != null && form.getAbilities() != null) {
            // The slot is looked up on the current form after the ability is set, so both refer to
            // the same hidden ability.
            pokemon.setAbilitySlot(form.getAbilities().getHiddenAbilitySlot(ability));
        }
    }

    /** Subtract from each stat, never below 0; returns the IV total actually lost. */
    public static int penaliseIvs(Pokemon pokemon, int penalty) {
        IVStore ivs = pokemon.getIVs();
        int before = ivTotal(pokemon);
        for (BattleStatsType stat : BATTLE_STATS) {
            // Each stat stops at 0, so 3 − 5 gives 0, a loss of 3. The return value counts only
            // what was removed.
            ivs.setStat(stat, Math.max(0, ivs.getStat(stat) - penalty));
        }
        ivs.markDirty();
        return before - ivTotal(pokemon);
    }

    /** Returns the levels actually lost; level 1 is a floor, not a result. */
    public static int penaliseLevels(Pokemon pokemon, int penalty) {
        int before = pokemon.getPokemonLevel();
        // Level 5 with a penalty of 10 ends at 1 and returns 4. setLevel is skipped when nothing
        // changes.
        int after = Math.max(1, before - penalty);
        if (after != before) pokemon.setLevel(after);
        return before - after;
    }

    /* ---- Names -------------------------------------------------------- */

    /** The player-facing name; falls back to the technical one. */
    public static String displayName(Species species) {
        if (species == null) return "";
        return translateOr(species.getTranslationKey(), species.getName());
    }

    /**
     * Resolves a translation key, falling back to {@code fallback} when the key
     * is blank, has no translation or cannot be resolved.
     */
    public static String translateOr(String translationKey, String fallback) {
        if (translationKey == null || translationKey.isBlank()) return fallback;
        try {
            String translated = Component.translatable(translationKey).getString();
            // Component.translatable hands back the key itself when no translation exists, so a
            // result equal to the key is treated as missing.
            return (translated == null || translated.isBlank() || translated.equals(translationKey))
                    ? fallback : translated;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    public static String normalize(String name) {
        // "Mr. Mime" becomes "mrmime" and "Farfetch'd" becomes "farfetchd". Null becomes "", which
        // matches no listed name because keys() drops blanks.
        return name == null ? "" : name.toLowerCase(Locale.ROOT)
                .replace(" ", "").replace("-", "").replace("_", "").replace("'", "").replace(".", "");
    }

    /**
     * Resolves a species from a name or a national-dex number. Matches digits as
     * a dex number, then the technical name, then the localized display name.
     */
    public static Species resolveSpecies(String input) {
        if (input == null || input.isBlank()) return null;
        input = input.trim();

        if (input.chars().allMatch(Character::isDigit)) {
            try {
                // A digit string too long for an int throws here and then falls through to the
                // name search.
                return PixelmonSpecies.fromDex(Integer.parseInt(input)).orElse(null);
            } catch (NumberFormatException ignored) {}
        }

        String needle = normalize(input);
        Species byDisplay = null;
        for (Species s : PixelmonSpecies.getAll()) {
            // A technical-name match returns at once, while a display-name match is only kept as a
            // fallback. A technical name therefore wins even if another species' display name
            // matched earlier.
            if (normalize(s.getName()).equals(needle)) return s;
            if (byDisplay == null && normalize(displayName(s)).equals(needle)) byDisplay = s;
        }
        return byDisplay;
    }

    /* ---- Evolution lines ---------------------------------------------- */

    private static String familyKey(Species species) {
        if (species == null) return null;
        Stats form = species.getDefaultForm();
        Species base = null;
        if (form != null) {
            // When the base evolution cannot be found, the species counts as its own line.
            try { base = form.getBaseEvolution(); } catch (RuntimeException ignored) {}
        }
        return normalize((base != null ? base : species).getName());
    }

    /**
     * The direct evolutions of this species, as listed by the pre-evolutions of
     * every other species.
     */
    private static List<Species> evolutionsOf(Species species) {
        return evolutionIndex().getOrDefault(normalize(species.getName()), List.of());
    }

    /**
     * Built in one pass over all species by inverting each species'
     * {@code getPreEvolutions()}, and kept for the rest of the game.
     *
     * <p>An empty index is returned but not kept, so a call made before the
     * species are loaded does not leave every species without evolutions for the
     * whole session.
     */
    private static volatile Map<String, List<Species>> evolutionIndex;

    private static Map<String, List<Species>> evolutionIndex() {
        // The volatile field is read once here. Racing first calls may each build an index, and
        // the last one stored is kept.
        Map<String, List<Species>> map = evolutionIndex;
        if (map != null) return map;

        map = new HashMap<>();
        try {
            for (Species candidate : PixelmonSpecies.getAll()) {
                if (candidate.getDex() <= 0) continue; // skip species without a dex number
                Stats form = candidate.getDefaultForm();
                if (form == null) continue;
                List<Species> before;
                // A species whose pre-evolutions cannot be read is skipped instead of aborting the
                // whole index.
                try { before = form.getPreEvolutions(); } catch (RuntimeException e) { continue; }
                if (before == null) continue;
                for (Species earlier : before) {
                    if (earlier == null) continue;
                    // The index is keyed by the normalized name, matching the lookup in
                    // evolutionsOf.
                    map.computeIfAbsent(normalize(earlier.getName()), k -> new ArrayList<>()).add(candidate);
                }
            }
        } catch (RuntimeException e) {
            // Whatever was indexed before the failure is still used below.
            UpgradePokemon.LOG.warn("Could not index the evolution lines; targets will be priced on their own", e);
        }
        if (!map.isEmpty()) evolutionIndex = map;
        return map;
    }
}
