/*
 * Drives a burger's and a salad's add-on screens at one venue against the stub server and checks
 * the rules applied when rows are tapped and Next is pressed: a per-group minimum, a per-group
 * maximum, a single choice in one group, and a refused out-of-stock row. Row state is read back
 * from the shared AddonContent.ITEMS list. The stub's cart line is checked at the end.
 */
package com.caldeno.user.menuCategories;

import static com.caldeno.user.menuCategories.MenuTest.dialogText;
import static com.caldeno.user.menuCategories.MenuTest.open;
import static com.caldeno.user.menuCategories.MenuTest.tap;
import static com.caldeno.user.menuCategories.MenuTest.venue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldeno.user.NewHomeActivity;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.caldeno.user.addonItems.AddonContent;
import com.caldeno.user.addonItems.AddonListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The add-on screen's rules: one choice in a single group, min and max per group, out of stock. */
public class AddonRulesTest extends StubTest {

    @Before
    public void signIn() {
        Screens.signIn(DANA);
    }

    /**
     * Builds one mark per AddonContent.ITEMS entry, headers included, so mark i matches list
     * position i: "x" where "checked" is the string "true", "-" otherwise, including when absent.
     * So "---x-xx--" means entries 3, 5 and 6 are checked.
     */
    private static String checked() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < AddonContent.ITEMS.size(); i++) {
            sb.append("true".equals(AddonContent.ITEMS.get(i).get("checked")) ? "x" : "-");
        }
        return sb.toString();
    }

    /**
     * Clears recorded dialogs first, so a null answer means this press raised no dialog and Next
     * passed its checks, rather than an older dialog being read.
     */
    private static String next(AddonListActivity item) {
        ShadowDialog.reset();
        item.findViewById(R.id.buttonMenuListNext).performClick();
        return dialogText();
    }

    @Test
    public void minMaxExclusiveAndOutOfStock() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        MenuListActivity menu = venue(home, "Capitol Grill");
        // Menu row 1 opens Burgers, whose row 1 opens the burger's add-ons: the Cheese header at 0
        // with options 1 to 3, the Extras header at 4 with options 5 to 8.
        AddonListActivity burger = open(open(menu, 1), 1);
        assertEquals("Please choose at least 1 Cheese option(s).", next(burger));
        tap(burger, 2);
        tap(burger, 3);
        tap(burger, 5);
        tap(burger, 6);
        // Tapping 3 after 2 leaves only 3 checked in Cheese, while Extras keeps 5 and 6 together.
        assertEquals("---x-xx--", checked());
        // Row 7 is refused with a dialog and stays unchecked, as the next string shows.
        tap(burger, 7);
        assertEquals("This item is not available right now.", dialogText());
        // A second tap unchecks row 3, so Cheese is below its minimum again.
        tap(burger, 3);
        assertEquals("-----xx--", checked());
        assertEquals("Please choose at least 1 Cheese option(s).", next(burger));

        AddonListActivity salad = open(open(menu, 2), 3);
        tap(salad, 1);
        tap(salad, 2);
        tap(salad, 3);
        assertEquals("-xxx", checked());
        // Rows 1 to 3 are all checked, one over the Dressing maximum of two.
        assertEquals("Please choose no more than 2 Dressing option(s).", next(salad));
        tap(salad, 2);
        // With two checked, Next raises no dialog; the toast marks that the posts have finished.
        assertNull(next(salad));
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Rows 1 and 3 remained, and their ids reach the cart line in that order.
        assertEquals("510 512", MenuTest.addons(0));
    }
}
