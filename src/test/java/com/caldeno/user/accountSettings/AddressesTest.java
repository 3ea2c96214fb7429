/*
 * Robolectric tests for the address list screen, both as a user's own list and as a venue's
 * delivery-address picker, and for the screen that adds an address, run against the stub server as
 * DANA. The platform Geocoder is replaced by GivenGeocoder, whose answer is a static list each
 * test sets before it picks a place. That shadow also records whether the look-up ran on the main
 * looper. The helpers keep the tests in step with background work: rows waits until exactly the
 * expected rows are laid out, and pick drives the place search and then settles. address builds
 * Geocoder answers, and without drops the generated id so saved JSON can be compared whole.
 */
package com.caldeno.user.accountSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldeno.user.AddAddressActivity;
import com.caldeno.user.AddressesActivity;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stub.StubServer;

/** The user's addresses, the delivery-address pick, and adding an address. */
@Config(shadows = AddressesTest.GivenGeocoder.class)
public class AddressesTest extends StubTest {

    /** The host's Geocoder, answering with what the test gives it. */
    @Implements(Geocoder.class)
    public static class GivenGeocoder {
        /**
         * What getFromLocation answers, set by each test before it picks a place; an empty list
         * stands for no match.
         */
        static List<Address> answer = new ArrayList<>();
        /**
         * Set on each look-up; addAddress asserts it is false, so the look-up must run off the
         * main looper.
         */
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            // Caps the answer at maxResults: with maxResults 1 and three addresses only the first
            // is returned, and an empty answer gives an empty list.
            return answer.subList(0, Math.min(maxResults, answer.size()));
        }
    }

    /**
     * Runs before each test, so every stub-server address read or written here belongs to DANA.
     */
    @Before
    public void signIn() {
        Screens.signIn(DANA);
    }

    /** User mode: my addresses from the account screen; delete one. */
    @Test
    public void myAddresses() {
        // setup() takes the screen through create, start and resume, so its buttons are ready to
        // click.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.buttonMyAddresses).performClick();
        AddressesActivity list = Screens.next(account);
        // DANA starts with one seeded address, so the list must settle at exactly one row.
        View row = rows(list, 1);
        assertEquals("100 Main Street", text(row, R.id.textViewLine1));
        assertEquals("Springfield, IL 62701", text(row, R.id.textViewLine2));
        assertEquals("Apt 2", text(row, R.id.textViewLine3));
        // In user mode a tap on a row does not pick it, so the list stays open.
        row.performClick();
        assertFalse(list.isFinishing());
        row.findViewById(R.id.imageViewDeleteCard).performClick();
        // Waits until the delete has reloaded the list down to zero rows; the server check below
        // confirms the delete reached the stub.
        rows(list, 0);
        assertTrue(StubServer.addresses(DANA).isEmpty());
    }

    /** Venue mode: the venue's deliverable addresses, also after a delete; the pick returns id, text and fee. */
    @Test
    public void pickDeliveryAddress() throws Exception {
        // Venue 1's list, already loaded with DANA's one seeded address.
        AddressesActivity list = venueList("1").get();
        String address = "{\"user_address\":{\"address_line1\":\"%s\",\"address_city\":\"%s\",\"address_state\":\"IL\","
                + "\"address_zip\":\"%s\",\"latitude\":%s,\"longitude\":%s}}";
        // Both addresses go straight to the api, so the open list is not reloaded and still shows
        // only the seeded row until the delete below.
        api("POST", "/users/v1/addresses", pf.readToken(app), String.format(address, "1 Far Road", "Chicago", "60601", "41.88", "-87.62"));
        api("POST", "/users/v1/addresses", pf.readToken(app), String.format(address, "200 Main Street", "Springfield", "62701", "39.8017", "-89.6436"));
        RecyclerView rv = list.findViewById(R.id.my_recycler_view);
        // Each reload sets a new adapter, so a different adapter instance is how the wait below
        // sees that the delete's reload has happened.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        // Deletes the seeded 100 Main Street row, the only one shown.
        rows(list, 1).findViewById(R.id.imageViewDeleteCard).performClick();
        Screens.waitFor(() -> rv.getAdapter() != before);
        // After the reload the server holds the Chicago and the 200 Main Street addresses, but
        // only one row is shown; the pick below returns 200 Main Street, so the Chicago address is
        // the one left out for venue 1.
        rows(list, 1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // With the seeded address gone, index 1 on the server is the 200 Main Street address added
        // second.
        assertEquals(StubServer.addresses(DANA).get(1).get("id").getAsString(), result.getStringExtra("delivery_address_id"));
        assertEquals("200 Main Street, Springfield, IL 62701", result.getStringExtra("delivery_address"));
        // The venue's delivery fee comes back as the string "299".
        assertEquals("299", result.getStringExtra("delivery_fee"));
    }

    /** Adding an address: search a place, the Geocoder fills the rest, optional fields, save; my addresses then show it. */
    @Test
    public void addAddress() {
        // No venue_id extra, so this is user mode.
        ActivityController<AddressesActivity> controller = Robolectric.buildActivity(AddressesActivity.class).setup();
        rows(controller.get(), 1);
        controller.get().findViewById(R.id.buttonAdd).performClick();
        AddAddressActivity add = Screens.next(controller.get());
        // Save stays off until a place has been picked and resolved.
        assertFalse(add.findViewById(R.id.buttonSave).isEnabled());
        // The answer carries no street name or coordinates; the "Oak Avenue" and the latitude and
        // longitude saved below must therefore come from the picked place.
        GivenGeocoder.answer = List.of(address("250", "Springfield", "IL", "62704", "United States", "US"));
        pick(add, "oak", 0);
        assertFalse(GivenGeocoder.onMainThread); // its network look-up would hold the screen
        // The address fields appear only once the pick has been resolved.
        assertEquals(View.VISIBLE, add.findViewById(R.id.linearLayoutAddress1).getVisibility());
        ((EditText) add.findViewById(R.id.editTextOp1)).setText("Unit 5");
        ((EditText) add.findViewById(R.id.editTextOp2)).setText("Acme Tools");
        ((EditText) add.findViewById(R.id.editTextNote)).setText("Ring twice");
        // Save posts the address; the screen finishes only after the server has answered, hence
        // the wait.
        add.findViewById(R.id.buttonSave).performClick();
        Screens.waitFor(add::isFinishing);
        // Index 0 is the seeded address, so the new one is at index 1.
        JsonObject saved = StubServer.addresses(DANA).get(1);
        // The id is generated by the server, so it is removed before comparing. editTextOp1
        // becomes address_line2, editTextOp2 business_name and the note delivery_instructions;
        // address_country takes the country code "US", not the country name.
        assertEquals("{\"display_name\":\"Home\",\"address_line1\":\"250 Oak Avenue\",\"address_line2\":\"Unit 5\",\"address_city\":\"Springfield\","
                + "\"address_state\":\"IL\",\"address_zip\":\"62704\",\"address_country\":\"US\",\"latitude\":39.7935,\"longitude\":-89.6702,"
                + "\"business_name\":\"Acme Tools\",\"delivery_instructions\":\"Ring twice\"}", without(saved, "id"));
        // pause then resume reloads the list, which now has two rows.
        controller.pause().resume();
        assertEquals("Unit 5, Acme Tools", text(rows(controller.get(), 2), R.id.textViewLine3));
    }

    /** In venue mode the place must be in the venue's range; no Geocoder answer keeps Save off; a sparse answer maps city and country. */
    @Test
    public void addAddressRules() {
        // Venue 1, so a picked place must be in that venue's range.
        ActivityController<AddressesActivity> controller = venueList("1");
        controller.get().findViewById(R.id.buttonAdd).performClick();
        AddAddressActivity add = Screens.next(controller.get());
        // No Geocoder answer for this pick.
        GivenGeocoder.answer = List.of();
        pick(add, "union station", 0);
        assertFalse(add.findViewById(R.id.buttonSave).isEnabled());

        // A Peoria address, outside venue 1's range.
        GivenGeocoder.answer = List.of(address("18", "Peoria", "IL", "61602", "United States", "US"));
        pick(add, "river", 0);
        add.findViewById(R.id.buttonSave).performClick();
        // The range check fails only after Save is pressed and shows an alert; the wait compares
        // its message with the app's address_out_of_range string.
        Screens.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .equals(add.getString(R.string.address_out_of_range)));
        assertFalse(add.isFinishing());
        // Still only the seeded address: nothing was stored.
        assertEquals(1, StubServer.addresses(DANA).size());

        // A sparse answer with no number, city, zip or country name.
        GivenGeocoder.answer = List.of(address(null, null, "IL", null, null, "US"));
        pick(add, "union station", 0);
        add.findViewById(R.id.buttonSave).performClick();
        Screens.waitFor(add::isFinishing);
        JsonObject saved = StubServer.addresses(DANA).get(1);
        // With no city in the answer, the city field takes the state, "IL".
        assertEquals("IL", saved.get("address_city").getAsString());
        assertEquals("", saved.get("address_zip").getAsString());
        // The country name was null, so the saved country is empty even though the country code is
        // "US".
        assertEquals("", saved.get("address_country").getAsString());
        controller.pause().resume();
        assertEquals("Union Station Offices", text(rows(controller.get(), 2), R.id.textViewLine1));
    }

    /**
     * Opens the list in venue mode through the venue_id extra and waits for the single seeded row.
     */
    private static ActivityController<AddressesActivity> venueList(String venueId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressesActivity.class).putExtra("venue_id", venueId);
        ActivityController<AddressesActivity> controller = Robolectric.buildActivity(AddressesActivity.class, intent).setup();
        rows(controller.get(), 1);
        return controller;
    }

    /** Waits until the list shows this many rows; returns the last. */
    private static View rows(AddressesActivity list, int count) {
        RecyclerView rv = list.findViewById(R.id.my_recycler_view);
        // Needs the adapter set, its item count equal to count, and that many child views laid
        // out; a count alone could pass before the rows are drawn.
        Screens.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        return rv.getChildAt(count - 1);
    }

    /** Types into the Places stand-in's search field and taps a match. */
    private static void pick(AddAddressActivity add, String query, int match) {
        // The autocomplete fragment's view holds the query field as child 0 and the list of
        // matches as child 1.
        ViewGroup search = (ViewGroup) add.getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        ((EditText) search.getChildAt(0)).setText(query);
        ListView matches = (ListView) search.getChildAt(1);
        // Clicks the match at that position with no view and an id of 0.
        matches.performItemClick(null, match, 0);
        // Lets the place look-up and the Geocoder call run to the end before the test goes on.
        Screens.settle();
    }

    /**
     * Any argument may be null to leave that field of the answer unset.
     */
    private static Address address(String number, String city, String state, String zip, String country, String code) {
        Address a = new Address(Locale.US);
        a.setSubThoroughfare(number);
        a.setLocality(city);
        a.setAdminArea(state);
        a.setPostalCode(zip);
        a.setCountryName(country);
        a.setCountryCode(code);
        return a;
    }

    /**
     * Works on a deep copy so the stub server's stored object keeps its id; toString gives compact
     * JSON in the object's field order.
     */
    private static String without(JsonObject o, String key) {
        JsonObject copy = o.deepCopy();
        copy.remove(key);
        return copy.toString();
    }
}
