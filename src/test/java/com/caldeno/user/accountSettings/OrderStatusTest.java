/*
 * Robolectric tests for the open-order status screen, one order's detail screen, the push handler
 * that notifies and updates them, and the add-on rows of OrderStatusAdapter. Orders are placed for
 * the token saved before each test; StubServer.setOrderState moves an order on and returns the
 * data map a device would receive, which push feeds straight to IntentReceiver. The screens learn
 * a new state either from that push or by reloading on resume. A step counts as current when its
 * text is black, which current checks. The detail screen's dates are checked in America/Chicago.
 */
package com.caldeno.user.accountSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldeno.user.IntentReceiver;
import com.caldeno.user.NewHomeActivity;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.caldeno.user.VenueDetailActivity;
import com.caldeno.user.adapters.OrderStatusAdapter;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.menuCategories.MenuListActivity;
import com.caldeno.user.orders.CartSummary;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stub.StubServer;

/** The open order's status screen, one order's detail, and the push that notifies and moves them on. */
public class OrderStatusTest extends StubTest {

    /**
     * Session token from the sign-in before each test; used to place orders and fill the cart.
     */
    private String token;

    @Before
    public void signIn() {
        token = signInAtTheVenuesTimeZone();
    }

    /**
     * The current step is the one drawn in black; any other colour means it is not current.
     */
    static boolean current(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == Color.BLACK;
    }

    /** An order of one croissant at Lakeside Cafe, placed as the cart places it; answers its id. */
    private String order() throws Exception {
        // One item, 201, at venue 2.
        return order(token, "2", "201");
    }

    /** The venue's detail screen, opened as the venue list opens it, and its "see menu" tap. */
    private ActivityController<OrderStatus> seeMenu(String venueId) throws Exception {
        Bundle extras = new Bundle();
        // Fetches the venue through the app's own client, synchronously, and wraps it with Parcels
        // as the detail screen expects under "venue".
        extras.putParcelable("venue", Parcels.wrap(CaldenoClient.getCaldenoService(app).getVenue(venueId).execute().body().getVenue()));
        VenueDetailActivity detail = Robolectric.buildActivity(VenueDetailActivity.class,
                new Intent(app, VenueDetailActivity.class).putExtras(extras)).setup().get();
        detail.findViewById(R.id.venuemenubutton).performClick();
        // The menu button starts the next screen only after an answer arrives, so the test waits
        // for it.
        Screens.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ActivityController<OrderStatus> status = Robolectric.buildActivity(OrderStatus.class, shadowOf(detail).getNextStartedActivity()).setup();
        // orderView becomes visible once the open order has loaded.
        Screens.waitFor(() -> status.get().findViewById(R.id.orderView).getVisibility() == View.VISIBLE);
        return status;
    }

    /** Hands the push service the message the device would get. */
    private void push(Map<String, String> data) {
        // Builds the message from the data map and calls onMessageReceived on a service
        // Robolectric has created, as the messaging service would.
        Robolectric.setupService(IntentReceiver.class).onMessageReceived(new RemoteMessage.Builder("caldeno@gcm.googleapis.com").setData(data).build());
    }

    private Notification notification() {
        // Pushes post under id 1, so this reads the latest one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void seeMenuShowsTheOpenOrderAsItMoves() throws Exception {
        String id = order();
        ActivityController<OrderStatus> controller = seeMenu("2");
        OrderStatus status = controller.get();
        assertEquals("Lakeside Cafe", text(status, R.id.textViewVenueName));
        assertEquals("Dana Reyes", text(status, R.id.textViewSingleOrderUserName));
        assertTrue(current(status, R.id.textViewOrderStatus));
        assertEquals("Order submitted", text(status, R.id.textViewSingleOrderStatus));
        // The pickup code stays hidden until the order is ready.
        assertEquals(View.GONE, status.findViewById(R.id.linearLayoutCode).getVisibility());

        // Only the stored state changes; no push is sent, so the screen sees it when resume
        // reloads.
        StubServer.setOrderState(id, "pending_delivery", null);
        controller.pause().resume();
        Screens.waitFor(() -> current(status, R.id.textViewOrderStatus3));
        assertEquals("Ready for pickup", text(status, R.id.textViewOrderStatus3));
        assertEquals(StubServer.orders(DANA).get(0).get("pickup_code").getAsString(), text(status, R.id.textViewCode));
        assertEquals(View.VISIBLE, status.findViewById(R.id.linearLayoutCode).getVisibility());

        ((View) status.findViewById(R.id.textViewOrderStatus).getParent()).performClick();
        Intent detail = shadowOf(status).getNextStartedActivity();
        assertEquals(OrderStatusDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("orderId"));

        // button8 opens the venue's menu with its categories attached.
        status.findViewById(R.id.button8).performClick();
        Screens.waitFor(() -> shadowOf(status).peekNextStartedActivity() != null);
        Intent menu = shadowOf(status).getNextStartedActivity();
        assertEquals(MenuListActivity.class.getName(), menu.getComponent().getClassName());
        assertNotEquals(null, menu.getExtras().getParcelable("categories"));
    }

    @Test
    public void detailShowsTheOrderAndChecksAgain() throws Exception {
        String id = order();
        OrderStatus status = seeMenu("2").get();
        ((View) status.findViewById(R.id.textViewOrderStatus).getParent()).performClick();
        OrderStatusDetailActivity detail = Screens.next(status);
        // The detail loads in the background; a non-empty venue name means the answer has arrived.
        Screens.waitFor(() -> text(detail, R.id.textViewVenueName).length() > 0);
        assertEquals("Lakeside Cafe", text(detail, R.id.textViewVenueName));
        assertEquals("Order #: " + id, text(detail, R.id.textViewOrderId));
        Instant created = Instant.parse(StubServer.orders(DANA).get(0).get("created_at").getAsString());
        // Dates are shown as day/month/year with 24-hour time in the venue's zone.
        assertEquals(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneId.of("America/Chicago")).format(created),
                text(detail, R.id.textViewOrderDate));
        // Order total as shown for the one croissant.
        assertEquals("$2.72", text(detail, R.id.textViewOrderTotal));
        assertEquals("Dana Reyes", text(detail, R.id.textViewSingleOrderUserName));
        assertEquals("Order submitted", text(detail, R.id.textViewSingleOrderStatus));

        StubServer.setOrderState(id, "pending_delivery", null);
        StubServer.orders(DANA).get(0).addProperty("created_at", "2024-05-01T15:04:05Z"); // no fraction of a second
        // button8 loads the order again.
        detail.findViewById(R.id.button8).performClick();
        Screens.waitFor(() -> text(detail, R.id.textViewSingleOrderStatus).equals("Ready for pickup"));
        // 15:04:05 UTC is 10:04:05 in Chicago, which is five hours behind UTC in May.
        assertEquals("01/05/2024 10:04:05", text(detail, R.id.textViewOrderDate));
        assertEquals(StubServer.orders(DANA).get(0).get("pickup_code").getAsString(), text(detail, R.id.textViewSingleOrderPickupCode));

        StubServer.orders(DANA).get(0).addProperty("created_at", "2024-05-01T15:04Z"); // nor seconds: shown as it came
        detail.findViewById(R.id.button8).performClick();
        // A date the pattern cannot parse is shown as the server sent it.
        Screens.waitFor(() -> text(detail, R.id.textViewOrderDate).equals("2024-05-01T15:04Z"));
    }

    @Test
    public void pushNotifiesAndTheOpenScreensFollow() throws Exception {
        String id = order();
        // A second cart is filled so the status screen's badge can be checked.
        fill(token, "2", "205");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get(); // it loads the cart's items
        Screens.waitFor(() -> text(home, R.id.badge_textView).equals("1"));

        push(StubServer.setOrderState(id, "pending_preparation", null));
        // The notification's text names the order and its new state, and the order's id is stored
        // under order_status.
        assertEquals("Your order #" + id + " is being prepared.", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(id, pf.readKeyValue(app, "order_status"));

        // Tapping the notification opens the status screen.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(OrderStatus.class.getName(), open.getComponent().getClassName());
        OrderStatus status = Robolectric.buildActivity(OrderStatus.class, open).setup().get();
        Screens.waitFor(() -> current(status, R.id.textViewOrderStatus2));
        assertEquals("Preparing your order", text(status, R.id.textViewOrderStatus2));
        // The cart badge on the status screen shows the same one item.
        assertEquals("1", text(status, R.id.badge_textView));
        status.findViewById(R.id.badge_icon_button).performClick();
        assertEquals(CartSummary.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());

        push(StubServer.setOrderState(id, "pending_delivery", null));
        String code = StubServer.orders(DANA).get(0).get("pickup_code").getAsString();
        // On pending_delivery the push alone must bring the pickup code onto the open screen.
        Screens.waitFor(() -> text(status, R.id.textViewCode).equals(code));

        push(StubServer.setOrderState(id, "closed", null));
        Screens.waitFor(() -> text(status, R.id.textViewSingleOrderStatus).equals("Thank you for your order!"));
        // A closed order leaves the thank-you text and hides the order view.
        assertEquals(View.INVISIBLE, status.findViewById(R.id.orderView).getVisibility());

        // A push with no order data notifies with its title and leaves order_status unchanged.
        push(Map.of("title", "Caldeno", "alert", "Happy hour starts now"));
        assertEquals("Caldeno", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(id, pf.readKeyValue(app, "order_status"));
    }

    @Test
    public void rejectionShowsAfterItsPushAndPaymentFailureToo() throws Exception {
        String rejected = order();
        // Opened with no extras, the screen still finds the open order.
        ActivityController<OrderStatus> controller = Robolectric.buildActivity(OrderStatus.class).setup();
        OrderStatus status = controller.get();
        Screens.waitFor(() -> status.findViewById(R.id.orderView).getVisibility() == View.VISIBLE);

        // The push data is kept so the push can be sent after the screen has reloaded.
        Map<String, String> data = StubServer.setOrderState(rejected, "rejected", "Kitchen: out of croissants");
        // The reload alone hides the order view for a rejected order; the reason arrives with the
        // push.
        controller.pause().resume();
        Screens.waitFor(() -> status.findViewById(R.id.orderView).getVisibility() == View.INVISIBLE);
        push(data);
        // The reason shown is what follows the colon: "Kitchen: out of croissants" gives " out of
        // croissants", leading space included.
        Screens.waitFor(() -> text(status, R.id.textViewOrderStatusReason).equals(" out of croissants"));
        assertEquals("Your card was not charged", text(status, R.id.textViewOrderStatus2));
        assertEquals("Order rejected", text(status, R.id.textViewOrderStatus3));
        assertTrue(current(status, R.id.textViewOrderStatus3));

        // A new order whose payment failed: step 2 reads "Payment failed", step 3 keeps "Order
        // rejected" and the reason is cleared.
        push(StubServer.setOrderState(order(), "payment_failed", null));
        Screens.waitFor(() -> text(status, R.id.textViewOrderStatus2).equals("Payment failed"));
        assertEquals("Order rejected", text(status, R.id.textViewOrderStatus3));
        assertEquals("", text(status, R.id.textViewOrderStatusReason));
    }

    /** The detail's order request waits behind a held background task until the screen is gone. */
    @Test
    public void leavingTheDetailWhileItLoadsDropsItsAnswer() throws Exception {
        String id = order();
        // A task that blocks AsyncTask's serial executor until the latch is counted down, so the
        // detail's own task queued behind it cannot run yet.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set if the wait is interrupted.
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<OrderStatusDetailActivity> detail = Robolectric.buildActivity(OrderStatusDetailActivity.class,
                new Intent(app, OrderStatusDetailActivity.class).putExtra("orderId", id)).setup();
        // The screen is destroyed while its request is still queued.
        detail.pause().stop().destroy();
        // Lets the held task end, so the detail's task runs after the screen is gone.
        hold.countDown();
        Screens.waitFor(() -> detail.get().getSingleOrderTask.getStatus() == AsyncTask.Status.FINISHED);
        // The task finished, but its answer was not shown.
        assertEquals("", text(detail.get(), R.id.textViewVenueName));
    }

    @Test
    public void menuWaitsForTheVenueOfAnOpenedOrder() throws Exception {
        order();
        // Every venue request answers 500, so the menu has no venue to open.
        StubServer.override("/users/v1/venues/", 500, "{}");
        OrderStatus status = Robolectric.buildActivity(OrderStatus.class).setup().get();
        Screens.waitFor(() -> app.getString(R.string.generic_error).equals(message()));
        status.findViewById(R.id.button8).performClick();
        // Lets any pending work run before checking that no screen was started.
        Screens.settle();
        assertNull(shadowOf(status).getNextStartedActivity());
    }

    @Test
    public void stepsShowAgainAfterARejectionIsCleared() throws Exception {
        String rejected = order();
        OrderStatus status = seeMenu("2").get();
        push(StubServer.setOrderState(rejected, "rejected", "Kitchen: out of croissants"));
        Screens.waitFor(() -> text(status, R.id.textViewOrderStatus3).equals("Order rejected"));
        status.findViewById(R.id.button8).performClick();
        Screens.waitFor(() -> shadowOf(status).peekNextStartedActivity() != null);
        // After the menu button is pressed, the first step's text is empty.
        assertEquals("", text(status, R.id.textViewOrderStatus));

        String next = order();
        StubServer.orders(DANA).get(0).addProperty("created_at", "2024-05-01T15:04:05Z"); // no fraction of a second
        // Pushes for the new order bring the steps back one by one, each turning current as it
        // arrives.
        push(StubServer.setOrderState(next, "pending_approval", null));
        Screens.waitFor(() -> current(status, R.id.textViewOrderStatus));
        assertEquals("Order submitted", text(status, R.id.textViewOrderStatus));
        push(StubServer.setOrderState(next, "pending_preparation", null));
        Screens.waitFor(() -> current(status, R.id.textViewOrderStatus2));
        assertEquals("Order submitted Preparing your order", text(status, R.id.textViewOrderStatus) + " " + text(status, R.id.textViewOrderStatus2));
        push(StubServer.setOrderState(next, "pending_delivery", null));
        Screens.waitFor(() -> current(status, R.id.textViewOrderStatus3));
        assertEquals("Order submitted Preparing your order Ready for pickup", text(status, R.id.textViewOrderStatus) + " "
                + text(status, R.id.textViewOrderStatus2) + " " + text(status, R.id.textViewOrderStatus3));
    }

    @Test
    public void addOnRowShowsItsPriceInAHeadersRecycledView() {
        // A row whose id equals its name acts as a header; the second row is an add-on with a
        // price.
        String sauces = "Sauces";
        List<Map<String, String>> rows = List.of(Map.of("id", sauces, "name", sauces), Map.of("id", "501", "name", "Cheddar", "price", "150"));
        OrderStatusAdapter adapter = new OrderStatusAdapter(app, rows, R.layout.addon_item_list, new String[] {"name", "price"},
                new int[] {R.id.textViewAddonName, R.id.textViewAddonPrice});
        FrameLayout parent = new FrameLayout(app);
        // Row 1 is built on the view row 0 returned, so the add-on row must restore what the
        // header row changed.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        // A price of 150 is shown as "+$1.50".
        assertEquals("Cheddar +$1.50", text(row, R.id.textViewAddonName) + " " + text(row, R.id.textViewAddonPrice));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewAddonPrice).getVisibility());
        // The add-on row must not keep the header's grey background.
        assertNotEquals(Color.GRAY, ((ColorDrawable) row.getBackground()).getColor());
    }
}
