/*
 * Walks the ordering flow from the home screen's venue list through category, item and add-on
 * screens against the stub server, signed in as DANA before each test. Static package-level
 * helpers find and tap list rows, follow the screen a tap starts through Screens.next, read the
 * latest dialog and read the stub's cart; AddonRulesTest uses them too. Tests cover the venue
 * header and subcategories, a closed venue, item rows and an out-of-stock item, an item with
 * add-ons and a quantity, a failed add-on post sent again, unusual server fields, and an expired
 * cart.
 */
package com.caldeno.user.menuCategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldeno.user.NewHomeActivity;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.caldeno.user.addonItems.AddonContent;
import com.caldeno.user.addonItems.AddonListActivity;
import com.caldeno.user.menuItems.MenuItemListActivity;
import com.caldeno.user.orders.CartSummary;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Categories, items, and an item with add-ons added to the cart, from the venue list on. */
public class MenuTest extends StubTest {

    @Before
    public void signIn() {
        Screens.signIn(DANA);
    }

    /**
     * Robolectric's setup() takes the new home screen through create, start and resume.
     */
    static NewHomeActivity home() {
        return Robolectric.buildActivity(NewHomeActivity.class).setup().get();
    }

    /** Taps the venue row with this name on the home screen's list and answers the screen it opens. */
    static <T extends Activity> T venue(NewHomeActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.recycler);
        // One-slot array, so the waitFor lambda can hand back the row it found; a local it assigns
        // would have to be effectively final.
        View[] row = new View[1];
        // Retries rowNamed, which lays the list out again on each try, until the named row exists.
        Screens.waitFor(() -> (row[0] = rowNamed(list, name)) != null);
        row[0].performClick();
        // A venue tap may end in a started screen or in a dialog, so the wait stops at whichever
        // is recorded first.
        Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        // Answers null when no screen was started, so callers that can get a dialog-only result
        // must allow for null.
        return shadowOf(home).peekNextStartedActivity() == null ? null : Screens.next(home);
    }

    /**
     * A RecyclerView only makes child views while laid out, so the list is measured at a fixed
     * 1080-pixel width with unbounded height and laid out at that size before its children are
     * searched; rows without views cannot be found.
     */
    private static View rowNamed(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textViewName);
            // Children without a name view are skipped; contentEquals compares against the
            // CharSequence as shown.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    static ListView list(FragmentActivity a) {
        // The categories screen and the items screen each have their own fragment id; any other
        // activity is taken to be the add-on screen.
        int id = a instanceof MenuListActivity ? R.id.menu_list222 : a instanceof MenuItemListActivity ? R.id.menu_item_list_fragment : R.id.addon_list_fragment;
        ListView lv = ((ListFragment) a.getSupportFragmentManager().findFragmentById(id)).getListView();
        // Waits until the adapter is set and has at least one row, so callers never see an
        // unfilled list.
        Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** Taps a row of the screen's list (position counts the list header) and answers the row's view. */
    static View tap(FragmentActivity a, int position) {
        ListView lv = list(a);
        // The row view is built fresh from the adapter rather than taken from the laid-out
        // children, so rows off screen can be tapped; the caller gets this fresh view.
        View v = lv.getAdapter().getView(position, null, lv);
        // Goes through the list's item click listener with the adapter's id for that position.
        lv.performItemClick(v, position, lv.getAdapter().getItemId(position));
        return v;
    }

    /** Taps a row and answers the screen it opens once its calls are done. */
    static <T extends Activity> T open(FragmentActivity a, int position) {
        tap(a, position);
        // The tap may start the next screen only after a call returns, so this waits until a
        // started activity is recorded before Screens.next is asked for it.
        Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return Screens.next(a);
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when ShadowDialog holds no latest dialog; otherwise the text of that dialog's
        // standard message view.
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void dialogOk() {
        // Presses the positive button (android.R.id.button1), then idles the main looper so work
        // the button posts, such as finishing a screen, runs before the caller's checks.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The add-on ids of the cart's line, as the stub holds them. */
    static String addons(int line) {
        // Joins menu_addon.id of each entry of items[line].addons with single spaces, in array
        // order; add-ons 503 and 504 give "503 504" and an empty array gives "".
        StringBuilder ids = new StringBuilder();
        for (com.google.gson.JsonElement a : StubServer.cart(DANA).getAsJsonArray("items").get(line).getAsJsonObject().getAsJsonArray("addons")) {
            ids.append(ids.length() > 0 ? " " : "").append(a.getAsJsonObject().getAsJsonObject("menu_addon").get("id").getAsString());
        }
        return ids.toString();
    }

    static String name(ListView lv, int position) {
        // The row is built fresh from the adapter; position 0 is the header, so named rows start
        // at 1.
        return text(lv.getAdapter().getView(position, null, lv), R.id.textViewCategoryName);
    }

    @Test
    public void categoriesWithCheckInAndSubcategories() {
        NewHomeActivity home = home();
        MenuListActivity menu = venue(home, "Capitol Grill");
        ListView lv = list(menu);
        assertEquals("Capitol Grill Downtown", menu.textviewTitle.getText().toString());
        assertEquals("210 S 6th St, Springfield, IL 62701", text(menu, R.id.venue_detail_address));
        assertNotNull(((ImageView) menu.findViewById(R.id.imageViewBanner)).getDrawable());
        // Four rows: the header at 0 and three categories.
        assertEquals(4, lv.getCount());
        assertEquals("Burgers", name(lv, 1));
        assertEquals("Drinks", name(lv, 3));
        // no check-in before: one was made at this venue, with an empty cart
        JsonObject cart = StubServer.cart(DANA);
        assertEquals("1", cart.get("venue_id").getAsString());

        // Drinks has subcategories, so its row opens another categories screen instead of an items
        // screen.
        MenuListActivity drinks = open(menu, 3);
        ListView sub = list(drinks);
        assertEquals(3, sub.getCount());
        assertEquals("Hot Drinks", name(sub, 1));
        assertEquals("Cold Drinks", name(sub, 2));

        // The badge button and the options menu's cart action each start the cart summary;
        // getNextStartedActivity consumes each intent, so the second check only sees the second
        // start.
        drinks.findViewById(R.id.badge_icon_button).performClick();
        assertEquals(CartSummary.class.getName(), shadowOf(drinks).getNextStartedActivity().getComponent().getClassName());
        shadowOf(drinks).clickMenuItem(R.id.action_cart);
        assertEquals(CartSummary.class.getName(), shadowOf(drinks).getNextStartedActivity().getComponent().getClassName());

        // the same venue again keeps its check-in and cart
        list(venue(home, "Capitol Grill"));
        // list() above waits until the venue is loaded again, so the cart is compared only after
        // that visit's calls.
        assertEquals(cart.get("id"), StubServer.cart(DANA).get("id"));
    }

    @Test
    public void closedVenueShowsItsDialogAndLeaves() {
        MenuListActivity menu = venue(home(), "Old Mill Bakery");
        // The menu screen was already started when venue returned, so the closed dialog is waited
        // for on its own.
        Screens.waitFor(() -> dialogText() != null);
        assertEquals("This venue is closed right now.", dialogText());
        // Confirming the dialog finishes the menu screen, and the stub's cart has no venue_id.
        dialogOk();
        assertTrue(menu.isFinishing());
        assertNull(StubServer.cart(DANA).get("venue_id"));
    }

    @Test
    public void itemsOfACategory() {
        MenuListActivity menu = venue(home(), "Capitol Grill");
        MenuItemListActivity burgers = open(menu, 1);
        ListView lv = list(burgers);
        assertEquals("Burgers", text(burgers, R.id.textViewMenuItemHeader));
        // Row 1 is the first item after the header.
        View classic = lv.getAdapter().getView(1, null, lv);
        assertEquals("Classic Burger", text(classic, R.id.textViewCategoryName));
        assertEquals("$10.99", text(classic, R.id.textViewCategoryNamePrice));
        assertEquals("Beef patty, lettuce, tomato", text(classic, R.id.textViewCategoryNameDescription));
        assertEquals(View.VISIBLE, classic.findViewById(R.id.imageViewCategory).getVisibility());
        // An available row's background is a ColorDrawable of this colour, while the out-of-stock
        // row below turns light grey.
        assertEquals(Color.parseColor("#221b5e20"), ((ColorDrawable) classic.getBackground()).getColor());

        // Row 3 is out of stock: the tap raises the unavailable dialog, greys the row and starts
        // nothing.
        View bacon = tap(burgers, 3);
        assertEquals("This item is not available right now.", dialogText());
        assertEquals(Color.LTGRAY, ((ColorDrawable) bacon.getBackground()).getColor());
        assertNull(shadowOf(burgers).getNextStartedActivity());

        // two add-on groups, loaded one after the other, each under its header
        AddonListActivity item = open(burgers, 1);
        // Nine rows in all: each group's header plus its options, stored in AddonContent.ITEMS in
        // list order, with headers at 0 and 4.
        assertEquals(9, list(item).getCount());
        assertEquals("Cheese", AddonContent.ITEMS.get(0).get("name"));
        assertEquals("Pepper Jack", AddonContent.ITEMS.get(3).get("name"));
        assertEquals("Extras", AddonContent.ITEMS.get(4).get("name"));
        assertEquals("Jalapenos", AddonContent.ITEMS.get(8).get("name"));
        assertEquals("Classic Burger", text(item, R.id.textViewProductName));

        MenuItemListActivity sides = open(menu, 2);
        ListView sl = list(sides);
        // Row 3's image view is GONE, unlike the VISIBLE one on the burger row.
        assertEquals(View.GONE, sl.getAdapter().getView(3, null, sl).findViewById(R.id.imageViewCategory).getVisibility());
        // Row 2's intent is only read, never built into a screen; it carries the item name and its
        // price as the string "449".
        tap(sides, 2);
        Intent next = shadowOf(sides).getNextStartedActivity();
        assertEquals(AddonListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Onion Rings", next.getStringExtra("item_name"));
        assertEquals("449", next.getStringExtra("item_price"));
        // The burger's add-ons filled AddonContent.ITEMS earlier, and it is empty again by now.
        assertTrue(AddonContent.ITEMS.isEmpty());
    }

    @Test
    public void itemWithAddonsAndQuantityGoesToTheCart() {
        NewHomeActivity home = home();
        AddonListActivity item = open(open(venue(home, "Capitol Grill"), 1), 1);
        // The title shows the running total, which starts at the item's price.
        assertEquals("$10.99", item.textviewTitle.getText().toString());
        // Tap 3 checks Pepper Jack in Cheese and tap 5 the first Extras option; they reach the
        // cart as 503 and 504.
        tap(item, 3);
        tap(item, 5);
        // After Remove the count reads 1, and after Add it reads 2.
        item.findViewById(R.id.imageButtonRemove).performClick();
        assertEquals("1", text(item, R.id.textViewTotalCount));
        item.findViewById(R.id.imageButtonAdd).performClick();
        assertEquals("2", text(item, R.id.textViewTotalCount));
        // $26.48 over a count of 2 is $13.24 each, $2.25 above the $10.99 shown before any add-on;
        // the stub line's subtotal is the same amount in cents, 2648.
        assertEquals("$26.48", item.textviewTitle.getText().toString());

        item.findViewById(R.id.buttonMenuListNext).performClick();
        // The toast appears once the item and its add-ons are posted, so waiting for it puts the
        // cart checks after the posts.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Item added to your cart", ShadowToast.getTextOfLatestToast());
        JsonObject line = StubServer.cart(DANA).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(2, line.get("count").getAsInt());
        assertEquals("503 504", addons(0));
        assertEquals(2648, line.get("subtotal_amount").getAsInt());

        // The add-on screen starts two screens in turn: the categories screen, returned here by
        // Screens.next, then the home screen, whose intent is read next.
        MenuListActivity menu = Screens.next(item);
        assertEquals(NewHomeActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, list(menu).getCount());
        // The badge is checked for null and visibility because it only shows after the cart is
        // fetched; it reads 1 though the line's count is 2, so it counts lines.
        Screens.waitFor(() -> menu.cartBadgeTextView != null && menu.cartBadgeTextView.getVisibility() == View.VISIBLE);
        assertEquals("1", menu.cartBadgeTextView.getText().toString());
    }

    @Test
    public void addOnsLeftUnsentAreAllSentWhenNextIsTappedAgain() {
        AddonListActivity item = open(open(venue(home(), "Capitol Grill"), 1), 1);
        tap(item, 3);
        tap(item, 5);
        // the posts run one step at a time: the item, its first add-on, then the second fails
        PausedExecutorService posts = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(posts);
        item.findViewById(R.id.buttonMenuListNext).performClick();
        // Two rounds: the item post, then the first add-on, 503.
        for (int i = 0; i < 2; i++) {
            posts.runAll();
            ShadowLooper.idleMainLooper();
        }
        String line = StubServer.cart(DANA).getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();
        StubServer.override("/users/v1/orders/current/items/" + line + "/addons", 0, null);
        posts.runAll();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.generic_error), dialogText());
        assertEquals("503", addons(0));

        item.findViewById(R.id.buttonMenuListNext).performClick();
        for (int i = 0; i < 3; i++) {
            posts.runAll();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("503 504", addons(1));
    }

    /** Burgers as the server may send them: a group name with a comma, and a free item with no description or photo. */
    @Test
    public void itemsWithCommaGroupNamesAndFreeItemsWithoutDetails() {
        // Base path of the group URLs, shared by both items' add-on group entries.
        String groups = "/users/v1/venues/1/addon_groups/";
        // Replaces the Burgers item list. The JSON is written with single quotes, which are
        // swapped for double quotes. The burger's first group name contains a comma, and the free
        // item has an empty description, a price of 0.0 and a relative photo path.
        StubServer.override("/users/v1/venues/1/categories/11/items", 200, ("{'items':["
                + "{'id':'101','name':'Classic Burger','description':'Beef patty','price':1099,'standard_price':1099,'happy_hour_price':1099,"
                + "'out_of_stock':false,'calories':null,'featured':false,'list_view_photo':{'original_url':'https://api.orderapp.example/images/items/101.png'},"
                + "'images':{},'addon_groups':[{'display_name':'Cheese, one please','min_selections':1,'max_selections':1,'exclusivity':'single',"
                + "'urls':{'addons':'https://api.orderapp.example" + groups + "g1/addons'}},{'display_name':'Extras','min_selections':0,'max_selections':3,"
                + "'exclusivity':'multiple','urls':{'addons':'https://api.orderapp.example" + groups + "g2/addons'}}]},"
                + "{'id':'110','name':'Tap Water','description':'','price':0.0,'standard_price':0,'happy_hour_price':0,'out_of_stock':false,"
                + "'calories':null,'featured':false,'list_view_photo':{'original_url':'/list_view_photos/original/missing.png'},'images':{},"
                + "'addon_groups':[{'display_name':'Extras','min_selections':0,'max_selections':3,'exclusivity':'multiple',"
                + "'urls':{'addons':'https://api.orderapp.example" + groups + "g2/addons'}}]}]}").replace('\'', '"'));
        MenuListActivity menu = venue(home(), "Capitol Grill");
        MenuItemListActivity burgers = open(menu, 1);
        ListView lv = list(burgers);
        // Row 2 is the free item, whose price view is hidden.
        View water = lv.getAdapter().getView(2, null, lv);
        assertEquals(View.GONE, water.findViewById(R.id.textViewCategoryNamePrice).getVisibility());
        // the free item's row, reused for the burger, shows the burger's photo, price and description
        View burger = lv.getAdapter().getView(1, water, lv);
        assertEquals(View.VISIBLE + " " + View.VISIBLE + " " + View.VISIBLE, burger.findViewById(R.id.imageViewCategory).getVisibility() + " "
                + burger.findViewById(R.id.textViewCategoryNamePrice).getVisibility() + " "
                + burger.findViewById(R.id.textViewCategoryNameDescription).getVisibility());

        open(burgers, 1);
        // The header keeps the whole name, comma included.
        assertEquals("Cheese, one please", AddonContent.ITEMS.get(0).get("name"));
        assertEquals("Extras", AddonContent.ITEMS.get(4).get("name"));
        // Option entries carry their group's name under "category"; index 5 is the first Extras
        // option.
        assertEquals("Extras", AddonContent.ITEMS.get(5).get("category"));

        // the free item's price "0.0" is no whole number of cents: the add-ons alone make its total
        AddonListActivity free = open(burgers, 2);
        // Checking the first Extras option alone gives $1.50.
        tap(free, 1);
        assertEquals("$1.50", free.textviewTitle.getText().toString());
    }

    @Test
    public void expiredCartShowsItsDialog() {
        NewHomeActivity home = home();
        // Row 2 of Burgers opens the item whose first add-on is checked below.
        AddonListActivity item = open(open(venue(home, "Capitol Grill"), 1), 2);
        tap(item, 1);
        // Checking DANA's cart out in the stub before Next leads the screen to the expired dialog,
        // which names the venue.
        StubServer.checkOut(DANA);
        item.findViewById(R.id.buttonMenuListNext).performClick();
        Screens.waitFor(() -> dialogText() != null);
        assertEquals("Sorry, your cart at Capitol Grill Downtown has expired. Please select your items again", dialogText());
        dialogOk();
        // Confirming starts the venue's categories screen and then home, and the stub's cart is at
        // venue 1 again.
        MenuListActivity menu = Screens.next(item);
        assertEquals(NewHomeActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, list(menu).getCount());
        assertEquals("1", StubServer.cart(DANA).get("venue_id").getAsString());
    }
}
