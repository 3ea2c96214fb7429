/*
 * Drives the account screen, profile editing with camera and gallery pictures, the crop screen and
 * a refused membership request against the stub server. Native graphics mode gives bitmaps real
 * pixels, so crop() can read the alpha of the circular preview. hostApp registers activities in
 * the shadow package manager so that the browser and camera intents resolve. picture() supplies
 * the JPEG bytes that the camera or gallery would return. crop() runs the CropImage activity that
 * the edit screen asks for and hands its result back. Saved changes are checked both on the
 * screens and in the user record the stub stores.
 */
package com.caldeno.user.accountSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.caldeno.user.AddMembershipActivity;
import com.caldeno.user.AddressesActivity;
import com.caldeno.user.Constants;
import com.caldeno.user.NewHomeActivity;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.caldeno.user.orders.OrderHistoryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** The account screen, editing the profile with a photo, and a refused membership request. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends StubTest {

    /** The home screen's profile icon opens the account screen; its links and buttons lead on. */
    @Test
    public void accountScreen() throws Exception {
        Screens.signIn(DANA);
        // Without an activity for https VIEW intents, the terms and privacy links would have
        // nothing to start.
        hostApp("browser", Intent.ACTION_VIEW, "https");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_profile);
        AccountActivity account = Screens.next(home);
        TextView name = account.findViewById(R.id.textViewAccountName);
        // The profile loads in the background, so the name is awaited before it is read.
        Screens.waitFor(() -> name.length() > 0);
        assertEquals("Dana Reyes", name.getText().toString());
        // The email row shows the sign-in number, while the email preference holds the address
        // from the profile.
        assertEquals(DANA, text(account, R.id.textViewAccountEmail));
        assertEquals("Version 1.5.3", text(account, R.id.textViewVersion));
        assertEquals("dana@example.com", pf.readKeyValue(app, Constants.PREFERENCE_USER_EMAIL));

        // Each getNextStartedActivity takes one intent off the queue, so the clicks and checks
        // must stay in step.
        ShadowActivity shadow = shadowOf(account);
        account.findViewById(R.id.buttonTerms).performClick();
        assertEquals(app.getString(R.string.url_terms), shadow.getNextStartedActivity().getDataString());
        account.findViewById(R.id.buttonPrivacyPolicy).performClick();
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.url_privacy), privacy.getDataString());
        // The two arrays pair by index: each button must start the screen at the same position.
        int[] buttons = {R.id.buttonPaymentMethods, R.id.buttonMyOrders, R.id.buttonMyAddresses, R.id.buttonProfile};
        Class<?>[] screens = {CreditCardInfoActivity.class, OrderHistoryActivity.class, AddressesActivity.class, AccountSettingsEditActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            account.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A new user fills the profile, takes a photo (camera, crop, circle preview) and saves it with a new phone. */
    @Test
    public void editProfile() throws Exception {
        // A new user whose profile has no first name, as the empty-field assertion expects.
        Screens.signIn("2175550177");
        hostApp("camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = controller.get();
        account.findViewById(R.id.buttonProfile).performClick();
        AccountSettingsEditActivity edit = Screens.next(account);
        EditText first = edit.findViewById(R.id.editTextFirstNameEdit);
        EditText phone = edit.findViewById(R.id.editTextPhoneEdit);
        // The phone arriving shows the profile has loaded; checking or typing earlier could be
        // overwritten by the load.
        Screens.waitFor(() -> phone.length() > 0);
        assertEquals("", first.getText().toString());
        first.setText("Ana");
        edit.<EditText>findViewById(R.id.editTextLastNameEdit).setText("Lima");
        phone.setText("(217) 555-0178");

        edit.findViewById(R.id.imageViewAccountSettingsEdit).performClick();
        // Item 0 of the picture dialog leads to the camera and item 1 to the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The JPEG is written to the EXTRA_OUTPUT uri, where the edit screen reads the camera's
        // picture, because the result intent carries no data.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        crop(edit);

        edit.findViewById(R.id.buttonEditAccountDone).performClick();
        Screens.waitFor(edit::isFinishing);
        // The stub keeps the user under the new phone number, so the record is looked up by it.
        JsonObject user = StubServer.user("2175550178");
        assertEquals("Ana", user.get("first_name").getAsString());
        assertEquals("Lima", user.get("last_name").getAsString());
        assertTrue(user.getAsJsonObject("avatar").get("original_url").getAsString().endsWith(".jpg"));
        // Pausing and resuming the account screen makes it reload the profile, which now shows the
        // new name.
        controller.pause().resume();
        Screens.waitFor(() -> text(account, R.id.textViewAccountName).equals("Ana Lima"));
    }

    /** Blank names and an empty phone each get their message and nothing is sent; a gallery picture is cropped too. */
    @Test
    public void editProfileChecks() throws Exception {
        Screens.signIn(DANA);
        AccountSettingsEditActivity edit = Robolectric.buildActivity(AccountSettingsEditActivity.class).setup().get();
        EditText first = edit.findViewById(R.id.editTextFirstNameEdit);
        Screens.waitFor(() -> first.length() > 0);
        // A first name of spaces counts as blank. With all three fields wrong, three dialogs show,
        // in the order the assertion lists them.
        first.setText("  ");
        edit.<EditText>findViewById(R.id.editTextLastNameEdit).setText("");
        edit.<EditText>findViewById(R.id.editTextPhoneEdit).setText("");
        edit.findViewById(R.id.buttonEditAccountDone).performClick();
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            messages.add(shadowOf((AlertDialog) d).getMessage().toString());
        }
        assertEquals(List.of(app.getString(R.string.offensive_first_name_error), app.getString(R.string.offensive_last_name_error),
                app.getString(R.string.phone_error_message)), messages);
        // After settling, the screen is still open and the stub still holds the old first name, so
        // nothing was saved.
        Screens.settle();
        assertFalse(edit.isFinishing());
        assertEquals("Dana", StubServer.user(DANA).get("first_name").getAsString());

        edit.findViewById(R.id.imageViewAccountSettingsEdit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The gallery request wraps an ACTION_PICK intent in EXTRA_INTENT rather than starting it
        // directly.
        assertEquals(Intent.ACTION_PICK, gallery.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Registering the bytes lets the content resolver open the picked uri as if the gallery
        // held the picture.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(edit);
    }

    /** The edit screen is left before the profile loads, and again before a save is answered. */
    @Test
    public void leavingBeforeTheAnswerArrives() {
        Screens.signIn(DANA);
        // The screen is destroyed before its profile load is answered; settling delivers the
        // answer to the dead screen, and the test passes if nothing throws.
        Robolectric.buildActivity(AccountSettingsEditActivity.class).create().destroy();
        Screens.settle();

        ActivityController<AccountSettingsEditActivity> controller = Robolectric.buildActivity(AccountSettingsEditActivity.class).setup();
        EditText first = controller.get().findViewById(R.id.editTextFirstNameEdit);
        Screens.waitFor(() -> first.length() > 0);
        controller.get().findViewById(R.id.buttonEditAccountDone).performClick();
        // Same for a save: the screen is torn down while the update request is still pending.
        controller.pause().stop().destroy();
        Screens.settle();
    }

    /** Membership (its path through the screens is in CartTest): a refused request gets the screen's other message. */
    @Test
    public void membershipRejected() {
        // The stub refuses the membership request made with this token.
        pf.writeToken(app, "expired");
        AddMembershipActivity add = Robolectric.buildActivity(AddMembershipActivity.class).setup().get();
        add.<EditText>findViewById(R.id.editTextMembership).setText("4000123456");
        add.findViewById(R.id.buttonSave).performClick();
        Screens.waitFor(() -> app.getString(R.string.bn_discount_error_message).equals(message()));
        assertFalse(add.isFinishing());
        // After a refused request the membership preference stays empty.
        assertEquals("", pf.readKeyValue(app, Constants.PREFERENCE_USER_MEMBERSHIP));
    }

    /** Runs the crop screen the edit screen asked for, saves, and hands its result back; the preview becomes a circle. */
    private void crop(AccountSettingsEditActivity edit) {
        // The crop request is the next start after the camera or gallery result was handed in.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        ViewGroup content = crop.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(edit).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ImageView preview = edit.findViewById(R.id.imageViewAccountSettingsEdit);
        Screens.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // A transparent corner and an opaque centre show the preview was masked to a circle.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    /** A picture as a camera would take it: 640 x 480, two colours. */
    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(30, 120, 200));
        // The clip limits the second fill to the left half: the left 320 columns are yellow and
        // the right half stays blue.
        c.clipRect(0, 0, 320, 480);
        c.drawColor(Color.rgb(240, 200, 40));
        return b;
    }

    /** Installs a host app (browser, camera) that answers the action. */
    private static void hostApp(String name, String action, String scheme) throws Exception {
        ComponentName c = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents resolve only to filters with the DEFAULT category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the browser is given a scheme; the camera intent carries no data uri to match.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(c, filter);
    }
}
