/*
 * Fetches the current order in the background, using the token in params[0], and delivers the raw
 * answer to getOrderItemsInterface, which must be assigned before execute.
 */
package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the current order (the cart). Argument: token.
 */
public class GetOrderItemsTask extends AsyncTask<String, Void, String> {

    public GetOrderItemsInterface getOrderItemsInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", "/users/v1/orders/current", params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getOrderItemsInterface.GetOrderItemsResponseFinish(response);
    }
}
