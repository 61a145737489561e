// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.economy;

import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

/** Finds a player's bank account through the economy the game set up, if any. */
public final class BankAccountProxy {

    private static Function<ServerPlayer, BankAccount> implementation;

    private BankAccountProxy() {}

    public static void setImplementation(Function<ServerPlayer, BankAccount> accounts) {
        implementation = accounts;
    }

    public static boolean hasImplementation() {
        return implementation != null;
    }

    public static BankAccount getBankAccountNow(ServerPlayer player) {
        return implementation.apply(player);
    }
}
