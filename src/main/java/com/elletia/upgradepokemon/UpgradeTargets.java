/*
 * Builds, for each upgrade mode, the list of targets a player can pick: species, natures, tera
 * types or growths. It turns typed or stored text back into the matching game object. `catalogue`
 * reads Pixelmon's species list, the Nature enum and the type and growth registries into `Option`
 * rows. `search` ranks those rows, the `resolve*` methods match normalised input against each
 * row's id and display name, and `isValid` dispatches to them by mode. Registry reads swallow
 * RuntimeException, so when lookups fail the lists come back short or empty and names fall back to
 * the registry path.
 */
package com.elletia.upgradepokemon;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.growth.Growth;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.registries.PixelmonGrowths;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.util.helpers.RegistryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Upgrade targets. What each mode searches over and how a picked id
 * resolves. Species, natures, tera types and growths each have a catalogue;
 * the type and growth targets are registry keys.
 */
public final class UpgradeTargets {

    /** One selectable target in a catalogue. */
    public record Option(String id, String display, Species species) {}

    private UpgradeTargets() {}

    /** The type registry. */
    public static ResourceKey<Registry<Type>> typeRegistry() {
        // The registry key is taken from a known constant's own key rather than built by name.
        return Type.NORMAL.registryKey();
    }

    /** The growth registry. */
    public static ResourceKey<Registry<Growth>> growthRegistry() {
        return PixelmonGrowths.SMALL.registryKey();
    }

    /** distinct matches for {@code query} within {@code mode}, capped. */
    public static List<Option> search(String mode, String query, int limit) {
        // A null or blank query becomes the empty string and returns nothing, so `search` never
        // lists a whole catalogue.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return Collections.emptyList();
        List<Option> starts = new ArrayList<>();
        List<Option> contains = new ArrayList<>();
        for (Option o : catalogue(mode)) {
            String id = o.id().toLowerCase(Locale.ROOT);
            String disp = o.display().toLowerCase(Locale.ROOT);
            // Each option lands in at most one bucket, and a prefix hit on either the id or the
            // display name wins. For example, "char" is a prefix of "charmander", while "mander"
            // only counts as a substring match.
            if (id.startsWith(q) || disp.startsWith(q)) starts.add(o);
            else if (id.contains(q) || disp.contains(q)) contains.add(o);
        }
        // Both buckets are sorted case-insensitively by display name before joining, so every
        // prefix match comes before every substring match.
        starts.sort((a, b) -> a.display().compareToIgnoreCase(b.display()));
        contains.sort((a, b) -> a.display().compareToIgnoreCase(b.display()));
        List<Option> out = new ArrayList<>(starts);
        out.addAll(contains);
        // The result is a copy of `subList`, so it is not a view of `out`. For example, 12 matches
        // with a limit of 10 give the first 10, and a limit of 0 gives an empty list.
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    /**
     * Switching on a null `mode` throws NullPointerException, and an unknown mode yields an empty
     * list. Only species rows carry a `Species`; the other modes leave it null.
     */
    public static List<Option> catalogue(String mode) {
        List<Option> out = new ArrayList<>();
        switch (mode) {
            case "species" -> {
                for (Species s : PixelmonSpecies.getAll()) {
                    if (s.getDex() <= 0) continue; // skip entries without a dex number
                    out.add(new Option(s.getName(), UpgradeLogic.displayName(s), s));
                }
            }
            case "nature" -> {
                for (Nature n : Nature.values()) {
                    // The id is the enum's serialized name and the display is its translation.
                    out.add(new Option(n.getSerializedName(), natureDisplay(n), null));
                }
            }
            case "tera" -> {
                for (ResourceKey<Type> k : typeKeys()) {
                    // The id is the registry path only, without its namespace.
                    out.add(new Option(k.location().getPath(), typeDisplay(k), null));
                }
            }
            case "size" -> {
                // Display from the growth's own name; id is the registry path
                // for comparing/storing.
                for (ResourceKey<Growth> k : growthKeys()) {
                    out.add(new Option(k.location().getPath(), growthDisplay(k), null));
                }
            }
            default -> { }
        }
        return out;
    }

    /**
     * An exception part-way through the loop returns whatever keys were collected before it, which
     * may be none.
     */
    public static List<ResourceKey<Type>> typeKeys() {
        List<ResourceKey<Type>> out = new ArrayList<>();
        try {
            var reg = typeRegistry();
            for (Type t : RegistryHelper.getAll(reg)) {
                ResourceLocation loc = RegistryHelper.getKey(reg, t);
                // The excluded type is matched by path alone, in any namespace, so it can neither
                // be listed nor resolved.
                if (loc != null && !MYSTERY_TYPE.equals(loc.getPath())) {
                    out.add(ResourceKey.create(reg, loc));
                }
            }
        } catch (RuntimeException ignored) {
            // registries not bound — empty catalogue
        }
        return out;
    }

    /**
     * This works like `typeKeys` but excludes nothing; a null key is skipped.
     */
    public static List<ResourceKey<Growth>> growthKeys() {
        List<ResourceKey<Growth>> out = new ArrayList<>();
        try {
            var reg = growthRegistry();
            for (Growth g : RegistryHelper.getAll(reg)) {
                ResourceLocation loc = RegistryHelper.getKey(reg, g);
                if (loc != null) out.add(ResourceKey.create(reg, loc));
            }
        } catch (RuntimeException ignored) { }
        return out;
    }

    public static String natureDisplay(Nature n) { return UpgradeLogic.translateOr(n.getTranslationKey(), n.getSerializedName()); }

    public static String typeDisplay(ResourceKey<Type> key) {
        // On a failed translation-key lookup, the bare registry path is shown instead.
        try { return UpgradeLogic.translateOr(RegistryHelper.getTranslationKey(key), key.location().getPath()); }
        catch (RuntimeException e) { return key.location().getPath(); }
    }

    public static String growthDisplay(ResourceKey<Growth> key) {
        try { // the growth carries a translatable name
            Growth g = RegistryHelper.get(growthRegistry(), key);
            if (g != null) {
                String n = g.getName().getString();
                // A blank name is treated as absent so the path fallback below applies.
                if (!n.isBlank()) return n;
            }
        } catch (RuntimeException ignored) { }
        return key.location().getPath(); // unbound → readable id
    }

    public static Nature resolveNature(String input) {
        if (input == null || input.isBlank()) return null;
        // Both the input and each candidate go through the same normalisation. The first nature in
        // enum order whose serialized name or display name matches is returned.
        String want = UpgradeLogic.normalize(input);
        for (Nature n : Nature.values()) {
            if (UpgradeLogic.normalize(n.getSerializedName()).equals(want)
                    || UpgradeLogic.normalize(natureDisplay(n)).equals(want)) return n;
        }
        return null;
    }

    public static ResourceKey<Type> resolveTera(String input) {
        if (input == null || input.isBlank()) return null;
        // The candidates come from `typeKeys`, so the excluded type always resolves to null.
        String want = UpgradeLogic.normalize(input);
        for (ResourceKey<Type> k : typeKeys()) {
            if (UpgradeLogic.normalize(k.location().getPath()).equals(want)
                    || UpgradeLogic.normalize(typeDisplay(k)).equals(want)) return k;
        }
        return null;
    }

    public static ResourceKey<Growth> resolveGrowth(String input) {
        if (input == null || input.isBlank()) return null;
        String want = UpgradeLogic.normalize(input);
        // Each candidate calls `growthDisplay`, which does its own registry lookup for every key
        // tried.
        for (ResourceKey<Growth> k : growthKeys()) {
            if (UpgradeLogic.normalize(k.location().getPath()).equals(want)
                    || UpgradeLogic.normalize(growthDisplay(k)).equals(want)) return k;
        }
        return null;
    }

    /**
     * Unlike the other lookups here, there is no catch, so a registry failure reaches the caller.
     */
    public static Holder<Growth> growthHolder(ResourceKey<Growth> key) { return RegistryHelper.getHolder(growthRegistry(), key); }

    /**
     * Registry key of a growth, or {@code null} for a null or unbound
     * reference.
     */
    public static ResourceKey<Growth> growthKeyOf(Growth growth) {
        if (growth == null) return null;
        try {
            var reg = growthRegistry();
            ResourceLocation loc = RegistryHelper.getKey(reg, growth);
            return loc == null ? null : ResourceKey.create(reg, loc);
        } catch (RuntimeException e) { return null; }
    }

    /** allowlist validity of a stored target id for the given mode. */
    public static boolean isValid(String mode, String target) {
        // A null `mode` throws NullPointerException here. Species ids are checked through
        // `UpgradeLogic.resolveSpecies`.
        return switch (mode) {
            case "species" -> UpgradeLogic.resolveSpecies(target) != null;
            case "nature" -> resolveNature(target) != null;
            case "tera" -> resolveTera(target) != null;
            case "size" -> resolveGrowth(target) != null;
            default -> true; // other modes carry no selectable target
        };
    }

    /**
     * This path is compared against each type's registry path in `typeKeys`.
     */
    private static final String MYSTERY_TYPE = "mystery";
}
