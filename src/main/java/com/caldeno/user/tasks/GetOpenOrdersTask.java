/*
 * Requests the user's orders, filtered to the open state through a query string, in the
 * background. It then hands the raw answer to getOpenOrdersInterface, which must be assigned
 * before execute.
 */
package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads the user's open orders. Argument: token.
 */
public class GetOpenOrdersTask extends AsyncTask<String, Void, String> {

    public GetOpenOrdersInterface getOpenOrdersInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", "/users/v1/orders?state=open", params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getOpenOrdersInterface.GetOpenOrdersResponseFinish(response);
    }
}
