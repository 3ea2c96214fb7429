/*
 * Requests all of the user's orders, with no state filter, in the background and hands the raw
 * answer to getOrderHistoryInterface, which must be assigned before execute.
 */
package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the user's orders. Argument: token.
 */
public class GetOrderHistoryTask extends AsyncTask<String, Void, String> {

    public GetOrderHistoryInterface getOrderHistoryInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", "/users/v1/orders", params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getOrderHistoryInterface.GetOrderHistoryResponseFinish(response);
    }
}
