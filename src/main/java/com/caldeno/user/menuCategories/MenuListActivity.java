package com.caldeno.user.menuCategories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldeno.user.BaseActivity;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.menus.CategoriesItem;
import com.caldeno.user.menuItems.MenuItemListActivity;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.CartSummary;
import com.caldeno.user.tasks.GetMenuItemsInterface;
import com.caldeno.user.tasks.GetMenuItemsTask;
import com.caldeno.user.tasks.GetOrderItemsInterface;
import com.caldeno.user.tasks.GetOrderItemsTask;

import java.util.List;

import org.parceler.Parcels;

/**
 * An activity representing the list of menu categories of a venue.
 * Selecting a category loads its items and opens {@link MenuItemListActivity}.
 * <p/>
 * This activity implements the required
 * {@link MenuListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class MenuListActivity extends BaseActivity
        implements MenuListFragment.Callbacks, GetMenuItemsInterface, GetOrderItemsInterface {

    PreferenceUtilities pf;
    List<CategoriesItem> categories;
    /**
     * Created up front so the first cancel() in onResume or onItemSelected has an instance to act
     * on.
     */
    GetMenuItemsTask getMenuItemsTask = new GetMenuItemsTask();
    GetOrderItemsTask getOrderItemsTask = new GetOrderItemsTask();
    private Venue venue;
    Context mContext;
    TextView cartBadgeTextView;
    private static final String TAG = "MenuListActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Layout must contain the menu_list222 fragment; the intent's extras become its
            // arguments.
            getSupportFragmentManager()
                    .findFragmentById(R.id.menu_list222)
                    .setArguments(extras);
        }


        pf = new PreferenceUtilities();
        getMenuItemsTask.getMenuItemsInterface = this;

        // Both extras are required; venue is read right away for the title.
        venue = Parcels.unwrap(getIntent().getParcelableExtra("venue"));
        categories = Parcels.unwrap(getIntent().getParcelableExtra("categories"));


        setTitle(venue.getLocationNickname());

    }

    @Override
    public void onResume() {
        super.onResume();

        // An AsyncTask runs only once, so each resume cancels the previous fetch and starts a new
        // one, refreshing the cart badge after returning from other screens.
        getOrderItemsTask.cancel(true);
        getOrderItemsTask = null;
        getOrderItemsTask = new GetOrderItemsTask();
        getOrderItemsTask.getOrderItemsInterface = this;
        getOrderItemsTask.execute(pf.readToken(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_status, menu);


        // Now we set Visibility to GONE, when we want to show the number
        final MenuItem item = menu.findItem(R.id.action_cart);
        item.setVisible(true);
        // Actually `actionLayout` is a RelativeLayout, you can use findViewById()
        RelativeLayout badgeLayout = (RelativeLayout) item.getActionView();
        // Here, we get the message badge
        cartBadgeTextView = badgeLayout.findViewById(R.id.badge_textView);
        // Hidden until the cart is known to hold orders.
        cartBadgeTextView.setVisibility(View.GONE);

        ImageView cartBadgeButton = badgeLayout.findViewById(R.id.badge_icon_button);
        // Clicks on the custom action view do not reach onOptionsItemSelected, so the badge icon
        // opens the cart itself.
        cartBadgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, CartSummary.class);
                startActivity(i);
            }
        });

        if (CartItemsContent.getOrders().size() > 0) {
            // Concatenated to a String because setText(int) would take the count as a resource id.
            cartBadgeTextView.setText("" + CartItemsContent.getOrders().size());
            cartBadgeTextView.setVisibility(View.VISIBLE);
            item.setVisible(true);
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_cart:
                Intent i = new Intent(mContext, CartSummary.class);
                PreferenceUtilities utilities = new PreferenceUtilities();
                startActivity(i);
                return true;
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Callback method from {@link MenuListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String menuUrl) {
        // The progress bar stays up until GetMenuItemsResponseFinish hides it on either outcome.
        disableActions();
        PreferenceUtilities utilities = new PreferenceUtilities();
        // Any earlier request is cancelled and replaced, as an AsyncTask cannot execute twice.
        getMenuItemsTask.cancel(true);
        getMenuItemsTask = null;
        getMenuItemsTask = new GetMenuItemsTask();
        getMenuItemsTask.getMenuItemsInterface = this;
        getMenuItemsTask.execute(utilities.readToken(this), menuUrl);

    }


    @Override
    public void GetMenuItemsResponseFinish(String output) {
        if (output != null) {

            Log.i(TAG, output);
            // cache menu items
            new PreferenceUtilities().writeKeyValue(this, output, "menu_items");


            // On selecting a category, show the corresponding items for that category
            Intent detailIntent = new Intent(this, MenuItemListActivity.class);
            // The items reach MenuItemListActivity through the cache written above, so it must be
            // written before the activity starts; only the venue travels in the intent.
            Bundle bundle = new Bundle();
            bundle.putParcelable("venue", Parcels.wrap(venue));
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        } else {
            // show generic error message
            // A null output is the only failure signal here.
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }



        enableActions();
    }


    private void enableActions() {

        // hide the progress bar
        ProgressBar pr = findViewById(R.id.progressBarCategoryList);
        if (pr != null) {
            pr.setVisibility(View.INVISIBLE);
        }

    }

    private void disableActions() {
        ProgressBar pr = findViewById(R.id.progressBarCategoryList);
        if (pr != null) {
            // Raised so it draws above the list while loading.
            pr.bringToFront();
            pr.setVisibility(View.VISIBLE);
        }
    }


    public void clearData() {
        // Relies on cartBadgeTextView, which exists only after onCreateOptionsMenu has
        // run.
        CartItemsContent.clearOrdersMenu();
        if (CartItemsContent.getOrders().size() > 0) {
            cartBadgeTextView.setText("" + CartItemsContent.getOrders().size());
            cartBadgeTextView.setVisibility(View.VISIBLE);
        } else {
            cartBadgeTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public void GetOrderItemsResponseFinish(String output) {
        Log.i(TAG, "GetOrderItemsResponseFinish");

        // A null output leaves the badge as it was.
        if (output != null) {
            Log.i(TAG, output);
            // Orders are cleared before this response is parsed into them.
            CartItemsContent.clearOrdersMenu();
            CartItemsContent.getJsonOrders(this, output);
            // Before onCreateOptionsMenu there is no badge yet; it reads the cart when it runs.
            if (cartBadgeTextView == null) return;
            if (CartItemsContent.getOrders().size() > 0) {
                cartBadgeTextView.setText("" + CartItemsContent.getOrders().size());
                cartBadgeTextView.setVisibility(View.VISIBLE);
            } else {
                cartBadgeTextView.setVisibility(View.GONE);
            }
        }
    }
}
