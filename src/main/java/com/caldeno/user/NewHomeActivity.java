/*
 * Home screen that hosts the bottom navigation, shows the progress of one open order in a
 * three-row status card, and shows a count badge for cart items. onCreate wires the navigation and
 * views, listens for local "order_status_event" broadcasts, and starts an open-orders request
 * whose first order goes to parseOrderItem. A broadcast starts a single-order request, and its
 * response also ends in parseOrderItem, which stores order state in fields and redraws the card.
 * onResume refetches order items to refresh the badge. The venue field is filled once by a network
 * call in parseOrderItem, and both detail click handlers do nothing until it is set.
 */
package com.caldeno.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.caldeno.user.accountSettings.AccountActivity;
import com.caldeno.user.accountSettings.OrderStatusDetailActivity;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.tasks.GetOpenOrdersInterface;
import com.caldeno.user.tasks.GetOpenOrdersTask;
import com.caldeno.user.tasks.GetOrderItemsInterface;
import com.caldeno.user.tasks.GetOrderItemsTask;
import com.caldeno.user.tasks.GetSingleOrderInterface;
import com.caldeno.user.tasks.GetSingleOrderTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHomeActivity extends AppCompatActivity implements GetSingleOrderInterface, GetOpenOrdersInterface, GetOrderItemsInterface  {

    private static final String TAG = "NewHomeActivity";
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView textViewVenueName;
    TextView orderStatusView, orderStatusView2, orderStatusView3, orderStatusViewReason;
    LinearLayout linearLayoutCode;
    LinearLayout orderView;
    Drawable arrowDrawable;
    TextView textViewStatus;
    Context mContext;
    Button buttonDetail;
    TextView textviewTitle;
    TextView cartBadgeTextView;

    PreferenceUtilities pf;

    /**
     * Starts as an unexecuted instance so the first getOpenOrders call has an object to cancel;
     * each refresh replaces it with a new task.
     */
    GetOpenOrdersTask getOpenOrdersTask = new GetOpenOrdersTask();
    GetSingleOrderTask getSingleOrderTask = new GetSingleOrderTask();
    /**
     * All order strings start as "" so the equals and equalsIgnoreCase checks in parseOrderItem
     * never run on null; an empty state falls to the branch that hides the card.
     */
    String orderState="";
    String orderStatus = "";
    String orderStatus2 = "";
    String orderStatus3 = "";
    String orderStatusRejection="";
    String orderProgressString="";
    String pickupCode="";
    String orderId = "";
    String userName = "";
    Drawable mDrawable = null;
    /**
     * Starts false and is set true by any broadcast, never reset; until then a "rejected" order
     * from the open-orders load falls to the else branch and hides the card.
     */
    Boolean showRejected = false;
    Boolean clearRejected = false;
    Boolean onOrderProgress = false;
    /**
     * Filled by the venue request in parseOrderItem and passed, wrapped by Parceler, to the detail
     * screen; null until that request succeeds.
     */
    private com.caldeno.user.data.model.Venue venue;
    BottomNavigationView navView;

    /**
     * Same pattern as the other task fields: an instance exists before onResume first cancels and
     * replaces it.
     */
    GetOrderItemsTask getOrderItemsTask = new GetOrderItemsTask();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.activity_new_home);

        // Kept in a field so the tab views below can be reached after navigation is set up.
        navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navView.getChildAt(0);

        // delete dashboard item
        bottomNavigationMenuView.removeViewAt(1);

        // get bottom tab
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(bottomNavigationMenuView.getChildCount() - 1);

        // link badge layout
        View badgeLayout = LayoutInflater.from(this).inflate(R.layout.badge_layout, navView, false);
        // The badge sits on whatever tab is last after the removal above, because the child index
        // is read after removeViewAt changed the count.
        itemView.addView(badgeLayout);

        pf = new PreferenceUtilities();
        // The badge text view lives inside the inflated badge layout, so it must be looked up
        // there rather than with the activity's findViewById.
        cartBadgeTextView=badgeLayout.findViewById(R.id.badge_textView);

        userName = pf.readKeyValue(this, Constants.PREFERENCE_USER_NAME);

        // Arrow tinted with the primary color and placed on the right of the third row below;
        // clearStatus later resets that row with no right drawable, so the arrow shows only until
        // the first order is parsed.
        arrowDrawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp);
        arrowDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));

        orderStatusView = findViewById(R.id.textViewOrderStatus);
        orderStatusView2 = findViewById(R.id.textViewOrderStatus2);
        orderStatusView3 = findViewById(R.id.textViewOrderStatus3);
        textViewStatus = findViewById(R.id.textViewStatus);
        textViewVenueName = findViewById(R.id.textViewVenueName);
        orderStatusViewReason = findViewById(R.id.textViewOrderStatusReason);
        linearLayoutCode = findViewById(R.id.linearLayoutCode);
        orderView = findViewById(R.id.orderView);
        orderView.setVisibility(View.GONE);

        // Start Custom Icon
        Drawable drawable = getResources().getDrawable(R.drawable.ic_radio_button_unchecked_black_24dp);
        // One tinted unchecked icon object is shared by all three rows as their initial left
        // drawable.
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));
        orderStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        orderStatusView2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        orderStatusView3.setCompoundDrawablesWithIntrinsicBounds(drawable, null, arrowDrawable, null);

        //Start New Toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ActionBar mActionBar = getSupportActionBar();

            LayoutInflater mInflater = getLayoutInflater();
            View v = mInflater.inflate(R.layout.actionbar_background, null);

            // Centers the custom title view in the action bar, filling its height.
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            textviewTitle = v.findViewById(R.id.actionbar_textview);
            textviewTitle.setText(R.string.app_name);

            mActionBar.setCustomView(v, layoutParams);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setIcon(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mActionBar.setHomeButtonEnabled(true);
        }

        // Registered here and unregistered in onDestroy, so broadcasts reach this activity for its
        // whole lifetime; the intent's "order_status" extra carries the order id.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("order_status_event"));
        // First fill of the status card; the response arrives in GetOpenOrdersResponseFinish.
        getOpenOrders();

        buttonDetail = findViewById(R.id.buttonDetail);

        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the venue request started in parseOrderItem has
                // returned a venue, since the detail screen receives both the order id and the
                // venue.
                if (venue != null ) {
                    Intent orderDetailIntent = new Intent(mContext, OrderStatusDetailActivity.class);
                    orderDetailIntent.putExtra("orderId", orderId);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("venue", Parcels.wrap(venue));
                    orderDetailIntent.putExtras(bundle);
                    startActivity(orderDetailIntent);
                }
            }
        });

        // Same behavior as the card click: opens the detail screen for the current orderId once
        // venue is known.
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (venue != null ) {
                    Intent orderDetailIntent = new Intent(mContext, OrderStatusDetailActivity.class);
                    orderDetailIntent.putExtra("orderId", orderId);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("venue", Parcels.wrap(venue));
                    orderDetailIntent.putExtras(bundle);
                    startActivity(orderDetailIntent);
                }
            }
        });

    }

    /**
     * Cancels any earlier single-order request, then builds and runs a fresh task; the callback
     * field is set before execute so the result is delivered to GetSingleOrderResponseFinish.
     */
    public void getSingleOrder(String orderId){
        PreferenceUtilities pf = new PreferenceUtilities();

        getSingleOrderTask.cancel(true);
        getSingleOrderTask = null;
        getSingleOrderTask = new GetSingleOrderTask();
        getSingleOrderTask.getSingleOrderInterface = this;
        getSingleOrderTask.execute(pf.readToken(this), orderId);
    }

    /**
     * Same replace-and-run pattern as getSingleOrder, with only the stored token as argument; the
     * result goes to GetOpenOrdersResponseFinish.
     */
    public void getOpenOrders(){
        PreferenceUtilities pf = new PreferenceUtilities();

        getOpenOrdersTask.cancel(true);
        getOpenOrdersTask = null;
        getOpenOrdersTask = new GetOpenOrdersTask();
        getOpenOrdersTask.getOpenOrdersInterface = this;
        getOpenOrdersTask.execute(pf.readToken(this));
    }

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // This is the handler that will manage to process the broadcast intent
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.d(TAG, "---OrderStatus: ");

            String orderId = intent.getStringExtra("order_status");
            // Set before the id check, so even a broadcast without an id allows rejected orders to
            // be shown from then on.
            showRejected = true;

            // A null, empty or blank id starts no request.
            if (orderId != null && orderId.trim().length() > 0){
                getSingleOrder(orderId);
            }
        }
    };

    @Override
    public void GetOpenOrdersResponseFinish(String responseOrder) {
        // A null response is treated as a failed request and shows the generic error dialog; a
        // non-null one is parsed as JSON.
        if (responseOrder != null) {
            Log.d(TAG, responseOrder);
            try {
                JSONObject jObjResponse = new JSONObject(responseOrder);

                JSONArray arrayOrders = jObjResponse.getJSONArray("orders");
                if (arrayOrders != null) {
                    // Only the first order in the array is shown; an empty array leaves the card
                    // as it was, hidden after onCreate.
                    if (arrayOrders.length() > 0 ){
                        parseOrderItem(arrayOrders.getJSONObject(0));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            // Any exception from showing the dialog is caught and dropped.
            try{
                new DialogUtilities().showDialog(this, R.string.generic_error_title,
                        R.string.generic_error);
            }catch(Exception e){
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_home, menu);
        // Captured as final so the Glide callback below can set its icon once the image arrives.
        final MenuItem item = menu.findItem(R.id.action_profile);
        PreferenceUtilities pf = new PreferenceUtilities();

        // Loads the image URL stored under "user_image", crops it to a circle and delivers it as a
        // 100 by 100 bitmap to the profile menu icon.
        Glide.with(this)
                .load(pf.readKeyValue(this, "user_image"))
                .asBitmap()
                .transform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                .placeholder(R.drawable.ic_account_circle_white_48dp)
                .into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        item.setIcon(new BitmapDrawable(getResources(), resource));
                    }
                });
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The profile item opens the account screen; every other item goes to the default
            // handling.
            case R.id.action_profile:
                Intent intent = new Intent(this, AccountActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void GetSingleOrderResponseFinish(String responseOrder) {
        //parse the returned data to get if it was successful
        if (responseOrder != null) {
            try {
                Log.i(TAG, responseOrder);

                JSONObject orderJson = new JSONObject(responseOrder);
                JSONObject jObjectOrder = orderJson.getJSONObject("order");

                // State, id and pickup code are read here and again in parseOrderItem, which
                // overwrites them from the same object.
                orderState = jObjectOrder.getString("state");
                orderId = jObjectOrder.getString("id");

                if (jObjectOrder.has("pickup_code")){
                    pickupCode = jObjectOrder.getString("pickup_code");
                    // org.json returns the text "null" for a JSON null value, so that text is
                    // mapped to "" as well.
                    if (pickupCode == null || pickupCode.equals("null")){
                        pickupCode="";
                    }
                }
                parseOrderItem(jObjectOrder);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                    R.string.generic_error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field pf used below is the one created in onCreate, which always runs before
        // onResume.
        Log.d(TAG, CartItemsContent.getOrders().toString());
        Log.d(TAG, "miodeba: " + CartItemsContent.getOrders().size());
        // Cancels any badge request still running, then starts a new one each time the screen
        // returns to the front; the result arrives in GetOrderItemsResponseFinish.
        getOrderItemsTask.cancel(true);
        getOrderItemsTask = null;
        getOrderItemsTask = new GetOrderItemsTask();
        getOrderItemsTask.getOrderItemsInterface = this;
        getOrderItemsTask.execute(pf.readToken(this));

    }

    /**
     * Reads state, id, pickup code, rejection reason, venue details and creation time from one
     * order object, then redraws the three status rows, the status line and the notification
     * panel. A JSONException stops the reading part early, leaving later locals at "", but the
     * drawing part still runs with whatever orderState was set.
     */
    public void parseOrderItem(JSONObject jObjOrder){

        String rejectionReason="";
        String pickupAddress="";
        String createTime="";

        try {
            orderState = jObjOrder.getString("state");
            orderId = jObjOrder.getString("id");
            Log.d(TAG, "orderState: " + orderState);

            boolean containsPickupCode = jObjOrder.has("pickup_code");
            if (containsPickupCode){
                pickupCode = jObjOrder.getString("pickup_code");
                if (pickupCode == null || pickupCode.equals("null")){
                    pickupCode="";
                }
            }

            if (jObjOrder.has("rejection_reason")){
               // The reason keeps only the text after the first colon: "CODE: Out of stock"
               // becomes " Out of stock" with its leading space. With no colon indexOf gives -1,
               // so substring(0) keeps the whole string.
               rejectionReason = jObjOrder.getString("rejection_reason");
               if (rejectionReason != null && !rejectionReason.equals("null")){
                   int colonIndex = rejectionReason.indexOf(":");
                   rejectionReason = rejectionReason.substring(colonIndex + 1);
               }else{
                   rejectionReason="";
               }
            }

            // A missing "venue" object throws here, skipping the venue name, venue request and
            // creation time.
            JSONObject jObjectLocation = jObjOrder.getJSONObject("venue");

            if (jObjectLocation.has("pickup_directions")){
                pickupAddress = jObjectLocation.getString("pickup_directions");
                if (pickupAddress == null || pickupAddress.equals("null")){
                    pickupAddress="";
                }
            }
            if (jObjectLocation.has("name")){
                String venueName = "";
                venueName = jObjectLocation.getString("name");
                textViewVenueName.setText(venueName);
            }

            // A nickname that is present and not "null" replaces the name set just above.
            if (jObjectLocation.has("location_nickname")){
                String venueName = "";
                venueName = jObjectLocation.getString("location_nickname");
                System.out.println("MIOOO");
                System.out.println(venueName);
                if (venueName != null &&!venueName.equals("null")) {
                    textViewVenueName.setText(venueName);
                }
            }

            // The venue is requested only once per activity instance; later orders keep the first
            // venue. The callback runs after this method returns, so venue may still be null when
            // the user taps the card.
            if(venue==null) {
                CaldenoClient.getCaldenoService(this).getVenue(jObjectLocation.getString("id")).enqueue(new Callback<VenueResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<VenueResponse> call, @NonNull Response<VenueResponse> response) {
                        if (response.isSuccessful()) {
                            if(response.body().getVenue()!=null){
                                venue = response.body().getVenue();
                            }
                        } else {
                            new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<VenueResponse> call, @NonNull Throwable t) {
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                    }
                });
            }

            // Expects an ISO-like timestamp with a "T" and a "." such as "...T20:25:04.000Z"; the
            // cut after "T" gives "20:25:04.000Z", whose "." is at 8, so substring(0, 5) keeps
            // "20:25". Without a "." or with fewer than three characters before it, substring
            // throws an exception that is not a JSONException and so leaves this method.
            createTime = jObjOrder.getString("created_at");
            if (createTime != null ){
                int tCharIndex = createTime.indexOf("T");
                createTime = createTime.substring(tCharIndex+1);
                int decimalIndex = createTime.indexOf(".");
                //We cut the string in the following fashion: 20:25:04.000 => 20:25
                createTime = createTime.substring(0, decimalIndex - 3);
            }else{
                createTime="";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DateFormat outputDateFormat = DateFormat.getTimeInstance();
        DateFormat formatterOutput = new SimpleDateFormat("HH:mm");
        Date date = null;

        try {
            date = formatterOutput.parse(createTime);
            outputDateFormat.format(date).toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Resets all three rows to an unchecked icon and empty text before the branches below set
        // a rejected order's row texts and the checks after them mark the steps that were reached.
        clearStatus();
        // Cleared on every call so the reason row shows text only for the two failure states that
        // set it below.
        orderStatusRejection = "";

        // Visible by default; only the "closed" branch and the fallback branch hide it again.
        orderView.setVisibility(View.VISIBLE);
        if (orderState.equalsIgnoreCase("closed") ) {
            orderView.setVisibility(View.GONE);
            orderStatus="";
            orderStatus2 = "";
            orderStatus3=  "";
            orderProgressString="";
        } else if (orderState.equalsIgnoreCase("rejected") && showRejected ) {
            orderStatus=  getString(R.string.order_submitted);
            orderStatus2 = getString(R.string.order_card_not_charged);
            orderStatus3 = getString(R.string.order_rejected);
            orderStatusRejection = rejectionReason;
            orderProgressString= getString(R.string.order_rejected) + "\n" + rejectionReason;
            clearRejected = true;
            orderStatusView.setText(orderStatus);
            orderStatusView2.setText(orderStatus2);
            orderStatusView3.setText(orderStatus3);
        } else if (orderState.equalsIgnoreCase("payment_failed")) {
            Log.d(TAG, "payment_failed: " + orderState);
            orderStatus=  getString(R.string.order_submitted);
            orderStatus2 = getString(R.string.order_payment_failed);
            orderStatus3 = getString(R.string.order_rejected);
            orderStatusRejection = rejectionReason;
            orderProgressString= getString(R.string.order_rejected) + "\n" + rejectionReason;
            clearRejected = true;
            orderStatusView.setText(orderStatus);
            orderStatusView2.setText(orderStatus2);
            orderStatusView3.setText(orderStatus3);

        } else if (orderState.equalsIgnoreCase("pending_delivery")) {
            Log.d(TAG, "pending_delivery: " + orderState);
            orderStatus=  getString(R.string.order_submitted);
            orderStatus2=  getString(R.string.order_making);
            orderStatus3= getString(R.string.ready_for_pickup);
            orderProgressString= getString(R.string.ready_for_pickup) + "\n" + pickupAddress;
        } else if (orderState.equalsIgnoreCase("pending_payment")) {
            orderStatus=  getString(R.string.order_submitted);
            orderStatus2="";
            orderStatus3="";
            orderProgressString= getString(R.string.order_submitted);

        } else if (orderState.equalsIgnoreCase("pending_approval") || orderState.equalsIgnoreCase("pending_authorization") ) {
            orderStatus=  getString(R.string.order_submitted);
            orderStatus2 = "";
            orderStatus3 = "";
            orderProgressString= getString(R.string.order_submitted);
        } else if (orderState.equalsIgnoreCase("pending_preparation")) {
            Log.d(TAG, "pending_preparation: " + orderState);
            orderStatus=  getString(R.string.order_submitted);
            orderStatus2 = getString(R.string.order_making);
            orderStatus3="";
            orderProgressString= getString(R.string.order_submitted);
        } else {
            orderView.setVisibility(View.GONE);
            orderStatus ="";
            orderStatus2="";
            orderStatus3="";
            orderProgressString="";
        }

        // Only the checked icon is tinted; the unchecked icon keeps its own color.
        Drawable checkedDrawable = getResources().getDrawable(R.drawable.ic_radio_button_checked_black_24dp);
        Drawable uncheckedDrawable = getResources().getDrawable(R.drawable.ic_radio_button_unchecked_black_24dp);
        checkedDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));

        // The three checks run in order and each sets the status line and text colors, so the last
        // non-empty step wins. Example: "pending_preparation" checks rows one and two, makes row
        // two black and puts the making text in the status line.
        if (!orderStatus.equals("")){
            textViewStatus.setText(orderStatus);
            orderStatusView.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
            orderStatusView.setTextColor(Color.BLACK);
            orderStatusView2.setTextColor(getResources().getColor(R.color.colorGreyLight));
            orderStatusView3.setTextColor(getResources().getColor(R.color.colorGreyLight));
        }
        if (! orderStatus2.equals("")){
            textViewStatus.setText(orderStatus2);
            orderStatusView2.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
            orderStatusView.setTextColor(getResources().getColor(R.color.colorGreyLight));
            orderStatusView2.setTextColor(Color.BLACK);
            orderStatusView3.setTextColor(getResources().getColor(R.color.colorGreyLight));
        }
        if (! orderStatus3.equals("")){
            // For "rejected" the second row's icon is set back to unchecked, so rows one and three
            // are checked; "payment_failed" keeps all three checked.
            if (orderState.equalsIgnoreCase("rejected")){
                orderStatusView2.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
            }

            orderStatusView3.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
            orderStatusView.setTextColor(getResources().getColor(R.color.colorGreyLight));
            orderStatusView2.setTextColor(getResources().getColor(R.color.colorGreyLight));
            orderStatusView3.setTextColor(Color.BLACK);
            textViewStatus.setText(orderStatus3);
        }

        // Shows the reason for the two failure states and "" for every other state, since
        // orderStatusRejection was reset above.
        if (orderStatusViewReason!= null){
            orderStatusViewReason.setText(orderStatusRejection);
        }

        //Notification Panel Start
        TextView userNameTextView = findViewById(R.id.textViewSingleOrderUserName);
        // The notification panel views are looked up on each call and may be absent from the
        // layout, so each is null-checked.
        if (userNameTextView != null){
            userNameTextView.setText(this.userName);
        }
        // This local shadows the orderStatusView field and refers to the panel's single-order
        // status view.
        TextView orderStatusView = findViewById(R.id.textViewSingleOrderStatus);
        if (orderStatusView != null){
            // For a closed order the panel shows a thanks message instead of the empty progress
            // text; the step strings are cleared again for later reads.
            if (orderState.equalsIgnoreCase("closed")) {
                orderStatus = "";
                orderProgressString = getString(R.string.order_thanks);
                orderStatus2 = "";
                orderStatus3 = "";
            }
            orderStatusView.setText(orderProgressString);
        }
        TextView pickupCodeTextView = findViewById(R.id.textViewSingleOrderPickupCode);
        if (pickupCodeTextView != null){
            // Shows the last pickup code stored in the field, which keeps its old value if this
            // order had no "pickup_code" key.
            pickupCodeTextView.setText(this.pickupCode);
        }
        //Notification Panel End

    }

    /**
     * Gives all three rows a fresh tinted unchecked icon and empty text and empties the reason
     * row; the right drawable is set to null, which removes the arrow added to the third row in
     * onCreate.
     */
    public void clearStatus(){
        Drawable drawable = getResources().getDrawable(R.drawable.ic_radio_button_unchecked_black_24dp);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));

        if (orderStatusView != null){
            orderStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            orderStatusView.setText("");
        }

        if (orderStatusView2 != null){
            orderStatusView2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            orderStatusView2.setText("");
        }

        if (orderStatusView3 != null){
            orderStatusView3.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            orderStatusView3.setText("");
        }

        if (orderStatusViewReason != null){
            orderStatusViewReason.setText("");
        }
    }

    @Override
    public void GetOrderItemsResponseFinish(String responseOrder)  {
        //parse the returned order items and update the badge
        Log.i(TAG, "GetOrderItemsResponseFinish");

        // A failed request leaves the badge and cart contents as they were.
        if (responseOrder == null) {
            return;
        }

        Log.i(TAG, responseOrder);

        // The shared cart store is emptied before being filled again from the response, so the
        // badge count never includes items from an earlier response.
        CartItemsContent.clearOrdersMenu();
        CartItemsContent.getJsonOrders(this, responseOrder);

        // The badge shows the item count when there is at least one item and is hidden at zero.
        if (CartItemsContent.getOrders().size() > 0){
            cartBadgeTextView.setText(CartItemsContent.getOrders().size() + "");
            cartBadgeTextView.setVisibility(View.VISIBLE);
        } else{
            cartBadgeTextView.setVisibility(View.GONE);
        }
    }

}
