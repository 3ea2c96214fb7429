package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Removes an item from the current order. Arguments: token, order item id.
 */
public class DeleteOrderTask extends AsyncTask<String, Void, String> {

    public DeleteOrderInterface deleteOrderInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("DELETE", "/users/v1/orders/current/items/" + params[1], params[0], null, false);
    }

    @Override
    protected void onPostExecute(String response) {
        deleteOrderInterface.DeleteOrderResponseFinish(response);
    }
}
