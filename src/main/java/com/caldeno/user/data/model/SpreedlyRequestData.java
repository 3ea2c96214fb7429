package com.caldeno.user.data.model;

/**
 * Metadata of a card to tokenize; the app sends none.
 */
public class SpreedlyRequestData {
}
