package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the card-token calls: the card stored for a merchant and venue.
 */
public class CreditCardTokens {
    @SerializedName("stripe_credit_card")
    @Expose
    private CreditCardToken stripeCreditCard;

    public CreditCardToken getStripeCreditCard() {
        return stripeCreditCard;
    }
}
