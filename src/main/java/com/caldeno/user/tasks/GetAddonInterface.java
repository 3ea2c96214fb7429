package com.caldeno.user.tasks;

/**
 * Receives the answer of GetAddonTask: the body, or null on failure.
 */
public interface GetAddonInterface {
    void GetAddonResponseFinish(String response);
}
