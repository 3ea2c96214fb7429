package com.caldeno.user.tasks;

/**
 * Receives the answer of UpdateUserTask: the body, or null on failure.
 */
public interface UpdateUserInterface {
    void UpdateUserResponseFinish(String response);
}
