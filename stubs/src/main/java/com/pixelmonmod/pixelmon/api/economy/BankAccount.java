// Stand-in for the host (Pixelmon for Minecraft 1.21.1), written for this project.
package com.pixelmonmod.pixelmon.api.economy;

import java.math.BigDecimal;

/** A player's money. */
public class BankAccount {

    private BigDecimal balance = BigDecimal.ZERO;

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public boolean hasBalance(BigDecimal amount) {
        return balance.compareTo(amount) >= 0;
    }

    /** Takes {@code amount} if the balance covers it. */
    public boolean take(BigDecimal amount) {
        if (!hasBalance(amount)) return false;
        balance = balance.subtract(amount);
        return true;
    }

    public void add(BigDecimal amount) {
        balance = balance.add(amount);
    }
}
