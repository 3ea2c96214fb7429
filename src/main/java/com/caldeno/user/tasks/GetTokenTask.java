package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Gets a fresh session token for the signed-in user. Argument: token.
 */
public class GetTokenTask extends AsyncTask<String, Void, String> {

    public GetTokenInterface getTokenInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("POST", "/identity/token.json", params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getTokenInterface.GetTokenResponseFinish(response);
    }
}
