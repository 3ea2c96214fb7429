package com.caldeno.user.tasks;

/**
 * Receives the answer of GetMenuTask: the body, or null on failure.
 */
public interface GetMenuInterface {
    void GetMenuResponseFinish(String response);
}
