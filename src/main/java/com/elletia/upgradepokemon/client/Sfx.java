package com.elletia.upgradepokemon.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * The upgrade SFX — pure vanilla sounds, played locally on the client as UI
 * sounds ({@code SimpleSoundInstance.forUI} plays no matter where you stand).
 */
public final class Sfx {

    private Sfx() {}

    /**
     * Arguments are pitch, then volume, in the same order forUI takes them.
     */
    private static void play(SoundEvent sound, float pitch, float volume) {
        Minecraft mc = Minecraft.getInstance();
        // Without a client or sound manager, the call does nothing.
        if (mc == null || mc.getSoundManager() == null) return;
        // forUI = no position, no distance falloff.
        mc.getSoundManager().play(
                SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    /** The launch click — low, before the roll starts. */
    public static void launch() {
        play(SoundEvents.LEVER_CLICK, 0.7f, 0.6f);
    }

    /** One progress tick: a note-block hat whose pitch rises from 1.35 to
     *  1.7 as {@code progress} goes from 0 to 1 (clamped). */
    public static void tick(double progress) {
        // Progress 0.5 gives 1.35 + 0.175 = 1.525. Below 0 the pitch stays 1.35, and above 1 it
        // stays 1.7.
        float pitch = (float) (1.35 + 0.35 * Math.min(1.0, Math.max(0.0, progress)));
        // NOTE_BLOCK_HAT is held as a Holder, hence value().
        play(SoundEvents.NOTE_BLOCK_HAT.value(), pitch, 0.3f);
    }

    /** Success — the vanilla level-up fanfare plus an XP chime above it. */
    public static void success() {
        // Both sounds start in the same call, so they play layered.
        play(SoundEvents.PLAYER_LEVELUP, 1f, 0.8f);
        play(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.6f, 0.6f);
    }

    /** Loss — a low item-break crack plus a dull anvil thud. */
    public static void lost() {
        play(SoundEvents.ITEM_BREAK, 0.8f, 0.8f);
        play(SoundEvents.ANVIL_LAND, 0.6f, 0.4f);
    }

    /** Failure — same family as {@link #lost} but softer: item_break alone
     *  at pitch 1.0. */
    public static void failed() {
        play(SoundEvents.ITEM_BREAK, 1f, 0.6f);
    }

    /** Denied — the tick's hat pitched down, never the success chord. */
    public static void denied() {
        // Pitch 0.6 is below the tick's lowest pitch of 1.35, so a denial sounds apart from
        // progress.
        play(SoundEvents.NOTE_BLOCK_HAT.value(), 0.6f, 0.5f);
    }

}
