/*
 * Holds the state shared by the phone screen and the code screen: a form-state LiveData fed by the
 * validators and a result LiveData fed by four Retrofit calls. login and loginStart request an SMS
 * code and return a server uuid. signUp and verifyCode send that uuid with the code and return a
 * token key and first name. Each call builds its request with country code "1", enqueues it, and
 * posts either a LoggedInUserView or an error string. The error string comes from the server's
 * error body or from a string resource.
 */
package com.caldeno.user.ui.login;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.caldeno.user.R;
import com.caldeno.user.data.LoginRepository;
import com.caldeno.user.data.model.PhoneVerificationsRequest;
import com.caldeno.user.data.model.PhoneVerificationsResponse;
import com.caldeno.user.data.model.PhoneVerificationsSignUpRequest;
import com.caldeno.user.data.model.PhoneVerificationsSignUpResponse;
import com.caldeno.user.data.remote.CaldenoClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewModel extends ViewModel {

    /**
     * Posted by loginDataChanged and otpDataChanged; the activities show its input error or, when
     * it is clean, start a request.
     */
    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    /**
     * Receives a success view or an error string from each network method's callback; activities
     * observe it and reset it to null once handled.
     */
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private LoginRepository loginRepository;

    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    /**
     * Returned as mutable so the observing activities can clear it after handling a result.
     */
    MutableLiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public void signUp(String phone, String uuid, String code, Context mContext) {

        //Use retrofit to do our sign-up
        PhoneVerificationsSignUpRequest phoneVerificationsSignUpRequest = new PhoneVerificationsSignUpRequest();
        // Fixed to "1", matching the "+1" prefix used when the code was requested.
        phoneVerificationsSignUpRequest.setCountryCode("1");
        phoneVerificationsSignUpRequest.setVerificationCode(code);
        phoneVerificationsSignUpRequest.setUuid(uuid);
        phoneVerificationsSignUpRequest.setPhoneNumber(phone);

        // enqueue runs the request off the main thread, and Retrofit on Android calls back on the
        // main thread, which setValue requires.
        Call<PhoneVerificationsSignUpResponse> call = CaldenoClient.getCaldenoService(mContext).phoneVerificationsSignUp(phoneVerificationsSignUpRequest);

        call.enqueue(new Callback<PhoneVerificationsSignUpResponse>() {
            @Override
            public void onResponse(Call<PhoneVerificationsSignUpResponse> call, Response<PhoneVerificationsSignUpResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("MIO",response.body().toString());

                    // The token key fills the uuid slot and the first name fills the phone slot;
                    // OtpActivity treats a non-null first slot as a completed login.
                    loginResult.setValue(new LoginResult(new LoggedInUserView(
                            response.body().getToken().getKey(),
                            response.body().getUser().getFirstName())));

                } else {

                    // The error body is parsed only to read its message. Concatenating with ""
                    // turns a missing message into the text "null"; an empty or unreadable body
                    // gives the generic message.
                    Gson gson = new GsonBuilder().create();
                    PhoneVerificationsResponse errorResponse= new PhoneVerificationsResponse();
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), PhoneVerificationsResponse.class);

                        loginResult.setValue(new LoginResult(errorResponse != null ? ""+errorResponse.getMessage() : mContext.getString(R.string.otp_failed)));
                    } catch (IOException | JsonParseException e) {
                        loginResult.setValue(new LoginResult(mContext.getString(R.string.otp_failed)));
                    }

                }
            }

            @Override
            public void onFailure(Call<PhoneVerificationsSignUpResponse> call, Throwable t) {
                // Network failures and exceptions raised while running the call arrive here and
                // get the generic code-failure message.
                loginResult.setValue(new LoginResult(mContext.getString(R.string.otp_failed)));
            }
        });

    }


    /**
     * Builds the same request as signUp but sends it to the verify endpoint. A success without a
     * token still posts a LoggedInUserView with both fields null, and OtpActivity then just
     * closes.
     */
    public void verifyCode(String phone, String uuid, String code, Context mContext) {

        //Use retrofit to verify the code
        PhoneVerificationsSignUpRequest phoneVerificationsSignUpRequest = new PhoneVerificationsSignUpRequest();
        phoneVerificationsSignUpRequest.setCountryCode("1");
        phoneVerificationsSignUpRequest.setVerificationCode(code);
        phoneVerificationsSignUpRequest.setUuid(uuid);
        phoneVerificationsSignUpRequest.setPhoneNumber(phone);

        // Same request body as signUp; only the endpoint differs.
        Call<PhoneVerificationsSignUpResponse> call = CaldenoClient.getCaldenoService(mContext).phoneVerificationsVerify(phoneVerificationsSignUpRequest);

        call.enqueue(new Callback<PhoneVerificationsSignUpResponse>() {
            @Override
            public void onResponse(Call<PhoneVerificationsSignUpResponse> call, Response<PhoneVerificationsSignUpResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("MIO",response.body().toString());


                    // getUser is read only when a token came back.
                    if(response.body().getToken()!=null) {
                        loginResult.setValue(new LoginResult(new LoggedInUserView(
                                response.body().getToken().getKey(),
                                response.body().getUser().getFirstName())));
                    } else {
                        loginResult.setValue(new LoginResult(new LoggedInUserView(
                                null,
                                null)));
                    }


                } else {

                    Gson gson = new GsonBuilder().create();
                    PhoneVerificationsResponse errorResponse= new PhoneVerificationsResponse();
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), PhoneVerificationsResponse.class);

                        loginResult.setValue(new LoginResult(errorResponse != null ? ""+errorResponse.getMessage() : mContext.getString(R.string.otp_failed)));
                    } catch (IOException | JsonParseException e) {
                        loginResult.setValue(new LoginResult(mContext.getString(R.string.otp_failed)));
                    }

                }
            }

            @Override
            public void onFailure(Call<PhoneVerificationsSignUpResponse> call, Throwable t) {
                loginResult.setValue(new LoginResult(mContext.getString(R.string.otp_failed)));
            }
        });

    }

    /**
     * Asks the server to send a code by SMS; the uuid in the reply is later passed with the code
     * to signUp or verifyCode.
     */
    public void login(String phone, Context mContext) {

        //Use retrofit to do our login
        PhoneVerificationsRequest phoneVerificationRequest = new PhoneVerificationsRequest();
        phoneVerificationRequest.setCountryCode("1");
        phoneVerificationRequest.setVia("sms");
        // For example, "5550001111" becomes "+15550001111", while the phone number field keeps the
        // bare input.
        phoneVerificationRequest.setFullPhone("+1"+phone);
        phoneVerificationRequest.setPhoneNumber(phone);

        Call<PhoneVerificationsResponse> call = CaldenoClient.getCaldenoService(mContext).phoneVerifications(phoneVerificationRequest);

        call.enqueue(new Callback<PhoneVerificationsResponse>() {
            @Override
            public void onResponse(Call<PhoneVerificationsResponse> call, Response<PhoneVerificationsResponse> response) {
                if (response.isSuccessful()) {

                    // Pairs the server uuid with the phone as typed, since the code screen needs
                    // both.
                    loginResult.setValue(new LoginResult(new LoggedInUserView(response.body().getUuid(),phone)));

                } else {

                    Gson gson = new GsonBuilder().create();
                    PhoneVerificationsResponse errorResponse= new PhoneVerificationsResponse();
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), PhoneVerificationsResponse.class);

                        // Failures here fall back to login_failed rather than otp_failed, as do
                        // the catch and onFailure below.
                        loginResult.setValue(new LoginResult(errorResponse != null ? ""+errorResponse.getMessage() : mContext.getString(R.string.login_failed)));
                    } catch (IOException | JsonParseException e) {
                        loginResult.setValue(new LoginResult(mContext.getString(R.string.login_failed)));
                    }

                }
            }

            @Override
            public void onFailure(Call<PhoneVerificationsResponse> call, Throwable t) {
                loginResult.setValue(new LoginResult(mContext.getString(R.string.login_failed)));
            }
        });
    }


    /**
     * Same as login but calls phoneVerificationsStart. Used when the phone screen was opened with
     * screen "VERIFICATION".
     */
    public void loginStart(String phone, Context mContext) {

        //Use retrofit to do our login
        PhoneVerificationsRequest phoneVerificationRequest = new PhoneVerificationsRequest();
        phoneVerificationRequest.setCountryCode("1");
        phoneVerificationRequest.setVia("sms");
        phoneVerificationRequest.setFullPhone("+1"+phone);
        phoneVerificationRequest.setPhoneNumber(phone);

        // Only the endpoint differs from login; everything else, including error handling,
        // matches.
        Call<PhoneVerificationsResponse> call = CaldenoClient.getCaldenoService(mContext).phoneVerificationsStart(phoneVerificationRequest);

        call.enqueue(new Callback<PhoneVerificationsResponse>() {
            @Override
            public void onResponse(Call<PhoneVerificationsResponse> call, Response<PhoneVerificationsResponse> response) {
                if (response.isSuccessful()) {

                    loginResult.setValue(new LoginResult(new LoggedInUserView(response.body().getUuid(),phone)));

                } else {

                    Gson gson = new GsonBuilder().create();
                    PhoneVerificationsResponse errorResponse= new PhoneVerificationsResponse();
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), PhoneVerificationsResponse.class);

                        loginResult.setValue(new LoginResult(errorResponse != null ? ""+errorResponse.getMessage() : mContext.getString(R.string.login_failed)));
                    } catch (IOException | JsonParseException e) {
                        loginResult.setValue(new LoginResult(mContext.getString(R.string.login_failed)));
                    }

                }
            }

            @Override
            public void onFailure(Call<PhoneVerificationsResponse> call, Throwable t) {
                loginResult.setValue(new LoginResult(mContext.getString(R.string.login_failed)));
            }
        });
    }

    /**
     * The OTP error goes in the same input error slot, because both screens read errors from
     * getInputError.
     */
    public void otpDataChanged(String otp, String password) {
        // For example, " 12345 " trims to 5 characters and is rejected with invalid_otp.
        if (!isOtpValid(otp)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_otp, null));
        } else {
            // A state with no input error is what lets the activities go ahead and send the
            // request.
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    /**
     * Called on each Done key and button click; setValue dispatches every time even when the state
     * is unchanged, so repeated clicks each reach the observer.
     */
    public void loginDataChanged(String phone, String password) {
        if (!isPhoneValid(phone)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // A placeholder phone validation check
    private boolean isPhoneValid(String phone) {
        // A null phone is rejected before trim is reached.
        if (phone == null) {
            return false;
        }

        //Phone number must be at least 10
        return phone.trim().length() >= 10;
    }

    private boolean isOtpValid(String otp) {
        if (otp == null) {
            return false;
        }

        //Code must be at least 6
        return otp.trim().length() >= 6;
    }

    // A placeholder password validation check
    private boolean isPasswordValid(String password) {
        return password != null && password.trim().length() > 5;
    }
}
