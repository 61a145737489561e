package com.elletia.upgradepokemon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

/**
 * All the tunable numbers of the mod: the rarity formula, what each roll can
 * change, and the cost of a mistake. Everything that is math lives in
 * {@link UpgradeLogic}; this class is just the document those numbers come from,
 * so a server owner can rebalance the mechanic without touching code.
 *
 * <p>The file is written with the defaults on first launch and read back on
 * every later start. Unknown keys are ignored and missing keys fall back to the
 * defaults, so an old config keeps working after an update.
 */
public class UpgradeConfig {

    /**
     * The config stores this as a string in failurePenalty, and penalty() turns it back into a
     * value. DELETE and PC both take the Pokémon out of the party.
     */
    public enum FailurePenalty { DELETE, PC, IVS, LEVELS, NONE }

    /* ---- Chance curves ----------------------------------------------- */

    /**
     * Factor of {@link UpgradeLogic#speciesChance}: a swap between two species of
     * equal value succeeds with this chance, before the stake and the target's
     * price are applied.
     */
    public double houseEdge = 0.85;

    /** Floor for every computed chance. */
    public double minChance = 0.0001;

    /** Ceiling for every computed chance, so nothing is ever "guaranteed". */
    public double maxChance = 0.90;

    /* ---- Rarity ------------------------------------------------------ */

    /**
     * The exponent of the rarity curve:
     * {@code chance = houseEdge * (fromValue / targetValue) ^ speciesExponent}.
     * Higher steepens the drop, lower flattens it.
     */
    public double speciesExponent = 4.0;

    /** Multiplier applied on top of BST for mythical species. */
    public double mythicalMultiplier = 5.0;

    /** Multiplier applied on top of BST for legendary species. */
    public double legendaryMultiplier = 4.0;

    /** Multiplier applied on top of BST for Ultra Beasts. */
    public double ultraBeastMultiplier = 3.5;

    /** Multiplier applied on top of BST for Paradox species. */
    public double paradoxMultiplier = 3.0;

    /** Multiplier applied on top of BST for fossil species. */
    public double fossilMultiplier = 2.5;

    /* ---- Things that are artificially expensive ----------------------
       BST measures power, not desirability, so these species carry a price
       on top of their rarity. */

    /** Multiplier applied when the target belongs to a starter line. */
    public double starterMultiplier = 2.0;

    /** Multiplier applied when the target belongs to a pseudo-legendary line. */
    public double pseudoLegendaryMultiplier = 3.0;

    /** Multiplier applied when the target belongs to a fan-favourite line (Eevee, Ditto, …). */
    public double favoriteMultiplier = 1.5;

    /* ---- Pre-evolutions --------------------------------------------- */

    /**
     * How much a species that can still evolve counts as, as a share of its most
     * valuable direct evolution: a target never counts as less than this share of
     * what it grows into.
     */
    public double preEvolutionFactor = 0.9;

    /* ---- The stake ---------------------------------------------------
       A higher level and better stats raise the chance of the roll. */

    /** Extra stake at level 100, scaled linearly from level 1. */
    public double stakeLevelBonus = 0.5;

    /** Extra stake at perfect IVs, scaled by the IV total. */
    public double stakeIvBonus = 0.5;

    /** Flat bonus when the Pokémon is shiny. */
    public double stakeShinyBonus = 0.25;

    /* ---- Probability of each roll -----------------------------------
       Base chance of each flat roll, before the stake. */

    public double shinyChance = 0.04;

    /**
     * Like every rate in this block, this is multiplied by the stake and clamped to
     * minChance..maxChance. For example, 0.30 at a stake of 2.25 gives 0.675.
     */
    public double ivChance = 0.30;

    /** Points gained by each IV stat when the IV perk fires (capped at 31 each). */
    public int ivGain = 6;

    public double natureChance = 0.25;

    public double abilityChance = 0.12;

    public double teraChance = 0.20;

    public double sizeChance = 0.20;

    /* ---- Money boost ------------------------------------------------ */

    public boolean moneyBoostEnabled = true;

    /** Every this many coins bet adds 1% to the chance... */
    public double moneyPerPercent = 10_000;

    /** ...up to this much bonus, so it boosts without replacing the formula. */
    public double maxMoneyBoostPercent = 25;

    /* ---- Failure ----------------------------------------------------- */

    /** Whether the bet is refunded when the upgrade succeeds. Off by default. */
    public boolean refundBetOnSuccess = false;

    /** What happens to the Pokémon when every roll fails. See {@link FailurePenalty}. */
    public String failurePenalty = FailurePenalty.DELETE.name();

    /** IVs lost per stat for {@link FailurePenalty#IVS}. */
    public int ivPenalty = 5;

    /** Levels lost for {@link FailurePenalty#LEVELS}. */
    public int levelPenalty = 10;

    /* ---- Guards ------------------------------------------------------ */

    public int cooldownSeconds = 3;

    /** Never let the player delete their last Pokémon from the party. */
    public boolean protectLastPokemon = true;

    /* ---- Species lists -----------------------------------------------
       Names of the base species whose evolution lines carry the matching
       price multiplier as a target. */

    public List<String> starterSpecies = new ArrayList<>(Arrays.asList(
            "Bulbasaur", "Charmander", "Squirtle",
            "Chikorita", "Cyndaquil", "Totodile",
            "Treecko", "Torchic", "Mudkip",
            "Turtwig", "Chimchar", "Piplup",
            "Snivy", "Tepig", "Oshawott",
            "Chespin", "Fennekin", "Froakie",
            "Rowlet", "Litten", "Popplio",
            "Grookey", "Scorbunny", "Sobble",
            "Sprigatito", "Fuecoco", "Quaxly"));

    /**
     * Entries are matched against the normalized name of a target's base evolution, so case,
     * spaces, hyphens, underscores, apostrophes and dots don't matter. "Jangmo-o" and "jangmoo"
     * are the same entry.
     */
    public List<String> pseudoLegendarySpecies = new ArrayList<>(Arrays.asList(
            "Dratini", "Larvitar", "Bagon", "Beldum", "Gible",
            "Deino", "Goomy", "Jangmo-o", "Dreepy", "Frigibax"));

    public List<String> favoriteSpecies = new ArrayList<>(Arrays.asList(
            "Pichu", "Eevee", "Riolu", "Gastly", "Ralts",
            "Absol", "Rotom", "Ditto", "Mimikyu", "Sneasel",
            "Zorua", "Charcadet"));

    /* ---- Derived ----------------------------------------------------- */

    private transient Set<String> starterKeys;
    /**
     * These caches are transient, so Gson neither writes nor reads them. They are rebuilt from the
     * lists on first use.
     */
    private transient Set<String> pseudoLegendaryKeys;
    private transient Set<String> favoriteKeys;

    /**
     * A null, unknown or misspelled value falls back to DELETE, the harshest penalty. Matching
     * trims and ignores case, so " pc " reads as PC.
     */
    public FailurePenalty penalty() {
        if (failurePenalty == null) return FailurePenalty.DELETE;
        try {
            return FailurePenalty.valueOf(failurePenalty.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return FailurePenalty.DELETE;
        }
    }

    /** True whenever a failed upgrade removes the Pokémon from the player's party. */
    public boolean removesFromParty() {
        // PC counts as removal too, because the Pokémon leaves the party even though it is kept.
        FailurePenalty p = penalty();
        return p == FailurePenalty.DELETE || p == FailurePenalty.PC;
    }

    /**
     * The set is built on the first call and kept. Later edits to starterSpecies on the same
     * instance are not seen. The same holds for the two methods below.
     */
    public Set<String> starterKeys() {
        if (starterKeys == null) starterKeys = keys(starterSpecies);
        return starterKeys;
    }

    public Set<String> pseudoLegendaryKeys() {
        if (pseudoLegendaryKeys == null) pseudoLegendaryKeys = keys(pseudoLegendarySpecies);
        return pseudoLegendaryKeys;
    }

    public Set<String> favoriteKeys() {
        if (favoriteKeys == null) favoriteKeys = keys(favoriteSpecies);
        return favoriteKeys;
    }

    /**
     * A null list gives an empty set, and null or blank names are skipped. An empty or partly
     * filled list therefore prices nothing rather than failing.
     */
    private static Set<String> keys(List<String> names) {
        Set<String> out = new HashSet<>();
        if (names == null) return out;
        for (String name : names) {
            if (name != null && !name.isBlank()) out.add(UpgradeLogic.normalize(name));
        }
        return out;
    }

    /* ---- Migrated ---------------------------------------------------- */
    // Absent from every config that predates the field.
    public int configVersion = 0;
    /**
     * Raise this when adding a step to migrate(). Configs stamped with an older number get the
     * step exactly once.
     */
    private static final int CURRENT_VERSION = 2;

    /** The minimum chance older configs shipped with. */
    private static final double LEGACY_MIN_CHANCE = 0.001;
    /**
     * This must stay equal to the default of the minChance field, because migrate() swaps the
     * legacy value for this one.
     */
    private static final double DEFAULT_MIN_CHANCE = 0.0001;

    /* ---- Loading ----------------------------------------------------- */

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The config is loaded on the first get() and kept. get() never rereads the file, so edits
     * take effect on the next start.
     */
    private static UpgradeConfig instance;

    public static UpgradeConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("upgradepokemon.json");
    }

    private static UpgradeConfig load() {
        Path p = path();
        boolean unreadable = false;
        if (Files.exists(p)) {
            try {
                // Gson returns null for an empty file, which falls through to the defaults below.
                UpgradeConfig cfg = GSON.fromJson(Files.readString(p), UpgradeConfig.class);
                if (cfg != null) {
                    cfg.migrate();
                    // Writing the file back adds keys introduced since it was made and records the
                    // new configVersion.
                    cfg.save();
                    return cfg;
                }
            } catch (IOException | RuntimeException e) {
                UpgradePokemon.LOG.warn("Unreadable config, falling back to defaults", e);
                unreadable = true;
            }
        }
        UpgradeConfig cfg = new UpgradeConfig();
        cfg.migrate();
        // This is reached on a missing, empty or unreadable file. The defaults are written only
        // where there was no setting to lose; an unreadable file is left for its owner to mend.
        if (!unreadable) cfg.save();
        return cfg;
    }

    /**
     * Folds values from older versions of the mod into the current semantics:
     * the old default minimum chance is replaced by the current one, while any
     * other value is left alone.
     */
    private void migrate() {
        // The exact double comparison matches only a file that still holds the literal 0.001, so
        // any other minimum a server owner chose is kept. A file without configVersion reads as 0
        // and is eligible.
        if (configVersion < CURRENT_VERSION && minChance == LEGACY_MIN_CHANCE) {
            minChance = DEFAULT_MIN_CHANCE;
        }
        // The version is stamped after the check, so once the file is saved the migration never
        // runs on it again.
        configVersion = CURRENT_VERSION;
    }

    public void save() {
        try {
            // Creates the directory if it is absent, so the write does not fail on a missing
            // parent.
            Files.createDirectories(path().getParent());
            Files.writeString(path(), GSON.toJson(this));
        } catch (IOException e) {
            UpgradePokemon.LOG.warn("Could not write the config file", e);
        }
    }
}
