package com.caldeno.user.tasks;

/**
 * Receives the answer of GetOrderItemsTask: the body, or null on failure.
 */
public interface GetOrderItemsInterface {
    void GetOrderItemsResponseFinish(String response);
}
