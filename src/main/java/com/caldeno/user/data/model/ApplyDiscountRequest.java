/*
 * Gson nests the Discount under "discount"; if it is never set, Gson's default null skipping
 * leaves the key out.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /users/v1/orders/discount.
 */
public class ApplyDiscountRequest {
    @SerializedName("discount")
    @Expose
    private Discount discount;

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }
}
