package com.caldeno.user.tasks;

/**
 * Receives the answer of GetOrderHistoryTask: the body, or null on failure.
 */
public interface GetOrderHistoryInterface {
    void GetOrderHistoryResponseFinish(String response);
}
