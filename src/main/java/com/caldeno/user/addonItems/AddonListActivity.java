/*
 * Shows a menu item's add-ons, keeps a quantity, and shows the running price in the title, then
 * posts the item and its chosen add-ons as an order. Selections arrive through onItemSelected,
 * which rebuilds parallel lists of checked add-ons from AddonContent's static rows and recomputes
 * the unit price. The next button runs checkExclusiveItems; if it passes, a PostOrderTask posts
 * the item, PostOrderResponseFinish reads the order id, and each add-on is then posted in turn
 * through PostAddonTask and PostAddonResponseFinish. After the last post, gotoCartSummary restarts
 * the home screen and opens the menu list once the menu is fetched again. The next button stays
 * disabled from the first post until a response handler re-enables it.
 */
package com.caldeno.user.addonItems;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.caldeno.user.BaseActivity;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.NewHomeActivity;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.menus.GetMenuResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.menuCategories.MenuListActivity;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.CartSummary;
import com.caldeno.user.tasks.PostAddonInterface;
import com.caldeno.user.tasks.PostAddonTask;
import com.caldeno.user.tasks.PostOrderInterface;
import com.caldeno.user.tasks.PostOrderTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick add-ons and a quantity for a menu item and adds
 * the item with its add-ons to the cart.
 */
public class AddonListActivity extends BaseActivity implements AddonListFragment.Callbacks, PostOrderInterface, PostAddonInterface {

    private static final String TAG = "AddonListAc";

    /**
     * Parallel lists: index i of each describes the same checked add-on, in ITEMS order, and
     * onItemSelected clears and refills all of them together.
     */
    private ArrayList<String> addon_names = new ArrayList<String>();
    private ArrayList<String> addon_ids = new ArrayList<String>();
    private ArrayList<String> addon_prices = new ArrayList<String>();
    private ArrayList<String> addon_categories = new ArrayList<String>();
    private ArrayList<String> addon_min = new ArrayList<String>();
    private ArrayList<String> addon_max = new ArrayList<String>();
    private ArrayList<String> addon_exclusivity = new ArrayList<String>();
    private String itemName;
    private String itemId;
    private String itemPrice;
    private String itemDescription;
    private String itemImage;
    TextView textViewTotalCount;
    private Venue venue;
    ImageButton imageButtonAdd;
    ImageButton imageButtonRemove;
    Context mContext;
    /**
     * Prices are in hundredths: unitPrice is the base price plus the checked add-ons, and
     * totalPrice is unitPrice times count.
     */
    public float unitPrice = 0;
    public float totalPrice = 0;
    /**
     * Quantity; onMinusButtonClicked keeps it at 1 or more.
     */
    public int count = 1;
    /**
     * A new task replaces this one for each post; this first instance gives the first cancel call
     * an object to act on.
     */
    PostOrderTask postOrderTask = new PostOrderTask();
    /**
     * Set from the order response and used as the target of every add-on post.
     */
    public String orderId;
    /**
     * Index into addon_ids of the add-on being posted.
     */
    private int addonIndex = 0;
    PostAddonTask postAddonTask = new PostAddonTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon_item_list);

        Intent intent = getIntent();
        mContext = this;
        // The venue is needed later for the menu fetch and for the intents that restart the home
        // screen.
        venue = Parcels.unwrap(getIntent().getParcelableExtra("venue"));

        itemName = intent.getStringExtra("item_name");
        itemId = intent.getStringExtra("item_id");
        itemPrice = intent.getStringExtra("item_price");
        itemDescription = intent.getStringExtra("item_description");
        itemImage = intent.getStringExtra("item_image");

        textViewTotalCount = findViewById(R.id.textViewTotalCount);
        imageButtonAdd = findViewById(R.id.imageButtonAdd);
        imageButtonRemove = findViewById(R.id.imageButtonRemove);

        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlusButtonClicked(v);
            }
        });
        imageButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMinusButtonClicked(v);
            }
        });

        try {
            // itemPrice is parsed as an integer number of hundredths; a null or non-numeric extra
            // throws and leaves both prices at 0. Example: "450" sets unitPrice and totalPrice to
            // 450, and the title shows 4.50 in the stored currency.
            unitPrice = Integer.parseInt(itemPrice);
            this.totalPrice = unitPrice;
            updateTotal();
        } catch (NumberFormatException ex) {
            // no valid base price: leave the totals at zero
        }
    }

    /**
     * Does nothing, including leaving totalPrice unchanged, when there is no action bar. Example:
     * unitPrice 650 and count 2 give totalPrice 1300 and a title of 13.00, in the stored currency
     * or, if that code fails, the locale's currency.
     */
    public void updateTotal() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            this.totalPrice = unitPrice * count;
            NumberFormat format = NumberFormat.getCurrencyInstance();
            String cc = new PreferenceUtilities().readKeyValue(mContext, "currency");
            try
            {
                format.setCurrency(Currency.getInstance(cc));
            }
            catch (Exception ex)
            {
                // unknown currency code: keep the locale default
            }
            float dollars = this.totalPrice / 100;
            this.setTitle(format.format(dollars));
        }
    }

    public void onPlusButtonClicked(View view) {
        this.count += 1;
        textViewTotalCount.setText("" + this.count);
        updateTotal();
    }

    /**
     * At a count of 1 the click is ignored.
     */
    public void onMinusButtonClicked(View view) {
        if (this.count > 1) {
            this.count -= 1;
            textViewTotalCount.setText("" + this.count);
            updateTotal();
        }

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_status, menu);

        // The cart item carries a badge with the number of CartItemsContent orders; the badge
        // stays hidden when there are none.
        MenuItem menuItem = menu.findItem(R.id.action_cart);
        menuItem.setVisible(true);

        RelativeLayout badgelayout = (RelativeLayout) menuItem.getActionView();


        final TextView itemCountTextView = badgelayout.findViewById(R.id.badge_textView);
        itemCountTextView.setVisibility(View.GONE); //Hide Badge at start
        final ImageView imageView = badgelayout.findViewById(R.id.badge_icon_button);
        new PreferenceUtilities();
        // Clicks on a custom action view do not reach onOptionsItemSelected, so the icon opens
        // CartSummary itself.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CartSummary.class);
                startActivity(intent);
            }
        });

        if(CartItemsContent.getOrders().size()>0){
            //Update your badge and setVisible true
            itemCountTextView.setText("" + CartItemsContent.getOrders().size());
            itemCountTextView.setVisibility(View.VISIBLE);
            menuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_cart:
                Intent intent = new Intent(mContext, CartSummary.class);
                new PreferenceUtilities();
                startActivity(intent);
                return true;
            // The up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Disables the next button and shows the progress bar before posting; they return only through
     * the response handlers. The parameters are sent in the order token, item id, quantity.
     */
    public void onAddToCartClicked(View v) {
        disableActions();
        PreferenceUtilities utils = new PreferenceUtilities();
        postOrderTask.cancel(true);
        postOrderTask = null;
        postOrderTask = new PostOrderTask();
        postOrderTask.postOrderInterface = AddonListActivity.this;
        postOrderTask.execute(new String[]{
                utils.readToken(this),  //Bearer
                itemId,                 //ItemID
                "" + this.count         //Quantity
        });
    }

    public void onNextButtonClicked(View v){
        // Posting starts only if every selection rule passes; otherwise a dialog is shown and
        // nothing is sent.
        Boolean skip = checkExclusiveItems();
        if (skip){
            onAddToCartClicked(v);
        }
    }

    /**
     * Returns false after showing the first broken rule. The first pass checks pairs of checked
     * add-ons: if the earlier one is "single" and a later one shares its category and has a min
     * other than "0", the group has more than one choice. Example: checking Ketchup and Mustard,
     * both in "Sauce" with exclusive "single" and min "1", fails here.
     */
    public Boolean checkExclusiveItems() {
        for (int i = 0; i < addon_exclusivity.size(); i++) {
            int j = i + 1;
            for (j = i + 1; j < addon_exclusivity.size(); j++) {
                if (addon_exclusivity.get(i).equals("single") && addon_categories.get(i).equals(addon_categories.get(j)) && !addon_min.get(j).equals("0")) {
                    new DialogUtilities().showDialog(this, R.string.whoops, getString(R.string.addon_select_one_item) + " " + addon_categories.get(i) + " " + getString(R.string.addon_select_one_item_2));
                    return false;
                }
            }
        }
        // The second pass walks every row in AddonContent, headers included, and compares the
        // number of checked add-ons in that row's category with the row's min and max; a category
        // with several rows is checked once per row.
        int rowCount = AddonContent.ITEMS.size();
        for (int k = 0; k < rowCount; k++) {
            String addonId = AddonContent.ITEMS.get(k).get("id");
            AddonContent.AddonItem addonItem = AddonContent.ITEM_MAP.get(addonId);
            Log.d(TAG, "name: "+addonItem.name);
            Log.d(TAG, "exclusive: "+addonItem.exclusive);
            Log.d("MIO", addonItem.toString());

            // An unparsable min, such as the empty string on header rows, stays -1 and so never
            // fails the minimum test below.
            int itemMin = -1;
            try {
                itemMin = Integer.parseInt(addonItem.addonMin);
            } catch (Exception ex) {
            }
            // An unparsable max stays 1000; a max of 0 means no upper limit.
            int itemMax = 1000;
            try {
                itemMax = Integer.parseInt(addonItem.addonMax);
            } catch (Exception ex) {
            }
            int totalSelected = 0;

            for (int c = 0; c < addon_names.size(); c++) {
                if (addon_categories.get(c).equals(addonItem.category)) {
                    totalSelected = totalSelected + 1;
                }
            }
            Log.d(TAG, "totalSelected: "+totalSelected);
            Log.d(TAG, "itemMin: "+itemMin);
            Log.d(TAG, "addonMin: "+addonItem.addonMin);
            Log.d(TAG, "addonMax: "+addonItem.addonMax);
            // A "single" group with no usable min still needs one choice. Example: exclusive
            // "single", min "", nothing checked shows the 1-item dialog.
            if (itemMin == -1 && addonItem.exclusive.equals("single") && totalSelected < 1) {
                new DialogUtilities().showDialog(this, R.string.whoops, getString(R.string.addon_select_any_item1_1) + " " + 1 + " " + addonItem.category + " " + getString(R.string.addon_select_any_item_2));
                return false;
            }
            // Example: min 2 with one checked shows a dialog asking for 2.
            if (totalSelected < itemMin) {
                new DialogUtilities().showDialog(this, R.string.whoops, getString(R.string.addon_select_any_item1_1) + " " + itemMin + " " + addonItem.category + " " + getString(R.string.addon_select_any_item_2));
                return false;
            }
            // Example: max 3 with four checked shows a dialog naming 3.
            if (itemMax != 0 && totalSelected > itemMax) {
                new DialogUtilities().showDialog(this, R.string.whoops, getString(R.string.addon_select_any_item1_2) + " " + itemMax + " " + addonItem.category + " " + getString(R.string.addon_select_any_item_2));
                return false;
            }
        }
        return true;
    }



    /**
     * Ignores its arguments and rebuilds the selection from AddonContent's static rows, so the
     * checked flags there must already be updated when it runs.
     */
    @Override
    public void onItemSelected(AddonContent.AddonItem item, Boolean isChecked, List<Map<String, String>> addons) {

        addon_names.clear();
        addon_ids.clear();
        addon_prices.clear();
        addon_categories.clear();
        addon_min.clear();
        addon_max.clear();
        addon_exclusivity.clear();
        // Recomputes from the base price each time instead of adjusting by the changed add-on.
        // Example: base "500" with checked add-ons at "150" and "75" gives unitPrice 725.
        try {
            unitPrice = Integer.parseInt(itemPrice);
        } catch (NumberFormatException ex) {
            // no valid base price: the add-ons' prices alone count
            unitPrice = 0;
        }
        totalPrice = unitPrice;

        for (int i = 0; i < AddonContent.ITEMS.size(); i++) {
            AddonContent.AddonItem addonItem = AddonContent.ITEM_MAP.get(AddonContent.ITEMS.get(i).get("id"));
            if (addonItem.checked.equals("true")) {
                addon_names.add(addonItem.name);
                addon_ids.add(addonItem.id);
                addon_prices.add(addonItem.price);
                addon_categories.add(addonItem.category);
                addon_min.add(addonItem.addonMin);
                addon_max.add(addonItem.addonMax);
                addon_exclusivity.add(addonItem.exclusive);
                // A checked row whose price is not an integer throws NumberFormatException here,
                // and nothing in this method catches it.
                unitPrice += Integer.parseInt(addonItem.price);
            }
        }
        updateTotal();

    }

    /**
     * Starts NewHomeActivity as the root of a cleared task, then fetches the venue's menu and, on
     * success, opens MenuListActivity over it with the venue and its categories and shows the
     * added-to-cart toast. The venue's menu URL is dereferenced before the call, so it must be
     * set.
     */
    private void gotoCartSummary() {
        StringBuilder stringBuilder = new StringBuilder();
        if(addon_names != null && addon_names.size() > 0) {
            stringBuilder.append(addon_names.get(0));
            for (int i = 1; i < addon_names.size(); i++) {
                stringBuilder.append(", ");
                stringBuilder.append(addon_names.get(i));
            }
        }
        Intent i = new Intent(this, NewHomeActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle extras = new Bundle();

        extras.putParcelable("venue", Parcels.wrap(venue));
        new PreferenceUtilities();
        startActivity(i);
        Call<GetMenuResponse> call = CaldenoClient.getCaldenoService(this).getMenu(venue.getUrls().getMenu().toString());
        call.enqueue(new Callback<GetMenuResponse>() {
            @Override
            public void onResponse(Call<GetMenuResponse> call, Response<GetMenuResponse> response) {
                enableActions();

                if (response.isSuccessful()) {
                    Intent intent = new Intent(AddonListActivity.this, MenuListActivity.class);
                    Bundle extras = new Bundle();
                    extras.putParcelable("venue", Parcels.wrap(venue));
                    extras.putParcelable("categories", Parcels.wrap(response.body().getCategories()));

                    intent.putExtras(extras);
                    startActivity(intent);
                    Toast.makeText(AddonListActivity.this, getString(R.string.item_added_to_cart), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetMenuResponse> call, Throwable t) {
                enableActions();
            }
        });

        // Actions are re-enabled immediately as well as in both callbacks, so the button is usable
        // while the menu is still loading.
        enableActions();

    }
    /**
     * Posts add-on i against orderId, cancelling and replacing the previous add-on task in the
     * same way onAddToCartClicked does.
     */
    private void sendAddonItem(int i) {
        PreferenceUtilities utils = new PreferenceUtilities();
        postAddonTask.cancel(true);
        postAddonTask = null;
        postAddonTask = new PostAddonTask();
        postAddonTask.postAddonInterface = AddonListActivity.this;
        postAddonTask.execute(new String[]{
                utils.readToken(this),
                orderId,
                addon_ids.get(i) //Addon item ID
        });
    }


    /**
     * Expects a JSON object whose "item" object carries the new order id; a null response
     * re-enables actions and shows the generic error.
     */
    @Override
    public void PostOrderResponseFinish(String response) {
        Log.d("DEBA", "" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject itemOb = jsonObject.getJSONObject("item");
                orderId = itemOb.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
                // Any error in the JSON's shape is reported as an expired cart; actions stay
                // disabled, and because the dialog cannot be cancelled, Continue is the only way
                // out.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Error");
                builder.setMessage("Sorry, your cart at " + venue.getLocationNickname() + " has expired. Please select your items again");

                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Continue",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the task to a new home screen and opens the menu list
                                // over it with only the venue; no categories are passed here.
                                Intent i = new Intent(mContext,  NewHomeActivity.class);

                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Bundle extras = new Bundle();

                                extras.putParcelable("venue", Parcels.wrap(venue));
                                new PreferenceUtilities();
                                startActivity(i);
                                Intent intent = new Intent(AddonListActivity.this, MenuListActivity.class);
                                extras.putParcelable("venue", Parcels.wrap(venue));
                                intent.putExtras(extras);

                                startActivity(intent);
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return;
            }

            // Send the add-ons one by one, or finish right away if there are none
            if (addon_names != null && addon_names.size() > 0) {

                // Resets the chain so PostAddonResponseFinish counts from the first add-on.
                addonIndex = 0;
                sendAddonItem(0);
            } else {
                gotoCartSummary();
            }
        }else {
            enableActions();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }


    /**
     * Chains the add-on posts. Example with 3 add-ons: post 0, then addonIndex becomes 1 and 1 is
     * posted, then 2 is posted, and since 3 > 3 is false, the flow finishes. A null response stops
     * the chain, and the add-ons already posted remain.
     */
    @Override
    public void PostAddonResponseFinish(String response) {
        if (response != null) {
            if (addon_ids.size() > addonIndex + 1) {
                addonIndex += 1;
                sendAddonItem(addonIndex);
            } else {
                gotoCartSummary();
            }
        }else{
            enableActions();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }

    /**
     * findViewById returns null if the id is not in the current layout, which the null checks
     * allow for.
     */
    private void enableActions() {
        Button btn = findViewById(R.id.buttonMenuListNext);
        if (btn != null)
            btn.setEnabled(true);

        ProgressBar progress = findViewById(R.id.progressBarAddToCart);
        if (progress != null)
            progress.setVisibility(View.INVISIBLE);
    }

    private void disableActions() {
        Button btn = findViewById(R.id.buttonMenuListNext);
        if (btn != null)
            btn.setEnabled(false);

        ProgressBar progress = findViewById(R.id.progressBarAddToCart);
        if (progress != null) {
            // Brought to the front so the progress bar draws above the other views while the post
            // runs.
            progress.bringToFront();
            progress.setVisibility(View.VISIBLE);
        }
    }
}
