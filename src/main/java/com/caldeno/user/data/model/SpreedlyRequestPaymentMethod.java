/*
 * Gson model for a payment-method request: an email, a nested SpreedlyRequestCreditCard under
 * "credit_card" and a SpreedlyRequestData object under "metadata". Callers set the parts, and Gson
 * writes them under these keys.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpreedlyRequestPaymentMethod {
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("credit_card")
    @Expose
    private SpreedlyRequestCreditCard creditCard;
    /**
     * The Java name data differs from the JSON key "metadata".
     */
    @SerializedName("metadata")
    @Expose
    private SpreedlyRequestData data;

    public SpreedlyRequestCreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(SpreedlyRequestCreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public SpreedlyRequestData getData() {
        return data;
    }

    public void setData(SpreedlyRequestData data) {
        this.data = data;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
