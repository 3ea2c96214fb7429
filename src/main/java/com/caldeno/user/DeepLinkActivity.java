/*
 * Handles a launch from a caldeno link or from an intent carrying a "location" extra. It takes the
 * location id, asks for the app configuration, and opens the venue screen for that location once a
 * token arrives. The four task objects report back through the interface methods here, and
 * onCreate hooks them up before the config task starts. GetConfigResponseFinish stores the
 * publishable card key. GetTokenResponseFinish saves the token and calls onVenueLogin, which
 * clears the cart, resets "limit_cart", starts push registration and hands the venue to
 * VenueDetailActivity.
 */
package com.caldeno.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.tasks.GetConfigInterface;
import com.caldeno.user.tasks.GetConfigTask;
import com.caldeno.user.tasks.GetPushNotificationInterface;
import com.caldeno.user.tasks.GetPushNotificationTask;
import com.caldeno.user.tasks.GetTokenInterface;
import com.caldeno.user.tasks.GetTokenTask;
import com.caldeno.user.tasks.UpdateUserInterface;
import com.caldeno.user.tasks.UpdateUserTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry point for "caldeno" links and for intents that carry a "location" extra. Config, token
 * and user results are delivered to the callback methods below.
 */
public class DeepLinkActivity extends BaseActivity implements GetTokenInterface,
        GetPushNotificationInterface, GetConfigInterface, UpdateUserInterface,
        DeepLinkActivityFragment.Callbacks {

    private static final String TAG = "DeepLinkActivity";
    /**
     * Ends up holding the link's "location" parameter, or else the intent's "location" extra; it
     * is null when neither is present, because getStringExtra returns null for a missing key.
     */
    private String mLocationId = "";

    Context mContext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Intent intent = getIntent();

        mContext = this;

        // Get the Uri that started this activity
        Uri data = intent.getData();

        // Only the "caldeno" scheme is read. Other URIs give no location.
        if (data != null && "caldeno".equals(data.getScheme())) {
            // Get the 'location' query parameter from the Uri
            mLocationId = data.getQueryParameter("location");
        }

        // A missing or empty query parameter falls back to the extra, so a caldeno link without a
        // location, or a plain intent, still gets its id.
        if (mLocationId == null || mLocationId.equals("")) {
            mLocationId = intent.getStringExtra("location");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.deeplink_main);

        // The listeners are set before getConfigTask.execute so that the config result is
        // delivered to this activity.
        updateUserTask.updateUserInterface = this;
        getTokenTask.getTokenInterface = this;
        getPushNotificationTask.getPushNotificationInterface = this;
        getConfigTask.getConfigInterface = this;

        getConfigTask.execute();
        // Hides the action bar that BaseActivity set up, so this screen shows only its own layout.
        getSupportActionBar().hide();

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

    /**
     * Reads the token that GetTokenResponseFinish writes through PreferenceUtilities.
     */
    public String readStoredToken() {
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();

        return preferenceUtilities.readToken(this);
    }

    UpdateUserTask updateUserTask = new UpdateUserTask();

    @Override
    public void GetTokenResponseFinish(String response) {

        // A null response shows the generic error. A reply without a "token" object holding a
        // "key" throws in getJSONObject or getString, and the catch shows the deep-link login
        // error.
        if (response != null) {
            String key = null;

            try {
                JSONObject jObj = new JSONObject(response);
                JSONObject tokenData = jObj.getJSONObject("token");

                key = tokenData.getString("key");

                if (key != null) {
                    PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
                    preferenceUtilities.writeToken(this, key);
                    // The venue is loaded only after the token is saved, so the push registration
                    // started from onVenueLogin reads this stored value.
                    onVenueLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new DialogUtilities().showDialog(this, R.string.generic_error_title, getString(R.string.deep_link_error_logging));
            }
        } else {
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }

    /**
     * Runs the push-registration task from inside another AsyncTask, passing an empty string and
     * the stored token. The empty string it returns is not used.
     */
    private void doRegistrationInBackground() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                  getPushNotificationTask.execute("", readStoredToken());

                return "";
            }

        };

        task.execute(null, null, null);

    }

    @Override
    public void GetPushNotificationResponseFinish(String response) {

    }

    @Override
    public void GetConfigResponseFinish(String response) {
        // Only stores the key; this callback starts no token request and no navigation.
        storeConfig(this, response);
    }

    /** Stores the card-token key of the configuration; the landing screen fetches it too. */
    static void storeConfig(Context context, String response) {

        // A null response shows the error dialog on the given context. A reply without
        // configuration.stripe_publishable_key is only printed and leaves any key already stored
        // unchanged.
        if (response != null) {

            String key = null;

            try {
                JSONObject jObj = new JSONObject(response);

                JSONObject config = jObj.getJSONObject("configuration");

                key = config.getString("stripe_publishable_key");

                if (key != null) {
                    PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
                    preferenceUtilities.writeStripeKey(context, key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            new DialogUtilities().showDialog(context, R.string.generic_error_title, R.string.generic_error);
        }
    }

    /**
     * Looks up the venue by mLocationId as read in onCreate. A successful response with no venue
     * in it does nothing visible and keeps this screen open.
     */
    public void onVenueLogin() {
        CaldenoClient.getCaldenoService(this).getVenue(mLocationId).enqueue(new Callback<VenueResponse>() {
            @Override
            public void onResponse(Call<VenueResponse> call, Response<VenueResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getVenue() != null) {
                        doRegistrationInBackground();

                        // The cart is emptied and "limit_cart" is written as "false" before the
                        // venue screen opens, so that screen starts with an empty cart.
                        CartItemsContent.clearOrdersMenu();

                        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();

                        preferenceUtilities.writeKeyValue(mContext, "false", "limit_cart");

                        Intent intent = new Intent(mContext, VenueDetailActivity.class);
                        Bundle bundle = new Bundle();

                        // The venue travels as a Parceler wrapper under the key "venue", so the
                        // receiving screen has to unwrap it with Parcels.
                        bundle.putParcelable("venue", Parcels.wrap(response.body().getVenue()));
                        intent.putExtras(bundle);

                        mContext.startActivity(intent);
                        // finish removes this screen from the back stack, so Back from the venue
                        // screen does not return here.
                        finish();
                    }
                } else {
                    new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                }
            }

            @Override
            public void onFailure(Call<VenueResponse> call, Throwable t) {
                new DialogUtilities().
                        showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
            }
        });
    }

    @Override
    public void userNotLoggedIn() {
        // finishAffinity closes every activity in this task before MainActivity starts, so Back
        // cannot lead into the link flow.
        this.finishAffinity();

        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
    }

    @Override
    public void UpdateUserResponseFinish(String response) {
        // Only checks that the reply contains user.email. A missing field is printed, and nothing
        // is stored or shown.
        if (response != null) {

            try {
                JSONObject jObj = new JSONObject(response);

                JSONObject user = jObj.getJSONObject("user");

                user.getString("email");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }

    public void onCancelClicked(View view) {
        // Replaces the whole layout with fragment_main and hides its title view, while this
        // activity stays open.
        setContentView(R.layout.fragment_main);

        View textview = findViewById(R.id.textViewTitle);
        textview.setVisibility(View.INVISIBLE);
    }

    GetTokenTask getTokenTask = new GetTokenTask();
    GetPushNotificationTask getPushNotificationTask = new GetPushNotificationTask();

    GetConfigTask getConfigTask = new GetConfigTask();
}
