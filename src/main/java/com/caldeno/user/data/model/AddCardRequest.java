package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the payment service's card calls.
 */
public class AddCardRequest {
    @SerializedName("card")
    @Expose
    private Card card;

    public void setCard(Card card) {
        this.card = card;
    }
}
