package com.caldeno.user.tasks;

/**
 * Receives the answer of PostCheckinTask: the body, or null on failure.
 */
public interface PostCheckinInterface {
    void PostCheckinResponseFinish(String response);
}
