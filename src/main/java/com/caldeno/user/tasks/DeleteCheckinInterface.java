package com.caldeno.user.tasks;

/**
 * Receives the answer of DeleteCheckinTask: the body, or null on failure.
 */
public interface DeleteCheckinInterface {
    void DeleteCheckinResponseFinish(String response);
}
