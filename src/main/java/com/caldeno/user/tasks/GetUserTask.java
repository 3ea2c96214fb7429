/*
 * Fetches the signed-in user off the main thread, using the token in params[0], and passes the raw
 * answer to getUserInterface, which must be set before execute.
 */
package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the signed-in user. Argument: token.
 */
public class GetUserTask extends AsyncTask<String, Void, String> {

    public GetUserInterface getUserInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", "/identity/user.json", params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getUserInterface.GetUserResponseFinish(response);
    }
}
