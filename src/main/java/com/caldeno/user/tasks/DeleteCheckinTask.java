/*
 * Sends an authenticated DELETE of the current check-in off the main thread and hands the raw
 * answer to deleteCheckinInterface. That field must be set before execute, since onPostExecute
 * calls it without a check.
 */
package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Ends the user's current check-in. Argument: token.
 */
public class DeleteCheckinTask extends AsyncTask<String, Void, String> {

    public DeleteCheckinInterface deleteCheckinInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("DELETE", "/users/v1/check-ins/current", params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        deleteCheckinInterface.DeleteCheckinResponseFinish(response);
    }
}
