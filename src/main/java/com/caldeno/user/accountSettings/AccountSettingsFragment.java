/*
 * Shows the signed-in user's account screen. It wires each row to another activity, a web page or
 * logout, and displays the installed version name. Each time the fragment resumes it starts a
 * fresh GetUserTask with the stored token, and the reply arrives in GetUserResponseFinish. Replies
 * from that task and from UpdateUserTask both pass through saveUserInfo, which parses the user
 * JSON, writes name, image and email to preferences and fills the header views. The pf field is
 * only assigned at the end of onCreateView, so onResume and the payment-row handler depend on that
 * having run first.
 */
package com.caldeno.user.accountSettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.caldeno.user.AddressesActivity;
import com.caldeno.user.Constants;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.MainActivity;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.OrderHistoryActivity;
import com.caldeno.user.tasks.GetUserInterface;
import com.caldeno.user.tasks.GetUserTask;
import com.caldeno.user.tasks.UpdateUserInterface;
import com.caldeno.user.tasks.UpdateUserTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the callback of both tasks so their results come back to this fragment, and
 * keeps the last parsed first and last name in mFirstName and mLastName.
 */
public class AccountSettingsFragment extends Fragment implements UpdateUserInterface, GetUserInterface {
    View rootView;

    /**
     * Created up front so the first cancel call in onEditAccountDoneClicked never runs on null;
     * each submit then replaces it with a new instance.
     */
    UpdateUserTask updateUserTask = new UpdateUserTask();
    /**
     * Created up front for the same reason: onResume cancels whatever instance is here before
     * building the next one.
     */
    GetUserTask getUserTask = new GetUserTask();
    /**
     * Assigned near the end of onCreateView; most other methods create their own local
     * PreferenceUtilities instead of using this field.
     */
    PreferenceUtilities pf;

    String mFirstName = "";
    String mLastName = "";
    Drawable mDrawable = null;
    String mEncodedImage = null;

    TextView textViewAccountEmail, textViewVersion;
    LinearLayout buttonLogout, buttonPrivacyPolicy, buttonPaymentMethods, buttonMyAddresses, buttonMyOrders, buttonTerms, buttonProfile;
    ImageView imageViewAccountSettings;

    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is cached as the context for intents, dialogs and preference calls for
        // the rest of the fragment's life.
        mContext = getActivity();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);

        buttonLogout = rootView.findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoutClicked(view);
            }
        });

        buttonPrivacyPolicy = rootView.findViewById(R.id.buttonPrivacyPolicy);
        buttonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrivacyPolicyClicked(view);
            }
        });

        buttonPaymentMethods = rootView.findViewById(R.id.buttonPaymentMethods);
        buttonPaymentMethods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent paymentIntent = new Intent(mContext, CreditCardInfoActivity.class);

                // The stored use_payment_service boolean is passed on as an extra of the same
                // name. pf is already set here, because a click can only arrive after onCreateView
                // has returned.
                paymentIntent.putExtra("use_payment_service", pf.readBooleanKeyValue(mContext, "use_payment_service"));

                startActivity(paymentIntent);
            }
        });

        buttonMyOrders = rootView.findViewById(R.id.buttonMyOrders);
        buttonMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OrderHistoryActivity.class);

                startActivity(intent);
            }
        });

        buttonMyAddresses = rootView.findViewById(R.id.buttonMyAddresses);
        buttonMyAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddressesActivity.class);

                startActivity(intent);
            }
        });

        buttonTerms = rootView.findViewById(R.id.buttonTerms);
        buttonTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTermsofUseClicked(view);
            }
        });

        textViewAccountEmail = rootView.findViewById(R.id.textViewAccountEmail);
        // Tapping the line under the name opens the profile editor, just like the profile row.
        textViewAccountEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEditProfileClicked(view);
            }
        });

        imageViewAccountSettings = rootView.findViewById(R.id.imageViewAccountSettings);

        buttonProfile = rootView.findViewById(R.id.buttonProfile);
        buttonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEditProfileClicked(view);
            }
        });

        try {
            // Looks up the version by this app's own package name. If NameNotFoundException is
            // thrown, the next lines are skipped: textViewVersion stays unassigned and the layout
            // keeps its own text.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

            textViewVersion = rootView.findViewById(R.id.textViewVersion);
            // The version name is appended straight after the label text, with no separator added
            // here.
            textViewVersion.setText(getString(R.string.account_settings_version) + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // No listener can run before the view is returned, so assigning pf last still comes before
        // every use.
        pf = new PreferenceUtilities();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each task object is started only once. Any earlier one is cancelled, dropped and
        // replaced before execute, so each resume sends exactly one new request.
        getUserTask.cancel(true);
        getUserTask = null;
        getUserTask = new GetUserTask();
        // The callback must be set before execute, because the result is delivered through
        // GetUserResponseFinish.
        getUserTask.getUserInterface = this;

        getUserTask.execute(this.pf.readToken(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**************************************************************************************************************
     ** BUTTONS
     ***************************************************************************************************************/
    public void onEditAccountCancelClicked(View view) {

    }

    /**
     * Checks both name fields independently, so a bad first name and a bad last name each show
     * their own dialog. The update is sent only when both pass. A field that is not found in this
     * fragment's view counts as an error.
     */
    public void onEditAccountDoneClicked(View view) {
        EditText editTextFirstNameEdit = rootView.findViewById(R.id.editTextFirstNameEdit);
        EditText editTextLastNameEdit = rootView.findViewById(R.id.editTextLastNameEdit);

        String firstName = "";
        String lastName = "";
        Boolean errors = false;
        DialogUtilities du = new DialogUtilities();

        // first name
        if (editTextFirstNameEdit != null && du.validateName(editTextFirstNameEdit.getText().toString())) {
            firstName = editTextFirstNameEdit.getText().toString();
        } else {
            du.showDialog(mContext, R.string.offensive_first_name_error);
            errors = true;
        }

        // last name
        if (editTextLastNameEdit != null && du.validateName(editTextLastNameEdit.getText().toString())) {
            lastName = editTextLastNameEdit.getText().toString();
        } else {
            du.showDialog(mContext, R.string.offensive_last_name_error);
            errors = true;
        }

        if (!errors) {
            // Done is made unclickable and the progress bar shown before the request starts, so a
            // repeat tap cannot send a second update. Only the failure path in
            // UpdateUserResponseFinish unlocks them again.
            disableEditAccountActions();

            PreferenceUtilities pf = new PreferenceUtilities();

            updateUserTask.cancel(true);
            updateUserTask = null;
            updateUserTask = new UpdateUserTask();
            updateUserTask.updateUserInterface = this;

            // Arguments in order: the token, two empty strings, the first name, the last name,
            // then mEncodedImage, which may be null.
            updateUserTask.execute(pf.readToken(mContext), "", "", firstName, lastName, mEncodedImage);
        }
    }

    /**
     * Clears the stored token, the cart and the saved current venue, and signs out of the Facebook
     * SDK session. It then restarts at MainActivity.
     */
    public void onLogoutClicked(View view) {
        PreferenceUtilities pf = new PreferenceUtilities();

        pf.writeToken(mContext, null);

        CartItemsContent.clearOrdersMenu();
        pf.putObject(mContext, "CURRENT_VENUE", null);
        LoginManager.getInstance().logOut(); // force log out from facebook

        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP with NEW_TASK brings up MainActivity and clears activities above an existing
        // instance. Finishing the host activity keeps Back from returning to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    public void onEditProfileClicked(View view) {
        startActivity(new Intent(mContext, AccountSettingsEditActivity.class));
    }

    @Override
    public void UpdateUserResponseFinish(String result) {
        if(result != null)
            saveUserInfo(result);
        else{
            enableEditAccountActions();
            DialogUtilities dialogUtilities = new DialogUtilities();
            dialogUtilities.showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
        }
    }

    @Override
    public void GetUserResponseFinish(String result) {
        // Uses the same null convention as the update callback, but nothing needs unlocking
        // because fetching never disables the form.
        if(result != null) {
            saveUserInfo(result);
        } else{
            DialogUtilities dialogUtilities = new DialogUtilities();
            dialogUtilities.showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
        }
    }

    /**
     * Expects a body shaped like {"user": {first_name, last_name, email, phone, avatar:
     * {original_url}, authentication_profiles: [...]}}. For example, first_name X and last_name Y
     * give the stored and displayed name "X Y".
     */
    public void saveUserInfo(String result) {
        // The outer try swallows any exception not caught by the parsing block, so a failure after
        // parsing stops partway without a dialog.
        try {
            String name = "";
            String email = "";
            String image_url = "";
            String mobile = "";
            PreferenceUtilities pf = new PreferenceUtilities();
            Log.d("MIO", result);

            try {
                JSONObject jsonObjectResponse = new JSONObject(result);
                JSONObject jsonObjectUserData = jsonObjectResponse.getJSONObject("user");
                mFirstName = jsonObjectUserData.getString("first_name");
                mLastName = jsonObjectUserData.getString("last_name");
                name = mFirstName + " " + mLastName;
                email = jsonObjectUserData.getString("email");
                // avatar.original_url is required: if it is absent, the whole save ends in the
                // JSONException branch.
                image_url = jsonObjectUserData.getJSONObject("avatar").getString("original_url");
                mobile = jsonObjectUserData.getString("phone");

                try {
                    // no own avatar: fall back to the first linked profile's image
                    if ("/avatars/original/missing.png".equals(image_url)) {
                        // Any failure here, such as an empty or missing authentication_profiles
                        // array, is swallowed, and image_url keeps the avatar path already read.
                        JSONArray jsonArray = jsonObjectUserData.getJSONArray("authentication_profiles");
                        image_url = jsonArray.getJSONObject(0).getString("profile_image_url");
                    }
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                // a response missing one of the fields changes nothing stored or shown
                new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                return;
            }

            // Here writeKeyValue takes the value first and the key second.
            pf.writeKeyValue(mContext, name, Constants.PREFERENCE_USER_NAME);
            pf.writeKeyValue(mContext, image_url, Constants.PREFERENCE_USER_IMAGE);
            pf.writeKeyValue(mContext, email, Constants.PREFERENCE_USER_EMAIL);

            TextView textViewAccountName = rootView.findViewById(R.id.textViewAccountName);
            TextView textViewAccountEmail = rootView.findViewById(R.id.textViewAccountEmail);

            // The line under the name is filled with the phone field from the response.
            textViewAccountEmail.setText(mobile);

            textViewAccountName.setText(name);

            // Glide loads the preference stored under user_image, crops it to a circle and shows
            // the account icon until the image arrives.
            if (imageViewAccountSettings != null) {
                Glide.with(this).load(pf.readKeyValue(getActivity(), "user_image"))
                        .bitmapTransform(new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool()))
                        .placeholder(R.drawable.ic_account_circle_white_48dp)
                        .into(imageViewAccountSettings);
            }
        } catch (Exception e) {

        }
    }

    public void onTermsofUseClicked(View view) {
        // go to url
        Uri webpage = Uri.parse(getString(R.string.url_terms));
        // Opens the terms URL in any app that handles ACTION_VIEW. If resolveActivity returns
        // null, no handler exists and the tap does nothing instead of throwing
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void onPrivacyPolicyClicked(View view) {
        // go to url
        Uri webpage = Uri.parse(getString(R.string.url_privacy));
        // Same pattern as the terms row, using the privacy URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /***********************************************************************************************
     * Private methods
     ************************************************************************************************/
    private void enableEditAccountActions() {
        // This method and disableEditAccountActions mirror each other. Both look the views up by
        // id on every call and do nothing for any view this layout lacks.
        Button buttonEditAccountDone = rootView.findViewById(R.id.buttonEditAccountDone);

        if (buttonEditAccountDone != null) {
            buttonEditAccountDone.setClickable(true);
        }

        ProgressBar progressBarAccountSettingsEdit = rootView.findViewById(R.id.progressBarAccountSettingsEdit);

        if (progressBarAccountSettingsEdit != null) {
            // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift
            // neighbouring views.
            progressBarAccountSettingsEdit.setVisibility(View.INVISIBLE);
        }
    }

    private void disableEditAccountActions() {
        Button buttonEditAccountDone = rootView.findViewById(R.id.buttonEditAccountDone);

        if (buttonEditAccountDone != null) {
            buttonEditAccountDone.setClickable(false);
        }

        ProgressBar progressBarAccountSettingsEdit = rootView.findViewById(R.id.progressBarAccountSettingsEdit);

        if (progressBarAccountSettingsEdit != null) {
            // bringToFront raises the bar above its sibling views so the form does not hide it
            // while it is visible.
            progressBarAccountSettingsEdit.bringToFront();
            progressBarAccountSettingsEdit.setVisibility(View.VISIBLE);
        }
    }
}
