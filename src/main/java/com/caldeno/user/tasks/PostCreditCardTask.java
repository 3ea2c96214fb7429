package com.caldeno.user.tasks;

import android.os.AsyncTask;

/**
 * Stores a card token for a merchant. Arguments: card token, token, merchant id, venue id (may
 * be null). Error answers are returned too: the callers read their message.
 */
public class PostCreditCardTask extends AsyncTask<String, Void, String> {

    public PostCreditCardInterface postCreditCardInterface;

    @Override
    protected String doInBackground(String... params) {
        return ServerCall.call("POST", "/users/v1/credit-card", params[1], ServerCall.body(null, "token", params[0], "merchant_id", params[2], "venue_id", params[3]), true);
    }

    @Override
    protected void onPostExecute(String response) {
        postCreditCardInterface.PostCreditCardResponseFinish(response);
    }
}
