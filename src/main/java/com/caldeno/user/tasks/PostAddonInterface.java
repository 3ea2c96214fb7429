package com.caldeno.user.tasks;

/**
 * Receives the answer of PostAddonTask: the body, or null on failure.
 */
public interface PostAddonInterface {
    void PostAddonResponseFinish(String response);
}
