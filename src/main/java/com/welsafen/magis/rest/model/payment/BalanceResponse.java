package com.welsafen.magis.rest.model.payment;

/**
 * The user's credit.
 */
public class BalanceResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /** The balance as decimal text. */
    public static class Data {

        private String balance;

        public String getBalance() {
            return balance;
        }
    }
}
