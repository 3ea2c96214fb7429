/*
 * Shows the cart for the user's current venue check-in, works out its money lines and submits the
 * order. onCreate fetches the check-in and then the full venue, which sets the fulfillment mode,
 * tipping, payment mode and several stored preferences. onResume and successful reward or
 * membership-discount changes reload the items through GetOrderItemsTask;
 * GetOrderItemsResponseFinish rebuilds the list, re-sums the cent amounts and redraws them through
 * updateTotalText. Card, address and vehicle pickers report back in onActivityResult before the
 * next onResume reload. Ordering runs address, phone and card checks, may ask the payment service
 * for a CVV, and then sends one request built from the fields set along the way.
 */
package com.caldeno.user.orders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caldeno.user.AddMembershipActivity;
import com.caldeno.user.AddressesActivity;
import com.caldeno.user.BaseActivity;
import com.caldeno.user.Constants;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.VehicleDescriptionActivity;
import com.caldeno.user.accountSettings.AccountSettingsEditActivity;
import com.caldeno.user.accountSettings.CreditCardInfoActivity;
import com.caldeno.user.accountSettings.OrderStatus;
import com.caldeno.user.adapters.MenuAdapter;
import com.caldeno.user.data.model.AddCardRequest;
import com.caldeno.user.data.model.ApplyDiscountRequest;
import com.caldeno.user.data.model.Card;
import com.caldeno.user.data.model.CheckinResponse;
import com.caldeno.user.data.model.CreditCardToken;
import com.caldeno.user.data.model.CreditCardTokens;
import com.caldeno.user.data.model.Discount;
import com.caldeno.user.data.model.GetCardsData;
import com.caldeno.user.data.model.GetCardsResponse;
import com.caldeno.user.data.model.NewOrderRequest;
import com.caldeno.user.data.model.OrderRequest;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.model.menus.GetMenuResponse;
import com.caldeno.user.data.model.rewards.RedeemRewardResponse;
import com.caldeno.user.data.model.rewards.RewardsItem;
import com.caldeno.user.data.remote.PaymentClient;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.menuCategories.MenuListActivity;
import com.caldeno.user.tasks.DeleteOrderInterface;
import com.caldeno.user.tasks.DeleteOrderTask;
import com.caldeno.user.tasks.GetMenuInterface;
import com.caldeno.user.tasks.GetMenuTask;
import com.caldeno.user.tasks.GetOrderItemsInterface;
import com.caldeno.user.tasks.GetOrderItemsTask;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartSummary extends BaseActivity
        implements CartSummaryFragment.Callbacks, DeleteOrderInterface, DialogInterface.OnClickListener, GetOrderItemsInterface, GetMenuInterface {
    private static final String TAG = "CartSummary";

    /**
     * Set from the check-in answer and then replaced by the full venue record. It stays null until
     * that answer arrives, so handlers that read it, such as the fulfillment picker and the
     * add-item buttons, depend on that load having finished.
     */
    private Venue venue;

    /**
     * Each of these task fields is cancelled and replaced by a fresh instance before every run,
     * and the new instance is given this activity as its callback.
     */
    DeleteOrderTask deleteOrderTask = new DeleteOrderTask();
    GetOrderItemsTask getOrderItemsTask = new GetOrderItemsTask();
    GetMenuTask getMenuTask = new GetMenuTask();
    Context mContext;
    /**
     * True only after fillCard has accepted a card. getCards clears it at the start of every
     * lookup, and onPlaceOrderButtonClicked will not order while it is false.
     */
    boolean is_creditcard_selected = false;

    /**
     * Tip in cents, set only by updateTotalText from tip_percent or from the custom dollar amount.
     * placeOrder sends it cast to an int.
     */
    float tip = 0;
    /**
     * Percent used when no custom tip applies: 10, 15, 20 or 0 from the buttons. It is stored as a
     * string under "tip_percent" and read back with "15" as the default when the venue allows
     * tips.
     */
    int tip_percent = 15;
    /** The custom tip in dollars while "Other" is checked, 0 when none was entered. */
    float manualTip = 0;

    /**
     * Cents, summed from the item prices in GetOrderItemsResponseFinish and divided by 100 only
     * for display.
     */
    float subtotal = 0;
    /**
     * Cents. It is set by the promo-code parse, then overwritten by the per-item discount sum, and
     * updateTotalText stores whatever it is passed.
     */
    float discount = 0;
    /**
     * Cents, summed from each item's tax amount in GetOrderItemsResponseFinish.
     */
    float tax = 0;

    TextView taxField;
    ImageView imageViewCCImage;
    TextView textViewCCLastFour;

    SegmentedGroup segmentedTip;

    TextView textViewDiscount;
    TextView promoButton;
    PreferenceUtilities pf;
    /**
     * Filled from mClickedItem and mClickedPos when a removal is confirmed in onClick.
     */
    private String orderPendingDelete = "";
    private int orderPendingDeletePos = 0;
    /**
     * The row chosen in onItemSelected; onClick reads its orderId when the user confirms removal.
     */
    private CartItemsContent.OrderItem mClickedItem = null;
    private int mClickedPos = 0;
    /**
     * True between disableActions and enableActions; onClick skips deletion while it is set.
     */
    Boolean isDisabled = false;
    private MenuAdapter menuAdapter = null;
    /**
     * Identifier sent with the order for the chosen card: the card id when use_payment_service is
     * on, otherwise the token from the tokens endpoint. It stays empty until fillCard runs.
     */
    String creditcard_token = "";
    /**
     * Id of the card to pick from the payment service's list. It is read from preferences once the
     * venue loads, or taken from the card picker's result.
     */
    String card_uuid = "";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    static final int PICK_CARD = 103;
    static final int PICK_ADDRESS = 104;
    static final int PICK_VEHICLE_DESCRIPTION = 105;
    /**
     * Both are copied from the venue into preferences and into the card picker's intent.
     * use_payment_service chooses the card source in getCards and fillCard and whether a CVV check
     * runs before ordering.
     */
    private boolean use_payment_service = false;
    private boolean square_connected = false;

    //Fulfillment
    @BindView(R.id.textViewFulFillment)
    TextView textViewFulFillment;
    @BindView(R.id.textViewFulFillment2)
    TextView textViewFulFillment2;
    @BindView(R.id.linearLayoutButtonFulFillment)
    LinearLayout linearLayoutButtonFulFillment;
    @BindView(R.id.linearLayoutDelivery)
    LinearLayout linearLayoutDelivery;

    /**
     * Mode key from the venue's list. "delivery", "curbside" and "dine_in" get extra handling here
     * and in placeOrder; any other key is sent unchanged. When the venue lists no modes it holds
     * the localized to-go string.
     */
    private String current_fulfillment_mode = "";
    /**
     * Set by the address picker. While it is empty a delivery order reopens the picker instead of
     * ordering.
     */
    private String delivery_address_id = "";
    /**
     * Handed to the vehicle picker so it can show earlier text, replaced by that picker's result,
     * and sent only for curbside orders.
     */
    private String curbside_instructions = "";

    //Delivery
    @BindView((R.id.textViewDeliveryAmount))
    TextView textViewDeliveryAmount;
    /**
     * Delivery fee in cents from the address picker's "delivery_fee" extra; "499" is shown as
     * $4.99. Choosing a mode other than delivery, curbside or dine-in sets it back to 0.
     */
    float deliveryFee = 0;

    /**
     * Lists the venue's mode titles; the tapped index picks the mode key at the same position in
     * getFulfillmentModes, so both lists must keep the same order and length.
     */
    @OnClick(R.id.linearLayoutButtonFulFillment)
    public void openFulFillment(View v) {
        Log.d(TAG, venue.toString());
        Log.d(TAG, venue.getFulfillmentModesTitle(mContext).toString());
        new MaterialDialog.Builder(CartSummary.this)
                .title(R.string.prepare_items)
                .items(venue.getFulfillmentModesTitle(mContext))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The label and mode change before any picker answers, so backing out of
                        // the address or vehicle screen keeps the new mode with the earlier
                        // address or instructions.
                        textViewFulFillment.setText(text);
                        current_fulfillment_mode = venue.getFulfillmentModes().get(which);
                        if (current_fulfillment_mode.equals("delivery")) {
                            Intent pickAddressIntent = new Intent(mContext, AddressesActivity.class);
                            pickAddressIntent.putExtra("venue_id", venue.getId());
                            // The fee arrives in onActivityResult, and the total is redrawn when
                            // the onResume that follows reloads the items.
                            startActivityForResult(pickAddressIntent, PICK_ADDRESS);
                            linearLayoutDelivery.setVisibility(View.VISIBLE);
                        } else if (current_fulfillment_mode.equals("curbside")) {
                            Intent pickVehicleDescriptionIntent = new Intent(mContext, VehicleDescriptionActivity.class);
                            pickVehicleDescriptionIntent.putExtra("curbside_instructions", curbside_instructions);
                            startActivityForResult(pickVehicleDescriptionIntent, PICK_VEHICLE_DESCRIPTION);
                        } else if (current_fulfillment_mode.equals("dine_in")) {
                            // The entered table number ends up in dine_in_table, which placeOrder
                            // sends for dine-in orders.
                            showTableDialog(mContext);
                        } else {
                            // Any other mode drops the delivery row and fee, puts back the change
                            // label that a chosen address had replaced, and redraws the totals
                            // with the current discount.
                            linearLayoutDelivery.setVisibility(View.GONE);
                            textViewFulFillment2.setText(R.string.change_text);
                            deliveryFee = 0;
                            updateTotalText(discount, 0);
                        }
                    }
                })
                .show();
    }

    /**
     * Exactly one of these two layouts is visible at a time; the empty one stays until the venue,
     * and later the items, load.
     */
    @BindView(R.id.layout_items)
    LinearLayout layout_items;
    @BindView(R.id.layout_no_items)
    LinearLayout layout_no_items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_summary);
        // Must run before the @BindView fields are used, as layout_items is a few lines below.
        ButterKnife.bind(this);
        pf = new PreferenceUtilities();

        mContext = this;

        // The first delete task is created with the field, so its callback is attached here; later
        // runs attach it on each new instance.
        deleteOrderTask.deleteOrderInterface = this;

        textViewDiscount = findViewById(R.id.textViewDiscount);

        taxField = findViewById(R.id.textViewTaxAmount);
        promoButton = findViewById(R.id.textViewTextPromoCode);

        imageViewCCImage = findViewById(R.id.imageViewCCImage);
        textViewCCLastFour = findViewById(R.id.textViewCCLastFour);

        segmentedTip = findViewById(R.id.segmentedTip);

        final ImageView imageViewVenue = findViewById(R.id.imageViewVenue);
        final TextView textViewVenueName = findViewById(R.id.textViewVenueName);
        final TextView textViewVenueAddres = findViewById(R.id.textViewVenueAddres);

        // The screen starts in its empty state, which it keeps until the venue call succeeds.
        layout_items.setVisibility(View.GONE);
        layout_no_items.setVisibility(View.VISIBLE);

        // The place-order button stays disabled across both venue requests; the venue callbacks
        // re-enable it.
        disableActions();
        CaldenoClient.getCaldenoService(mContext)
                .getCurrentCheckin()
                .enqueue(new Callback<CheckinResponse>() {
                    @Override
                    public void onResponse(Call<CheckinResponse> call, Response<CheckinResponse> response) {
                        // Only a 200 answer goes on to load the venue; any other status leaves the
                        // empty layout showing.
                        if (response.isSuccessful() && response.code() == 200) {
                            // This venue's id is used to fetch the full venue record, which
                            // replaces it in the next callback.
                            venue = response.body().getCheckIn().getVenue();

                            CaldenoClient.getCaldenoService(mContext).
                                    getVenue(venue.getId()).
                                    enqueue(new Callback<VenueResponse>() {
                                        @Override
                                        public void onResponse(Call<VenueResponse> call, Response<VenueResponse> response) {
                                            enableActions();
                                            if (response.isSuccessful()) {
                                                // A successful answer with no venue leaves the empty
                                                // layout showing.
                                                if (response.body().getVenue() != null) {
                                                    venue = response.body().getVenue();

                                                    layout_items.setVisibility(View.VISIBLE);
                                                    layout_no_items.setVisibility(View.GONE);

                                                    final ProgressBar progressBar = findViewById(R.id.progress);

                                                    if (venue != null) {
                                                        // The first mode listed becomes the default. With
                                                        // only one mode, the change label is hidden and the
                                                        // row stops responding to taps.
                                                        if (venue.getFulfillmentModesTitle(mContext) != null &&
                                                                venue.getFulfillmentModesTitle(mContext).size() > 0) {
                                                            textViewFulFillment.setText(venue.getFulfillmentModesTitle(mContext).get(0));
                                                            current_fulfillment_mode = venue.getFulfillmentModes().get(0);
                                                            if (venue.getFulfillmentModes().size() <= 1) {
                                                                textViewFulFillment2.setVisibility(View.INVISIBLE);
                                                                linearLayoutButtonFulFillment.setClickable(false);
                                                            }

                                                        } else {
                                                            // Without any listed mode, the to-go string serves
                                                            // as both the label and the mode value later sent in
                                                            // the order.
                                                            textViewFulFillment.setText(getString(R.string.fulfillment_mode_to_go));
                                                            current_fulfillment_mode = getString(R.string.fulfillment_mode_to_go);
                                                            linearLayoutButtonFulFillment.setClickable(false);
                                                        }

                                                        // With tipping off, tip_percent and tip are zeroed
                                                        // and the tip views hidden, so updateTotalText
                                                        // computes a zero tip on the percent path.
                                                        if (!venue.getTippingEnabled()) {
                                                            segmentedTip.setVisibility(View.INVISIBLE);
                                                            tip_percent = 0;
                                                            tip = 0;
                                                            TextView textViewTipLabel = findViewById(R.id.textView9);
                                                            TextView textViewTipAmount = findViewById(R.id.textViewTipAmount);
                                                            textViewTipLabel.setVisibility(View.INVISIBLE);
                                                            textViewTipAmount.setVisibility(View.INVISIBLE);
                                                        } else {
                                                            // The stored value is whatever onRadioButtonClicked
                                                            // last wrote; "15" is used when nothing has been
                                                            // stored yet.
                                                            tip_percent = Integer.parseInt(pf.readKeyValue(mContext, "tip_percent", "15"));
                                                        }

                                                        use_payment_service = venue.getUsePaymentService();
                                                        // If reading the connected flag throws, the field
                                                        // keeps its false default.
                                                        try {
                                                            square_connected = venue.getSquareConnected();
                                                        } catch(Exception e) {
                                                            // In case it doesn't exist
                                                        };
                                                        // Written under the keys shown. Of these, this
                                                        // activity only reads use_payment_service through
                                                        // its field; getCards reads a separate merchant-id
                                                        // key.
                                                        pf.writeBooleanKeyValue(mContext, use_payment_service, "use_payment_service");
                                                        pf.writeBooleanKeyValue(mContext, square_connected, "square_connected");
                                                        pf.writeKeyValue(mContext, venue.getId(), "venue_id");

                                                        // Only the payment-service path needs the stored
                                                        // card id, because getCards matches cards against it
                                                        // there.
                                                        if(use_payment_service)
                                                            card_uuid = pf.readKeyValue(mContext, "card_uuid");

                                                        textViewVenueName.setText(venue.getName());
                                                        textViewVenueAddres.setText(venue.getAddress());

                                                        // The spinner is hidden whether the cover photo
                                                        // loads or fails; returning false leaves Glide to
                                                        // set the image or the placeholder itself.
                                                        Glide.with(mContext)
                                                                .load(venue.getCoverPhoto().getOriginalUrl())
                                                                .placeholder(R.drawable.default_cover_photo)
                                                                .dontAnimate()
                                                                .listener(new RequestListener<String, GlideDrawable>() {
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
                                                                .into(imageViewVenue);

                                                        ActionBar ab = getSupportActionBar();
                                                        if (ab != null) {
                                                            setTitle(getString(R.string.cart_summary_title));
                                                            ab.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
                                                            ab.setTitle("Back Button");
                                                        }

                                                        // Looks the card up again now that
                                                        // use_payment_service and the venue are known.
                                                        is_creditcard_selected = false;
                                                        getCards();

                                                        // Restores the tip buttons from tip_percent; any
                                                        // value other than 10, 15 or 20 checks the None
                                                        // button.
                                                        if (tip_percent == 10)
                                                            ((RadioButton) findViewById(R.id.buttonTip10)).setChecked(true);
                                                        else if (tip_percent == 15)
                                                            ((RadioButton) findViewById(R.id.buttonTip15)).setChecked(true);
                                                        else if (tip_percent == 20)
                                                            ((RadioButton) findViewById(R.id.buttonTip20)).setChecked(true);
                                                        else
                                                            ((RadioButton) findViewById(R.id.buttonTipNone)).setChecked(true);
                                                        // Draws the totals with the tip settings just
                                                        // loaded.
                                                        updateTotalText(discount, 0);


                                                        linearLayoutMembership.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Clearing the flag makes the next item reload,
                                                                // after the membership screen closes, send the
                                                                // membership discount request again.
                                                                isApplyDiscountBN = false;
                                                                Intent intent = new Intent(mContext, AddMembershipActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        });


                                                        String merchantId = mContext.getString(R.string.merchant_id);

                                                        // The rewards row is hidden unless the items, loaded
                                                        // first, showed an applied reward.
                                                        // GetOrderItemsResponseFinish shows it when the cart
                                                        // has a user reward.
                                                        if (!appliedReward)
                                                            linearLayoutRewards.setVisibility(View.GONE);

                                                    } else
                                                        Log.d(TAG, "venu is null");
                                                }
                                            } else {
                                                // An unsuccessful venue answer shows the generic
                                                // error and leaves the empty layout.
                                                new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<VenueResponse> call, Throwable t) {
                                            enableActions();
                                            new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                                        }
                                    });
                        }

                    }

                    @Override
                    public void onFailure(Call<CheckinResponse> call, Throwable t) {
                        enableActions();
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                    }
                });
    }

    @BindView(R.id.linearLayoutMembership)
    LinearLayout linearLayoutMembership;
    @BindView(R.id.textViewTextMembership)
    TextView textViewTextMembership;
    @BindView(R.id.linearLayoutRewards)
    LinearLayout linearLayoutRewards;
    @BindView(R.id.textViewTextCurrentRewards)
    TextView textViewTextCurrentRewards;
    @BindView(R.id.buttonApplyReward)
    Button buttonApplyReward;
    RewardsItem rewardsItem;
    boolean appliedReward = false;
    String dine_in_table="";

    /**
     * Toggles a reward on the server. With one applied it calls removeRewards, otherwise
     * redeemRewards; a success updates the rewards text and button label, flips appliedReward, and
     * reloads the items so the totals follow.
     */
    @OnClick(R.id.buttonApplyReward)
    public void applyReward(View view) {
        if(appliedReward) {
            CaldenoClient.getCaldenoService(mContext)
                    .removeRewards()
                    .enqueue(new Callback<RedeemRewardResponse>() {
                        @Override
                        public void onResponse(Call<RedeemRewardResponse> call, Response<RedeemRewardResponse> response) {
                            if (response.isSuccessful()) {
                                // The points figure comes from rewardsItem, which is set when an
                                // item load contains "user_reward".
                                textViewTextCurrentRewards.setText("Apply " + rewardsItem.getPointsRequired() + " points for a Reward");
                                buttonApplyReward.setText("Apply");
                                appliedReward = false;

                                getOrderItemsTask.cancel(true);
                                getOrderItemsTask = null;
                                getOrderItemsTask = new GetOrderItemsTask();
                                getOrderItemsTask.getOrderItemsInterface = CartSummary.this;
                                getOrderItemsTask.execute(new String[]{pf.readToken(mContext)});
                            } else {
                                new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                            }
                        }

                        @Override
                        public void onFailure(Call<RedeemRewardResponse> call, Throwable t) {
                            new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                        }
                    });
        }
        else {
            CaldenoClient.getCaldenoService(mContext)
                    .redeemRewards()
                    .enqueue(new Callback<RedeemRewardResponse>() {
                        @Override
                        public void onResponse(Call<RedeemRewardResponse> call, Response<RedeemRewardResponse> response) {
                            if (response.isSuccessful()) {
                                if(response.body() != null) {
                                    RedeemRewardResponse redeemRewardResponse = response.body();
                                    Log.i(TAG, redeemRewardResponse.toString());

                                    // A redeem only takes effect on screen when the answer carries
                                    // a reward and rewardsItem is already known; otherwise nothing
                                    // changes.
                                    if(redeemRewardResponse.getReward() != null && rewardsItem != null) {
                                        textViewTextCurrentRewards.setText(rewardsItem.getPointsRequired() + " points applied.");
                                        buttonApplyReward.setText("Remove");
                                        appliedReward = true;

                                        getOrderItemsTask.cancel(true);
                                        getOrderItemsTask = null;
                                        getOrderItemsTask = new GetOrderItemsTask();
                                        getOrderItemsTask.getOrderItemsInterface = CartSummary.this;
                                        getOrderItemsTask.execute(new String[]{pf.readToken(mContext)});
                                    }
                                }
                            } else {
                                new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                            }
                        }

                        @Override
                        public void onFailure(Call<RedeemRewardResponse> call, Throwable t) {
                            new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                        }
                    });
        }
    }

    boolean isApplyDiscountBN = false;

    /**
     * Called after every item load. It shows the membership row for two fixed merchant ids or
     * whenever a membership number is stored, and sends the discount request at most once: success
     * sets isApplyDiscountBN, so the reload it triggers returns early instead of asking again.
     */
    public void applyDiscount(){
        Log.i(TAG, "applyDiscount");

        String membership = pf.readKeyValue(this, Constants.PREFERENCE_USER_MEMBERSHIP);
        Log.i(TAG, "applyDiscount:" + membership);
        String merchantId = mContext.getString(R.string.merchant_id);
        if (!merchantId.equals("271") && !merchantId.equals("43") ) {
            linearLayoutMembership.setVisibility(View.GONE);
        }
        else{
            linearLayoutMembership.setVisibility(View.VISIBLE);
        }

        // A stored membership counts only when it is not null, not empty and not the text "null".
        if(membership != null && !membership.equals("") && !membership.equals("null")){
            linearLayoutMembership.setVisibility(View.VISIBLE);
            textViewTextMembership.setText("Membership #: " + membership + "    Savings Applied");
        }

        if(membership == null || membership.equals("") || membership.equals("null") || isApplyDiscountBN){
            return;
        }

        Log.i(TAG, "applyDiscountBN");

        // Membership discount is 10% of the subtotal
        ApplyDiscountRequest applyDiscountRequest = new ApplyDiscountRequest();
        Discount discount = new Discount();
        // The amount is 10% of the subtotal in the same units, written as a float string: a
        // subtotal of 2350 gives "235.0".
        discount.setAmount( "" + ((subtotal * 10) / 100 ));
        applyDiscountRequest.setDiscount(discount);

        CaldenoClient.getCaldenoService(mContext)
                .applyDiscount(applyDiscountRequest)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        enableActions();
                        if(response.isSuccessful()) {
                            // The flag is set before the reload, so the applyDiscount call at the
                            // end of that reload stops at the early return.
                            isApplyDiscountBN = true;
                            getOrderItemsTask.cancel(true);
                            getOrderItemsTask = null;
                            getOrderItemsTask = new GetOrderItemsTask();
                            getOrderItemsTask.getOrderItemsInterface = CartSummary.this;
                            getOrderItemsTask.execute(new String[]{pf.readToken(mContext)});
                        }
                        else{
                            // A rejection shows the discount error and leaves the flag false, so
                            // the next item load sends the request again.
                            new DialogUtilities().showDialog(mContext, getString(R.string.bn_discount_error_title), getString(R.string.bn_discount_error_message));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        enableActions();
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, t.getLocalizedMessage());
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart_summary, menu);
        return true;
    }

    /**
     * Runs after onCreate and whenever a picker, promo or membership screen returns. It refreshes
     * the order items, and the card once the venue has loaded: on the first run the venue is still
     * loading, and its answer loads the card.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCards();
        getOrderItemsTask.cancel(true);
        getOrderItemsTask = null;
        getOrderItemsTask = new GetOrderItemsTask();
        getOrderItemsTask.getOrderItemsInterface = CartSummary.this;
        getOrderItemsTask.execute(new String[]{pf.readToken(this)});
    }

    /**
     * Sets tip_percent from the checked button, stores it and redraws the totals. "Other" leaves
     * tip_percent unchanged and opens the dialog; the redraw right after it runs before the dialog
     * answers and keeps the last custom tip, if there is one.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.buttonTip10:
                if (checked)
                    tip_percent = 10;
                break;
            case R.id.buttonTip15:
                if (checked)
                    tip_percent = 15;
                break;
            case R.id.buttonTip20:
                if (checked)
                    tip_percent = 20;
                break;
            case R.id.buttonTipNone:
                if (checked)
                    tip_percent = 0;
                break;
            case R.id.buttonTipOther:
                if (checked) {
                    showCustomTipDialog(mContext);
                }
                break;
        }
        // Stored as text, for example "20", which onCreate turns back into a number with parseInt.
        pf.writeKeyValue(this, tip_percent + "", "tip_percent");
        updateTotalText(discount, 0);
    }
    /**
     * Asks for a table number. Save or the keyboard's Done key stores the text, as typed and
     * possibly empty, in dine_in_table for placeOrder.
     */
    private void showTableDialog(Context c) {
        RadioButton b = findViewById(R.id.buttonTipOther);

        final EditText tableEditText = new EditText(c);
        tableEditText.setHint("Table Number");
        tableEditText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Brings up a numeric keyboard with a decimal key.
        tableEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        AlertDialog dialog = new AlertDialog.Builder(c)
                .setTitle("Please Enter Your Table Number")
                .setView(tableEditText)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dine_in_table = tableEditText.getText().toString();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(tableEditText.getWindowToken(), 0);

                    }
                })
                .create();
        dialog.show();
        tableEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the focused field can take input at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        tableEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    dine_in_table = tableEditText.getText().toString();
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(tableEditText.getWindowToken(), 0);
                    // The Done key does not go through the dialog's Save button, so it closes the
                    // dialog itself.
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Asks for a custom tip in dollars. A "%" is stripped, so "5%" is read as $5, not 5 percent.
     * Unparseable input becomes 0, which makes updateTotalText keep the custom tip entered before,
     * or the percent tip when there is none.
     * Cancel keeps the tip shown.
     */
    private void showCustomTipDialog(Context c) {

        RadioButton b = findViewById(R.id.buttonTipOther);

        final EditText tipEditText = new EditText(c);
        tipEditText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tipEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        AlertDialog dialog = new AlertDialog.Builder(c)
                .setTitle("Enter your tip amount ($)")
                .setView(tipEditText)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example "7.5" parses to 7.5, which updateTotalText turns into a tip
                        // of 750 cents.
                        String tip_value = String.valueOf(tipEditText.getText()).replaceAll("%", "");
                        float value = 0;
                        try {
                            value = Float.parseFloat(tip_value);
                        } catch (Exception e) {
                            value = 0;
                        }
                        updateTotalText(discount, value);
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(tipEditText.getWindowToken(), 0);

                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(tipEditText.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        tipEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        // The Done key follows the same parse and redraw as Save, then closes the dialog itself.
        tipEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String tip_value = String.valueOf(tipEditText.getText()).replaceAll("%", "");
                    float value = 0;
                    try {
                        value = Float.parseFloat(tip_value);
                    } catch (Exception e) {
                        value = 0;
                    }
                    updateTotalText(discount, value);
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(tipEditText.getWindowToken(), 0);
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Recomputes and shows every money line. Amounts here are in cents and are divided by 100 only
     * for display. A manualTipAmount of 0 means "use tip_percent"; any other value is a dollar
     * amount from the custom-tip dialog. While "Other" stays checked, a call with 0, such as an
     * item refresh, keeps the last manual tip; a tip button change drops it.
     */
    public void updateTotalText(float discountAmount, float manualTipAmount) {
        discount = discountAmount;
        // For example, with "Other" checked and a previous custom tip of 5, an item reload calls
        // with 0, picks up 5 here, and keeps the tip at 500 cents.
        if (manualTipAmount == 0 && ((RadioButton) findViewById(R.id.buttonTipOther)).isChecked())
            manualTipAmount = manualTip;
        manualTip = manualTipAmount;
        // On the percent path a subtotal of 2350 at 15% gives a tip of 352.5 cents.
        if (manualTipAmount == 0)
            tip = (subtotal * tip_percent) / 100;
        else
            tip = manualTipAmount * 100;

        NumberFormat format = NumberFormat.getCurrencyInstance();
        PreferenceUtilities pf = new PreferenceUtilities();
        String currencyCode = pf.readKeyValue(mContext, "currency");
        try {
            // Currency.getInstance throws for a null or unknown code, and the empty catch then
            // leaves the locale's default currency in place.
            format.setCurrency(Currency.getInstance(currencyCode));
        } catch (Exception e) {
        }

        // Amounts are kept in cents
        float taxDollars = ((float) Math.floor(tax)) / 100;
        float deliveryFeeDollars = ((float) Math.floor(deliveryFee)) / 100;
        float discountDollars = ((float) Math.floor(discount)) / 100;
        // The subtotal is rounded up and every other amount down: 2350.4 cents shows as $23.51,
        // while a 352.5-cent tip shows as $3.52.
        float subtotalDollars = ((float) Math.ceil(subtotal)) / 100;
        float tipDollars = ((float) Math.floor(tip)) / 100;

        ((TextView) findViewById(R.id.textViewTipAmount)).setText(format.format(tipDollars));
        ((TextView) findViewById(R.id.textViewSummaryTotal)).setText(format.format(taxDollars + deliveryFeeDollars + subtotalDollars + tipDollars - discountDollars));
        ((TextView) findViewById(R.id.textViewSubtotal)).setText(format.format(subtotalDollars));
        // The total adds tax, delivery fee, subtotal and tip and subtracts the discount, all after
        // rounding; tax 188, no fee, subtotal 2350, tip 352.5 and no discount give 1.88 + 23.50 +
        // 3.52 = $28.90.
        taxField.setText(format.format(taxDollars));
        textViewDeliveryAmount.setText(format.format(deliveryFeeDollars));
        // The discount is shown in parentheses as an amount taken off.
        textViewDiscount.setText("(" + format.format(discountDollars) + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add_cart:
                if (venue != null) {
                    CaldenoClient.getCaldenoService(this)
                            .getMenu(venue.getUrls().getMenu())
                            .enqueue(new Callback<GetMenuResponse>() {
                                @Override
                                public void onResponse(Call<GetMenuResponse> call, Response<GetMenuResponse> response) {
                                    enableActions();
                                    if (response.isSuccessful()) {
                                        Intent intent = new Intent(CartSummary.this, MenuListActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("venue", Parcels.wrap(venue));
                                        bundle.putParcelable("categories", Parcels.wrap(response.body().getCategories()));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onFailure(Call<GetMenuResponse> call, Throwable t) {
                                    enableActions();
                                }
                            });
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setAdapter(MenuAdapter adapter) {
        menuAdapter = adapter;
    }

    /**
     * Builds a single order from the state gathered on this screen and submits it.
     * creditcard_token goes in as it stands, so callers must have selected a card first.
     */
    public void placeOrder() {
        disableActions();

        NewOrderRequest newOrderRequest = new NewOrderRequest();
        OrderRequest orderRequest = new OrderRequest();
        // The int cast drops the fraction of a cent: 352.5 becomes 352, the same figure the screen
        // showed.
        orderRequest.setTip((int) tip);
        orderRequest.setPromoCode("");
        orderRequest.setStripeToken(creditcard_token);
        orderRequest.setFulFillmentMode(current_fulfillment_mode);


        // Dine-in orders carry the table as {"dine_in":{"table":"12"}} in the fulfillment details.
        if(current_fulfillment_mode.equals("dine_in") ){

            JsonObject dine_in = new JsonObject();
            dine_in.addProperty("table", dine_in_table);
            JsonObject fulfillment_details = new JsonObject();
            fulfillment_details.add("dine_in", dine_in);
            orderRequest.setFulFillmentDetails(fulfillment_details);
        }

        // Delivery sends the picked address id and curbside sends the vehicle instructions; other
        // modes send neither.
        if (current_fulfillment_mode.equals("delivery"))
            orderRequest.setDeliveryAddressId(delivery_address_id);
        else if (current_fulfillment_mode.equals("curbside"))
            orderRequest.setCurbsideInstructions(curbside_instructions);

        String membership = pf.readKeyValue(this, Constants.PREFERENCE_USER_MEMBERSHIP);
        Log.d(TAG,"mio-" + membership);


        // A stored membership number is attached to the order; if setting it throws, the error is
        // logged and the order still goes out.
        if(membership != null && !membership.equals("") && !membership.equals("null") ){

            Log.d(TAG,"mio2-" + membership);
            try {
                Log.d(TAG,"mio3-" + membership);
                orderRequest.setBnMemberNumber(membership);
            }
            catch (Exception e){
                e.printStackTrace();
            }


        }

        Log.d(TAG,orderRequest.toString());

        newOrderRequest.setOrder(orderRequest);

        CaldenoClient.getCaldenoService(mContext)
                .newOrder(newOrderRequest)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        enableActions();
                        if (response.isSuccessful()) {
                            // On success the stored promo value and the local cart are cleared,
                            // then the order-status screen opens with the venue and this screen
                            // finishes.
                            pf.writeKeyValue(mContext, "", "promo_value");

                            CartItemsContent.clearOrdersMenu();
                            Intent intent = new Intent(mContext, OrderStatus.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("venue", Parcels.wrap(venue));
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            // Show the first error message returned by the server, if any
                            String message = getString(R.string.generic_error);
                            // Shows the first message found. From {"errors":{"card":["was
                            // declined"]}} it shows "was declined"; keys whose arrays are empty
                            // are skipped, and a missing body, non-JSON text or missing "errors"
                            // keeps the generic message.
                            try {
                                String errorJson = response.errorBody().string();
                                JsonParser parser = new JsonParser();
                                JsonObject jsonObject = (JsonObject) parser.parse(errorJson);
                                JsonObject errorObject = jsonObject.getAsJsonObject("errors");
                                Set<Map.Entry<String, JsonElement>> entries = errorObject.entrySet();
                                Iterator<Map.Entry<String, JsonElement>> it = entries.iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, JsonElement> entry = it.next();
                                    JsonArray array = errorObject.getAsJsonArray(entry.getKey());
                                    if (array.size() > 0) {
                                        message = array.get(0).getAsString();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new DialogUtilities().showDialog(mContext, getString(R.string.cart_summary_error), message);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        enableActions();
                        // A network failure shows the throwable's own message.
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, t.getLocalizedMessage());
                    }
                });
    }

    /**
     * Sends the CVV as text to update the selected card for the venue's tree, then places the
     * order if that succeeds. Actions stay disabled from here into placeOrder; a failure
     * re-enables them.
     */
    public void patchCard(final int cvv) {
        disableActions();

        AddCardRequest addCardRequest = new AddCardRequest();
        Card card = new Card();
        card.setCvv("" + cvv);
        addCardRequest.setCard(card);

        PaymentClient.getPaymentService(mContext)
                .updateCvv(creditcard_token, venue.getJoinedTree(), addCardRequest)
                .enqueue(new Callback<GetCardsResponse>() {
                    @Override
                    public void onResponse(Call<GetCardsResponse> call, Response<GetCardsResponse> response) {
                        if (response.isSuccessful()) {
                            placeOrder();
                        } else {
                            enableActions();
                            new DialogUtilities().showDialog(mContext, R.string.generic_error_title);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetCardsResponse> call, Throwable t) {
                        enableActions();
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, t.getLocalizedMessage());
                    }
                });
    }

    /**
     * Runs three checks in order before ordering: a delivery needs an address, a delivery needs a
     * stored phone number, and a card must be selected.
     */
    public void onPlaceOrderButtonClicked(View view) {

        // A delivery with no address reopens the picker, and shows the change label and makes the
        // row clickable again, because a single-mode venue had hidden and locked them in onCreate.
        if(current_fulfillment_mode.equals("delivery") && delivery_address_id.equals("")) {
            Intent pickAddressIntent = new Intent(mContext, AddressesActivity.class);
            pickAddressIntent.putExtra("venue_id", venue.getId());
            startActivityForResult(pickAddressIntent, PICK_ADDRESS);
            linearLayoutDelivery.setVisibility(View.VISIBLE);
            textViewFulFillment2.setVisibility(View.VISIBLE);
            linearLayoutButtonFulFillment.setClickable(true);
            return;
        }

        String user_phone = pf.readKeyValue(this, Constants.PREFERENCE_USER_PHONE);
        // Only delivery orders need the phone; null, the text "null" and empty all count as
        // missing, and the dialog offers the account settings screen.
        if( current_fulfillment_mode.equals("delivery") && (user_phone == null || user_phone.equals("null") || user_phone.equals(""))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.phone_error_title);
            builder.setMessage(R.string.phone_error);
            builder.setNegativeButton(R.string.message_cancel, null);
            builder.setPositiveButton(R.string.enter_phone_number, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(mContext, AccountSettingsEditActivity.class);
                    startActivity(intent);
                }
            });
            builder.show();
            return;
        }

        disableActions();

        // Without the payment service the order goes straight out; with it, the service is first
        // asked whether the card needs its CVV.
        if (is_creditcard_selected) {
            if (!use_payment_service)
                placeOrder();
            else {
                PaymentClient.getPaymentService(mContext)
                        .isCvvRequired(creditcard_token, venue.getJoinedTree())
                        .enqueue(new Callback<GetCardsResponse>() {
                            @Override
                            public void onResponse(Call<GetCardsResponse> call, Response<GetCardsResponse> response) {
                                // A success needs no CVV, a 404 opens the CVV prompt, and any
                                // other status shows the generic error.
                                if (response.isSuccessful()) {
                                    placeOrder();
                                }
                                else if (response.code() == 404) {
                                    // The card needs its CVV before it can be charged
                                    enableActions();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setTitle(R.string.card_verification_requiered);
                                    final EditText input = new EditText(mContext);
                                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    input.setHint(R.string.enter_cvv);
                                    builder.setView(input);
                                    builder.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The CVV must be at least three characters and parse
                                            // as an int; otherwise a toast asks for it again and
                                            // no order is sent.
                                            if(input.getText().toString().length() >= 3) {
                                                int cvv = 0;
                                                try {
                                                    cvv = Integer.parseInt(input.getText().toString());
                                                    dialog.dismiss();
                                                    patchCard(cvv);
                                                } catch (Exception e) {
                                                    Toast.makeText(mContext, R.string.enter_cvv, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(mContext, R.string.enter_cvv, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(R.string.message_cancel, null);
                                    builder.show();
                                } else {
                                    enableActions();
                                    new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                                }
                            }

                            @Override
                            public void onFailure(Call<GetCardsResponse> call, Throwable t) {
                                enableActions();
                                new DialogUtilities().showDialog(mContext, R.string.generic_error_title, t.getLocalizedMessage());
                            }
                        });
            }
        } else {
            // No selected card: actions come back and the user is told to link a card.
            enableActions();
            new DialogUtilities().showDialog(this, R.string.whoops, getString(R.string.cart_summary_link_creditcard));
        }
    }

    /**
     * Loads the venue's menu through GetMenuTask with the saved token and menu URL;
     * GetMenuResponseFinish opens the menu list. The venue must already be loaded.
     */
    public void onAddAnotherButtonClicked(View view) {
        disableActions();
        String menuUrl = venue.getUrls().getMenu();
        getMenuTask.cancel(true);
        getMenuTask = null;
        getMenuTask = new GetMenuTask();
        getMenuTask.getMenuInterface = CartSummary.this;
        getMenuTask.execute(new String[]{pf.readToken(this), menuUrl});
    }

    /**
     * Writes the venue's merchant id under the key getCards reads when the merchant_id resource is
     * "-1", then opens the card picker with the venue id and both payment flags.
     */
    public void onEditPaymentClicked(View view) {
        Intent pickCardIntent = new Intent(this, CreditCardInfoActivity.class);
        pf.writeKeyValue(this, venue.getMerchantId(), "square_merchant_id");
        pickCardIntent.putExtra("venue_id", venue.getId());
        pickCardIntent.putExtra("use_payment_service", use_payment_service);
        pickCardIntent.putExtra("square_connected", square_connected);
        startActivityForResult(pickCardIntent, PICK_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_CARD) {
            if (resultCode == RESULT_OK) {
                // Only the payment-service path matches cards by this id; the other path loads the
                // venue's saved card regardless.
                card_uuid = data.getStringExtra("card_uuid");
                getCards();
            }
        } else if (requestCode == PICK_ADDRESS) {
            if (resultCode == RESULT_OK) {
                delivery_address_id = data.getStringExtra("delivery_address_id");
                String fee = data.getStringExtra("delivery_fee");
                // The fee is read as cents; a missing or empty extra keeps the previous fee.
                if(fee != null && !fee.equals(""))
                    deliveryFee = Float.parseFloat(fee);
                // The picked address replaces the change label under the fulfillment mode.
                if(data.getStringExtra("delivery_address") != null) {
                    String fullAddress = data.getStringExtra("delivery_address");
                    textViewFulFillment2.setText(fullAddress);
                }
            }
        } else if (requestCode == PICK_VEHICLE_DESCRIPTION) {
            if (resultCode == RESULT_OK) {
                // A result without instructions keeps the earlier ones.
                if(data.getStringExtra("curbside_instructions") != null)
                    curbside_instructions = data.getStringExtra("curbside_instructions");
            }
        }
    }

    /**
     * When the promo screen closes, onResume reloads the items and the promo parse updates the
     * button text.
     */
    public void onEnterPromoClicked(View view) {
        startActivity(new Intent(this, OrderPromoActivity.class));
    }

    /**
     * Shows the promo label followed by the code, then the description on a second line.
     */
    public void updatePromoButton(String code, String description) {
        if (promoButton != null)
            promoButton.setText(getString(R.string.cart_summary_promo_code) + code + "\n" + description);
    }

    /**
     * Positive button of the removal dialog built in onItemSelected. It does nothing while a
     * request is running; otherwise it remembers the item's order id and position and deletes that
     * order with the saved token.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!isDisabled) {
            deleteOrderTask.cancel(true);
            deleteOrderTask = null;
            deleteOrderTask = new DeleteOrderTask();
            deleteOrderTask.deleteOrderInterface = CartSummary.this;
            orderPendingDelete = mClickedItem.orderId;
            orderPendingDeletePos = mClickedPos;
            deleteOrderTask.execute(new String[]{pf.readToken(this), "" + mClickedItem.orderId});
        }
    }

    @Override
    public void onItemSelected(CartItemsContent.OrderItem item, int pos) {
        mClickedItem = item;
        mClickedPos = pos;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cart_summary_remove_item);
        builder.setPositiveButton(R.string.cart_summary_button_yes, this);
        builder.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void DeleteOrderResponseFinish(String response) {
        if (response != null) {
            Intent intent = new Intent(this, CartSummary.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }

    /**
     * Resets the card display to "add payment" and unselects any card before asking, so a lookup
     * that finds nothing leaves no card selected. The payment-service path picks the listed card
     * whose uuid equals card_uuid; the other path loads the saved card for the merchant and venue.
     */
    public void getCards() {
        disableActions();
        is_creditcard_selected = false;
        imageViewCCImage.setImageResource(R.drawable.credit1);
        textViewCCLastFour.setText(R.string.cart_summary_add_payment);

        if (use_payment_service) {

            PaymentClient.getPaymentService(mContext)
                    .getCards()
                    .enqueue(new Callback<GetCardsResponse>() {
                        @Override
                        public void onResponse(Call<GetCardsResponse> call, Response<GetCardsResponse> response) {
                            if (response.isSuccessful()) {

                                Log.d(TAG, "" + response.body().getStatus());
                                Log.d(TAG, "" + response.body().getCode());
                                GetCardsData getCardsData = response.body().getData();
                                // Only the first card with a matching uuid is used; with no match,
                                // the add-payment text stays and no card is selected.
                                for (int i=0; i<getCardsData.getCards().size(); i++) {
                                    Card card = getCardsData.getCards().get(i);
                                    if (card.getUuid().equals(card_uuid)) {
                                        CreditCardToken creditCardToken = new CreditCardToken();
                                        creditCardToken.setId(card.getUuid());
                                        creditCardToken.setToken(card.getToken());
                                        creditCardToken.setName(card.getDisplayName());
                                        creditCardToken.setLast4(card.getLastFour());
                                        creditCardToken.setType(card.getCardType());
                                        fillCard(creditCardToken);
                                        break;
                                    }
                                }
                            }
                            enableActions();
                        }

                        @Override
                        public void onFailure(Call<GetCardsResponse> call, Throwable t) {
                            enableActions();
                        }
                    });

        } else {
            try {
                String merchantId = mContext.getString(R.string.merchant_id);
                String venueId = venue.getId();
                // When the merchant_id resource is "-1", the id comes from the preference that
                // onEditPaymentClicked writes.
                if (merchantId != null && merchantId.equals("-1"))
                    merchantId = pf.readKeyValue(mContext, "square_merchant_id");
                CaldenoClient.getCaldenoService(mContext).getStripeTokens(merchantId, venueId).enqueue(new Callback<CreditCardTokens>() {
                    @Override
                    public void onResponse(Call<CreditCardTokens> call, Response<CreditCardTokens> response) {
                        enableActions();
                        // A failed answer only logs the error body, so the add-payment text stays
                        // and no card is selected.
                        if (response.isSuccessful()) {
                            CreditCardToken creditCardToken = response.body().getStripeCreditCard();
                            fillCard(creditCardToken);
                        } else {
                            try {
                                Log.i(TAG, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CreditCardTokens> call, Throwable t) {
                        enableActions();
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, t.getLocalizedMessage());
                    }
                });
            } catch (Exception e) {
            }

        }
    }

    /**
     * Makes the given card the selected one: the payment-service path uses its id, the other path
     * its token. The last four digits show as "...4242", and five known brands get their own icon.
     */
    public void fillCard(CreditCardToken creditCardToken) {
        String lastFour = creditCardToken.getLast4();
        String cardBrand = creditCardToken.getType();
        if (use_payment_service)
            creditcard_token = creditCardToken.getId();
        else
            creditcard_token = creditCardToken.getToken();

        // The card counts as selected even when its digits or brand are missing; in that case the
        // add-payment text and default icon set by getCards stay.
        is_creditcard_selected = true;
        if (lastFour != null && cardBrand != null && lastFour.trim().length() > 0) {
            textViewCCLastFour.setText("..." + lastFour);
            // A brand not listed here keeps the default icon that getCards set.
            switch (cardBrand.toLowerCase()) {
                case "visa":
                    imageViewCCImage.setImageResource(R.drawable.ic_visa);
                    break;
                case "amex":
                    imageViewCCImage.setImageResource(R.drawable.ic_amex);
                    break;
                case "jcb":
                    imageViewCCImage.setImageResource(R.drawable.ic_jcb);
                    break;
                case "mastercard":
                    imageViewCCImage.setImageResource(R.drawable.ic_mastercard);
                    break;
                case "discover":
                    imageViewCCImage.setImageResource(R.drawable.ic_discover);
                    break;
            }
        }
    }

    /**
     * Both view lookups are null-checked, so this is a no-op for views the layout lacks.
     */
    private void enableActions() {
        isDisabled = false;
        Button button = findViewById(R.id.buttonPlaceOrder);
        if (button != null)
            button.setEnabled(true);
        ProgressBar progress = findViewById(R.id.progressBarCartSummary);
        if (progress != null)
            progress.setVisibility(View.INVISIBLE);
    }

    private void disableActions() {
        isDisabled = true;
        Button button = findViewById(R.id.buttonPlaceOrder);
        if (button != null)
            button.setEnabled(false);
        ProgressBar progress = findViewById(R.id.progressBarCartSummary);
        if (progress != null) {
            // Brings the spinner to the front so it draws above the cart views while a request
            // runs.
            progress.bringToFront();
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows from CartItemsContent.getOrders; each map's "orderId" value is the key into
     * CartItemsContent.ITEM_MAP.
     */
    public List<Map<String, String>> orderList;

    @Override
    public void GetOrderItemsResponseFinish(String result) {
        Log.i(TAG, "GetOrderItemsResponseFinish");
        if (result == null)
            return;

        Log.i(TAG, result);
        // Runs first to set the promo button text; the discount it sets is reset a few lines
        // below.
        GetPromoCodeResponseFinish(result);

        // The shared cart content is cleared before parsing, so the list matches this answer only.
        CartItemsContent.clearOrdersMenu();
        CartItemsContent.getJsonOrders(this, result);
        orderList = CartItemsContent.getOrders();
        Log.i(TAG, "orderList:" + orderList.size());

        subtotal = 0;
        tax = 0;
        discount = 0;
        for (int i = 0; i < orderList.size(); i++) {
            String orderId = orderList.get(i).get("orderId");
            CartItemsContent.OrderItem orderItem = CartItemsContent.ITEM_MAP.get(orderId);
            // Each item's price, tax and discount strings are parsed and summed: prices "1200" and
            // "1150" give a subtotal of 2350.
            subtotal += Float.parseFloat(orderItem.price);
            tax += Float.parseFloat(orderItem.taxAmount);
            discount += Float.parseFloat(orderItem.discount_amount);
        }
        if (orderList.size() == 0) {
            layout_items.setVisibility(View.GONE);
            layout_no_items.setVisibility(View.VISIBLE);
        } else {
            layout_items.setVisibility(View.VISIBLE);
            layout_no_items.setVisibility(View.GONE);
        }

        // applyDiscount may start the membership request, whose success triggers another reload;
        // the totals are drawn now with the item discounts.
        applyDiscount();
        updateTotalText(discount, 0);


        JSONObject userReward = null;
        // getJSONObject throws when "user_reward" is missing, leaving userReward null and the
        // rewards row as it was.
        try {
            JSONObject jsonObj = new JSONObject(result);
            userReward = jsonObj.getJSONObject("user_reward");
        } catch (JSONException e1) {
        }

        if(userReward != null) {
            linearLayoutRewards.setVisibility(View.VISIBLE);
            rewardsItem = new Gson().fromJson(userReward.toString(), RewardsItem.class);
            textViewTextCurrentRewards.setText(rewardsItem.getPointsRequired() + " points applied.");
            buttonApplyReward.setText("Remove");
            appliedReward = true;
        }



        // Each key in from fills the view at the same position in to.
        String[] from = {"name", "addonNames", "count", "priceFormat"};
        int[] to = {R.id.textViewSummaryItemName, R.id.textViewSummaryAddonName, R.id.textViewSummaryCount, R.id.textViewSummaryItemPrice};


        List<Map<String, String>> orders = CartItemsContent.getOrders();
        // A new adapter is built over the freshly parsed orders and set on the fragment's list
        // each time.
        menuAdapter = new MenuAdapter(mContext, orders, R.layout.summary_order_list, from, to);
        ((CartSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.cart_summary_fragment)).setListAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();


        enableActions();
    }


    @Override
    public void GetMenuResponseFinish(String result) {
        if (result != null) {
            PreferenceUtilities pf = new PreferenceUtilities();
            pf.writeCategories(CartSummary.this, result);
            Intent intent = new Intent(CartSummary.this, MenuListActivity.class);
            intent.putExtra("venue", Parcels.wrap(venue));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            enableActions();
        } else {
            enableActions();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }

    /**
     * Resets the discount and the promo label, then reads the applied promotion. If the JSON has
     * an "errors" array, the promotion is not read and the button keeps its default label.
     */
    public void GetPromoCodeResponseFinish(String result) {
        discount = 0;
        promoButton.setText(R.string.add_promo_code);
        if (result != null) {
            enableActions();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("errors");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String message = object.getString("message");
                }
            } catch (JSONException e) {
                // No errors: read the applied promotion code instead
                try {
                    // Reached only when there is no "errors" array. A missing "promotion_code"
                    // leaves the default label too.
                    JSONObject promoJSON = jsonObject.getJSONObject("promotion_code");
                    discount = promoJSON.getInt("current_discount_amount");
                    // The discount is capped at the subtotal: a 3000-cent promotion on a 2350
                    // subtotal becomes 2350.
                    if (discount >= subtotal)
                        discount = subtotal;
                    updatePromoButton(promoJSON.getString("code"), promoJSON.getString("description"));
                } catch (JSONException ignored) {
                }
            }
        }
    }
}
