/*
 * Shows the status of one order: it fetches the order by id on a background task each time the
 * screen resumes or the user taps the check button, then fills the status, pickup code, venue,
 * order number, date and total views from the JSON response. getSingleOrder disables the button
 * and shows the spinner before starting a request. GetSingleOrderResponseFinish re-enables them
 * and hands the "order" object to parseOrderItem, which does all the view updates. The order id
 * comes from the launching intent and is then replaced by the id in each response; the user name
 * and avatar come from stored preferences.
 */
package com.caldeno.user.accountSettings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldeno.user.BaseActivity;
import com.caldeno.user.Constants;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.tasks.GetSingleOrderInterface;
import com.caldeno.user.tasks.GetSingleOrderTask;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives fetch results through GetSingleOrderInterface, so the task calls back into
 * GetSingleOrderResponseFinish.
 */
public class OrderStatusDetailActivity extends BaseActivity implements GetSingleOrderInterface {

    private static final String TAG = "OrderStatusDetail";
    TextView orderProgress;
    TextView pickupCodeView;
    ImageView profile;

    TextView userNameView, textViewVenueName, textViewOrderId, textViewOrderDate, textViewOrderTotal;


    /**
     * getSingleOrder swaps in a new instance for every fetch, and onPause cancels whichever one is
     * current.
     */
    GetSingleOrderTask getSingleOrderTask = new GetSingleOrderTask();

    /**
     * Raw state string from the server, e.g. "pending_delivery"; parseOrderItem maps it to the
     * text shown in orderProgress.
     */
    String orderState = "";

    String orderStatus = "";
    String orderStatus2 = "";
    String orderStatus3 = "";
    String orderStatusRejection = "";

    String orderProgressString = "";

    /**
     * Stays empty until a response carries a non-null pickup_code; a JSON null comes back from
     * getString as the text "null" and is turned back into empty.
     */
    String pickupCode = "";

    /**
     * Set from the intent in onCreate and replaced by the server's id after each response, so
     * later refreshes use the id the server returned.
     */
    String orderId = "";
    String userName = "";
    PreferenceUtilities preferences;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status_detail);

        preferences = new PreferenceUtilities();

        // Read once at creation, so a name changed elsewhere shows only after the activity is
        // recreated.
        userName = preferences.readKeyValue(this, Constants.PREFERENCE_USER_NAME);
        userNameView = findViewById(R.id.textViewSingleOrderUserName);
        orderProgress = findViewById(R.id.textViewSingleOrderStatus);
        pickupCodeView = findViewById(R.id.textViewSingleOrderPickupCode);
        profile = findViewById(R.id.imageViewSingleOrderProfile);

        textViewVenueName = findViewById(R.id.textViewVenueName);
        textViewOrderId = findViewById(R.id.textViewOrderId);
        textViewOrderDate = findViewById(R.id.textViewOrderDate);
        textViewOrderTotal = findViewById(R.id.textViewOrderTotal);

        // The title is set only when the theme provides a support action bar.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setTitle(getString(R.string.order_status_title));
        }

        // The launching intent must carry extras with an "orderId" string; with no extras,
        // getExtras returns null and this line throws.
        Bundle extras = getIntent().getExtras();
        orderId = extras.getString("orderId");

    }

    /**
     * Button handler wired from the layout; it refetches the same order on demand.
     */
    public void clickCheckStatus(View view) {
        getSingleOrder(orderId);

    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after onCreate has set orderId, and again whenever the screen comes back,
        // so the status refreshes on every return.
        getSingleOrder(orderId );

    }


    @Override
    public void onPause() {
        super.onPause();

        // The request is made again on resume.
        getSingleOrderTask.cancel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Disables the check button and shows the spinner first, so no second tap can start another
     * request until GetSingleOrderResponseFinish re-enables them. Any task still held is cancelled
     * and dropped, then a new task object is started with the stored token and the order number.
     */
    public void getSingleOrder(String orderNumber) {

        disableActions();
        PreferenceUtilities preferences = new PreferenceUtilities();

        if (getSingleOrderTask != null) {
            getSingleOrderTask.cancel(true);
            getSingleOrderTask = null;

        }

        getSingleOrderTask = new GetSingleOrderTask();

        getSingleOrderTask.getSingleOrderInterface = this;
        getSingleOrderTask.execute(preferences.readToken(this), orderNumber);

    }


    /**
     * A null response shows the generic error dialog; a body that isn't the expected JSON is only
     * logged and leaves the views as they were.
     */
    @Override
    public void GetSingleOrderResponseFinish(String response) {

        enableActions();


        if (response != null) {
            try {


                JSONObject responseJSONObject = new JSONObject(response);

                //Setting Single Order's data

                JSONObject order = responseJSONObject.getJSONObject("order");

                orderState = order.getString("state");
                orderId = order.getString("id");

                if (order.has("pickup_code")) {
                    pickupCode = order.getString("pickup_code");

                    if (pickupCode == null || pickupCode.equals("null")){
                        pickupCode = "";
                    }
                }

                // parseOrderItem reads state, id and pickup_code again from the same object and
                // does all the view updates.
                parseOrderItem(order);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else {
            enableActions();
            //Error Message
            DialogUtilities dialogUtilities = new DialogUtilities();
            dialogUtilities.showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }


    }

    /**
     * Reads the order fields in one try block: if a required key (state, id, created_at, total,
     * venue or its name) is missing, reading stops there, the remaining locals keep their
     * defaults, and the views are still filled from whatever was read.
     */
    public void parseOrderItem(JSONObject order) {

        String showingDate = "";
        String orderDate = "";
        String venuePickupDirections = null;
        String orderTime = "";
        String rejectedReason = "";
        String venueName = "";
        // Total in minor currency units; it is divided by 100 when shown.
        int orderTotal = 0;

        try {

            orderState = order.getString("state");
            orderId = order.getString("id");
            orderDate = order.getString("created_at");
            // The raw date is shown if it can't be reformatted
            showingDate = orderDate;
            orderTotal = order.getInt("total");

            // Parsing starts at the beginning and ignores trailing text, so fractional seconds or
            // a zone suffix after the seconds are skipped. created_at is UTC.
            SimpleDateFormat createdAtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            createdAtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsedOrderDate = null;

            try {
                parsedOrderDate = createdAtFormat.parse(orderDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (parsedOrderDate != null) {
                // Formats in the device's default time zone, so the UTC time shows as local time;
                // e.g. 10:15:30 UTC on a device at UTC+2 shows 12:15:30 after the day/month/year
                // part.
                SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                cal.setTime(parsedOrderDate);
                showingDate = newFormat.format(cal.getTime());
            }


            if (order.has("pickup_code")) {
                pickupCode = order.getString("pickup_code");

                if (pickupCode == null || pickupCode.equals("null")){
                    pickupCode = "";
                }
            }

            if (order.has("rejection_reason")) {

                String rejectReason = order.getString("rejection_reason");
                if (rejectReason != null && rejectReason.equals("null") == false){
                    // Keep only the text after the first colon
                    Integer index;
                    // With no colon, indexOf returns -1 and substring(0) keeps the whole text;
                    // "E12: Out of stock" becomes " Out of stock", with its leading space kept.
                    index = rejectReason.indexOf(":");
                    rejectedReason = rejectReason.substring(index+1);
                }

            }



            //Setting venue information
            JSONObject venue = order.getJSONObject("venue");
            // A missing venue object or name throws here, so venueName and orderTime keep their
            // defaults.
            venueName = venue.getString("name");

            if (venue.has("pickup_directions")) {
                venuePickupDirections = venue.getString("pickup_directions");

                if (venuePickupDirections != null && venuePickupDirections.equals("null") == false) {
                }

            }


            orderTime = order.getString("created_at");

            if (orderTime != null) {

                // Keeps the time without seconds. For example, "...T10:15:30.000Z" becomes
                // "10:15:30.000Z" after the 'T', then "10:15", the two digits after the first ':'.
                orderTime = orderTime.substring(orderTime.indexOf("T") + 1);
                // If no ':' follows, indexOf gives -1 and the cut keeps only the first two
                // characters; if there is no 'T', the whole string is searched.
                orderTime = orderTime.substring(0, orderTime.indexOf(":") + 3);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // HH:mm parses the cut time; an empty orderTime, left after a read failure, raises a
        // ParseException that is only logged.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date parsedOrderTime = null;
        DateFormat df = DateFormat.getTimeInstance();
        try {
            parsedOrderTime = sdf.parse(orderTime);
            String localOrderTime = "";
            localOrderTime = df.format(parsedOrderTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Getting Order State/Status
        if (orderState.equalsIgnoreCase("closed")) {
            // Comparisons ignore case. An unlisted state, or an empty one after a read failure,
            // leaves orderStatus at its previous value. pending_payment and pending_approval both
            // show as submitted.
            orderStatus = this.getString(R.string.order_closed);
        } else if (orderState.equalsIgnoreCase("rejected")) {
            orderStatus = this.getString(R.string.order_rejected);
        } else if (orderState.equalsIgnoreCase("pending_delivery")) {

            // The pickup code is written only in the ready-for-pickup state; in other states the
            // view keeps the text it already had.
            pickupCodeView.setText(pickupCode);
            orderStatus = this.getString(R.string.ready_for_pickup);
        } else if (orderState.equalsIgnoreCase("pending_payment")) {
            orderStatus = this.getString(R.string.order_submitted);
        } else if (orderState.equalsIgnoreCase("pending_approval")) {
            orderStatus = this.getString(R.string.order_submitted);
        } else if (orderState.equalsIgnoreCase("pending_preparation")) {
            orderStatus = this.getString(R.string.order_making);
        }

        textViewVenueName.setText(venueName);
        textViewOrderId.setText(this.getString(R.string.order) + " #: " + orderId);
        textViewOrderDate.setText(showingDate);

        // Starts from the device locale's currency format; if the stored code is missing or not an
        // ISO 4217 code, Currency.getInstance throws and the catch keeps the locale's currency.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        PreferenceUtilities preferences = new PreferenceUtilities();
        String currencyString = preferences.readKeyValue(this, "currency");
        try {
            format.setCurrency(Currency.getInstance(currencyString));
        } catch (Exception e) {
        }

        // E.g. a total of 1250 becomes 12.5 and is shown as 12.50 in the chosen currency.
        textViewOrderTotal.setText(format.format((float) Math.floor(orderTotal) / 100));

        userNameView.setText(userName);
        orderProgress.setText(orderStatus);

        String userImage = preferences.readKeyValue(this, "user_image");

        // Loads the stored avatar cropped to a circle, with a placeholder shown while it loads.
        Glide.with(this).load(userImage).bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool())).placeholder(R.drawable.person_placeholder_2x).into(profile);



    }



    /**
     * Undoes disableActions; the null checks let it run with layouts that lack the button or the
     * spinner.
     */
    private void enableActions() {


        Button clickCheck = findViewById(R.id.button8);
        if (clickCheck != null) {

            clickCheck.setEnabled(true);

        }

        ProgressBar progBar = findViewById(R.id.progressBarOrderStatus);
        if (progBar != null) {
            progBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * bringToFront keeps the spinner drawn above sibling views that would otherwise cover it.
     */
    private void disableActions() {

        Button clickCheck = findViewById(R.id.button8);
        if (clickCheck != null) {

            clickCheck.setEnabled(false);
        }

        ProgressBar progBar = findViewById(R.id.progressBarOrderStatus);
        if (progBar != null) {
            progBar.bringToFront();
            progBar.setVisibility(View.VISIBLE);
        }
    }


}
