package com.elletia.upgradepokemon;

import com.elletia.upgradepokemon.network.Net;
import com.pixelmonmod.pixelmon.api.economy.BankAccount;
import com.pixelmonmod.pixelmon.api.economy.BankAccountProxy;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import gamehost.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** A GameHost started in a game folder of its own, as a test drives it. */
final class Game {

    final Path dir;
    final GameHost host;

    private Game(Path dir) throws Exception {
        this.dir = dir;
        this.host = new GameHost(dir);
    }

    /**
     * A new game; {@code config} (JSON, or null for none) is written as the config file first, and
     * the config is read afresh as on a new start.
     */
    static Game start(String config) throws Exception {
        Path dir = Files.createTempDirectory("upgradepokemon-game");
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/upgradepokemon.json"), config);
        }
        var instance = UpgradeConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PayloadRegistrar.TO_CLIENT.clear();
        PayloadRegistrar.TO_SERVER.clear();
        return new Game(dir);
    }

    /** Runs GameHost commands and returns what the game printed. */
    String run(String... commands) throws Exception {
        return printed(() -> {
            for (String command : commands) host.command(command);
        });
    }

    /** Adds a Pokémon (through the game's own command) and returns it. */
    Pokemon add(String species, int level) throws Exception {
        run("pokemon " + species + " " + level);
        for (int i = 5; i >= 0; i--) if (party().get(i) != null) return party().get(i);
        throw new AssertionError("no Pokémon added");
    }

    /** Sends an Attempt the way the screen does, with the orb in hand; returns what the game printed. */
    String attempt(String json) throws Exception {
        run("give upgradepokemon:upgrade_orb");
        return send(json);
    }

    /** Sends an Attempt with whatever the player holds now. */
    String send(String json) throws Exception {
        return printed(() -> PacketDistributor.sendToServer(new Net.Attempt(json)));
    }

    interface Action {
        void run() throws Exception;
    }

    private static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }

    PlayerPartyStorage party() {
        return StorageProxy.getPartyNow(host.player());
    }

    BankAccount bank() {
        return BankAccountProxy.getBankAccountNow(host.player());
    }

    /** Every text the game draws in a frame of the open screen. */
    List<String> screenTexts() {
        return host.render().texts();
    }

    static com.pixelmonmod.pixelmon.api.pokemon.species.Species species(String name) {
        return PixelmonSpecies.get(name).orElseThrow();
    }
}
