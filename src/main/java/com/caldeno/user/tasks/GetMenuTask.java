package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the categories of a menu. Arguments: token, menu URL or path.
 */
public class GetMenuTask extends AsyncTask<String, Void, String> {

    public GetMenuInterface getMenuInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", params[1] + "/categories", params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getMenuInterface.GetMenuResponseFinish(response);
    }
}
