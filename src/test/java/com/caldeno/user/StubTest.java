package com.caldeno.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.caldeno.user.orders.CartItemsContent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import stub.StubServer;

/** Base of the tests: the stub server, fresh state for each test, and the helpers the test classes share. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    protected static final String DANA = "2175550100";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final PreferenceUtilities pf = new PreferenceUtilities();
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void stub() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
        CartItemsContent.clearOrdersMenu();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog shown last, or null when none shows. */
    protected static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** A call to the api host as the app makes it, for what happens outside the screens under test; answers the body. */
    protected static String api(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.orderapp.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, "POST".equals(method) ? 201 : 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Checks the user in at the venue and adds each item to the cart, as the add-on screen does: "menu item id",
     * then "*count" (1 when not given), then "+add-on id" for each add-on.
     */
    protected static void fill(String token, String venue, String... items) throws Exception {
        api("POST", "/users/v1/check-ins", token, "{\"check_in\":{\"venue_id\":\"" + venue + "\"}}");
        for (String item : items) {
            String[] ids = item.split("\\+");
            String[] count = (ids[0] + "*1").split("\\*");
            String line = api("POST", "/users/v1/orders/current/items", token, "{\"item\":{\"menu_item_id\":\"" + count[0] + "\",\"count\":\"" + count[1] + "\"}}")
                    .replaceAll(".*?\"id\":\"(\\d+)\".*", "$1");
            for (int i = 1; i < ids.length; i++) {
                api("POST", "/users/v1/orders/current/items/" + line + "/addons", token, "{\"addon\":{\"menu_addon_id\":\"" + ids[i] + "\"}}");
            }
        }
    }

    /** Orders the items (as for fill) at the venue for pickup, paid with Dana's card token; answers the order's id. */
    protected static String order(String token, String venue, String... items) throws Exception {
        fill(token, venue, items);
        return api("POST", "/users/v1/orders", token, "{\"order\":{\"fulfillment_mode\":\"pickup\",\"stripe_token\":\"tok_seeded_dana\"}}")
                .replaceAll(".*?\"id\":(\\d+).*", "$1");
    }

    /** Signs Dana in, with the device's time zone pinned to the venues' own until the test ends; answers her token. */
    protected static String signInAtTheVenuesTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        return Screens.signIn(DANA);
    }

    @After
    public void zone() {
        TimeZone.setDefault(ZONE);
    }
}
