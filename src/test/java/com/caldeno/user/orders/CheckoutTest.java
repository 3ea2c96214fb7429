/*
 * Drives the cart screen through checkout against the stub server: each test fills a cart, opens
 * the summary, picks a fulfillment mode and its details (address, vehicle description, table) and
 * a card, then places the order. The static helpers are chained in that order: mode picks the
 * mode, tapRow chooses in a picker screen, dialogOk answers prompts, and place submits. place
 * checks the hand-off to the order status screen and returns the order the stub stored, so tests
 * can assert the fields that were sent. The stub lists orders newest first, so index 0 is always
 * the order just placed.
 */
package com.caldeno.user.orders;

import static com.caldeno.user.orders.CartTest.away;
import static com.caldeno.user.orders.CartTest.back;
import static com.caldeno.user.orders.CartTest.click;
import static com.caldeno.user.orders.CartTest.open;
import static com.caldeno.user.orders.CartTest.totals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldeno.user.AddressesActivity;
import com.caldeno.user.Constants;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.caldeno.user.VehicleDescriptionActivity;
import com.caldeno.user.accountSettings.CreditCardInfoActivity;
import com.caldeno.user.accountSettings.OrderStatus;
import com.caldeno.user.data.model.Venue;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stub.StubServer;

/** Checkout from the cart: fulfillment modes and their details, the card and its CVV, placing the order, server errors. */
public class CheckoutTest extends StubTest {

    /** Picks a mode in the cart's fulfillment dialog. */
    static MaterialDialog mode(Activity cart, String title) {
        // The fulfillment row opens a MaterialDialog whose items are matched by title to find the
        // adapter position; a title not in the list gives -1, no view holder, and a
        // NullPointerException that fails the test.
        click(cart, R.id.linearLayoutButtonFulFillment);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = d.getRecyclerView();
        rows.findViewHolderForAdapterPosition(d.getItems().indexOf(title)).itemView.performClick();
        // Settling lets the cart react to the pick, by opening the next screen or showing a
        // dialog, before the caller looks at it.
        Screens.settle();
        return d;
    }

    /**
     * Waits for the picker's list to load from the stub, then settles so view holders exist before
     * clicking; only position 0 is clicked, so the first stub entry is the one chosen.
     */
    static void tapRow(Activity picker, int list) {
        RecyclerView rows = picker.findViewById(list);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Screens.settle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.settle();
    }

    /**
     * When input is given, the latest dialog's custom view is taken to be an EditText and filled
     * before confirming; null input just presses the positive button.
     */
    static void dialogOk(String input) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (input != null) {
            ((EditText) shadowOf(d).getView()).setText(input);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** Places the order, giving the CVV when the payment service asks for it, and answers the order the stub took. */
    static JsonObject place(Activity cart, String cvv) {
        click(cart, R.id.buttonPlaceOrder);
        // The CVV dialog appears only when the payment service challenges the card; with null the
        // helper skips it and goes straight to waiting for the next screen.
        if (cvv != null) {
            Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(cart.getString(R.string.card_verification_requiered), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            dialogOk(cvv);
        }
        // Success is judged by the hand-off: the order status screen starts with the venue the
        // cart showed, the cart finishes, and both the local cart and the stub's cart are emptied.
        Screens.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent status = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderStatus.class.getName(), status.getComponent().getClassName());
        assertEquals(((Venue) Parcels.unwrap(status.getParcelableExtra("venue"))).getName(), text(cart, R.id.textViewVenueName));
        assertTrue(cart.isFinishing());
        assertEquals(0, CartItemsContent.getOrders().size());
        assertEquals(0, StubServer.cart(DANA).getAsJsonArray("items").size());
        return StubServer.orders(DANA).get(0);
    }

    @Test
    public void pickupOrderIsPlacedWithTheCardShownOnFirstOpen() throws Exception {
        // With no mode picked the order goes out as pickup; the parenthesised amount is zero, so
        // 10.99 + 0.96 + 1.64 = 13.59, and the stub receives cents: tip 164, total 1359.
        fill(Screens.signIn(DANA), "3", "101+501");
        CartSummary cart = open().get();
        Screens.waitFor(() -> text(cart, R.id.textViewCCLastFour).equals("...4242"));
        assertEquals(R.drawable.ic_visa, shadowOf(((android.widget.ImageView) cart.findViewById(R.id.imageViewCCImage)).getDrawable()).getCreatedFromResId());
        assertEquals("$10.99 $0.96 $1.64 ($0.00) $13.59", totals(cart));
        JsonObject order = place(cart, null);
        assertEquals("pickup", order.get("fulfillment_mode").getAsString());
        assertEquals(164, order.get("tip_amount").getAsInt());
        assertEquals(1359, order.get("total").getAsInt());
        assertEquals("4242", order.getAsJsonObject("payment").get("last_four").getAsString());
    }

    @Test
    public void deliveryTakesThePickedAddressPhoneAndCardWithItsCvv() throws Exception {
        fill(Screens.signIn(DANA), "1", "101+501");
        ActivityController<CartSummary> ctl = open();
        CartSummary cart = ctl.get();
        // With no card shown yet, placing is refused with the link-card message before any mode is
        // chosen.
        click(cart, R.id.buttonPlaceOrder);
        assertEquals(cart.getString(R.string.cart_summary_link_creditcard), message());

        MaterialDialog modes = mode(cart, "Delivery");
        assertEquals(Arrays.asList("Pickup", "Delivery", "Curbside", "Dine In"), modes.getItems());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.linearLayoutDelivery).getVisibility());
        // Delivery opens the address picker for the cart's venue; after the first stub address is
        // taken, the $2.99 fee raises the total: 13.59 + 2.99 = 16.58.
        AddressesActivity addresses = away(ctl);
        assertEquals("1", addresses.getIntent().getStringExtra("venue_id"));
        tapRow(addresses, R.id.my_recycler_view);
        back(ctl, addresses);
        assertEquals("100 Main Street, Springfield, IL 62701", text(cart, R.id.textViewFulFillment2));
        assertEquals("$2.99", text(cart, R.id.textViewDeliveryAmount));
        assertEquals("$16.58", text(cart, R.id.textViewSummaryTotal));

        // A delivery order also needs a phone number in preferences, so the first attempt fails
        // and the number is written directly before retrying.
        click(cart, R.id.buttonPlaceOrder);
        assertEquals(cart.getString(R.string.phone_error), message());
        pf.writeKeyValue(cart, DANA, Constants.PREFERENCE_USER_PHONE);

        ((View) cart.findViewById(R.id.imageViewCCImage).getParent()).performClick();
        // The card row's parent opens the card list; picking its first entry switches the cart to
        // the card ending in 1111.
        CreditCardInfoActivity cards = away(ctl);
        tapRow(cards, R.id.my_recycler_view);
        back(ctl, cards);
        Screens.waitFor(() -> text(cart, R.id.textViewCCLastFour).equals("...1111"));

        // This card is challenged, so CVV 123 is entered; the stored order carries the first stub
        // address's id, fee and total in cents, and the new card.
        JsonObject order = place(cart, "123");
        assertEquals("delivery", order.get("fulfillment_mode").getAsString());
        assertEquals(StubServer.addresses(DANA).get(0).get("id"), order.getAsJsonObject("delivery_address").get("id"));
        assertEquals(299, order.get("delivery_fee").getAsInt());
        assertEquals(1658, order.get("total").getAsInt());
        assertEquals("1111", order.getAsJsonObject("payment").get("last_four").getAsString());
    }

    @Test
    public void curbsideAndDineInSendTheirDetails() throws Exception {
        // Curbside opens a vehicle description screen whose saved text reaches the order as
        // curbside_instructions; this venue's order goes out with a zero tip.
        fill(Screens.signIn(DANA), "2", "202");
        ActivityController<CartSummary> ctl = open();
        mode(ctl.get(), "Curbside");
        VehicleDescriptionActivity vehicle = away(ctl);
        ((EditText) vehicle.findViewById(R.id.editTextDescription)).setText("Red hatchback");
        click(vehicle, R.id.buttonSave);
        back(ctl, vehicle);
        Screens.waitFor(() -> text(ctl.get(), R.id.textViewCCLastFour).equals("...4242"));
        JsonObject order = place(ctl.get(), null);
        assertEquals("Red hatchback", order.get("curbside_instructions").getAsString());
        assertEquals(0, order.get("tip_amount").getAsInt());

        // A second cart at another venue; writing the first stub card's uuid under card_uuid makes
        // the cart open with that card instead of the 4242 one.
        fill(Screens.signIn(DANA), "5", "104+508");
        pf.writeKeyValue(ctl.get(), StubServer.cards(DANA).get(0).get("uuid").getAsString(), "card_uuid");
        CartSummary cart = open().get();
        Screens.waitFor(() -> text(cart, R.id.textViewCCLastFour).equals("...1111"));
        // Dine In asks for the table in an alert; dismissing it leaves no table, so after the CVV
        // prompt the server refuses the order under the cart error title and the place button is
        // enabled again for a retry.
        mode(cart, "Dine In");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(cart, R.id.buttonPlaceOrder);
        dialogOk("123");
        Screens.waitFor(() -> "Please enter your table number".equals(message()));
        assertEquals(cart.getString(R.string.cart_summary_error), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(cart.findViewById(R.id.buttonPlaceOrder).isEnabled());

        // Picking Dine In again and answering 12 sends the table inside fulfillment_details; this
        // time place is called without a CVV.
        mode(cart, "Dine In");
        dialogOk("12");
        order = place(cart, null);
        assertEquals("dine_in", order.get("fulfillment_mode").getAsString());
        assertEquals("12", order.getAsJsonObject("fulfillment_details").getAsJsonObject("dine_in").get("table").getAsString());
    }

    @Test
    public void fulfillmentBranches() throws Exception {
        // A venue offering a single mode makes the fulfillment row not clickable and hides the
        // second label.
        fill(Screens.signIn(DANA), "6", "202");
        CartSummary single = open().get();
        assertFalse(single.findViewById(R.id.linearLayoutButtonFulFillment).isClickable());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.textViewFulFillment2).getVisibility());

        fill(Screens.signIn(DANA), "1", "101+501");
        ActivityController<CartSummary> ctl = open();
        CartSummary cart = ctl.get();
        mode(cart, "Delivery");
        // Leaving the address picker without a pick leaves delivery unresolved, so placing the
        // order reopens the picker instead of submitting.
        AddressesActivity addresses = away(ctl);
        addresses.finish();
        back(ctl, addresses);
        click(cart, R.id.buttonPlaceOrder);
        assertEquals(AddressesActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // Switching back to pickup hides the delivery block, resets the label to the change prompt
        // and restores the pickup totals.
        mode(cart, "Pickup");
        assertEquals(View.GONE, cart.findViewById(R.id.linearLayoutDelivery).getVisibility());
        assertEquals(cart.getString(R.string.change_text), text(cart, R.id.textViewFulFillment2));
        assertEquals("$10.99 $0.96 $1.64 ($0.00) $13.59", totals(cart));
    }
}
