/*
 * Appends the order id from params[1] to the orders path, fetches that order with the token in
 * params[0], and gives the raw answer to getSingleOrderInterface, which must be set before
 * execute.
 */
package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Loads one order. Arguments: token, order id.
 */
public class GetSingleOrderTask extends AsyncTask<String, Void, String> {

    public GetSingleOrderInterface getSingleOrderInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("GET", "/users/v1/orders/" + params[1], params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        getSingleOrderInterface.GetSingleOrderResponseFinish(response);
    }
}
