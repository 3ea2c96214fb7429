/*
 * Gson maps transaction.succeeded and transaction.payment_method.token. The token sits two nested
 * objects deep, and either object may be null when its key is missing.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the tokenizing call.
 */
public class SpreedlyResponseAddCard {
    @SerializedName("transaction")
    @Expose
    private Transaction transaction;

    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * Whether the card was tokenized, and the resulting payment method.
     */
    public static class Transaction {
        /**
         * The Boolean is boxed, so a missing succeeded gives null; unboxing it in a condition
         * throws NullPointerException, while Boolean.TRUE.equals treats null as failure.
         */
        @SerializedName("succeeded")
        @Expose
        private Boolean succeeded;
        @SerializedName("payment_method")
        @Expose
        private PaymentMethod paymentMethod;

        public Boolean getSucceeded() {
            return succeeded;
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }
    }

    /**
     * A tokenized card.
     */
    public static class PaymentMethod {
        @SerializedName("token")
        @Expose
        private String token;

        /**
         * Null when the answer carries no payment method token.
         */
        public String getToken() {
            return token;
        }
    }
}
