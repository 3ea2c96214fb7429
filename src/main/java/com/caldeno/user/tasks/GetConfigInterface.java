package com.caldeno.user.tasks;

/**
 * Receives the answer of GetConfigTask: the body, or null on failure.
 */
public interface GetConfigInterface {
    void GetConfigResponseFinish(String response);
}
