/*
 * Exercises the two home screens and the deep link against the stub server. Each test stores a
 * session token with Screens.signIn and creates orders through the stub before building the
 * activity. The push helper changes an order's state in the stub, hands the resulting payload to
 * IntentReceiver, and waits until NewHomeActivity's orderId and orderState fields match. The
 * steps, shown and content helpers read the UI back as strings or fragments, so that a single
 * assertion compares several views. Screens.waitFor and settle let the app's background calls
 * finish between steps.
 */
package com.caldeno.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.caldeno.user.accountSettings.AccountActivity;
import com.caldeno.user.accountSettings.AccountSettingsFragment;
import com.caldeno.user.accountSettings.CreditCardInfoActivityFragment;
import com.caldeno.user.accountSettings.OrderStatusDetailActivity;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.OrderHistoryFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import stub.StubServer;

/** The two homes (bottom navigation with the order card, drawer) and the deep link into a venue. */
public class HomesTest extends StubTest {

    /** After sign-in: the open order's card, the cart badge on the last tab, a push moving the order on, detail, profile. */
    @Test
    public void newHomeShowsTheOpenOrderAndFollowsItsPush() throws Exception {
        String token = Screens.signIn(DANA);
        // The returned order id is what the pushes and the detail intent are matched against
        // below.
        String id = order(token, "3", "101*2+501", "105");
        fill(token, "3", "105");
        // The home is built only after the orders exist, so its first load already finds them.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        View card = home.findViewById(R.id.orderView);
        TextView badge = home.findViewById(R.id.badge_textView);
        // The card and the badge are both filled in by background calls, so the test waits for
        // both instead of asserting right after setup.
        Screens.waitFor(() -> card.getVisibility() == View.VISIBLE && badge.getVisibility() == View.VISIBLE);
        // Venue name, status and badge count are joined with bars, so a failure shows all three at
        // once.
        assertEquals("Prairie Kitchen North|Order submitted|1",
                text(home, R.id.textViewVenueName) + "|" + text(home, R.id.textViewStatus) + "|" + badge.getText());
        // The first child of the bottom navigation view holds the tab views; there must be exactly
        // two, and the cart badge must sit inside the second.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.nav_view)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertSame(badge, tabs.getChildAt(1).findViewById(R.id.badge_textView));
        assertTrue(shown(home) instanceof VenueListFragment);

        // A push to pending_delivery must update the card's status, the single-order text (status
        // plus a second line) and the pickup code.
        push(home, id, "pending_delivery", null);
        assertEquals("Ready for pickup", text(home, R.id.textViewStatus));
        assertEquals("Ready for pickup\nCounter at the back", text(home, R.id.textViewSingleOrderStatus));
        // The pickup code shown must equal the one the stub stored on the user's first order.
        assertEquals(StubServer.orders(DANA).get(0).get("pickup_code").getAsString(), text(home, R.id.textViewSingleOrderPickupCode));

        // The detail button and the whole card must each open OrderStatusDetailActivity with the
        // order's id in the "orderId" extra.
        for (View tap : new View[]{home.findViewById(R.id.buttonDetail), card}) {
            // The click is repeated inside the wait because an early tap starts nothing; peek
            // leaves the intent in place for getNextStartedActivity below.
            Screens.waitFor(() -> { // taps do nothing until the order's venue has loaded
                tap.performClick();
                return shadowOf(home).peekNextStartedActivity() != null;
            });
            Intent detail = shadowOf(home).getNextStartedActivity();
            assertEquals(OrderStatusDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(id, detail.getStringExtra("orderId"));
        }
        shadowOf(home).clickMenuItem(R.id.action_profile);
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Tapping the second tab must make OrderHistoryFragment the nav host's primary fragment
        // once the transaction has settled.
        tabs.getChildAt(1).performClick();
        Screens.settle();
        assertTrue(shown(home) instanceof OrderHistoryFragment);
    }

    /** The card's steps per state: making, rejected with the reason after the colon, payment failed; closed hides it. */
    @Test
    public void orderCardMapsTheStates() throws Exception {
        String token = Screens.signIn(DANA);
        String first = order(token, "3", "105");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        Screens.waitFor(() -> home.findViewById(R.id.orderView).getVisibility() == View.VISIBLE);
        push(home, first, "pending_preparation", null);
        // In "xx*o", the first two rows are checked, the second is drawn in black and the third is
        // unchecked; the status line follows after the space.
        assertEquals("xx*o Preparing your order", steps(home));
        // The reason shown is the part after the colon with its leading space kept, so "Kitchen:
        // out of buns" yields " out of buns".
        push(home, first, "rejected", "Kitchen: out of buns");
        assertEquals("xox* Order rejected", steps(home));
        assertEquals("Order submitted|Your card was not charged|Order rejected", text(home, R.id.textViewOrderStatus) + "|"
                + text(home, R.id.textViewOrderStatus2) + "|" + text(home, R.id.textViewOrderStatus3));
        assertEquals(" out of buns", text(home, R.id.textViewOrderStatusReason));
        assertEquals("Order rejected\n out of buns", text(home, R.id.textViewSingleOrderStatus));
        // A new order in pending_preparation must clear the reason line that the rejection left
        // behind.
        push(home, order(token, "3", "105"), "pending_preparation", null);
        assertEquals("", text(home, R.id.textViewOrderStatusReason));
        push(home, order(token, "3", "105"), "payment_failed", null);
        // For payment_failed, all three rows are checked and the third is black, and the status
        // reads the same as for a rejection.
        assertEquals("xxx* Order rejected", steps(home));
        // A closed order hides the card, while the single-order text changes to a thank-you.
        push(home, order(token, "3", "105"), "closed", null);
        assertEquals(View.GONE, home.findViewById(R.id.orderView).getVisibility());
        assertEquals("Thank you for your order!", text(home, R.id.textViewSingleOrderStatus));
    }

    /** A returning user: the landing screen goes on to the drawer home, whose header, items and Back work. */
    @Test
    public void returningUserGetsTheDrawerHome() {
        Screens.signIn(DANA);
        String url = "https://api.orderapp.example/images/avatars/dana.png";
        // This gives the stub user an avatar URL, so the header picture and the stored preference
        // can be checked against it.
        StubServer.user(DANA).getAsJsonObject("avatar").addProperty("original_url", url);
        // The permission is granted beforehand, so MainActivity can move on to the drawer home
        // without a permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Screens.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        NavigationView nav = home.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        ImageView picture = header.findViewById(R.id.imageViewUser);
        // The wait ends once the header picture is no longer the default account icon, that is,
        // once the avatar has loaded.
        Screens.waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.ic_account_circle_white_48dp);
        assertEquals("Dana Reyes", text(header, R.id.textViewuser));
        assertEquals(url, pf.readKeyValue(home, Constants.PREFERENCE_USER_IMAGE));
        // For this user, the rewards item must be hidden in the drawer menu.
        assertFalse(nav.getMenu().findItem(R.id.nav_rewards).isVisible());
        assertTrue(content(home) instanceof VenueListFragment);

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Tapping the drawer header must open the settings fragment and set the action bar title
        // to "Settings".
        header.performClick();
        assertEquals(AccountSettingsFragment.class, content(home).getClass());
        assertEquals("Settings", text(home.getSupportActionBar().getCustomView(), R.id.actionbar_textview));
        // Each row holds a menu item id, the fragment class it must show in flContent and the
        // action bar title it must set.
        Object[][] items = {{R.id.nav_history, OrderHistoryFragment.class, "Order history"},
                {R.id.nav_payment, CreditCardInfoActivityFragment.class, "Payment"}, {R.id.nav_venues, VenueListFragment.class, "Caldeno"}};
        for (Object[] i : items) {
            nav.getMenu().performIdentifierAction((Integer) i[0], 0);
            assertEquals(i[1], content(home).getClass());
            assertEquals(i[2], text(home.getSupportActionBar().getCustomView(), R.id.actionbar_textview));
        }
        // the drawer loads the user again; a record without its email changes nothing stored or shown
        StubServer.override("/identity/user.json", 200, "{\"user\":{\"id\":1,\"first_name\":\"Dee\",\"last_name\":\"R\",\"phone\":\"2175550100\"}}");
        drawer.openDrawer(GravityCompat.START, false);
        // The override answers without an email, so the wait is for the app's generic error
        // message rather than for new data.
        Screens.waitFor(() -> "Something went wrong. Please try again.".equals(message()));
        assertEquals("Dana Reyes|" + url, text(header, R.id.textViewuser) + "|" + pf.readKeyValue(home, Constants.PREFERENCE_USER_IMAGE));
        // With the drawer open, Back must close the drawer and leave the activity running.
        home.onBackPressed();
        // The 8×8 bitmap only gives the decor view something to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Screens.waitFor(() -> {
            home.getWindow().getDecorView().draw(canvas); // runs the drawer's closing slide
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(home.isFinishing());
    }

    /** caldeno://open?location=2 or the extra "location": config, a fresh token, the venue's detail; signed out: landing. */
    @Test
    public void deepLinkOpensTheVenue() {
        String token = Screens.signIn(DANA);
        // An empty entry is placed in the cart so the check below shows that following the link
        // empties it.
        CartItemsContent.getOrders().add(Map.of());
        DeepLinkActivity link = link(new Intent(Intent.ACTION_VIEW, Uri.parse("caldeno://open?location=2")));
        Screens.waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
        assertEquals("Lakeside Cafe", text(Screens.next(link), R.id.venue_detail_name));
        assertTrue(link.isFinishing());
        // Following the link stores the payment key from the config and replaces the session token
        // with a fresh one.
        assertEquals("pk_test_caldeno_stub", pf.readStripeKey(link));
        assertNotEquals(token, pf.readToken(link));
        assertEquals(0, CartItemsContent.getOrders().size());
        DeepLinkActivity extra = link(new Intent().putExtra("location", "5"));
        Screens.waitFor(() -> shadowOf(extra).peekNextStartedActivity() != null);
        assertEquals("Route 66 Diner", text(Screens.next(extra), R.id.venue_detail_name));

        // An empty token counts as signed out, so the same link must lead to the landing screen
        // instead.
        pf.writeToken(link, "");
        DeepLinkActivity out = link(new Intent(Intent.ACTION_VIEW, Uri.parse("caldeno://open?location=2")));
        assertEquals(MainActivity.class, Screens.next(out).getClass());

        Screens.signIn(DANA);
        DeepLinkActivity cancel = link(new Intent().putExtra("location", "5"));
        // Cancel must hide the title (INVISIBLE) and remove the login button (GONE) while the
        // link's calls go on.
        cancel.findViewById(R.id.buttonCancel).performClick();
        assertEquals(View.INVISIBLE, cancel.findViewById(R.id.textViewTitle).getVisibility());
        assertEquals(View.GONE, cancel.findViewById(R.id.buttonLogin).getVisibility());
        Screens.waitFor(() -> shadowOf(cancel).peekNextStartedActivity() != null); // the link's calls end
    }

    /**
     * The intent is passed as the activity's launch intent, so getIntent inside DeepLinkActivity
     * returns it.
     */
    private static DeepLinkActivity link(Intent intent) {
        return Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
    }

    /** The stub moves the order on and the app gets its push, as IntentReceiver would from Firebase. */
    private static void push(NewHomeActivity home, String id, String state, String reason) {
        new IntentReceiver().onPushReceived(home, StubServer.setOrderState(id, state, reason));
        // Waiting on the activity's own fields means the assertions only run after the push has
        // been applied.
        Screens.waitFor(() -> id.equals(home.orderId) && state.equals(home.orderState));
    }

    /** Per step row: x reached (checked icon) or o; * after the row in black; then the status line. */
    private static String steps(Activity a) {
        // For example, rows checked, checked-and-black and unchecked give "xx*o", followed by a
        // space and the status text.
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.textViewOrderStatus, R.id.textViewOrderStatus2, R.id.textViewOrderStatus3}) {
            TextView row = a.findViewById(id);
            // Index 0 of the compound drawables is the left icon, which is compared against the
            // checked radio-button resource.
            out.append(shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_radio_button_checked_black_24dp ? "x" : "o");
            out.append(row.getCurrentTextColor() == Color.BLACK ? "*" : "");
        }
        return out + " " + text(a, R.id.textViewStatus);
    }

    private static Fragment shown(NewHomeActivity home) {
        // The nav host's primary navigation fragment is whichever tab destination is currently
        // shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static Fragment content(HomeActivity home) {
        // Pending fragment transactions and calls are settled first, so flContent holds the
        // fragment the last action chose.
        Screens.settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }
}
