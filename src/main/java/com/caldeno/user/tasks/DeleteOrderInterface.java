package com.caldeno.user.tasks;

/**
 * Receives the answer of DeleteOrderTask: the body, or null on failure.
 */
public interface DeleteOrderInterface {
    void DeleteOrderResponseFinish(String response);
}
