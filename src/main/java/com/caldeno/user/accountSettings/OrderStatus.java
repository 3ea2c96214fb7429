/*
 * Shows the user's current order for a venue as a three-step checklist, with the pickup code,
 * pickup directions and any rejection reason. On creation it requests the user's open orders and
 * shows the first one. Later refreshes come from a local "order_status_event" broadcast carrying
 * an order id, and from onResume once an id is known; both go through getSingleOrder, its task
 * callback, and then parseOrderItem. parseOrderItem turns the order's state string into the step
 * texts, icons and colours. It also sets the fields orderState, orderId, pickupCode and the status
 * strings, which the click handlers read later. The menu button loads the venue's menu and opens
 * MenuListActivity, the progress row opens a detail screen, and the options menu leads to the cart
 * summary.
 */
package com.caldeno.user.accountSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.caldeno.user.BaseActivity;
import com.caldeno.user.Constants;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.data.model.CoverPhoto;
import com.caldeno.user.data.model.Urls;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.model.menus.GetMenuResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.menuCategories.MenuListActivity;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.CartSummary;
import com.caldeno.user.tasks.GetOpenOrdersInterface;
import com.caldeno.user.tasks.GetOpenOrdersTask;
import com.caldeno.user.tasks.GetSingleOrderInterface;
import com.caldeno.user.tasks.GetSingleOrderTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderStatus extends BaseActivity implements GetSingleOrderInterface, GetOpenOrdersInterface {

    private static final String TAG = "OrderStatus";
    /**
     * Right-hand arrow shared by the second and third step rows; it is tinted once in onCreate and
     * reused by parseOrderItem.
     */
    Drawable arrowDrawable;
    /**
     * Replaced on every getSingleOrder call, so at most one single-order request from this screen
     * is live at a time.
     */
    GetSingleOrderTask getSingleOrderTask = new GetSingleOrderTask();
    GetOpenOrdersTask getOpenOrdersTask = new GetOpenOrdersTask();

    /**
     * Raw state string of the last parsed order; every branch of parseOrderItem compares it
     * case-insensitively.
     */
    String orderState = "";
    /**
     * Text for each of the three checklist steps; an empty string means that step is not reached,
     * which also decides its checked icon and black text.
     */
    String orderStatus = "";
    String orderStatus2 = "";
    String orderStatus3 = "";
    /**
     * Only the rejection and payment-failure branches of parseOrderItem assign this; other states
     * leave the field as it was.
     */
    String orderStatusRejection ="";
    String orderProgressString = "";
    String pickupCode = "";
    /**
     * Empty until an order has been parsed; onResume skips refreshing while it is empty, and
     * onOrderProgressClicked forwards it as is.
     */
    String orderId = "";
    String userName = "";

    Drawable mDrawable = null;
    Context mContext;
    TextView orderStatusView;
    TextView orderStatusView2;
    TextView orderStatusView3;
    TextView orderStatusViewReason;
    TextView textViewCode;
    TextView textViewVenueName;
    TextView cartBadgeTextView;
    LinearLayout linearLayoutCode;
    ScrollView orderView;
    ImageView imageViewVenuePic;
    ImageView imageViewProfile;

    // Show the rejection message until the user goes to the menu list
    Boolean showRejected = false;
    /**
     * Set when a rejected or payment-failed order is shown; the next successful menu load clears
     * the checklist once and resets this flag.
     */
    Boolean clearRejected = false;

    Boolean onOrderProgress = false;

    // Pref
    PreferenceUtilities pf;

    /**
     * Null when the launching intent had no "venue" extra; parseOrderItem then fetches it by the
     * order's venue id.
     */
    private Venue venue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);
        Log.i(TAG, "onCreate");
        mContext = this;
        pf = new PreferenceUtilities();
        // Any value set here is replaced by the unwrap below, which yields null when the intent
        // has no "venue" extra.
        venue = new Venue();
        venue.setCoverPhoto(new CoverPhoto());
        venue.setUrls(new Urls());

        // Getting the venue
        venue = Parcels.unwrap(getIntent().getParcelableExtra("venue"));
        userName = pf.readKeyValue(this, Constants.PREFERENCE_USER_NAME);

        // Local refs
        imageViewVenuePic = findViewById(R.id.imageViewVenuePic);
        imageViewProfile = findViewById(R.id.imageViewProfile);

        arrowDrawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp);
        // SRC_IN keeps the icon's shape and paints it in the primary colour.
        arrowDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));

        orderStatusView = findViewById(R.id.textViewOrderStatus);
        orderStatusView2 = findViewById(R.id.textViewOrderStatus2);
        orderStatusView3 = findViewById(R.id.textViewOrderStatus3);
        textViewVenueName = findViewById(R.id.textViewVenueName);
        orderStatusViewReason = findViewById(R.id.textViewOrderStatusReason);
        linearLayoutCode = findViewById(R.id.linearLayoutCode);
        textViewCode = findViewById(R.id.textViewCode);

        orderView = findViewById(R.id.orderView);
        // Hidden until parseOrderItem has a state to show, so the empty checklist never flashes.
        orderView.setVisibility(View.INVISIBLE);

        // All three steps start unchecked; only the third row carries the arrow until
        // parseOrderItem changes the icons.
        Drawable unchecked = getResources().getDrawable(R.drawable.ic_radio_button_unchecked_black_24dp);
        unchecked.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));

        orderStatusView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
        orderStatusView2.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
        orderStatusView3.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, arrowDrawable, null);


        /*
          Load user icon placeholder
         */
        Glide.with(this)
                .load(pf.readKeyValue(this, "user_image"))
                .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                .placeholder(R.drawable.ic_account_circle_white_48dp)
                .into(imageViewProfile);

        // The pickup block stays hidden unless parseOrderItem reaches the pending_delivery branch.
        linearLayoutCode.setVisibility(View.GONE);
        textViewCode.setText("");
        // Final so the anonymous Glide listener below can hide it.
        final ProgressBar progressBar = findViewById(R.id.progress);

        // Setting the venue
        if (venue != null) {
            // Filling out the name
            textViewVenueName.setText(venue.getName());

            /*
              Load venue photo placeholder
             */
            Glide.with(this)
                    .load(venue.getCoverPhoto().getOriginalUrl())
                    .placeholder(R.drawable.default_cover_photo)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false lets Glide carry on with its default handling; the
                        // spinner is hidden whether the load fails or succeeds.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageViewVenuePic);
        }

        // Adding generic title
        if (getSupportActionBar() != null) {
            // Setting the title
            setTitle(R.string.app_name);
        }

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("order_status_event"));

        // Only the first entry of the returned list is shown; see GetOpenOrdersResponseFinish.
        getOpenOrders();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume after onCreate the id is still empty, so only the open-orders
        // request runs; later resumes re-fetch the known order.
        if (!orderId.equals("")) {
            getSingleOrder(orderId);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same "venue" key that onCreate reads from the intent.
        savedInstanceState.putParcelable("venue", venue);
        super.onSaveInstanceState(savedInstanceState);
        Log.i(TAG, "onSaveInstanceState");
    }

    // Creating the menu for the cart
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_status, menu);

        MenuItem item = menu.findItem(R.id.action_cart);
        // The cart action stays hidden unless the cart holds orders; for example 3 orders show the
        // badge "3" and reveal the item.
        item.setVisible(false);
        RelativeLayout badgeLayout = (RelativeLayout) item.getActionView();
        cartBadgeTextView = badgeLayout.findViewById(R.id.badge_textView);
        cartBadgeTextView.setVisibility(View.GONE);
        ImageView iconButtonView = badgeLayout.findViewById(R.id.badge_icon_button);
        iconButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Same destination as the action_cart case in onOptionsItemSelected, because the
                 // custom action view receives the tap instead of the menu item.
                 Intent cartIntent = new Intent(OrderStatus.this.mContext, CartSummary.class);
                OrderStatus.this.startActivity(cartIntent);
            }
        });
        if (CartItemsContent.getOrders().size() > 0) {
            cartBadgeTextView.setText(CartItemsContent.getOrders().size()+"");
            cartBadgeTextView.setVisibility(View.VISIBLE);
            item.setVisible(true);
        }

        return true;
    }

    // When user taps any of the action
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Which item
        switch(item.getItemId()){
            // Backward
            case android.R.id.home:
                // Back button nav
                finish();
                // finish() only schedules the close, so the cart menu is still cleared on this
                // path.
                CartItemsContent.clearOrdersMenu();
                return true;
            // Opens the cart
            case R.id.action_cart:
                Intent cartIntent = new Intent(this, CartSummary.class);
                startActivity(cartIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Any broadcast turns on showRejected before fetching, so a rejected order reported this way
     * shows its rejection steps instead of hiding the checklist.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.d(TAG, "---OrderStatus: ");
            String orderID = intent.getStringExtra("order_status");
            // Show the reason for rejections
            showRejected = true;
            // A missing or blank id only sets the flag and fetches nothing.
            if (orderID != null && orderID.trim().length() > 0) {
                getSingleOrder(orderID);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * When user taps the menu button, loads the venue menu and opens it
     * @param v the tapped view
     */
    public void onAccountStatusMenuButtonClicked(View v){

        // Without a venue (none passed in, and its request not yet answered, or failed) the tap
        // does nothing.
        if (venue == null) {
            return;
        }

        // Hides the order view and shows the spinner while the menu loads; enableActions later
        // re-enables the button but does not show orderView again, which happens on the next
        // parseOrderItem.
        disableActions();

        // Getting the preference utilities
        PreferenceUtilities pf = new PreferenceUtilities();
        // The argument order is kept exactly as passed to PreferenceUtilities.writeKeyValue.
        pf.writeKeyValue(this, "false", "limit_cart");

        // URL
        Log.d(TAG, venue.getUrls().getMenu() );

        // Requesting the menu categories
        CaldenoClient.getCaldenoService(this).getMenu(venue.getUrls().getMenu()).enqueue(new Callback<GetMenuResponse>() {
            @Override
            public void onResponse(Call<GetMenuResponse> call, Response<GetMenuResponse> response) {
                // User feedback
                enableActions();
                // Depending on the response
                if(response.isSuccessful()){
                    // Clear the rejection once the user goes to the menu
                    showRejected = false;
                    // clearStatus runs only when a rejection or payment failure was on screen, so
                    // a normal order's checklist survives the trip to the menu.
                    if (clearRejected) {
                        clearStatus();
                        clearRejected = false;
                    }

                    // Menu activity
                    Intent intent = new Intent(OrderStatus.this, MenuListActivity.class);
                    Bundle parcelableBundle = new Bundle();
                    parcelableBundle.putParcelable("venue", Parcels.wrap(venue));
                    // The venue and the returned categories are wrapped with Parceler for
                    // MenuListActivity; an unsuccessful response only restores the controls.
                    parcelableBundle.putParcelable("categories", Parcels.wrap(response.body().getCategories()));
                    intent.putExtras(parcelableBundle);
                    OrderStatus.this.startActivity(intent);
                }

            }

            @Override
            public void onFailure(Call<GetMenuResponse> call, Throwable t) {
                // User feedback
                enableActions();
            }
        });




    }

    /**
     * Starting the task to get a single order
     * @param orderID this is the ID of the order that will be retrieved
     */
    public void getSingleOrder(String orderID) {
        // The token read from preferences is passed as the first task argument and the order id as
        // the second.
        PreferenceUtilities pf = new PreferenceUtilities();

        // Closing any previous instances
        getSingleOrderTask.cancel(true);
        getSingleOrderTask = null;

        // Making a new one
        getSingleOrderTask = new GetSingleOrderTask();
        // The callback must be attached before execute, because the task reports back through it.
        getSingleOrderTask.getSingleOrderInterface = this;
        // Extra data
        getSingleOrderTask.execute(pf.readToken(this), orderID);
    }

    /**
     * Starting the task to get list of open orders for the user
     */
    public void getOpenOrders() {

        // Same replace-and-cancel pattern as getSingleOrder, with only the token as argument.
        PreferenceUtilities pf = new PreferenceUtilities();

        // Closing any previous instances
        getOpenOrdersTask.cancel(true);
        getOpenOrdersTask = null;

        // Making a new one
        getOpenOrdersTask = new GetOpenOrdersTask();
        getOpenOrdersTask.getOpenOrdersInterface = this;
        // Extra data
        getOpenOrdersTask.execute(pf.readToken(this));
    }

    public void onOrderProgressClicked(View v) {
        Intent intent = new Intent(OrderStatus.this, OrderStatusDetailActivity.class);
        // orderId may still be empty if no order has been parsed; the venue may be null if none
        // was passed in and the venue request has not yet succeeded.
        intent.putExtra("orderId", orderId);
        Bundle parcelableBundle = new Bundle();
        parcelableBundle.putParcelable("venue", Parcels.wrap(venue));
        intent.putExtras(parcelableBundle);
        startActivity(intent);
    }

    @Override
    public void GetSingleOrderResponseFinish(String response) {
        // A null response means the request failed; the controls are restored and a generic error
        // dialog is shown.
        if (response != null) {
            try {
                Log.i(TAG, response);
                // Setting the response
                JSONObject parentOrderObject = new JSONObject(response).getJSONObject("order");
                // These fields are set again by parseOrderItem from the same object; a missing
                // "state" or "id" throws here and skips parsing entirely.
                orderState = parentOrderObject.getString("state");
                orderId = parentOrderObject.getString("id");
                if (parentOrderObject.has("pickup_code")) {
                    pickupCode = parentOrderObject.getString("pickup_code");
                    // A JSON null can arrive as the text "null", which is normalised to an empty
                    // code.
                    if (pickupCode == null || pickupCode.equals("null")) {
                        pickupCode = "";
                    }
                }
                parseOrderItem(parentOrderObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            enableActions();
            // Alert the user
            DialogUtilities dialog = new DialogUtilities();
            dialog.showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
        }
    }

    @Override
    public void GetOpenOrdersResponseFinish(String response) {
        // A response without an "orders" array throws JSONException, which is only logged; an
        // empty array leaves the screen unchanged and orderView hidden.
        if (response != null) {
            try {
                // Setting the response
                JSONObject rootObject = new JSONObject(response);
                // Getting the array of orders
                JSONArray openOrders = rootObject.getJSONArray("orders");
                // Showing the first open order
                if(openOrders != null && openOrders.length()>0){
                    parseOrderItem(openOrders.getJSONObject(0));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            enableActions();
            try {
                // Wrapped in a try so a failure to show the dialog does not crash the callback.
                DialogUtilities dialog = new DialogUtilities();
                dialog.showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads state, id, pickup code, rejection reason, venue directions and creation time from one
     * order object, then redraws all the status views. A JSONException anywhere in the first block
     * skips the remaining lookups and leaves their locals empty, but the drawing below still runs
     * with whatever orderState holds.
     */
    public void parseOrderItem(JSONObject parentOrderObject) {
        JSONObject venueObject=null;
        String time = "";
        String pickup_directions = "";
        String rejectionReason = "";
        try {
            orderState = parentOrderObject.getString("state");
            orderId = parentOrderObject.getString("id");
            Log.d(TAG, "orderState: "+orderState);

            if (parentOrderObject.has("pickup_code")) {
                pickupCode = parentOrderObject.getString("pickup_code");
                if (pickupCode == null || pickupCode.equals("null")) {
                    pickupCode = "";
                }
            }

            // Keeps only the text after the first ':'; for example "code: Out of stock" becomes "
            // Out of stock" with its leading space, and text without ':' is kept whole because
            // indexOf returns -1 and substring(0) copies it all.
            if (parentOrderObject.has("rejection_reason")) {
                rejectionReason = parentOrderObject.getString("rejection_reason");
                if (rejectionReason != null) {
                    if (!rejectionReason.equals("null")) {
                        int index = rejectionReason.indexOf(":");
                        rejectionReason = rejectionReason.substring(index + 1);
                    } else {
                        rejectionReason = "";
                    }
                } else {
                    rejectionReason = "";
                }
            } else {
                rejectionReason = "";
            }

            // Unlike the other keys, "venue" is required; when it is missing the lookups after it
            // are skipped.
            venueObject = parentOrderObject.getJSONObject("venue");
            if (venueObject.has("pickup_directions")) {
                pickup_directions = venueObject.getString("pickup_directions");
                if (pickup_directions == null || pickup_directions.equals("null")) {
                    pickup_directions = "";
                }
            }

            // Loading the venue when none was passed in
            if (venue == null) {
                CaldenoClient.getCaldenoService(this).getVenue(venueObject.getString("id")).enqueue(new Callback<VenueResponse>() {
                    @Override
                    public void onResponse(Call<VenueResponse> call, Response<VenueResponse> response) {
                        // Depending on the response
                        if (response.isSuccessful()) {
                            // A successful response with no venue leaves the field null, and the
                            // menu button stays inert.
                            if (response.body().getVenue() != null) {
                                venue = response.body().getVenue();
                            }
                        } else {
                            // Alert the user
                            DialogUtilities dialog = new DialogUtilities();
                            dialog.showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<VenueResponse> call, Throwable t) {
                        // Alert the user
                        DialogUtilities dialog = new DialogUtilities();
                        dialog.showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                    }
                });
            }

            // Cut down to "HH:mm" below; a timestamp without 'T' gives index -1, so the search
            // starts at position 0.
            time = parentOrderObject.getString("created_at");
            if (time != null) {
                // Keep the hours and minutes of the timestamp
                int index = time.indexOf("T");
                time = time.substring(index+1);
                index = time.indexOf(":");
                // Keeps hours and minutes: the two digits after the first ':'. For example,
                // "...T14:25:36.000Z" gives "14:25:36.000Z" after the 'T', the ':' is at 2, and
                // substring(0, 5) gives "14:25", with or without seconds or their fraction.
                time = time.substring(0, index+3);
            } else {
                time = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            time = "";
        }

        DateFormat dateFormat = DateFormat.getTimeInstance();
        try {
            dateFormat.format(new SimpleDateFormat("HH:mm").parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Shown first and hidden again below for closed or unrecognised states, so the final
        // visibility depends only on the branch taken.
        orderView.setVisibility(View.VISIBLE);
        // check if order is closed
        boolean checkClosedFeedback = orderState.equalsIgnoreCase("closed");
        if (checkClosedFeedback) {
            // hide container
            orderView.setVisibility(View.INVISIBLE);
            orderStatus = "";
            orderStatus2 = "";
            orderStatus3 = "";
            orderProgressString = "";
        } else {

            // checking the rejection case first
            boolean paymentFailed = orderState.equalsIgnoreCase("payment_failed");
            // A rejected order shows its steps only while showRejected is true. Otherwise it
            // matches none of the later states and falls through to the final else, which hides
            // the checklist.
            if ((orderState.equalsIgnoreCase("rejected")) && (showRejected)) {
                orderStatus = getString(R.string.order_submitted);
                orderStatus2 = getString(R.string.order_card_not_charged);
                orderStatus3 = getString(R.string.order_rejected);

                orderStatusRejection = rejectionReason;
                orderProgressString = getString(R.string.order_rejected) + "\n" + rejectionReason;

                // Both failure branches arm clearRejected, so the next successful menu load wipes
                // this display.
                clearRejected = true;
                orderStatusView.setText(orderStatus);
                orderStatusView2.setText(orderStatus2);
                orderStatusView3.setText(orderStatus3);
            } else if (paymentFailed) {
                Log.d(TAG, "payment_failed: " + orderState);
                // check if payment failed
                orderStatus = getString(R.string.order_submitted);
                orderStatus2 = getString(R.string.order_payment_failed);
                orderStatus3 = getString(R.string.order_rejected);

                orderStatusRejection = rejectionReason;
                orderProgressString = getString(R.string.order_rejected) + "\n" + rejectionReason;

                clearRejected = true;
                orderStatusView.setText(orderStatus);
                orderStatusView2.setText(orderStatus2);
                orderStatusView3.setText(orderStatus3);
            } else {
                boolean pendingDelivery = orderState.equalsIgnoreCase("pending_delivery");
                // The only state that reveals the pickup code; the third row's text is filled
                // later by the orderStatus3 block.
                if (pendingDelivery) {
                    Log.d(TAG, "pending_delivery: " + orderState);
                    orderStatus = getString(R.string.order_submitted);
                    orderStatus2 = getString(R.string.order_making);
                    orderStatus3 = getString(R.string.ready_for_pickup);
                    // pickupCode and subtitle
                    textViewCode.setText(pickupCode);
                    linearLayoutCode.setVisibility(View.VISIBLE);
                    orderStatusView.setText(orderStatus);
                    orderStatusView2.setText(orderStatus2);

                    orderProgressString = this.getString(R.string.ready_for_pickup) + "\n" + pickup_directions;
                } else {
                    boolean pendingPayment = orderState.equalsIgnoreCase("pending_payment");
                    // pending_approval, pending_payment and pending_authorization all show just
                    // the first step as reached.
                    if ((orderState.equalsIgnoreCase("pending_approval")) ||
                            (pendingPayment) ||
                            (orderState.equalsIgnoreCase("pending_authorization"))
                        ) {
                        orderStatus = getString(R.string.order_submitted);
                        orderStatus2 = "";
                        orderStatus3 = "";
                        orderStatusView.setText(orderStatus);

                        orderProgressString = getString(R.string.order_submitted);
                    } else {
                        // check if order is preparing (pending_preparation)
                        boolean makingOrder = orderState.equalsIgnoreCase("pending_preparation");
                        if (makingOrder) {
                            Log.d(TAG, "pending_preparation: " + orderState);
                            orderStatus = getString(R.string.order_submitted);
                            orderStatus2 = getString(R.string.order_making);
                            orderStatus3 = "";
                            orderStatusView.setText(orderStatus);
                            orderStatusView2.setText(orderStatus2);

                            orderProgressString = getString(R.string.order_submitted);
                        } else {
                            // hide container
                            orderView.setVisibility(View.INVISIBLE);
                            orderStatus = "";
                            orderStatus2 = "";
                            orderStatus3 = "";
                            orderProgressString = "";
                        }
                    }
                }
            }
        }

        // Only the checked icon is tinted; the unchecked one keeps its drawable's own colour when
        // a rejected order's second row is reset.
        Drawable checked = getResources().getDrawable(R.drawable.ic_radio_button_checked_black_24dp);
        Drawable unchecked = getResources().getDrawable(R.drawable.ic_radio_button_unchecked_black_24dp);

        checked.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));


        // Checked
        if (!orderStatus.equals("")) {
            orderStatusView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);

            orderStatusView.setTextColor(Color.BLACK);
            orderStatusView2.setTextColor(getResources().getColor(R.color.colorGreyLight));
            orderStatusView3.setTextColor(getResources().getColor(R.color.colorGreyLight));
        }

        // Checked
        if (!orderStatus2.equals("")) {
            orderStatusView2.setCompoundDrawablesWithIntrinsicBounds(checked, null, arrowDrawable, null);

            orderStatusView.setTextColor(getResources().getColor(R.color.colorGreyLight));
            orderStatusView2.setTextColor(Color.BLACK);
            orderStatusView3.setTextColor(getResources().getColor(R.color.colorGreyLight));
        }

        // Checked
        if (!orderStatus3.equals("")) {
            // For a rejected order the "card not charged" row is drawn unchecked, so only the
            // first and the rejection step appear checked.
            if (orderState.equalsIgnoreCase("rejected")) {
                orderStatusView2.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, arrowDrawable, null);
            }

            orderStatusView3.setCompoundDrawablesWithIntrinsicBounds(checked, null, arrowDrawable, null);

            orderStatusView.setTextColor(getResources().getColor(R.color.colorGreyLight));
            orderStatusView2.setTextColor(getResources().getColor(R.color.colorGreyLight));
            orderStatusView3.setTextColor(Color.BLACK);

            orderStatusView3.setText(orderStatus3);
        }

        // Reason for the rejection
        if (orderStatusViewReason != null) {
            orderStatusViewReason.setText(orderStatusRejection);
        }

        // Assign to order status
        TextView tmpTextView = findViewById(R.id.textViewSingleOrderUserName);
        if (tmpTextView != null) {
            tmpTextView.setText(userName);
        }
        tmpTextView = findViewById(R.id.textViewSingleOrderStatus);
        if (tmpTextView != null) {
            // A closed order shows a thank-you line in the summary, while the checklist above was
            // already hidden.
            if (orderState.equalsIgnoreCase("closed")) {
                orderStatus = "";
                orderProgressString = this.getString(R.string.order_thanks);
                orderStatus2 = "";
                orderStatus3 = "";
            }
            tmpTextView.setText(orderProgressString);
        }
        tmpTextView = findViewById(R.id.textViewSingleOrderPickupCode);
        if (tmpTextView != null) {
            tmpTextView.setText(pickupCode);
        }
    }

    /**
     * Resets all three steps to unchecked and empty text; the third row also loses its arrow here.
     * The status string fields are left unchanged.
     */
    public void clearStatus() {

        Drawable unchecked = getResources().getDrawable(R.drawable.ic_radio_button_unchecked_black_24dp);
        unchecked.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));

        if (orderStatusView != null) {
            orderStatusView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            orderStatusView.setText("");
        }
        if (orderStatusView2 != null) {
            orderStatusView2.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            orderStatusView2.setText("");
        }
        if (orderStatusView3 != null) {
            orderStatusView3.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            orderStatusView3.setText("");
        }
        if (orderStatusViewReason != null) {
            orderStatusViewReason.setText("");
        }
    }

    /**
     * Undoes disableActions for the menu button and the spinner; the views are looked up each time
     * and skipped when the layout lacks them.
     */
    private void enableActions() {
        //dismiss loading View spinner

        View viewButton = findViewById(R.id.button8);
        if (viewButton != null) {
            viewButton.setEnabled(true);
        }
        View viewProgressBar = findViewById(R.id.progressBarOrderStatus);
        if(viewProgressBar != null){
            viewProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void disableActions() {

        // Hiding the order view while the menu request runs keeps the spinner visible above the
        // content.
        orderView.setVisibility(View.INVISIBLE);
        //show loading Spinner
        View viewButton = findViewById(R.id.button8);
        if(viewButton != null) {
            viewButton.setEnabled(false);
        }

        View viewProgressBar = findViewById(R.id.progressBarOrderStatus);
        if(viewProgressBar  != null){
            // bringToFront keeps the spinner above sibling views that would otherwise cover it.
            viewProgressBar.bringToFront();
            viewProgressBar.setVisibility(View.VISIBLE);
        }

    }
}
