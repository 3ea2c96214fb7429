package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Adds a menu item to the current order. Arguments: token, menu item id, count.
 */
public class PostOrderTask extends AsyncTask<String, Void, String> {

    public PostOrderInterface postOrderInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("POST", "/users/v1/orders/current/items", params[0], ServerCall.body("item", "menu_item_id", params[1], "count", params[2]), false);
    }

    @Override
    protected void onPostExecute(String response) {
        postOrderInterface.PostOrderResponseFinish(response);
    }
}
