package com.elletia.upgradepokemon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-only Pixelmon species sprite with a shiny toggle.
 *
 * <p>Resolution is {@code species -> form -> first gender properties ->
 * palette -> sprite}; every step may come back empty and is checked.
 */
public final class PokemonSprites {

    private static final int SPRITE_SIZE = 32;
    private static final int DRAW_SIZE = 16;

    /** The palette name used for the shiny variant. */
    private static final String SHINY_PALETTE = "shiny";

    private PokemonSprites() {}

    /**
     * The sprite for a species/form/shiny, or {@code null} when any
     * resolution step comes back empty. An unknown or empty {@code formName}
     * falls back to the default form; a missing shiny palette falls back to
     * the default palette.
     */
    public static ResourceLocation of(Species species, String formName, boolean shiny) {
        if (species == null) return null;
        // getForm is called only for a non-empty name, and a null result falls back to the default
        // form.
        Stats form = (formName == null || formName.isEmpty()) ? null : species.getForm(formName);
        if (form == null) form = species.getDefaultForm();
        if (form == null) return null;
        GenderProperties gender = form.getFirstGenderProperties();
        if (gender == null) return null;
        // A non-shiny request never looks up the shiny palette.
        PaletteProperties palette = shiny ? gender.getPalette(SHINY_PALETTE) : null;
        if (palette == null) palette = gender.getDefaultPalette();
        return palette == null ? null : palette.getSprite();
    }

    /**
     * Draw the sprite in GUI space with its top-left at {@code (x, y)},
     * scaled from {@link #SPRITE_SIZE} to {@link #DRAW_SIZE}.
     */
    public static void draw(GuiGraphics ctx, Species species, String formName, boolean shiny, int x, int y) {
        // If any resolution step is empty, nothing is drawn.
        ResourceLocation sprite = of(species, formName, shiny);
        if (sprite == null) return;
        // Flush buffered geometry so the sprite lands in order with what was
        // queued before it.
        ctx.flush();
        // Scale 0.5 maps the full 32 px sprite to DRAW_SIZE.
        PoseStack pose = ctx.pose();
        // The push/pop pair keeps this transform from scaling later GUI draws, so every push needs
        // its pop.
        pose.pushPose();
        pose.translate(x, y, 0);
        // 0.5 must equal DRAW_SIZE / SPRITE_SIZE, so change them together.
        pose.scale(0.5f, 0.5f, 1f);
        // This draws the whole 32×32 texture, which lands 16×16 on screen at (x, y).
        ctx.blit(sprite, 0, 0, 0f, 0f, SPRITE_SIZE, SPRITE_SIZE, SPRITE_SIZE, SPRITE_SIZE);
        pose.popPose();
    }
}
