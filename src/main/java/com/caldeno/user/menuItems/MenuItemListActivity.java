/*
 * Hosts the menu list fragment and handles item selection. An item with addon URLs has its groups
 * fetched one at a time through GetAddonTask; each response is stored under "addon_items" and
 * passed to AddonContent with that group's category, exclusivity, min and max. Only after the last
 * group does it open AddonListActivity. An item without addons clears the stored addons and opens
 * AddonListActivity at once. savedMenuItem, the split arrays and addonCount carry the state of the
 * fetch chain between callbacks.
 */
package com.caldeno.user.menuItems;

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
import com.caldeno.user.addonItems.AddonContent;
import com.caldeno.user.addonItems.AddonListActivity;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.CartSummary;
import com.caldeno.user.tasks.GetAddonInterface;
import com.caldeno.user.tasks.GetAddonTask;

import org.parceler.Parcels;

public class MenuItemListActivity extends BaseActivity
        implements MenuItemListFragment.Callbacks, GetAddonInterface {

    Context mContext;
    private static final String TAG = "MenuItemListAc";
    private Venue venue;
    /**
     * makeAddonRequest replaces this task before every request and points it back at this
     * activity.
     */
    GetAddonTask getAddonTask = new GetAddonTask();
    private MenuItemContent.MenuItem savedMenuItem;
    /**
     * Parallel arrays with one entry per addon group of savedMenuItem, in the same order; index i
     * in each describes group i.
     */
    private String[] addonUrls = null;
    private String[] addonCategories = null;
    private String[] addonMin = null;
    private String[] addonMax = null;
    private String[] addonExclusive = null;
    /**
     * One-based number of the group whose request is in flight, so its data sits at index
     * addonCount - 1.
     */
    private int addonCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_item_list);
        getAddonTask.getAddonInterface = this;
        mContext = this;

        // The venue is only passed on, wrapped again, to AddonListActivity.
        venue = Parcels.unwrap(getIntent().getParcelableExtra("venue"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_status, menu);
        MenuItem cartMenuItem = menu.findItem(R.id.action_cart);
        cartMenuItem.setVisible(true);

        RelativeLayout badgeLayout = (RelativeLayout) cartMenuItem.getActionView();
        // The badge text stays hidden unless the cart holds orders.
        final TextView tv = badgeLayout.findViewById(R.id.badge_textView);
        tv.setVisibility(View.GONE);
        ImageView iv = badgeLayout.findViewById(R.id.badge_icon_button);
        final PreferenceUtilities pu = new PreferenceUtilities();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, CartSummary.class);
                startActivity(i);
            }
        });

        // Show the cart badge with the number of orders, if any.
        int orderListSize = CartItemsContent.getOrders().size();
        if(orderListSize > 0) {
            // Shows the order count as text, for example "3" for three orders.
            tv.setText("" + orderListSize);
            tv.setVisibility(View.VISIBLE);
            cartMenuItem.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        PreferenceUtilities pu;
        switch (id) {
            case R.id.action_cart:
                Intent i = new Intent(mContext, CartSummary.class);
                pu = new PreferenceUtilities();
                startActivity(i);
                return true;
            // The action bar's up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemSelected(MenuItemContent.MenuItem item) {

        // A blank or whitespace-only addon URL is treated as an item without addons.
        if (item.addonUrl != null && !item.addonUrl.trim().isEmpty()) {
            disableActions();
            savedMenuItem = item;
            // Splits on the same separators getMenu joins with (a line break between display
            // names, ", " elsewhere), so index i refers to group i in every array.
            addonCategories = item.addonCategory.split("\n");
            addonMin = item.addonMin.split(", ");
            addonMax = item.addonMax.split(", ");
            addonUrls = item.addonUrl.split(", ");
            addonExclusive = item.exclusivity.split(", ");
            if (addonUrls.length > 0) {
                // Starts the chain at group one and empties AddonContent first, so that groups
                // from an earlier item are not mixed in.
                addonCount = 1;
                AddonContent.clearItems(this);
                makeAddonRequest(addonUrls[0]);
            } else {
                makeAddonRequest(item.addonUrl);
            }
        } else {
            // Stores an empty string under "addon_items" so that no earlier addon response is left
            // for the next screen.
            new PreferenceUtilities().writeKeyValue(MenuItemListActivity.this, "", "addon_items");
            AddonContent.clearItems(this);
            {

                Intent intent = new Intent(this, AddonListActivity.class);
                intent.putExtra("item_name", item.name);
                intent.putExtra("item_id", item.id);
                intent.putExtra("item_image", item.image);
                intent.putExtra("item_description", item.description);
                intent.putExtra("item_price", item.price);
                Bundle bundle = new Bundle();
                bundle.putParcelable("venue", Parcels.wrap(venue));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }
    /**
     * Cancels any task still running, then starts a new one with the stored token and the given
     * URL; the result comes back in GetAddonResponseFinish.
     */
    private void makeAddonRequest(String addonUrl){
        PreferenceUtilities pu = new PreferenceUtilities();
        getAddonTask.cancel(true);
        getAddonTask = null;
        getAddonTask = new GetAddonTask();
        getAddonTask.getAddonInterface = this;
        getAddonTask.execute(pu.readToken(this), addonUrl);
    }

    @Override
    public void GetAddonResponseFinish(String response) {
        if(response!=null) {
            Log.d(TAG,response);
            // Each response overwrites "addon_items" before AddonContent.addItems runs for that
            // group.
            new PreferenceUtilities().writeKeyValue(MenuItemListActivity.this, response, "addon_items");
            if (addonCategories.length > 0) {
                // Indexes all four arrays with the same position, which relies on getMenu writing
                // one entry per group into every joined string.
                AddonContent.addItems(this, addonCategories[addonCount - 1], addonExclusive[addonCount - 1], addonMin[addonCount - 1], addonMax[addonCount - 1]);
            }
            else {
                AddonContent.addItems(this, savedMenuItem.addonCategory, savedMenuItem.exclusivity, savedMenuItem.addonMin, savedMenuItem.addonMax);
            }

            // Fetch the next addon group, or open the addon list once all are loaded.
            if ((addonCount < addonUrls.length))
            {
                addonCount += 1;
                makeAddonRequest(addonUrls[addonCount - 1]);
            }
            else {
                enableActions();
                Intent intent = new Intent(this, AddonListActivity.class);
                intent.putExtra("item_name", savedMenuItem.name);
                intent.putExtra("item_id", savedMenuItem.id);
                intent.putExtra("item_image", savedMenuItem.image);
                intent.putExtra("item_description", savedMenuItem.description);
                intent.putExtra("item_price", savedMenuItem.price);
                Bundle bundle = new Bundle();
                bundle.putParcelable("venue", Parcels.wrap(venue));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else{
            // A failed request hides the progress bar and ends the chain, so addonCount is left
            // where it stopped until the next selection resets it.
            enableActions();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }

    private void enableActions(){
        ProgressBar pb = findViewById(R.id.progressBarMenuItemList);
        if(pb != null){
            pb.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * bringToFront keeps the progress bar drawn above the list while requests run.
     */
    private void disableActions(){
        ProgressBar pb = findViewById(R.id.progressBarMenuItemList);
        if(pb != null){
            pb.bringToFront();
            pb.setVisibility(View.VISIBLE);
        }
    }
}
