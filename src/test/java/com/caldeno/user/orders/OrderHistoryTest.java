/*
 * Checks the order history list against orders created on the stub server; rows are built straight
 * from the list's adapter, and each row's venue, id, price, state label and date are compared. One
 * test reaches the list from the account screen and opens one order's items. The other creates an
 * order in each server state, edits stored orders, and checks the label per state, the date
 * formatting, and that another merchant's order is left out. The token from the sign-in before
 * each test is used to create every order.
 */
package com.caldeno.user.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.caldeno.user.accountSettings.AccountActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** The order history in its own screen, its states, dates and totals, and one order's items. */
public class OrderHistoryTest extends StubTest {

    /**
     * Set before each test so every order created through order(token, ...) belongs to the
     * signed-in user.
     */
    private String token;

    @Before
    public void signIn() {
        token = signInAtTheVenuesTimeZone();
    }

    /** The history list under the given root once it shows this many orders, as rows the adapter draws. */
    private static List<View> rows(View root, int count) {
        // Polls until the list exists and its adapter holds exactly count orders, so a partly
        // loaded list is never read; each row is then built by the adapter with no view to
        // recycle, so rows outside the visible area are checked too.
        Screens.waitFor(() -> root.findViewById(android.R.id.list) != null
                && ((ListView) root.findViewById(android.R.id.list)).getAdapter().getCount() == count);
        ListView list = root.findViewById(android.R.id.list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    @Test
    public void myOrdersListsTheOrdersAndOpensOne() throws Exception {
        String id = order(token, "2", "201");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // My Orders on the account screen starts the history screen, which Screens.next takes from
        // the started intents.
        account.findViewById(R.id.buttonMyOrders).performClick();
        OrderHistoryActivity history = Screens.next(account);
        View row = rows(history.getWindow().getDecorView(), 1).get(0);
        assertEquals("Lakeside Cafe", text(row, R.id.textViewOrderHistoryName));
        assertEquals(id, text(row, R.id.textViewOrderHistoryId));
        assertEquals("$2.72", text(row, R.id.textViewOrderHistoryPrice));
        assertEquals("Order submitted", text(row, R.id.textViewOrderHistoryState));

        ListView list = history.findViewById(android.R.id.list);
        // Clicking the row at position 0 opens that order's item list, titled with the order id.
        list.performItemClick(row, 0, 0);
        Screens.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        SingleOrderListActivity one = Screens.next(history);
        assertEquals("Order #: " + id, text(one, R.id.actionbar_textview));
        ListView items = one.findViewById(R.id.listViewSingleOrder);
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("Croissant", text(item, R.id.textViewSummaryItemName));
        assertEquals("1", text(item, R.id.textViewSummaryCount));
        assertEquals("$2.50", text(item, R.id.textViewSummaryItemPrice));
    }

    @Test
    public void historyLabelsEachStateWithLocalDateAndTotal() throws Exception {
        // Each order starts in pending_approval and is moved to the other states on the stub, with
        // the same note passed on every change.
        String[] states = {"pending_approval", "pending_payment", "pending_preparation", "pending_delivery", "closed", "rejected", "payment_failed"};
        for (String state : states) {
            String id = order(token, "2", "205");
            if (!state.equals("pending_approval")) {
                StubServer.setOrderState(id, state, "Kitchen: closed early");
            }
        }
        order(token, "2", "205"); // left out: its venue becomes another merchant's
        // Newest first, index 0 is the eighth order, whose venue moves to merchant 99, and index 2
        // is the rejected order, whose created_at is replaced by a string without seconds.
        StubServer.orders(DANA).get(0).getAsJsonObject("venue").addProperty("merchant_id", "99");
        StubServer.orders(DANA).get(2).addProperty("created_at", "2024-05-01T15:04Z");
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // Only the seven remaining orders are listed, newest first, so the labels run from the
        // last state created back to pending_approval.
        List<View> rows = rows(history.getWindow().getDecorView(), states.length);
        String[] labels = {"Payment failed", "Order rejected", "Completed", "Ready for pickup", "Preparing your order", "Processing", "Order submitted"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], text(rows.get(i), R.id.textViewOrderHistoryState));
        }
        // Index 1 is the payment_failed order, shown in row 0; its instant is expected as
        // dd/MM/yyyy HH:mm:ss in America/Chicago time.
        JsonObject last = StubServer.orders(DANA).get(1);
        assertEquals(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneId.of("America/Chicago"))
                .format(Instant.parse(last.get("created_at").getAsString())), text(rows.get(0), R.id.textViewOrderHistoryDate));
        assertEquals("$2.72", text(rows.get(0), R.id.textViewOrderHistoryPrice));
        // The replaced created_at string appears unchanged in the rejected order's row.
        assertEquals("2024-05-01T15:04Z", text(rows.get(1), R.id.textViewOrderHistoryDate));
    }
}
