package com.caldeno.user.tasks;

/**
 * Receives the answer of GetMenuItemsTask: the body, or null on failure.
 */
public interface GetMenuItemsInterface {
    void GetMenuItemsResponseFinish(String response);
}
