package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the items of a category. Arguments: token, items URL or path.
 */
public class GetMenuItemsTask extends AsyncTask<String, Void, String> {

    public GetMenuItemsInterface getMenuItemsInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", params[1], params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getMenuItemsInterface.GetMenuItemsResponseFinish(response);
    }
}
