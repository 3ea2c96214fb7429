package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's cards at the payment service.
 */
public class GetCardsData {
    @SerializedName("cards")
    @Expose
    private List<Card> cards;

    public List<Card> getCards() {
        return cards;
    }
}
