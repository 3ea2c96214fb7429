package com.caldeno.user.utils;

/**
 * A charge of a card nonce; only its factory type is named, by CardEntryBackgroundHandler.
 */
public class ChargeCall {

    /**
     * Makes charge calls.
     */
    public interface Factory {
    }
}
