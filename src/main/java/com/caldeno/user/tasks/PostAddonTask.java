package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Adds an add-on to an item of the current order. Arguments: token, order item id, add-on id.
 */
public class PostAddonTask extends AsyncTask<String, Void, String> {

    public PostAddonInterface postAddonInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("POST", "/users/v1/orders/current/items/" + params[1] + "/addons", params[0], ServerCall.body("addon", "menu_addon_id", params[2]), false);
    }

    @Override
    protected void onPostExecute(String response) {
        postAddonInterface.PostAddonResponseFinish(response);
    }
}
