/*
 * Robolectric tests for the payment-card list, reached from the account screen, from the home
 * drawer or from the cart, and for adding a card. Which back end is used depends on the
 * preferences venue() writes: with use_payment_service set, cards live in StubServer.cards as a
 * list keyed by uuid; otherwise a single card token lives in StubServer.creditCard; with
 * square_connected set, adding opens the card-entry SDK screen. Each test signs in as DANA first,
 * and some switch to NEW_USER. Helpers open a list and wait until every adapter item is laid out,
 * read the rows back as text, fill the card widget by child position, and delete the first card
 * and wait for the reload.
 */
package com.caldeno.user.accountSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldeno.user.HomeActivity;
import com.caldeno.user.MainActivity;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.caldeno.user.orders.CartSummary;
import com.caldeno.user.orders.CartTest;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** Payment cards: the list (both back ends), and adding a card through the payment service, a card token and the card-entry SDK. */
public class CardsTest extends StubTest {

    /**
     * Sign-in of a user who starts with no stored card.
     */
    private static final String NEW_USER = "2175550199";
    /**
     * uuid of DANA's card seeded at the payment service; picking it must store this value under
     * card_uuid.
     */
    private static final String SEEDED_CARD = "6f1c2a9e-5d4b-4c3a-9e8f-0a1b2c3d4e5f";

    /**
     * Runs before each test; a test may sign in again as another user.
     */
    @Before
    public void signIn() {
        Screens.signIn(DANA);
    }

    @Test
    public void listMakeDefaultAndDeleteAtThePaymentService() {
        // Venue 1 through the payment service.
        venue("1", true, false);
        CreditCardInfoActivity list = cardsFromAccount().get();
        // Each row reads as the masked number, then the holder's name.
        assertEquals(List.of("XXXX.1111 Dana Reyes"), rows(list));

        // Opened from the account screen, a tap picks the card: it is stored under card_uuid,
        // returned with RESULT_OK and the list closes.
        row(list, 0).performClick();
        assertEquals(SEEDED_CARD, pf.readKeyValue(app, "card_uuid"));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(SEEDED_CARD, shadowOf(list).getResultIntent().getStringExtra("card_uuid"));
        assertTrue(list.isFinishing());

        list = cardsFromAccount().get();
        // A second list loaded before the delete, so it still shows the card afterwards.
        CreditCardInfoActivity stale = cardsFromAccount().get();
        // Deletes through the first list and waits for its reload.
        delete(list);
        assertEquals("The card was deleted.", message());
        assertEquals(List.of(), rows(list));
        assertTrue(StubServer.cards(DANA).isEmpty());

        // the same card, deleted from a list loaded before
        row(stale, 0).findViewById(R.id.imageViewDeleteCard).performClick();
        // The latest dialog still holds the earlier success message, so the wait needs a dialog
        // whose message differs from it.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !"The card was deleted.".equals(message()));
        // The stub refuses to delete a card that is already gone, and the stale list shows the
        // failure.
        assertEquals("The card could not be deleted. Please try again.", message());
    }

    @Test
    public void listMakeDefaultAndDeleteTheCardTokenInTheDrawer() {
        // Venue 2 with a card token: no payment service and no square_connected.
        venue("2", false, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView cards = drawerCards(home);
        assertEquals(List.of("XXXX.4242 Dana Reyes"), rows(home));

        // In the drawer a tap stores the card token's id, "900", but the home screen stays open.
        cards.getChildAt(0).performClick();
        assertEquals("900", pf.readKeyValue(app, "card_uuid"));
        assertFalse(home.isFinishing());
        // Clears card_uuid so the up press below can be seen to leave it unchanged.
        pf.writeKeyValue(app, "", "card_uuid");
        shadowOf(home).clickMenuItem(android.R.id.home);
        // Up from the drawer does not choose a card, unlike up from the payment-service list.
        assertEquals("", pf.readKeyValue(app, "card_uuid"));
        assertTrue(home.isFinishing());

        delete(home);
        assertEquals("The card was deleted.", message());
        assertEquals(List.of(), rows(home));
        // The card token back end keeps one card, so after the delete there is none.
        assertNull(StubServer.creditCard(DANA));
    }

    @Test
    public void addThroughThePaymentServiceThenUpChoosesTheLastCard() {
        venue("1", true, false);
        ActivityController<CreditCardInfoActivity> controller = cardsFromAccount();
        CreditCardInfoActivity list = controller.get();
        CreditCardActivity add = addScreen(list);
        // Fields go in the widget's child order: holder's name, number, expiry, security code,
        // zip.
        card(add, "Ana Maria Lopez", "5555 5555 5555 4444", "12/39", "321", "62701");
        add.findViewById(R.id.button9).performClick();
        // With no billing address, each address field is flagged as required and the first one
        // gets focus.
        for (int id : new int[]{R.id.textAddress1, R.id.textCity, R.id.textAddressState, R.id.textAddressCountry}) {
            assertEquals("This field is required", String.valueOf(((TextView) add.findViewById(id)).getError()));
        }
        assertTrue(add.findViewById(R.id.textAddress1).hasFocus());
        // Only the seeded card: nothing reached the server.
        assertEquals(1, StubServer.cards(DANA).size());

        address(add);
        add.findViewById(R.id.button9).performClick();
        Screens.waitFor(add::isFinishing);
        // The seeded card is index 0, so the new one is at index 1.
        JsonObject added = StubServer.cards(DANA).get(1);
        assertEquals("4444", added.get("last_four").getAsString());

        // pause then resume reloads the list, and the wait holds until both cards are laid out.
        controller.pause().resume();
        Screens.waitFor(() -> rows(list).size() == 2);
        assertEquals(List.of("XXXX.1111 Dana Reyes", "XXXX.4444 Ana Maria Lopez"), rows(list));
        // Up from this list chooses the last card in it, the new one, both in card_uuid and in the
        // result.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertEquals(added.get("uuid").getAsString(), pf.readKeyValue(app, "card_uuid"));
        assertEquals(added.get("uuid").getAsString(), shadowOf(list).getResultIntent().getStringExtra("card_uuid"));
        assertTrue(list.isFinishing());
    }

    /** The list is left while a delete is under way, at either back end; the card is gone all the same. */
    @Test
    public void leavingWhileACardIsDeleted() {
        venue("1", true, false);
        ActivityController<CreditCardInfoActivity> list = cardsFromAccount();
        // Starts the delete, then destroys the list before its answer arrives.
        row(list.get(), 0).findViewById(R.id.imageViewDeleteCard).performClick();
        list.pause().stop().destroy();
        // Lets the pending delete run; it must still reach the server although the screen is gone.
        Screens.settle();
        assertTrue(StubServer.cards(DANA).isEmpty());

        venue("2", false, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Same in the drawer: delete, then switch the drawer to the history item at once.
        drawerCards(home).getChildAt(0).findViewById(R.id.imageViewDeleteCard).performClick();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        Screens.settle();
        assertNull(StubServer.creditCard(DANA));
    }

    @Test
    public void theTokenizerRefusesABadNumber() {
        venue("1", true, false);
        CreditCardActivity add = addScreen(cardsFromAccount().get());
        // A number the payment service's tokenizer refuses.
        card(add, "Ana Lopez", "4242 4242 4242 4241", "12/39", "321", "62701");
        address(add);
        add.findViewById(R.id.button9).performClick();
        // The refusal comes back asynchronously as an alert, hence the wait.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please check your card details.", message());
        assertFalse(add.isFinishing());
        assertEquals(1, StubServer.cards(DANA).size());
    }

    @Test
    public void addThroughACardTokenAsANewUser() {
        // Signs in again as NEW_USER, replacing DANA's session.
        Screens.signIn(NEW_USER);
        venue("2", false, false);
        // The card-token path needs the key that start() waits for.
        start();
        ActivityController<CreditCardInfoActivity> controller = cardsFromAccount();
        assertEquals(List.of(), rows(controller.get()));
        CreditCardActivity add = addScreen(controller.get());
        // Entered without spaces.
        card(add, "Sam Lee", "5555555555554444", "11/38", "123", "62701");
        add.findViewById(R.id.button9).performClick();
        Screens.waitFor(add::isFinishing);
        assertEquals("4444", StubServer.creditCard(NEW_USER).get("last4").getAsString());

        controller.pause().resume();
        Screens.waitFor(() -> rows(controller.get()).size() == 1);
        assertEquals(List.of("XXXX.4444 Sam Lee"), rows(controller.get()));
        ImageView brand = row(controller.get(), 0).findViewById(R.id.imageViewBrandCard);
        // The 5555 number is shown with the Mastercard icon.
        assertEquals(R.drawable.ic_mastercard, shadowOf(brand.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cardTokenChecksAndErrorAnswers() {
        venue("2", false, false);
        start();
        CreditCardActivity add = addScreen(cardsFromAccount().get());
        // Each case is number, expiry, security code and the expected message; the zip is left
        // empty.
        String[][] cases = {
                {"", "12/39", "123", "Please check your card details."},
                {"4242424242424241", "12/39", "123", "The card number is not valid."},
                {"4242424242424242", "01/20", "123", "The expiration date is not valid."},
                {"4242424242424242", "12/39", "12", "The security code is not valid."}};
        // The same screen is reused, each case overwriting the fields. The message is read right
        // after the click with no wait, so these checks answer before any request is sent.
        for (String[] c : cases) {
            card(add, "Sam Lee", c[0], c[1], c[2], "");
            add.findViewById(R.id.button9).performClick();
            assertEquals(c[3], message());
        }

        StubServer.reset(); // the session has ended
        // Valid details, so the request itself is made and fails because the stub no longer knows
        // the session.
        card(add, "Sam Lee", "4242424242424242", "12/39", "123", "");
        add.findViewById(R.id.button9).performClick();
        Screens.waitFor(() -> "Please sign in".equals(message()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void addThroughTheCardEntrySdkFromTheCart() throws Exception {
        // Prepares DANA's cart at venue 3, the venue whose checkout adds cards through the
        // card-entry SDK.
        fill(pf.readToken(app), "3", "105");
        ActivityController<CartSummary> cart = CartTest.open();
        // The cart shows the card on file, ending 4242.
        Screens.waitFor(() -> text(cart.get(), R.id.textViewCCLastFour).equals("...4242"));
        ((View) cart.get().findViewById(R.id.imageViewCCImage).getParent()).performClick();
        // Paused as it would be behind the list; CartTest.back later returns to it.
        cart.pause();
        Intent pick = shadowOf(cart.get()).getNextStartedActivity();
        // Builds the list from the intent the cart started, so it carries the cart's extras.
        ActivityController<CreditCardInfoActivity> list = Robolectric.buildActivity(CreditCardInfoActivity.class, pick).setup();
        Screens.waitFor(() -> rows(list.get()).equals(List.of("XXXX.4242 Dana Reyes")));
        list.get().findViewById(R.id.buttonCCAdd).performClick();
        Activity entry = Screens.next(list.get());
        // The SDK form's root is the first child of the content view. Children 0 to 3 are number,
        // expiry, security code and name, child 4 shows errors and child 5 submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) entry.findViewById(android.R.id.content)).getChildAt(0);
        // The number ending 4445 is refused with "Card number is invalid" and the stored card
        // stays 4242.
        String[] fields = {"5555 5555 5555 4445", "10/37", "456", "Dana Reyes"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.getChildAt(i)).setText(fields[i]);
        }
        form.getChildAt(5).performClick();
        Screens.waitFor(() -> ((TextView) form.getChildAt(4)).getText().toString().equals("Card number is invalid"));
        assertFalse(entry.isFinishing());
        assertEquals("4242", StubServer.creditCard(DANA).get("last4").getAsString());

        ((EditText) form.getChildAt(0)).setText("5555 5555 5555 4444");
        form.getChildAt(5).performClick();
        Screens.waitFor(entry::isFinishing);
        // The server keeps a single card, so its last four digits move from 4242 to 4444.
        Screens.waitFor(() -> "4444".equals(StubServer.creditCard(DANA).get("last4").getAsString()));
        list.pause().resume();
        Screens.waitFor(() -> rows(list.get()).equals(List.of("XXXX.4444 Dana Reyes")));
        ImageView brand = row(list.get(), 0).findViewById(R.id.imageViewBrandCard);
        assertEquals(R.drawable.ic_mastercard, shadowOf(brand.getDrawable()).getCreatedFromResId());

        // Picking the card and going back must bring the cart up to date, with the new digits and
        // the Mastercard icon.
        row(list.get(), 0).performClick();
        CartTest.back(cart, list.get());
        Screens.waitFor(() -> text(cart.get(), R.id.textViewCCLastFour).equals("...4444"));
        ImageView shown = cart.get().findViewById(R.id.imageViewCCImage);
        assertEquals(R.drawable.ic_mastercard, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    /** A card the api host does not store keeps the card-entry screen open with the reason, or the generic one without an answer. */
    @Test
    public void theCardEntrySdkShowsWhyTheCardWasNotStored() {
        // Venue 3 with square_connected set, reached from the drawer.
        venue("3", false, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawerCards(home);
        home.findViewById(R.id.buttonCCAdd).performClick();
        Activity entry = Screens.next(home);
        ViewGroup form = (ViewGroup) ((ViewGroup) entry.findViewById(android.R.id.content)).getChildAt(0);
        String[] fields = {"5555 5555 5555 4444", "10/37", "456", "Dana Reyes"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.getChildAt(i)).setText(fields[i]);
        }
        // Each answer is a status, a body and the text expected on the form: the first message
        // under errors.token, the message field, and the generic text for status 0 with an empty
        // body.
        String[][] answers = {{"422", "{\"errors\":{\"token\":[\"has already been used\"]}}", "has already been used"},
                {"404", "{\"message\":\"Unknown merchant 43\"}", "Unknown merchant 43"},
                {"0", "", "Something went wrong. Please try again."}};
        for (String[] a : answers) {
            // Makes the stub answer the credit-card route with this status and body.
            StubServer.override("/users/v1/credit-card", Integer.parseInt(a[0]), a[1]);
            form.getChildAt(5).performClick();
            Screens.waitFor(() -> ((TextView) form.getChildAt(4)).getText().toString().equals(a[2]));
            assertFalse(entry.isFinishing());
        }
        // No answer stored anything, so the card on file is still 4242.
        assertEquals("4242", StubServer.creditCard(DANA).get("last4").getAsString());
    }

    /** What the cart stores for the venue it checks in at. */
    private void venue(String id, boolean paymentService, boolean squareConnected) {
        // The three keys the card screens read to choose their back end.
        pf.writeBooleanKeyValue(app, paymentService, "use_payment_service");
        pf.writeBooleanKeyValue(app, squareConnected, "square_connected");
        pf.writeKeyValue(app, id, "venue_id");
    }

    /** The app's start as a returning user: the landing screen stores the card-token key. */
    private void start() {
        // Launching MainActivity as a returning user fetches the card-token key.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until that key is stored, since adding a card token needs it.
        Screens.waitFor(() -> !pf.readStripeKey(app).isEmpty());
    }

    /** The account screen's payment methods, loaded. */
    private ActivityController<CreditCardInfoActivity> cardsFromAccount() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.buttonPaymentMethods).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        // The account button must open this list, not another screen.
        assertEquals(CreditCardInfoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CreditCardInfoActivity> controller = Robolectric.buildActivity(CreditCardInfoActivity.class, intent).setup();
        RecyclerView cards = controller.get().findViewById(R.id.my_recycler_view);
        // Loaded means the adapter is set and every item has a laid-out row; an empty list passes
        // with zero of each.
        Screens.waitFor(() -> cards.getAdapter() != null && cards.getChildCount() == cards.getAdapter().getItemCount());
        return controller;
    }

    /** The drawer's payment item, loaded. */
    private static RecyclerView drawerCards(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_payment, 0);
        // First waits for the list view to exist, then for its rows.
        Screens.waitFor(() -> home.findViewById(R.id.my_recycler_view) != null);
        RecyclerView cards = home.findViewById(R.id.my_recycler_view);
        Screens.waitFor(() -> cards.getAdapter() != null && cards.getChildCount() == cards.getAdapter().getItemCount());
        return cards;
    }

    private static CreditCardActivity addScreen(Activity list) {
        list.findViewById(R.id.buttonCCAdd).performClick();
        CreditCardActivity add = Screens.next(list);
        // Settles so the screen is ready before its fields are filled.
        Screens.settle(); // the payment service's configuration
        return add;
    }

    /** Deletes the first card and waits for the list to be loaded again. */
    private static void delete(Activity screen) {
        RecyclerView cards = screen.findViewById(R.id.my_recycler_view);
        // The reload after a delete sets a new adapter, which is how the wait sees it.
        RecyclerView.Adapter<?> before = cards.getAdapter();
        cards.getChildAt(0).findViewById(R.id.imageViewDeleteCard).performClick();
        Screens.waitFor(() -> cards.getAdapter() != before && cards.getChildCount() == cards.getAdapter().getItemCount());
    }

    /**
     * Null when fewer than i + 1 rows are laid out.
     */
    private static View row(Activity screen, int i) {
        return ((RecyclerView) screen.findViewById(R.id.my_recycler_view)).getChildAt(i);
    }

    /** The rows as shown: number, then the holder's name when shown. */
    private static List<String> rows(Activity screen) {
        RecyclerView cards = screen.findViewById(R.id.my_recycler_view);
        List<String> rows = new ArrayList<>();
        // Reads only the laid-out rows, so callers wait for loading first.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView name = cards.getChildAt(i).findViewById(R.id.textViewCardHoldersName);
            // For example "XXXX.1111 Dana Reyes"; when the name view is hidden, the number alone.
            rows.add(((TextView) cards.getChildAt(i).findViewById(R.id.textViewCardNumber)).getText()
                    + (name.getVisibility() == View.VISIBLE ? " " + name.getText() : ""));
        }
        return rows;
    }

    /**
     * Fills the widget's children in order; fields not given keep their text.
     */
    private static void card(Activity add, String... fields) {
        ViewGroup widget = add.findViewById(R.id.card_multiline_widget);
        for (int i = 0; i < fields.length; i++) {
            ((EditText) widget.getChildAt(i)).setText(fields[i]);
        }
    }

    /**
     * A complete billing address: the four fields the payment-service form requires.
     */
    private static void address(Activity add) {
        ((EditText) add.findViewById(R.id.textAddress1)).setText("100 Main Street");
        ((EditText) add.findViewById(R.id.textCity)).setText("Springfield");
        ((EditText) add.findViewById(R.id.textAddressState)).setText("IL");
        ((EditText) add.findViewById(R.id.textAddressCountry)).setText("US");
    }
}
