package com.caldeno.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.caldeno.user.accountSettings.AccountActivity;
import com.caldeno.user.accountSettings.AccountSettingsEditActivity;
import com.caldeno.user.ui.login.OtpActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import stub.StubServer;

/**
 * Phone sign-in of a new user, from the landing screen to the push registration. Alone in its class:
 * Firebase keeps the context of the JVM's first test, and the push id is put where it reads it.
 */
public class NewUserSignInTest extends StubTest {

    @Test
    public void newUserSignsInWithSmsCode() {
        // the push id Play services would have handed to Firebase, in Firebase's own store
        FirebaseInstanceId.getInstance();
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", "push-1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonLogin).performClick();
        OtpActivity otp = SignInTest.send(Screens.next(main), "2175550142");

        SignInTest.type(otp, StubServer.lastCode("2175550142"));
        Screens.waitFor(() -> !pf.readToken(app).isEmpty());
        assertTrue(StubServer.user("2175550142").get("phone_verified").getAsBoolean());
        SignInTest.answerLocation(otp);

        assertTrue(otp.isFinishing());
        assertEquals(Arrays.asList(NewHomeActivity.class.getName(), AccountActivity.class.getName(),
                AccountSettingsEditActivity.class.getName()), SignInTest.started());
        Screens.waitFor(() -> StubServer.devices("2175550142").contains("push-1"));
        assertEquals("pk_test_caldeno_stub", pf.readStripeKey(app));
        AccountSettingsEditActivity edit = Robolectric.buildActivity(AccountSettingsEditActivity.class).setup().get();
        EditText phone = edit.findViewById(R.id.editTextPhoneEdit);
        Screens.waitFor(() -> "2175550142".equals(phone.getText().toString()));
    }
}
