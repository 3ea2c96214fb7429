package com.caldeno.user.tasks;

/**
 * Receives the answer of GetOrdersTask: the body, or null on failure.
 */
public interface GetOrdersInterface {
    void GetOrdersResponseFinish(String response);
}
