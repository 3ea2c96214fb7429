/*
 * Collects a card from a multiline card widget and registers it through one of two payment paths,
 * picked per submit by PaymentFactory.isSpreedly. On creation it reads launch extras and
 * asynchronously fetches a config whose environment key is later passed to the Spreedly
 * tokenization call. The Spreedly path checks billing address fields, tokenizes the card remotely
 * and then posts the returned token to the payment service's addCard endpoint. The Stripe path
 * validates and tokenizes the card, stores the token id in preferences and uploads it with
 * PostCreditCardTask, whose result comes back through PostCreditCardResponseFinish. Submit
 * disables the button and shows the progress bar, and the error and completion paths shown here
 * re-enable them.
 */
package com.caldeno.user.accountSettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.paymentez.android.model.Card;
import com.paymentez.android.view.CardMultilineWidget;
import com.caldeno.user.BaseActivity;
import com.caldeno.user.Constants;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.data.model.AddCardRequest;
import com.caldeno.user.data.model.AddCardResponse;
import com.caldeno.user.data.model.ConfigResponse;
import com.caldeno.user.data.model.SpreedlyRequestAddCard;
import com.caldeno.user.data.model.SpreedlyRequestCreditCard;
import com.caldeno.user.data.model.SpreedlyRequestPaymentMethod;
import com.caldeno.user.data.model.SpreedlyResponseAddCard;
import com.caldeno.user.data.remote.PaymentClient;
import com.caldeno.user.tasks.PostCreditCardInterface;
import com.caldeno.user.tasks.PostCreditCardTask;
import com.caldeno.user.utils.PaymentFactory;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditCardActivity extends BaseActivity implements PostCreditCardInterface{

    private static final String TAG = "CreditCardActivity";

    CardMultilineWidget mCardInputWidget;
    /**
     * Replaced by a fresh instance in uploadCreditCardToken before each upload, so the listener
     * must be attached again each time it is created.
     */
    PostCreditCardTask postCreditCardTask = new PostCreditCardTask();

    PreferenceUtilities pf = new PreferenceUtilities();

    Context mContext;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stays empty until the config request succeeds; a failed config call leaves it unchanged.
     */
    private String environment_key="";

    /**
     * Overwritten in onCreate whenever an intent exists; use_payment_service and HAS_PARENT decide
     * the payment path and venue_id is sent with the Stripe upload.
     */
    Boolean use_payment_service = null;
    Boolean square_connected = null;
    Boolean HAS_PARENT = false;
    String venue_id = null;

    TextInputEditText textAddress1;
    TextInputEditText textAddress2;
    TextInputEditText textCity;
    TextInputEditText textAddressState;
    TextInputEditText textAddressCountry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        // Without this the task has no listener to deliver its result to
        // PostCreditCardResponseFinish.
        postCreditCardTask.postCreditCardInterface = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mContext = this;
        mCardInputWidget = findViewById(R.id.card_multiline_widget);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        if(getSupportActionBar()!=null) {
            setTitle(R.string.title_activity_credit_card);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // getBooleanExtra falls back to false, so once an intent exists these flags are never
            // left null.
            use_payment_service = intent.getBooleanExtra("use_payment_service", false);
            square_connected = intent.getBooleanExtra("square_connected", false);
            HAS_PARENT =  intent.getBooleanExtra("HAS_PARENT", false);
            venue_id = intent.getStringExtra("venue_id");
        }

        textAddress1 = findViewById(R.id.textAddress1);
        textAddress2 = findViewById(R.id.textAddress2);
        textCity = findViewById(R.id.textCity);
        textAddressState = findViewById(R.id.textAddressState);
        textAddressCountry = findViewById(R.id.textAddressCountry);

        Call<ConfigResponse> call;
        call = PaymentClient.getPaymentService(mContext).getConfig();
        call.enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                // Both an HTTP success and a body status of "success" are required before the key
                // is taken.
                if (response.isSuccessful() && response.body().getStatus().equals("success")) {
                    environment_key = response.body().getData().getSpreedlyEnvironmentKey();
                    Log.d(TAG, response.body().getData().getSpreedlyEnvironmentKey());
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {

            }
        });

    }

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_credit_card, menu);
        return true;
    }

    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            case android.R.id.home: {
                finish();
                return true;
            }

            // Passes the menu item's action view as the argument, which onCardSubmitClicked does
            // not use.
            case R.id.action_save: {
                onCardSubmitClicked(item.getActionView());
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    //region Card

    public void onCardSubmitClicked(View v) {

        // Runs before any checks, so every early exit below has to reach enableActions, directly
        // or through handleError.
        disableActions();

        Card cardToSave = mCardInputWidget.getCard();
        // A null card from the widget is reported with the general message, code 0.
        if (cardToSave == null) {
            handleError(0,"");
        } else {

            Log.d(TAG,"antes");
            Log.d(TAG,""+use_payment_service);

            if (PaymentFactory.isSpreedly(mContext, use_payment_service, HAS_PARENT)) {


                boolean cancel = false;
                View focusView = null;

                // Reset errors.
                textAddress1.setError(null);
                textAddress2.setError(null);
                textCity.setError(null);
                textAddressState.setError(null);
                textAddressCountry.setError(null);


                if (TextUtils.isEmpty(textAddressCountry.getText().toString())) {
                    textAddressCountry.setError("This field is required");
                    focusView = textAddressCountry;
                    cancel = true;
                }

                if (TextUtils.isEmpty(textAddressState.getText().toString())) {
                    textAddressState.setError("This field is required");
                    focusView = textAddressState;
                    cancel = true;
                }

                if (TextUtils.isEmpty(textCity.getText().toString())) {
                    textCity.setError("This field is required");
                    focusView = textCity;
                    cancel = true;
                }

                if (TextUtils.isEmpty(textAddress1.getText().toString())) {
                    textAddress1.setError("This field is required");
                    focusView = textAddress1;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                    enableActions();

                } else {

                    Log.d(TAG,"despues");

                    // The holder name is split on single spaces: "Ana Maria Lopez" gives first
                    // name "Ana" and last name "Maria Lopez", since the loop joins the remaining
                    // parts with trailing spaces that trim then removes.
                    String user_name = cardToSave.getHolderName();
                    String[] names = user_name.split(" ");
                    String email = pf.readKeyValue(this,Constants.PREFERENCE_USER_EMAIL);

                    Map<String, String> paymentPayload = new HashMap<>();
                    paymentPayload.put("kind", "credit_card");

                    if(names.length>0)
                        paymentPayload.put("first_name", names[0]);
                    if(names.length>1) {
                        String last_names = "";

                        for (int i=1;i<names.length;i++){
                            last_names = last_names + names[i] + " ";
                        }

                        paymentPayload.put("last_name", last_names.trim());
                    }
                    paymentPayload.put("number", cardToSave.getNumber());
                    paymentPayload.put("verification_value", cardToSave.getCVC());
                    paymentPayload.put("month", cardToSave.getExpiryMonth()+"");
                    paymentPayload.put("year", cardToSave.getExpiryYear() +"");
                    paymentPayload.put("email", email);


                    // The request nests the card inside a payment method inside the add-card
                    // request; the name split is repeated for the card, the zip comes from the
                    // widget and the other address parts from the text fields.
                    SpreedlyRequestAddCard spreedlyRequestAddCard = new SpreedlyRequestAddCard();
                    SpreedlyRequestPaymentMethod spreedlyRequestPaymentMethod = new SpreedlyRequestPaymentMethod();
                    SpreedlyRequestCreditCard spreedlyRequestAddCardCard = new SpreedlyRequestCreditCard();

                    if(names.length>0)
                        spreedlyRequestAddCardCard.setFirstName(names[0]);
                    if(names.length>1) {
                        String last_names = "";

                        for (int i=1;i<names.length;i++){
                            last_names = last_names + names[i] + " ";
                        }

                        spreedlyRequestAddCardCard.setLastName(last_names.trim());
                    }

                    spreedlyRequestAddCardCard.setNumber(cardToSave.getNumber());
                    spreedlyRequestAddCardCard.setVerificationValue( cardToSave.getCVC());
                    spreedlyRequestAddCardCard.setMonth( cardToSave.getExpiryMonth()+"");
                    spreedlyRequestAddCardCard.setYear(cardToSave.getExpiryYear() +"");

                    spreedlyRequestAddCardCard.setAddress1( textAddress1.getText().toString());
                    spreedlyRequestAddCardCard.setAddress2( textAddress2.getText().toString());

                    spreedlyRequestAddCardCard.setCity( textCity.getText().toString());
                    spreedlyRequestAddCardCard.setState( textAddressState.getText().toString());
                    spreedlyRequestAddCardCard.setZip( cardToSave.getAddressZip());
                    spreedlyRequestAddCardCard.setCountry( textAddressCountry.getText().toString());


                    spreedlyRequestPaymentMethod.setEmail(email);
                    spreedlyRequestPaymentMethod.setCreditCard(spreedlyRequestAddCardCard);
                    spreedlyRequestAddCard.setPaymentMethod(spreedlyRequestPaymentMethod);

                    // Tokenizes with the environment key from the config call; success needs both
                    // an HTTP success and the transaction's succeeded flag.
                    PaymentClient.getSpreedlyService(mContext).createSpreedlyToken(this.environment_key,spreedlyRequestAddCard).enqueue(new Callback<SpreedlyResponseAddCard>() {
                        @Override
                        public void onResponse(Call<SpreedlyResponseAddCard> call, Response<SpreedlyResponseAddCard> response) {
                            if(response.isSuccessful() && response.body().getTransaction().getSucceeded()){

                                AddCardRequest addCardRequest = new AddCardRequest();
                                com.caldeno.user.data.model.Card addCardRequestCard = new com.caldeno.user.data.model.Card();
                                addCardRequestCard.setDisplayName(user_name);
                                // The payment method token from the tokenization response, with
                                // the full holder name as display name, is what the payment
                                // service stores.
                                addCardRequestCard.setToken(response.body().getTransaction().getPaymentMethod().getToken());
                                addCardRequest.setCard(addCardRequestCard);

                                PaymentClient.getPaymentService(mContext).addCard(addCardRequest).enqueue(new Callback<AddCardResponse>() {
                                    @Override
                                    public void onResponse(Call<AddCardResponse> call, Response<AddCardResponse> response) {

                                        // Any non-2xx response shows the general message; on
                                        // success an ADD_PAYMENT_INFO analytics event with an
                                        // empty bundle is logged and the screen closes.
                                        if (response.isSuccessful()) {
                                            Log.d(TAG, response.body().getStatus()+"");
                                            Log.d(TAG, response.body().getCode()+"");

                                            Bundle payment_info = new Bundle();
                                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, payment_info);

                                            finish();

                                        }else {
                                            handleError(0,"");
                                        }
                                        enableActions();

                                    }

                                    @Override
                                    public void onFailure(Call<AddCardResponse> call, Throwable t) {
                                        enableActions();
                                        // Network failures use code -1, so the throwable's
                                        // localized message is shown as is.
                                        handleError(-1,t.getLocalizedMessage());

                                    }
                                });

                            }else {

                                enableActions();
                                handleError(0,"");
                            }

                        }

                        @Override
                        public void onFailure(Call<SpreedlyResponseAddCard> call, Throwable t) {
                            enableActions();
                            handleError(-1,t.getLocalizedMessage());

                        }
                    });

                }


            } else {
                // Only number, expiry, CVC, zip and holder name are copied; the address fields are
                // used only on the Spreedly path.
                com.stripe.android.model.Card stripeCard = new com.stripe.android.model.Card(cardToSave.getNumber(), cardToSave.getExpiryMonth(), cardToSave.getExpiryYear(), cardToSave.getCVC());
                stripeCard.setAddressZip(cardToSave.getAddressZip());
                stripeCard.setName(cardToSave.getHolderName());
                buildStripeToken(stripeCard);
            }
        }
    }


    /**
     * Reads the publishable key from preferences and validates locally before any network call.
     * The first failing check picks the message: number (1), then expiry (2), then CVC (3), else
     * general (0); a valid number with a past expiry gives code 2.
     */
    private void buildStripeToken(com.stripe.android.model.Card card) {

        String stripeKey = pf.readStripeKey(this);

        Stripe stripe = new Stripe(this, stripeKey);

        if (!card.validateCard()) {

            if (!card.validateNumber()) {
                handleError(1,"");
            } else if (!card.validateExpiryDate()) {
                handleError(2,"");
            } else if (!card.validateCVC()) {
                handleError(3,"");
            } else {
                handleError(0,"");
            }

        } else {

            stripe.createToken(
                    card,
                    new TokenCallback() {
                        public void onSuccess(Token token) {
                            // The token id is written to preferences first because
                            // uploadCreditCardToken reads it back from there.
                            new PreferenceUtilities().writeStripeId(getApplicationContext(),token.getId());
                            uploadCreditCardToken();
                        }
                        public void onError(Exception error) {
                            Log.d(TAG, String.valueOf(error.getMessage()));
                            handleError(-1,error.getLocalizedMessage());
                        }
                    }
            );
        }
    }

    /**
     * Cancels any earlier task and starts a new one with the stored Stripe id, the user's session
     * token, the merchant id string resource and the venue id, in that order.
     */
    private void uploadCreditCardToken()
    {
        PreferenceUtilities pf = new PreferenceUtilities();
        postCreditCardTask.cancel(true);
        postCreditCardTask = null;

        postCreditCardTask = new PostCreditCardTask();
        postCreditCardTask.postCreditCardInterface = this;

        String stripe_id = pf.readStripeId(this);
        String merchant_id =  mContext.getString(R.string.merchant_id);
        postCreditCardTask.execute(stripe_id,pf.readToken(this),merchant_id,venue_id);
    }

    /**
     * Codes 0 to 3 map to fixed string resources; any other code, -1 at the call sites here, shows
     * errorString as the message. It always ends with enableActions, so callers that also
     * re-enable do it twice.
     */
    private void handleError(int errorCode, String errorString ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.credit_card_error);
        if (errorCode == 0) {
            builder.setMessage(R.string.credit_card_error_general);
        } else if (errorCode == 1) {
            builder.setMessage(R.string.credit_card_error_number);
        } else if (errorCode == 2) {
            builder.setMessage(R.string.credit_card_error_expiration);
        } else if (errorCode == 3) {
            builder.setMessage(R.string.credit_card_error_cvc);
        } else {
            builder.setMessage(errorString);
        }

        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();

        enableActions();

    }

    //endregion


    //region PostCreditCardTask

    @Override
    public void PostCreditCardResponseFinish(String response) {

        // The task result is read by elimination: a top-level "message" key means failure and is
        // shown; otherwise the first entry of errors.token is shown, so
        // {"errors":{"token":["invalid"]}} displays "invalid"; a body matching neither, including
        // one that is not JSON, counts as success. A null result shows a generic dialog.
        enableActions();


        if(response!=null) {
            Log.d(TAG, response);

            try {
                JSONObject responseObject = new JSONObject(response);

                String message = responseObject.getString("message");
                handleError(-1,message);

            } catch (JSONException e) {

                try {
                    JSONObject responseObject = new JSONObject(response);

                    JSONObject errors = responseObject.getJSONObject("errors");
                    JSONArray tokenErrors = errors.getJSONArray("token");
                    String message = tokenErrors.getString(0);

                    handleError(-1,message);

                } catch (JSONException e1) {

                    // Reached only when neither error shape parsed, so the card is treated as
                    // saved: the screen closes and ADD_PAYMENT_INFO is logged.
                    finish();

                    Bundle payment_info = new Bundle();
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, payment_info);

                }

            }
        }
            else{
               new DialogUtilities().showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
            }
    }

    //endregion

    private void enableActions() {
        // Views are looked up on each call and null-checked, so it can run even if the layout
        // lacks either view.
        Button addCardButton = findViewById(R.id.button9);
        if (addCardButton!=null) {
            addCardButton.setEnabled(true);
        }

        ProgressBar progressBar = findViewById(R.id.progressBarCreditCard);
        if(progressBar!=null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void disableActions() {
        Button addCardButton = findViewById(R.id.button9);
        if (addCardButton!=null) {
            addCardButton.setEnabled(false);
        }

        ProgressBar progressBar = findViewById(R.id.progressBarCreditCard);
        if(progressBar!=null) {
            // bringToFront makes the bar draw above sibling views that overlap it.
            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
