/*
 * Checks the cart summary screen against carts filled in the stub server: lines and totals,
 * removing a line, the add-more paths back to the venue's categories, tip choices and the stored
 * percent, a promo code, a membership number set from the profile and removed from the cart, and a
 * reward removed and applied again. Each test fills DANA's cart through fill and opens the screen
 * with open(). The helpers move between the cart and the screens it starts: away pauses it and
 * follows the last started screen, back hands that screen's result in and resumes it, and menu
 * checks the categories intent.
 */
package com.caldeno.user.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldeno.user.AddMembershipActivity;
import com.caldeno.user.NewHomeActivity;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.caldeno.user.accountSettings.AccountActivity;
import com.caldeno.user.accountSettings.AccountSettingsEditActivity;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.menuCategories.MenuListActivity;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stub.StubServer;

/** The cart screen: items and totals, removing an item, adding more, tip, promo code, membership discount, rewards. */
public class CartTest extends StubTest {
    /** The cart as the cart icon opens it, once its venue and (never empty here) items are shown. */
    public static ActivityController<CartSummary> open() {
        // setup() runs create, start and resume. The subtotal must contain a non-zero digit, so a
        // $0.00 shown before the cart arrives does not end the wait.
        ActivityController<CartSummary> ctl = Robolectric.buildActivity(CartSummary.class).setup();
        Screens.waitFor(() -> text(ctl.get(), R.id.textViewVenueName).length() > 0 && text(ctl.get(), R.id.textViewSubtotal).matches(".*[1-9].*")
                && ctl.get().findViewById(R.id.buttonPlaceOrder).isEnabled());
        return ctl;
    }

    static String totals(Activity a) {
        // Subtotal, tax, tip, discount and total joined with spaces; the discount is shown in
        // parentheses.
        return text(a, R.id.textViewSubtotal) + " " + text(a, R.id.textViewTaxAmount) + " " + text(a, R.id.textViewTipAmount) + " "
                + text(a, R.id.textViewDiscount) + " " + text(a, R.id.textViewSummaryTotal);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.settle();
    }

    /** Leaves the cart for the screen it started last. */
    static <T extends Activity> T away(ActivityController<CartSummary> ctl) {
        // Pausing first puts the cart where a real switch of screens leaves it, so resume in back
        // runs its resume path again.
        ctl.pause();
        return Screens.next(ctl.get());
    }

    /** Comes back to the cart from a screen it started for a result, with that result. */
    public static void back(ActivityController<CartSummary> ctl, Activity from) {
        // The other screen must have finished. receiveResult matches its start intent to deliver
        // the result code and data to the cart.
        assertTrue(from.isFinishing());
        shadowOf(ctl.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ctl.resume();
        Screens.settle();
    }

    /** The categories screen the cart opened, for its venue. */
    static Intent menu(Activity cart) {
        // Consumes the started intent, which must target the categories screen with the venue
        // parceled under "venue".
        Screens.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent i = shadowOf(cart).getNextStartedActivity();
        assertEquals(MenuListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Capitol Grill Downtown", ((Venue) Parcels.unwrap(i.getParcelableExtra("venue"))).getLocationNickname());
        return i;
    }

    @Test
    public void cartShowsItemsTotalsAndRemovesAnItem() throws Exception {
        // Venue "1" with two lines, each given as an item id followed by its add-on ids after plus
        // signs.
        fill(Screens.signIn(DANA), "1", "101+501+504", "104+509");
        CartSummary cart = open().get();
        assertEquals("Capitol Grill", text(cart, R.id.textViewVenueName));
        assertEquals("Pickup", text(cart, R.id.textViewFulFillment));
        // $12.49 for the burger line plus $5.49 for Fries makes $17.98. The $2.69 tip matches 15%
        // with fractions of a cent dropped: 2.697 becomes 2.69. The total is 17.98 + 1.57 + 2.69 =
        // 22.24.
        assertEquals("$17.98 $1.57 $2.69 ($0.00) $22.24", totals(cart));
        ListView list = ((CartSummaryFragment) cart.getSupportFragmentManager().findFragmentById(R.id.cart_summary_fragment)).getListView();
        View row = list.getChildAt(0);
        assertEquals(2, list.getChildCount());
        assertEquals("Classic Burger Cheddar, Bacon 1 $12.49", text(row, R.id.textViewSummaryItemName) + " "
                + text(row, R.id.textViewSummaryAddonName) + " "
                + text(row, R.id.textViewSummaryCount) + " "
                + text(row, R.id.textViewSummaryItemPrice));

        // Tapping a line asks for confirmation. Confirming removes the line and starts a new cart
        // screen, so later checks use that instance.
        list.performItemClick(row, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cart.getString(R.string.cart_summary_remove_item), String.valueOf(shadowOf(confirm).getTitle()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        CartSummary after = Screens.next(cart);
        // Waits until the new instance's subtotal has dropped to the Fries line alone.
        Screens.waitFor(() -> "$5.49".equals(text(after, R.id.textViewSubtotal)));
        Screens.settle();
        ListView rows = ((CartSummaryFragment) after.getSupportFragmentManager().findFragmentById(R.id.cart_summary_fragment)).getListView();
        assertEquals(1, rows.getChildCount());
        assertEquals("Fries", text(rows.getChildAt(0), R.id.textViewSummaryItemName));
        // Fries alone: the tip is 5.49 × 0.15 = 0.8235, shown as $0.82, and the total is 5.49 +
        // 0.48 + 0.82 = 6.79.
        assertEquals("$5.49 $0.48 $0.82 ($0.00) $6.79", totals(after));
        assertEquals(1, StubServer.cart(DANA).getAsJsonArray("items").size());

        // add more: the menu action and the button both open the venue's categories
        after.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_cart));
        // The menu action passes the categories screen the venue and its three categories.
        assertEquals(3, ((List<?>) Parcels.unwrap(menu(after).getParcelableExtra("categories"))).size());
        // Child 2 of layout_items is the add-more label.
        TextView more = (TextView) ((ViewGroup) after.findViewById(R.id.layout_items)).getChildAt(2);
        assertEquals(after.getString(R.string.label_add_more_items), more.getText().toString());
        more.performClick();
        // The label starts the same categories screen for the venue.
        menu(after);
    }

    @Test
    public void tipChoicesAreRememberedAndOtherAmountCounts() throws Exception {
        fill(Screens.signIn(DANA), "3", "101+501");
        ActivityController<CartSummary> ctl = open();
        CartSummary cart = ctl.get();
        // 15% is preselected before any choice.
        assertTrue(((RadioButton) cart.findViewById(R.id.buttonTip15)).isChecked());
        click(cart, R.id.buttonTip10);
        // 10% of $10.99 is 1.099, shown as $1.09.
        assertEquals("$1.09", text(cart, R.id.textViewTipAmount));
        click(cart, R.id.buttonTipNone);
        assertEquals("$0.00", text(cart, R.id.textViewTipAmount));
        click(cart, R.id.buttonTip20);
        // 20% gives 2.198, shown as $2.19, and 10.99 + 0.96 + 2.19 = 14.14; the choice is stored
        // under tip_percent as "20".
        assertEquals("$10.99 $0.96 $2.19 ($0.00) $14.14", totals(cart));
        assertEquals("20", pf.readKeyValue(cart, "tip_percent"));

        // Other asks for a dollar amount in a dialog whose view is an EditText; "4" gives a $4.00
        // tip and a total of 15.95.
        click(cart, R.id.buttonTipOther);
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(other).getView()).setText("4");
        other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("$10.99 $0.96 $4.00 ($0.00) $15.95", totals(cart));
        ((View) cart.findViewById(R.id.imageViewCCImage).getParent()).performClick();
        // The card row tapped above starts the card screen. After leaving and coming back with its
        // result, Other and $4.00 are still in place.
        Activity cards = away(ctl);
        cards.finish();
        back(ctl, cards);
        assertTrue(((RadioButton) cart.findViewById(R.id.buttonTipOther)).isChecked());
        assertEquals("$10.99 $0.96 $4.00 ($0.00) $15.95", totals(cart));

        CartSummary again = open().get();
        // A new cart instance checks 20%, the stored percent, so the Other amount lives only in
        // the first instance.
        assertTrue(((RadioButton) again.findViewById(R.id.buttonTip20)).isChecked());
        assertEquals("$2.19", text(again, R.id.textViewTipAmount));
        Screens.waitFor(() -> text(cart, R.id.textViewCCLastFour).equals("...4242"));
        // Once the first instance shows its card, the order placed from it sends a tip_amount of
        // 400, the Other $4.00.
        assertEquals(400, CheckoutTest.place(cart, null).get("tip_amount").getAsInt());
    }

    @Test
    public void tippingOffHidesTheTip() throws Exception {
        // Venue 2's cart: the tip controls are INVISIBLE rather than GONE, and the tip counts
        // $0.00, so 2.95 + 0.26 = 3.21.
        fill(Screens.signIn(DANA), "2", "202");
        CartSummary cart = open().get();
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.segmentedTip).getVisibility());
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.textViewTipAmount).getVisibility());
        assertEquals("$2.95 $0.26 $0.00 ($0.00) $3.21", totals(cart));
    }

    @Test
    public void promoCodeIsSentAndShownOnTheCart() throws Exception {
        fill(Screens.signIn(DANA), "1", "101+501");
        ActivityController<CartSummary> ctl = open();
        // The promo row starts OrderPromoActivity, which away follows.
        click(ctl.get(), R.id.textViewTextPromoCode);
        OrderPromoActivity promo = away(ctl);
        EditText code = promo.findViewById(R.id.editTextPromoCode);
        code.setText("BOGUS");
        // An unknown code keeps the screen open and shows the invalid-code message.
        click(promo, R.id.buttonApply);
        Screens.waitFor(() -> promo.getString(R.string.promo_code_invalid).equals(message()));
        code.setText("save10");
        // A lower-case code is accepted, closes the screen, and is shown on the cart in upper
        // case.
        click(promo, R.id.buttonApply);
        Screens.waitFor(promo::isFinishing);
        ctl.resume();
        Screens.waitFor(() -> text(ctl.get(), R.id.textViewTextPromoCode).contains("SAVE10"));
        assertEquals("Promo code: SAVE10\n10% off your order", text(ctl.get(), R.id.textViewTextPromoCode));
        // 10% of 10.99 is 1.099, shown as ($1.10), while the tip shows $1.64 from 1.6485; 10.99 +
        // 0.96 + 1.64 − 1.10 = 12.49.
        assertEquals("$10.99 $0.96 $1.64 ($1.10) $12.49", totals(ctl.get()));
    }

    /** Membership: Edit profile -> membership (a refused number, then a valid one) -> the cart's discount -> removed from the cart. */
    @Test
    public void membershipFromProfileToCart() throws Exception {
        fill(Screens.signIn(DANA), "1", "101+501");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_profile);
        AccountActivity account = Screens.next(home);
        account.findViewById(R.id.buttonProfile).performClick();
        ActivityController<AccountSettingsEditActivity> edit =
                Robolectric.buildActivity(AccountSettingsEditActivity.class, shadowOf(account).getNextStartedActivity()).setup();
        assertEquals(View.VISIBLE, edit.get().findViewById(R.id.buttonMembership).getVisibility());
        assertEquals("", text(edit.get(), R.id.textViewMembership));
        edit.get().findViewById(R.id.buttonMembership).performClick();
        AddMembershipActivity add = Screens.next(edit.pause().get());
        EditText number = add.findViewById(R.id.editTextMembership);
        number.setText("12345");
        add.findViewById(R.id.buttonSave).performClick();
        // 12345 is refused with a message starting "Could not validate", and the stub's
        // bn_member_number stays JSON null.
        Screens.waitFor(() -> message() != null && message().startsWith("Could not validate"));
        assertTrue(StubServer.user(DANA).get("bn_member_number").isJsonNull());
        number.setText("4000123456");
        add.findViewById(R.id.buttonSave).performClick();
        Screens.waitFor(add::isFinishing);
        assertEquals("4000123456", StubServer.user(DANA).get("bn_member_number").getAsString());
        edit.resume();
        assertEquals("4000123456", text(edit.get(), R.id.textViewMembership));

        ActivityController<CartSummary> ctl = open();
        // The membership discount shows once the cart is fetched, giving the same totals as the
        // promo code.
        Screens.waitFor(() -> text(ctl.get(), R.id.textViewDiscount).equals("($1.10)"));
        assertEquals("Membership #: 4000123456    Savings Applied", text(ctl.get(), R.id.textViewTextMembership));
        assertEquals("$10.99 $0.96 $1.64 ($1.10) $12.49", totals(ctl.get()));

        click(ctl.get(), R.id.linearLayoutMembership);
        // Opened from the cart, the membership screen shows the saved number, and its button reads
        // Remove; pressing it clears the number in the stub.
        AddMembershipActivity remove = away(ctl);
        assertEquals("4000123456", text(remove, R.id.editTextMembership));
        assertEquals(app.getString(R.string.remove), text(remove, R.id.buttonSave));
        remove.findViewById(R.id.buttonSave).performClick();
        Screens.waitFor(remove::isFinishing);
        assertTrue(StubServer.user(DANA).get("bn_member_number").isJsonNull());
        // Pausing then resuming makes the edit screen read the now empty number again.
        edit.pause().resume();
        assertEquals("", text(edit.get(), R.id.textViewMembership));
    }

    @Test
    public void rewardIsRemovedAndAppliedAgain() throws Exception {
        fill(Screens.signIn(DANA), "1", "101+501");
        // the server puts the user's reward on the order; the cart shows its row only then
        assertTrue(CaldenoClient.getCaldenoService(app)
                .redeemRewards().execute().isSuccessful());
        CartSummary cart = open().get();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.linearLayoutRewards).getVisibility());
        assertEquals("50 points applied.", text(cart, R.id.textViewTextCurrentRewards));
        // The $5.00 reward: 10.99 + 0.96 + 1.64 − 5.00 = 8.59, with the tip still taken from the
        // undiscounted subtotal.
        assertEquals("$10.99 $0.96 $1.64 ($5.00) $8.59", totals(cart));

        // The button toggles. With the reward applied it removes it, bringing back ($0.00) and the
        // Apply label. Pressing it again applies the 50 points once more.
        click(cart, R.id.buttonApplyReward);
        Screens.waitFor(() -> "($0.00)".equals(text(cart, R.id.textViewDiscount)));
        assertEquals("Apply 50 points for a Reward", text(cart, R.id.textViewTextCurrentRewards));
        assertEquals("Apply", text(cart, R.id.buttonApplyReward));

        click(cart, R.id.buttonApplyReward);
        Screens.waitFor(() -> "($5.00)".equals(text(cart, R.id.textViewDiscount)));
        assertEquals("50 points applied.", text(cart, R.id.textViewTextCurrentRewards));
        assertEquals("Remove", text(cart, R.id.buttonApplyReward));
    }
}
