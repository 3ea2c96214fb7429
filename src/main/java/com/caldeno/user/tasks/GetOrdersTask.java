package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the current order (the cart), for its items. Argument: token.
 */
public class GetOrdersTask extends AsyncTask<String, Void, String> {

    public GetOrdersInterface getOrdersInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", "/users/v1/orders/current", params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getOrdersInterface.GetOrdersResponseFinish(response);
    }
}
