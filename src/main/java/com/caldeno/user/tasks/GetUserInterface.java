package com.caldeno.user.tasks;

/**
 * Receives the answer of GetUserTask: the body, or null on failure.
 */
public interface GetUserInterface {
    void GetUserResponseFinish(String response);
}
