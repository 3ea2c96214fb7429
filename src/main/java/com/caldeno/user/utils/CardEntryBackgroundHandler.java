package com.caldeno.user.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.tasks.PostCreditCardInterface;
import com.caldeno.user.tasks.PostCreditCardTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

import sqip.CardDetails;
import sqip.CardEntryActivityCommand;
import sqip.CardNonceBackgroundHandler;

/**
 * Implement a card nonce background handler to customize how recording nonces.
 */
public class CardEntryBackgroundHandler implements CardNonceBackgroundHandler, PostCreditCardInterface {

    private final ChargeCall.Factory chargeCallFactory;
    private final Resources resources;
    private final Context mContext;

    private static final String TAG = "CardEntryBa";

    /** Counted down once the answer of the current post has been read. */
    private CountDownLatch answered;
    /** Why the current post did not store the card, or null when it did. */
    private String errorMessage;


    public CardEntryBackgroundHandler(ChargeCall.Factory chargeCallFactory, Resources resources, Context context) {
        this.chargeCallFactory = chargeCallFactory;
        this.resources = resources;
        mContext = context;
    }

    @Override
    public void PostCreditCardResponseFinish(String response) {
        // A null response means there was no answer, which gets the generic error; only non-null
        // bodies are logged and parsed.
        errorMessage = resources.getString(R.string.generic_error);
        if (response != null) {
            Log.d(TAG, response);
            try {
                JSONObject json = new JSONObject(response);
                // A top-level "message" string is tried first. If it is missing or the body is not
                // JSON, parsing falls back to errors.token.
                errorMessage = json.getString("message");
            } catch (JSONException e) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject errors = json.getJSONObject("errors");
                    JSONArray tokenErrors = errors.getJSONArray("token");
                    // Only the first entry of errors.token is read. An empty array throws and
                    // lands in the inner catch.
                    errorMessage = tokenErrors.getString(0);
                } catch (JSONException e1) {
                    // Neither error form: the card was stored.
                    errorMessage = null;
                }
            }
        }
        answered.countDown();
    }


    // Store the card's nonce
    @Override
    public CardEntryActivityCommand handleEnteredCardInBackground(CardDetails cardDetails) {
        // The SDK calls this off the main thread, so the wait below blocks only this handler.
        Log.d("SQUARE","mio");
        Log.d("SQUARE", cardDetails.toString());
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
        String venue_id = preferenceUtilities.readKeyValue(mContext, "venue_id");
        String square_id = preferenceUtilities.readKeyValue(mContext, "square_merchant_id");
        new PostCreditCardTask().cancel(true);
        PostCreditCardTask task = new PostCreditCardTask();
        task.postCreditCardInterface = this;// responses arrive in PostCreditCardResponseFinish
        String nonce = cardDetails.getNonce();
        String merchant_id = mContext.getString(R.string.merchant_id);
        // "-1" means no merchant id is configured in resources; use the stored Square merchant id
        if(merchant_id!=null && merchant_id.equals("-1")) {
            merchant_id = square_id;
        }
        String user_token = preferenceUtilities.readToken(mContext);

        // Arguments are positional: nonce, user token, merchant id, venue id.
        answered = new CountDownLatch(1);
        task.execute(nonce, user_token, merchant_id, venue_id);
        // Wait for the post's answer before the card entry screen finishes
        try {
            answered.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Finish only once the card is stored; otherwise the card entry screen shows why and
        // stays open.
        return errorMessage == null ? new CardEntryActivityCommand.Finish() : new CardEntryActivityCommand.ShowError(errorMessage);
    }
}
