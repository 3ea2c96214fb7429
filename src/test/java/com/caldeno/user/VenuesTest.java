/*
 * Drives the home venue list, the previous-order row and the venue detail against the stub server
 * under Robolectric, checking both the screens and the cart and orders the stub stores. Each test
 * signs in first. Then open(), or the drawer setup in the check-in test, points the home and list
 * fields at the live activity and its VenueListFragment. The helpers row, menuOpenedBy and detail
 * read through those fields, so one of these setups must run before them. Started screens are read
 * from the activity shadow's queue of started intents. Background loads are awaited with
 * Screens.waitFor before any assertion reads their result.
 */
package com.caldeno.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.caldeno.user.accountSettings.OrderStatus;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.menuCategories.MenuListActivity;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.CartSummary;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.StubServer;

/** The venue list on the home tab (paging, search, taps), re-ordering the last order, and the venue detail. */
public class VenuesTest extends StubTest {
    private AppCompatActivity home;
    /**
     * The list fragment whose venuesArray and recycler every assertion reads. It is looked up
     * differently for each home class: through the nav host's primary fragment in open(), and
     * through flContent for MainActivity's drawer home.
     */
    private VenueListFragment list;

    /** 16 venues of the merchant: 15, then the 16th on scrolling down; search from 3 letters with distance; clear. */
    @Test
    public void listPagesSearchesAndClears() {
        Screens.signIn(DANA);
        open();
        // Each address carries a suffix for the venue's state: an ordering-hours window, Closed or
        // Open.
        assertEquals("210 S 6th St, Springfield, IL 62701 - Order from 12 AM to 11 PM|500 E Adams St, Springfield, IL 62701 - Closed"
                + "|1 Lake Shore Dr, Springfield, IL 62712 - Open", text(row("Capitol Grill"), R.id.textViewAddress) + "|"
                + text(row("Old Mill Bakery"), R.id.textViewAddress) + "|" + text(row("Lakeside Cafe"), R.id.textViewAddress));
        assertEquals(View.VISIBLE, row("Lakeside Cafe").findViewById(R.id.textViewVenueHappyHour).getVisibility());
        assertEquals(View.INVISIBLE, row("Capitol Grill").findViewById(R.id.textViewVenueHappyHour).getVisibility());
        // Distance stays GONE because no device position has been given to the fragment yet.
        assertEquals(View.GONE, row("Capitol Grill").findViewById(R.id.textViewDistance).getVisibility());

        // Scrolling far past the end of the nested scroll view asks for the next page. With 16
        // venues, that page holds only the 16th.
        home.findViewById(R.id.nestedScroll).scrollTo(0, 100000);
        waitForList(16);
        assertEquals("Illini Wings", list.venuesArray.get(15).getName());

        SearchView search = home.findViewById(R.id.searchView);
        // A two-letter query starts no search, so after settling the list still holds all 16
        // loaded venues.
        search.setQuery("La", false);
        Screens.settle();
        assertEquals(16, list.venuesArray.size());
        // where the device is (Play services, which would give it, are absent on this host)
        list.latitude = "39.8017";
        list.longitude = "-89.6436";
        search.setQuery("Lake", false);
        waitForList(1);
        assertEquals("4 miles", text(row("Lakeside Cafe"), R.id.textViewDistance));
        assertEquals(View.VISIBLE, row("Lakeside Cafe").findViewById(R.id.textViewVenueHappyHour).getVisibility());

        // Clearing the search reloads only the first page of 15, not the 16 seen before the
        // search.
        search.findViewById(R.id.search_close_btn).performClick();
        waitForList(15);
        assertEquals("", search.getQuery().toString());
    }

    /** A page load lost to the network and a search the server fails end their loading; the next ones still run. */
    @Test
    public void failedPageAndSearchCanBeTriedAgain() {
        Screens.signIn(DANA);
        open();
        View scroll = home.findViewById(R.id.nestedScroll);
        // Status 0 with an empty body makes the venues call fail as a lost connection would.
        StubServer.override("/users/v1/venues", 0, "");
        scroll.scrollTo(0, 100000);
        Screens.settle();
        // The loading placeholder, a null entry, has to be removed on failure, or waitForList
        // could never succeed.
        assertFalse(list.venuesArray.contains(null));
        StubServer.override(null, 0, null);
        // Scrolling to the top and back down changes the position again, so a fresh page request
        // fires.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        waitForList(16);

        SearchView search = home.findViewById(R.id.searchView);
        // A 500 from the venues path makes the search fail with the generic message.
        StubServer.override("/users/v1/venues", 500, "{}");
        search.setQuery("Lake", false);
        Screens.settle();
        assertEquals("Something went wrong. Please try again.", message());
        StubServer.override(null, 0, null);
        // The query differs from the failed one, so a new search runs; reaching one venue shows
        // the loading state was cleared.
        search.setQuery("Lakes", false);
        waitForList(1);
    }

    /** Tapping a venue on the drawer home: the checked-in venue or an empty cart opens its menu; another venue with items asks first. */
    @Test
    public void tapOpensTheMenuAfterTheCheckinRules() throws Exception {
        String token = Screens.signIn(DANA);
        // The cart starts at venue 1 with item 105, so a tap on any other venue meets the
        // items-in-cart rule.
        fill(token, "1", "105");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // MainActivity starts the drawer home right away; Screens.next follows that start and
        // returns the new activity.
        home = Screens.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        list = (VenueListFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        waitForList(15);
        // The tap rules compare against the local cart, so the test waits until the server cart
        // has been copied into it.
        Screens.waitFor(() -> CartItemsContent.getOrders().size() == 1);

        // Capitol Grill is venue 1, where the cart already is, so its menu opens without a
        // question and the currency preference is written.
        assertEquals("1", menuOpenedBy("Capitol Grill").getId());
        assertEquals("USD", pf.readKeyValue(home, "currency"));
        row("Lakeside Cafe").performClick();
        AlertDialog ask = dialog();
        assertEquals("Start New Order?", text(ask.getWindow().getDecorView(), R.id.alertTitle));
        assertEquals("You have items in your cart, but this will begin a new order at Lakeside Cafe",
                text(ask.getWindow().getDecorView(), android.R.id.message));
        // Declining starts nothing and leaves the server cart at venue 1.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("1", StubServer.cart(DANA).get("venue_id").getAsString());
        row("Lakeside Cafe").performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Screens.next(home);
        // The check tests for venue_id before reading it, since the cart may briefly have none
        // while it moves to venue 2. It ends empty.
        Screens.waitFor(() -> StubServer.cart(DANA).has("venue_id") && "2".equals(StubServer.cart(DANA).get("venue_id").getAsString()));
        assertEquals(0, StubServer.cart(DANA).getAsJsonArray("items").size());

        // With the local cart emptied, a tap opens the menu straight away, both while checked in
        // at venue 2 and after that check-in is deleted.
        CartItemsContent.clearOrdersMenu();
        assertEquals("5", menuOpenedBy("Route 66 Diner").getId());
        api("DELETE", "/users/v1/check-ins/current", token, null);
        assertEquals("3", menuOpenedBy("Prairie Kitchen").getId());
    }

    /** The previous-order row puts the old items and add-ons in a fresh cart at that venue; a closed venue is said so. */
    @Test
    public void previousOrderIsAddedAgain() throws Exception {
        String token = Screens.signIn(DANA);
        // The past order is at venue 3, with item 101 twice plus add-on 501, and item 105 once. A
        // later cart at venue 1 means re-ordering has to replace another venue's cart.
        order(token, "3", "101*2+501", "105");
        fill(token, "1", "102");
        open();
        View last = list.linearLayoutPreviousOrder;
        Screens.waitFor(() -> last.getVisibility() == View.VISIBLE);
        assertEquals("Prairie Kitchen", text(last, R.id.textViewVenueName));
        assertEquals("Classic Burger & 1 more items", text(last, R.id.textViewVenueOrder));

        last.performClick();
        AlertDialog ask = dialog();
        assertEquals("Add your previous order to the cart?", text(ask.getWindow().getDecorView(), R.id.alertTitle));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(home, CartSummary.class);
        JsonObject cart = StubServer.cart(DANA);
        assertEquals("3", cart.get("venue_id").getAsString());
        // The cart is rebuilt line by line with counts and add-ons, in the order the items were
        // placed.
        assertEquals("101 x2 +501;105 x1;", lines(cart));
        assertFalse(list.progressDialog.isShowing());

        // Editing the stub's stored order points the previous-order row at venue 4. The stub
        // reports that venue as closed.
        StubServer.orders(DANA).get(0).getAsJsonObject("venue").addProperty("id", "4");
        open();
        Screens.waitFor(() -> list.linearLayoutPreviousOrder.getVisibility() == View.VISIBLE);
        list.linearLayoutPreviousOrder.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This path gives the closed notice as the dialog's title. The detail screen gives it as
        // the message.
        Screens.waitFor(() -> "This venue is closed right now.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertFalse(list.progressDialog.isShowing());
        // The refused re-order leaves the cart at venue 3.
        assertEquals("3", StubServer.cart(DANA).get("venue_id").getAsString());
    }

    /** Info on a venue row: its detail; "see menu" checks in there and opens the order screen. */
    @Test
    public void detailShowsTheVenueAndSeeMenuChecksIn() throws Exception {
        Screens.signIn(DANA);
        open();
        // A dummy local cart entry; opening the detail must empty the local cart, as the next
        // assertion checks.
        CartItemsContent.getOrders().add(Map.of());
        Activity detail = detail("Capitol Grill");
        assertEquals(0, CartItemsContent.getOrders().size());
        assertEquals("Capitol Grill|210 S 6th St, Springfield, IL 62701|(217) 555-0101|Burgers, salads and shakes across from the Capitol.",
                text(detail, R.id.venue_detail_name) + "|" + text(detail, R.id.venue_detail_address) + "|"
                        + text(detail, R.id.venue_detail_phone) + "|" + text(detail, R.id.venue_detail_description));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.venue_detail_happy_hour).getVisibility());
        // The menu button is used only after the detail's progress view is gone.
        Screens.waitFor(() -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);

        detail.findViewById(R.id.venuemenubutton).performClick();
        // "See menu" checks in at venue 1, starts the order status screen with that venue,
        // finishes the detail and stores allowTip.
        assertEquals("1", started(detail, OrderStatus.class).getId());
        assertTrue(detail.isFinishing());
        assertEquals("1", StubServer.cart(DANA).get("venue_id").getAsString());
        assertEquals("true", pf.readKeyValue(detail, "allowTip"));
    }

    /** Happy hour shown where there is one; a closed venue's "see menu" says so; no menu URL, no button. */
    @Test
    public void detailRules() {
        Screens.signIn(DANA);
        open();
        assertEquals(View.VISIBLE, detail("Lakeside Cafe").findViewById(R.id.venue_detail_happy_hour).getVisibility());
        Activity closed = detail("Old Mill Bakery");
        View button = closed.findViewById(R.id.venuemenubutton);
        button.performClick();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This venue is closed right now.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the closed notice the button stays enabled and no screen starts.
        assertTrue(button.isEnabled());
        assertNull(shadowOf(closed).getNextStartedActivity());

        // A venue built straight from JSON, with no menu URL field, so the detail opens without
        // any row of the list.
        Venue plain = new Gson().fromJson("{\"id\":\"30\",\"name\":\"Pop-up\",\"happy_hour\":false}", Venue.class);
        Activity noMenu = Robolectric.buildActivity(VenueDetailActivity.class,
                new Intent().putExtra("venue", Parcels.wrap(plain))).setup().get();
        // Without a menu URL the button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, noMenu.findViewById(R.id.venuemenubutton).getVisibility());
    }

    /** Opens the home after sign-in and waits for the first page of its venue list. */
    private void open() {
        home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // With NewHomeActivity the list is the primary fragment of the nav host's child manager.
        list = (VenueListFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        waitForList(15);
    }

    private void waitForList(int venues) {
        // The list counts as loaded only at the exact size and with no null loading placeholder
        // left.
        Screens.waitFor(() -> list.venuesArray.size() == venues && !list.venuesArray.contains(null));
    }

    /**
     * Only the rows the recycler has laid out are searched. A venue scrolled out of view fails
     * with an AssertionError, as a missing one does.
     */
    private View row(String name) {
        RecyclerView recycler = list.recycler;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (text(recycler.getChildAt(i), R.id.textViewName).equals(name)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Venue menuOpenedBy(String name) {
        row(name).performClick();
        return started(home, MenuListActivity.class);
    }

    /** Waits for the screen the activity starts and answers the venue it was given. */
    private static Venue started(Activity from, Class<?> screen) {
        // Peeking does not consume the intent; getNextStartedActivity then takes it off the queue,
        // so the same start is not read twice.
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Parcels.unwrap(intent.getParcelableExtra("venue"));
    }

    private Activity detail(String name) {
        row(name).findViewById(R.id.imageViewInfo).performClick();
        Activity detail = Screens.next(home);
        assertEquals(name, text(detail, R.id.venue_detail_name));
        return detail;
    }

    private static AlertDialog dialog() {
        // Waits until the latest dialog is an appcompat AlertDialog that is showing, so an older
        // dialog is not returned while the new one opens.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The cart's lines as "menu item x count +add-on..;". */
    private static String lines(JsonObject cart) {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : cart.getAsJsonArray("items")) {
            JsonObject l = e.getAsJsonObject();
            out.append(l.getAsJsonObject("menu_item").get("id").getAsString()).append(" x").append(l.get("count"));
            l.getAsJsonArray("addons").forEach(a -> out.append(" +").append(a.getAsJsonObject().getAsJsonObject("menu_addon").get("id").getAsString()));
            out.append(";");
        }
        return out.toString();
    }
}
