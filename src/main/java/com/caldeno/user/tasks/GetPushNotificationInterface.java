package com.caldeno.user.tasks;

/**
 * Receives the answer of GetPushNotificationTask: the body, or null on failure.
 */
public interface GetPushNotificationInterface {
    void GetPushNotificationResponseFinish(String response);
}
