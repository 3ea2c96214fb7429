package com.caldeno.user.tasks;

/**
 * Receives the answer of PostOrderTask: the body, or null on failure.
 */
public interface PostOrderInterface {
    void PostOrderResponseFinish(String response);
}
