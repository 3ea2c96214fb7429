package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Registers the device's push id for the user. Arguments: push id, token.
 */
public class GetPushNotificationTask extends AsyncTask<String, Void, String> {

    public GetPushNotificationInterface getPushNotificationInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("POST", "/users/v1/devices", params[1], ServerCall.body("device", "token", params[0]), false);
    }

    @Override
    protected void onPostExecute(String response) {
        getPushNotificationInterface.GetPushNotificationResponseFinish(response);
    }
}
