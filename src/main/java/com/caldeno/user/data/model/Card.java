package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A card at the payment service; a new card is sent with its display name and token, a CVV
 * check with its cvv.
 */
public class Card {
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("last_four")
    @Expose
    private String lastFour;
    @SerializedName("card_type")
    @Expose
    private String cardType;
    @SerializedName("cvv")
    @Expose
    private String cvv;

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }
}
