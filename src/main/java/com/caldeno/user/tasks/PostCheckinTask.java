package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Checks the user in at a venue. Arguments: token, venue id.
 */
public class PostCheckinTask extends AsyncTask<String, Void, String> {

    public PostCheckinInterface postCheckinInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("POST", "/users/v1/check-ins", params[0], ServerCall.body("check_in", "venue_id", params[1]), false);
    }

    @Override
    protected void onPostExecute(String response) {
        postCheckinInterface.PostCheckinResponseFinish(response);
    }
}
