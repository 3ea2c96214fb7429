package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the tokenizing call: the card to tokenize.
 */
public class SpreedlyRequestAddCard {
    @SerializedName("payment_method")
    @Expose
    private SpreedlyRequestPaymentMethod paymentMethod;

    public void setPaymentMethod(SpreedlyRequestPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
