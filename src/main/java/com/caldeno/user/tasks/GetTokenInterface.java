package com.caldeno.user.tasks;

/**
 * Receives the answer of GetTokenTask: the body, or null on failure.
 */
public interface GetTokenInterface {
    void GetTokenResponseFinish(String response);
}
