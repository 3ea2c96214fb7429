/*
 * Collects a phone number, asks the server to send a code by SMS, then opens OtpActivity with the
 * uuid the server returned and the typed phone. A click sets clickedButton and asks the view model
 * to validate. The form-state observer sends a request only when the state is valid and the flag
 * is set. The result observer then opens the code screen or shows a dialog. The screen extra
 * chooses the endpoint, loginStart for "VERIFICATION" and login otherwise, and also decides
 * whether this screen closes when the code screen opens.
 */
package com.caldeno.user.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.caldeno.user.R;

public class LoginPhoneActivity extends AppCompatActivity {

    private LoginViewModel loginViewModel;
    Context mContext;
    /**
     * Set by the button and cleared by the form-state observer, so only a click sends a request;
     * validating from the keyboard's Done action just shows errors.
     */
    boolean clickedButton = false;

    /**
     * Stays empty when the intent carries no extras, which takes the login path rather than
     * loginStart.
     */
    String screen = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);

        //Grab the intent that called this activity and get all the information it passed to it
        Intent oldIntent=getIntent();

        Bundle bundle = oldIntent.getExtras();
        if (bundle != null) {
            screen = bundle.getString("screen");
        }

        mContext = this;

        // The factory is required because LoginViewModel takes a repository; the model is scoped
        // to this activity, so it outlives a rotation.
        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        final EditText phoneEditText = findViewById(R.id.mobilePhone);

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
                    // Cleared on error too, so a later valid check from the Done key cannot send a
                    // request left over from the failed click.
                    clickedButton = false;
                    phoneEditText.setError(getString(loginFormState.getInputError()));
                }
                else {
                    if (clickedButton) {
                        clickedButton = false;
                        // Shown here and hidden again by the result observer, for success and
                        // error alike.
                        loadingProgressBar.setVisibility(View.VISIBLE);

                        if(screen.equals("VERIFICATION")) {
                            loginViewModel.loginStart(phoneEditText.getText().toString(),mContext);
                        } else {
                            loginViewModel.login(phoneEditText.getText().toString(),mContext);
                        }
                    }
                }
            }
        });

        loginViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(@Nullable LoginResult loginResult) {
                if (loginResult == null) {
                    return;
                }
                // Hidden before either branch runs, so the bar never stays up after a reply.
                loadingProgressBar.setVisibility(View.GONE);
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

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done triggers validation; returning false leaves the event unconsumed so
                // the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginViewModel.loginDataChanged(phoneEditText.getText().toString(),"");
                }
                return false;
            }
        });



        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedButton = true;
                loginViewModel.loginDataChanged(phoneEditText.getText().toString(),"");
            }
        });
    }

    private void updateUiWithUser(LoggedInUserView model) {
        // In the VERIFICATION flow this screen closes first, so going back from the code screen
        // skips it; otherwise it stays beneath OtpActivity on the back stack.
        if(screen.equals("VERIFICATION")) {
            finish();
            Intent otpIntent = new Intent(this, OtpActivity.class);
            otpIntent.putExtra("uuid", model.getUuid());
            otpIntent.putExtra("phone", model.getPhone());
            otpIntent.putExtra("screen", screen);
            startActivity(otpIntent);
        } else {
            Intent otpIntent = new Intent(this, OtpActivity.class);
            otpIntent.putExtra("uuid", model.getUuid());
            otpIntent.putExtra("phone", model.getPhone());
            otpIntent.putExtra("screen", screen);
            startActivity(otpIntent);
        }
    }

    private void showLoginFailed(String errorString) {

        // Any error, server message or generic, leads to this same prompt.
        String message = "Please login with your email to continue";
        String title = "Account Verification Required";

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Next returns the starting intent as the result with key "login" and
                        // closes, leaving the caller to act on it; Cancel only dismisses, so the
                        // number can be edited and sent again.
                        Intent intent = getIntent();
                        intent.putExtra("key", "login");
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
