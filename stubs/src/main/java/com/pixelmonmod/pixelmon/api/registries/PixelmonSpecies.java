// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.registries;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.abilities.Abilities;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.tags.FormTags;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Every species, read once from {@code data/pixelmon/species.json}. */
public final class PixelmonSpecies {

    private static List<Species> all;

    private PixelmonSpecies() {}

    public static synchronized List<Species> getAll() {
        if (all == null) all = load();
        return all;
    }

    public static Optional<Species> fromDex(int dex) {
        return getAll().stream().filter(s -> s.getDex() == dex).findFirst();
    }

    /** By name, ignoring case. */
    public static Optional<Species> get(String name) {
        return getAll().stream().filter(s -> s.getName().equalsIgnoreCase(name)).findFirst();
    }

    private static List<Species> load() {
        try (Reader in = new InputStreamReader(PixelmonSpecies.class.getResourceAsStream("/data/pixelmon/species.json"),
                StandardCharsets.UTF_8)) {
            List<Species> out = new ArrayList<>();
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                int dex = o.get("dex").getAsInt();
                int[] stats = new int[6];
                for (int i = 0; i < 6; i++) stats[i] = o.getAsJsonArray("stats").get(i).getAsInt();
                List<ResourceKey<Type>> types = new ArrayList<>();
                for (String t : strings(o, "types")) types.add(ResourceKey.create(Type.REGISTRY, id(t)));
                String sprite = String.format("textures/sprites/pokemon/%03d", dex);
                GenderProperties gender = new GenderProperties(List.of(
                        new PaletteProperties("none", id(sprite + ".png")),
                        new PaletteProperties("shiny", id(sprite + "_shiny.png"))));
                // Each species gets one form with an empty name and palettes made from its dex
                // number, so species that have alternate forms or other palettes in Pixelmon have
                // only this default form here.
                Stats form = new Stats("", new Stats.BaseStats(stats), types, new FormTags(new HashSet<>(strings(o, "tags"))),
                        o.has("pre") ? o.get("pre").getAsString() : null,
                        new Abilities(abilities(o, "abilities"), abilities(o, "hidden")), gender);
                out.add(new Species(dex, o.get("name").getAsString(), form));
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the species data", e);
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("pixelmon", path);
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    private static Ability[] abilities(JsonObject o, String key) {
        return strings(o, key).stream().map(Ability::new).toArray(Ability[]::new);
    }
}
