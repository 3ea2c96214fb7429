/*
 * Gson fills status, code and the nested data object that holds the cards. A missing key leaves
 * its field null, so getData().getCards() can meet null at either step.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the payment service's card calls.
 */
public class GetCardsResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private GetCardsData data;

    public String getStatus() {
        return status;
    }

    public Integer getCode() {
        return code;
    }

    public GetCardsData getData() {
        return data;
    }
}
