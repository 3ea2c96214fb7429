package com.caldeno.user.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.caldeno.user.MainActivityFragment;
import com.caldeno.user.NewHomeActivity;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.accountSettings.AccountActivity;
import com.caldeno.user.accountSettings.AccountSettingsEditActivity;
import com.caldeno.user.tasks.GetPushNotificationInterface;
import com.caldeno.user.tasks.GetPushNotificationTask;

/**
 * Code entry screen. It sends the SMS code together with the phone and uuid from
 * LoginPhoneActivity, stores the returned token, then moves on to location permission and the home
 * screen.
 */
public class OtpActivity extends AppCompatActivity implements GetPushNotificationInterface {

    private static final String TAG = "OtpActivity";

    private LoginViewModel loginViewModel;
    Context mContext;

    /**
     * Its interface is set in onCreate so GetPushNotificationResponseFinish receives the
     * registration result.
     */
    GetPushNotificationTask getPushNotificationTask = new GetPushNotificationTask();

    String phone = "";
    String uuid = "";

    boolean clickedButton = false;

    String screen = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        mContext = this;

        //Grab the intent that called this activity and get all the information it passed to it
        Intent oldIntent=getIntent();

        Bundle bundle = oldIntent.getExtras();
        // These extras are set by LoginPhoneActivity.updateUiWithUser.
        phone = bundle.getString("phone");
        uuid = bundle.getString("uuid");



        if (bundle != null) {
            screen = bundle.getString("screen");
        }

        //Pass "this" to the push notification class so we can get data back
        getPushNotificationTask.getPushNotificationInterface = this;

        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        final EditText codeEditText = findViewById(R.id.mobilePhone);

        final Button loginButton = findViewById(R.id.login);
        loginButton.setEnabled(true);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        loginViewModel.getLoginFormState().observe(this, new Observer<LoginFormState>() {
            @Override
            public void onChanged(@Nullable LoginFormState loginFormState) {
                if (loginFormState == null) {
                    return;
                }
                if (loginFormState.getInputError() != null) {
                    codeEditText.setError(getString(loginFormState.getInputError()));
                }
                else {
                    // Reset before sending so one button press sends only one verify call. The
                    // Done key validates without sending.
                    if(clickedButton) {
                        clickedButton = false;
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        // VERIFICATION mode calls the verify endpoint; any other mode calls the
                        // sign-up endpoint.
                        if(screen.equals("VERIFICATION")) {
                            loginViewModel.verifyCode(phone,uuid,codeEditText.getText().toString(),mContext);
                        } else {
                            loginViewModel.signUp(phone,uuid,codeEditText.getText().toString(),mContext);
                        }

                    }
                }
            }
        });

        loginViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(@Nullable LoginResult loginResult) {
                // Hidden before the null check, so the spinner also stops on a null result.
                loadingProgressBar.setVisibility(View.GONE);
                if (loginResult == null) {
                    return;
                }

                if (loginResult.getError() != null) {
                    showLoginFailed(loginResult.getError());
                }
                if (loginResult.getSuccess() != null) {
                    updateUiWithUser(loginResult.getSuccess());
                }
                // Taken once: the screen made again from the same model, as after a rotation, does
                // not get it a second time.
                loginViewModel.getLoginResult().setValue(null);
            }
        });

        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginViewModel.otpDataChanged(codeEditText.getText().toString(),"");
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedButton = true;
                loginViewModel.otpDataChanged(codeEditText.getText().toString(),"");
            }
        });
    }

    /**
     * Filled from the phone slot of the result, which signUp and verifyCode use for the first name.
     * onVenueLogin reads it.
     */
    String firstName = null;

    private void updateUiWithUser(LoggedInUserView model) {
        // A null uuid means verifyCode got no token back. The screen closes without storing anything.
        if(model.getUuid()!=null) {
            firstName = model.getPhone();

            // The uuid slot holds the token key here. readStoredToken reads it back later for push
            // registration.
            PreferenceUtilities preferenceUtilities = new PreferenceUtilities();

            //Write the token to storage
            preferenceUtilities.writeToken(this, model.getUuid());

            //Notify analytics of the login
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(this).logEvent("login", bundle);

            //Make sure we can read location when the user logs in
            requestLocationPermissions();

        } else {
            finish();
        }
    }

    private void showLoginFailed(String errorString) {


        Toast toast = Toast.makeText(getApplicationContext(),
                errorString,
                Toast.LENGTH_SHORT);
        toast.show();

    }

    //Ask for location permission, or continue straight on if it is not needed
    public void requestLocationPermissions() {

        //Only ask for permissions if running android version 6+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //Ask for permission for location
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Both branches make the same request; no rationale is shown first.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                    //Actually ask for the permission
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MainActivityFragment.PERMISSIONS_REQUEST_LOCATION);

                } else {

                    //No explanation needed; request the permission
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MainActivityFragment.PERMISSIONS_REQUEST_LOCATION);
                }

            } else {

                //Permission was already granted in the past, continue on
                onVenueLogin();

            }


        } else {

            //All permissions should have been granted at install time, continue on
            onVenueLogin();

        }
    }

    //Handle response from asking for permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG,"onRequestPermissionsResult");

        // Login continues whatever the outcome, so denying location never keeps the user from the
        // home screen.
        if (requestCode == MainActivityFragment.PERMISSIONS_REQUEST_LOCATION) {

            //Continue whether or not location was granted
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //We have permission to read location, continue on
                onVenueLogin();

            } else {

                onVenueLogin();
            }

        } else {

            onVenueLogin();
        }
    }

    /**
     * Order matters. Push registration starts first, then this screen closes and home opens. With
     * no first name, AccountActivity and then AccountSettingsEditActivity are started on top, so
     * the edit screen appears first.
     */
    public void onVenueLogin() {

        doRegistrationInBackground();

        //Destroy login screen as we're now logged in
        finish();

        //Run the main part of the app now
        Intent intent = new Intent(this, NewHomeActivity.class);
        startActivity(intent);

        if((firstName==null) || firstName.equals("")) {
            startActivity(new Intent(this, AccountActivity.class));


            //If no first name exists then open up the edit account screen as we need the user to provide their information
            Intent accountSettingsEditIntent = new Intent(mContext, AccountSettingsEditActivity.class);
            startActivity(accountSettingsEditIntent);

        }
    }

    private void doRegistrationInBackground() {

        // The instance ID lookup runs off the main thread. Any exception, including one from a
        // null token, is logged and dropped, so login still goes ahead.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String regid = "";
                try {
                    // The token written in updateUiWithUser must already be stored, because
                    // readStoredToken reads it for the push registration.
                    regid = FirebaseInstanceId.getInstance().getToken();
                    Log.d("MIO","Push token length: " + regid.length());
                    // Register the push token together with the stored login token
                    getPushNotificationTask.execute(regid, readStoredToken());
                } catch (Exception e) {
                    Log.e("blah", e.getMessage());
                }
                return regid;
            }
        }.execute(null, null, null);
    }

    @Override
    public void GetPushNotificationResponseFinish(String output) {

        Log.d("MIO",output);

    }

    /**
     * Returns the stored login token that is sent with the push registration.
     */
    public String readStoredToken() {
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
        return preferenceUtilities.readToken(this);
    }
}
