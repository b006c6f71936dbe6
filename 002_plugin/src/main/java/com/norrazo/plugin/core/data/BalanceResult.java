/*
 * Holds a balance string, which JYPayDialog shows after a text prefix.
 */
package com.norrazo.plugin.core.data;

/**
 * 平台币余额
 */
public class BalanceResult {
    private String balance;

    public String getBalance() {
        return balance;
    }
}
