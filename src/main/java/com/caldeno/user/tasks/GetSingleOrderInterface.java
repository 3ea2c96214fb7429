package com.caldeno.user.tasks;

/**
 * Receives the answer of GetSingleOrderTask: the body, or null on failure.
 */
public interface GetSingleOrderInterface {
    void GetSingleOrderResponseFinish(String response);
}
