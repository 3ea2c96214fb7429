package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the add-ons of an add-on group. Arguments: token, add-ons URL or path.
 */
public class GetAddonTask extends AsyncTask<String, Void, String> {

    public GetAddonInterface getAddonInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", params[1], params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getAddonInterface.GetAddonResponseFinish(response);
    }
}
