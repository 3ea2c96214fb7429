package com.caldeno.user.tasks;

/**
 * Receives the answer of GetOpenOrdersTask: the body, or null on failure.
 */
public interface GetOpenOrdersInterface {
    void GetOpenOrdersResponseFinish(String response);
}
