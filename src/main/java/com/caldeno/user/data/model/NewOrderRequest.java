/*
 * Gson serializes the OrderRequest under "order"; an order that is never set is left out of the
 * body.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /users/v1/orders.
 */
public class NewOrderRequest {
    @SerializedName("order")
    @Expose
    private OrderRequest order;

    public void setOrder(OrderRequest order) {
        this.order = order;
    }
}
