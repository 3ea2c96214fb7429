/*
 * Fetches the configuration off the main thread, ignoring any arguments, and passes the raw answer
 * to getConfigInterface, which must be set before execute.
 */
package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the app configuration. No arguments.
 */
public class GetConfigTask extends AsyncTask<String, Void, String> {

    public GetConfigInterface getConfigInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", "/users/v1/configuration", "", null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getConfigInterface.GetConfigResponseFinish(response);
    }
}
