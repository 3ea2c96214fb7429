/*
 * Covers the sign-in paths against the stub server: the phone and code errors, verifying a changed
 * phone from the profile, a returning user, and signing out. The send, type and answerLocation
 * helpers stand in for the user on the phone screen, the code screen and the permission dialog.
 * The started helper drains the application's started intents oldest first; send calls it before
 * acting, so the lists checked afterwards hold only the screens that followed. Server failures are
 * simulated with StubServer.override, and each test resets it with null values.
 */
package com.caldeno.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldeno.user.accountSettings.AccountActivity;
import com.caldeno.user.accountSettings.AccountSettingsEditActivity;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.ui.login.LoginPhoneActivity;
import com.caldeno.user.ui.login.OtpActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

/** Sign-in jobs: the errors of the phone sign-in, phone verification from the profile, returning user, sign out. */
public class SignInTest extends StubTest {

    @Test
    public void phoneAndCodeErrors() {
        LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.mobilePhone);
        phone.setText("217555010");
        // Nine digits fail the screen's own check: the field shows invalid_username and no code
        // reaches the stub for that number.
        login.findViewById(R.id.login).performClick();
        assertEquals(app.getString(R.string.invalid_username), String.valueOf(phone.getError()));
        assertNull(StubServer.lastCode("217555010"));

        // ten characters pass the screen, the server refuses the number
        phone.setText("217-555-01");
        login.findViewById(R.id.login).performClick();
        // The server's refusal arrives on a background call, so the test waits for the dialog to
        // appear.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Account Verification Required", shadowOf(dialog).getTitle().toString());
        // so does an answer without a body
        StubServer.override("/identity/phone_verifications", 503, "");
        login.findViewById(R.id.login).performClick();
        // Waiting for a different dialog object ensures that the title checked next comes from the
        // empty 503 answer and not from the earlier one.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestDialog() != dialog);
        assertEquals("Account Verification Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Null values clear the override, so later calls reach the stub's normal handlers.
        StubServer.override(null, 0, null);

        ActivityController<LoginPhoneActivity> phoneScreen = Robolectric.buildActivity(LoginPhoneActivity.class).setup();
        OtpActivity otp = send(phoneScreen.get(), DANA);
        phoneScreen.recreate(); // turned while under the code screen: the code screen is not opened again
        // send has already drained the intent that opened the code screen, so an empty list means
        // the recreated phone screen started nothing.
        assertEquals(List.of(), started());
        EditText code = otp.findViewById(R.id.mobilePhone);
        // Five digits fail locally: the field shows invalid_otp without a call being made.
        type(otp, "12345");
        assertEquals(app.getString(R.string.invalid_otp), String.valueOf(code.getError()));

        String right = StubServer.lastCode(DANA);
        // This picks a six-digit code sure to differ from the right one: "000001" if the right
        // code is "000000", otherwise "000000".
        type(otp, right.equals("000000") ? "000001" : "000000");
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The code you entered is not valid", ShadowToast.getTextOfLatestToast());
        // A wrong code must leave the stored token empty.
        assertEquals("", pf.readToken(app));
        // The sign-up endpoint is forced to fail, so the right code yields the
        // could-not-be-verified toast instead.
        StubServer.override("/identity/phone_verifications/sign_up", 500, "Service Unavailable");
        type(otp, right);
        Screens.waitFor(() -> "The code could not be verified".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.override(null, 0, null);

        // the right code still works; a user with a first name goes straight home
        type(otp, right);
        Screens.waitFor(() -> !pf.readToken(app).isEmpty());
        answerLocation(otp);
        // Because this user already has a first name, only NewHomeActivity starts and no profile
        // screens follow.
        assertEquals(Arrays.asList(NewHomeActivity.class.getName()), started());
    }

    @Test
    public void changedPhoneIsVerifiedFromProfile() {
        Screens.signIn(DANA);
        AccountSettingsEditActivity edit = Robolectric.buildActivity(AccountSettingsEditActivity.class).setup().get();
        // The Done button becomes clickable only once the user's data has loaded.
        Screens.waitFor(() -> edit.findViewById(R.id.buttonEditAccountDone).isClickable());
        ((EditText) edit.findViewById(R.id.editTextPhoneEdit)).setText("2175550177");
        edit.findViewById(R.id.buttonEditAccountDone).performClick();
        Screens.waitFor(edit::isFinishing);

        AccountSettingsEditActivity again = Robolectric.buildActivity(AccountSettingsEditActivity.class).setup().get();
        EditText phone = again.findViewById(R.id.editTextPhoneEdit);
        // TextInputLayout keeps its EditText inside an inner frame, hence the two getParent calls.
        TextInputLayout layout = (TextInputLayout) phone.getParent().getParent();
        // The suffix marks the saved phone number as not yet verified.
        Screens.waitFor(() -> " (Needs verification)".equals(String.valueOf(layout.getSuffixText())));
        assertEquals("2175550177", phone.getText().toString());
        phone.performClick();
        OtpActivity otp = send(Screens.next(again), "2175550177");
        // The code screen is told through the "screen" extra that this is a verification, not a
        // sign-in.
        assertEquals("VERIFICATION", otp.getIntent().getStringExtra("screen"));

        type(otp, StubServer.lastCode("2175550177"));
        Screens.waitFor(otp::isFinishing);
        // The stub's record is now found under the new phone number, verified, with the first name
        // kept.
        assertTrue(StubServer.user("2175550177").get("phone_verified").getAsBoolean());
        assertEquals("Dana", StubServer.user("2175550177").get("first_name").getAsString());
    }

    @Test
    public void returningUserGoesHome() {
        Screens.signIn(DANA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A stored token hides the login button on the landing screen.
        assertEquals(View.GONE, main.findViewById(R.id.buttonLogin).getVisibility());
        // Only after the location answer does MainActivity finish and start HomeActivity.
        answerLocation(main);
        assertTrue(main.isFinishing());

        HomeActivity home = Screens.next(main);
        TextView user = home.findViewById(R.id.textViewuser);
        Screens.waitFor(() -> "Dana Reyes".equals(user.getText().toString()));
        assertEquals("pk_test_caldeno_stub", pf.readStripeKey(app));
    }

    @Test
    public void signOutClearsTokenAndCart() {
        // the provider Android runs at process start to set up the Facebook SDK (Robolectric runs none)
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Screens.signIn(DANA);
        // A cart item is added so that the sign-out can be seen to empty the cart.
        CartItemsContent.addItem(new CartItemsContent.OrderItem(app, "1", "Burger", "1250", "1", "", "", "0"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.buttonLogout).performClick();

        assertEquals("", pf.readToken(app));
        assertTrue(CartItemsContent.getOrders().isEmpty());
        assertTrue(account.isFinishing());
        MainActivity main = Screens.next(account);
        // After sign-out, the landing screen shows the login button again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonLogin).getVisibility());
    }

    /** Enters the phone, taps the button and opens the code screen the answer leads to. */
    static OtpActivity send(LoginPhoneActivity login, String phone) {
        // Earlier started intents are drained first, so later calls to started see only what
        // follows this one.
        started();
        ((EditText) login.findViewById(R.id.mobilePhone)).setText(phone);
        login.findViewById(R.id.login).performClick();
        // Peek leaves the intent in place for Screens.next to take.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Screens.next(login);
    }

    static void type(OtpActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.mobilePhone)).setText(code);
        // The code screen reuses the login button id for its submit action.
        otp.findViewById(R.id.login).performClick();
    }

    /** The user grants the location permission the screen asked for. */
    static void answerLocation(Activity activity) {
        // The activity's last permission request is read back; its first permission must be fine
        // location. It is then granted in the shadow application and the result is delivered as
        // the system would deliver it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Takes the screens started so far, in order (the permission dialog left out). */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        // Intents come back newest first, so inserting each one at the front restores the order of
        // starting: taking C, B, A yields [A, B, C]. Intents without a component, such as the
        // permission dialog, are skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) names.add(0, i.getComponent().getClassName());
        }
        return names;
    }
}
