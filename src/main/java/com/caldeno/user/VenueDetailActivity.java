/*
 * Shows one venue passed in the intent and, when the menu action runs, chains server calls before
 * opening the order status screen. Each step's callback starts the next: refresh the venue, delete
 * the current checkin, post a new checkin, fetch the open orders, delete them one at a time, then
 * load the user profile. A failed step re-enables the menu button, hides the progress bar and
 * shows a generic error dialog. orderIds and orderDeleted carry state between the order-fetch and
 * order-delete callbacks and are reset at the start of each run.
 */
package com.caldeno.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.caldeno.user.accountSettings.OrderStatus;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.tasks.DeleteCheckinInterface;
import com.caldeno.user.tasks.DeleteCheckinTask;
import com.caldeno.user.tasks.DeleteOrderInterface;
import com.caldeno.user.tasks.DeleteOrderTask;
import com.caldeno.user.tasks.GetOrdersInterface;
import com.caldeno.user.tasks.GetOrdersTask;
import com.caldeno.user.tasks.GetUserInterface;
import com.caldeno.user.tasks.GetUserTask;
import com.caldeno.user.tasks.PostCheckinInterface;
import com.caldeno.user.tasks.PostCheckinTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An activity representing a single Venue detail screen.
 */
public class VenueDetailActivity extends BaseActivity implements GetOrdersInterface, PostCheckinInterface, DeleteOrderInterface, GetUserInterface, DeleteCheckinInterface {
    private static final String TAG = "VenueDetailActivity";
    private Venue venue;

    /**
     * One task per step. Before each run the old instance is cancelled and replaced by a new one,
     * so the callback must be set again on every new instance.
     */
    GetOrdersTask getOrdersTask = new GetOrdersTask();
    PostCheckinTask postCheckinTask = new PostCheckinTask();
    DeleteOrderTask deleteOrderTask = new DeleteOrderTask();
    DeleteCheckinTask deleteCheckinTask = new DeleteCheckinTask();
    GetUserTask getUserTask = new GetUserTask();

    /**
     * IDs from the orders response. orderDeleted is the index of the next ID to delete, so it also
     * counts the deletes already started.
     */
    List<String> orderIds = new ArrayList<>();
    int orderDeleted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_detail);
        // deleteCheckinTask gets its callback only when seeMenuClicked recreates it.
        getOrdersTask.getOrdersInterface = this;
        postCheckinTask.postCheckinInterface = this;
        deleteOrderTask.deleteOrderInterface = this;
        getUserTask.getUserInterface=this;

        // The caller must put a Parcels-wrapped venue under "venue". Its name becomes the title
        // only when an action bar exists.
        venue = Parcels.unwrap(getIntent().getParcelableExtra("venue"));
        if (getSupportActionBar() != null) {
            setTitle(venue.getName());
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity.
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.

        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The fragment gets the same venue, wrapped again, under the key it reads in its own
            // onCreate.
            arguments.putParcelable("venue",
                    Parcels.wrap(venue));
            VenueDetailFragment fragment = new VenueDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.venue_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_venue_detail, menu);
        return true;
    }

    public void seeMenuClicked(View v) {
        // Clears order-deletion state from any earlier run and disables the button, so a second
        // tap can't start a parallel chain.
        orderIds = new ArrayList<>();
        orderDeleted = 0;
        disableActions();

        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
         // allowTip is stored as a string: false for one venue matched by case-insensitive name,
         // true for all others. It is written before the network call, so it stays set even if the
         // call fails.
         if(venue.getName().equalsIgnoreCase("Miami Subs Grill")){
             preferenceUtilities.writeKeyValue(this, "false", "allowTip");
         }else{
             preferenceUtilities.writeKeyValue(this, "true", "allowTip");
         }

        // Fetches the venue by ID and replaces the activity's venue with the response, so later
        // steps and the next screen use the fresh data.
        CaldenoClient.getCaldenoService(this).getVenue(venue.getId()).enqueue(new Callback<VenueResponse>() {
            @Override
            public void onResponse(Call<VenueResponse> call, Response<VenueResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getVenue() != null) {
                        venue = response.body().getVenue();
                        // Only an open venue continues the chain. A closed one ends it with a
                        // venue-closed dialog.
                        if (venue.getIsOpen()) {
                            PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
                            // Starts the checkin delete with the stored token; the result arrives
                            // in DeleteCheckinResponseFinish.
                            deleteCheckinTask.cancel(true);
                            deleteCheckinTask = null;
                            deleteCheckinTask = new DeleteCheckinTask();
                            deleteCheckinTask.deleteCheckinInterface = VenueDetailActivity.this;
                            deleteCheckinTask.execute(preferenceUtilities.readToken(VenueDetailActivity.this));
                        } else {
                            enableActions();
                            new DialogUtilities().showDialog(VenueDetailActivity.this, getString(R.string.venue_closed));
                        }
                    } else {
                        enableActions();
                        new DialogUtilities().showDialog(VenueDetailActivity.this, R.string.generic_error_title, R.string.generic_error);
                    }
                } else {
                    enableActions();
                    new DialogUtilities().showDialog(VenueDetailActivity.this, R.string.generic_error_title, R.string.generic_error);

                }
            }

            @Override
            public void onFailure(Call<VenueResponse> call, Throwable t) {
                enableActions();
                new DialogUtilities().showDialog(VenueDetailActivity.this, R.string.generic_error_title, R.string.generic_error);
            }
        });

    }

    @Override
    public void PostCheckinResponseFinish(String checkinId) {
        // The promo value is cleared on every outcome, before the result is checked.
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
        preferenceUtilities.writeKeyValue(this, "", "promo_value");

        if (checkinId != null) {
            // A new checkin empties the cart and stores the venue and checkin ID, then requests
            // the user's orders, answered in GetOrdersResponseFinish.
            CartItemsContent.clearOrdersMenu();

            preferenceUtilities.putObject(this, "CURRENT_VENUE", venue);
            preferenceUtilities.writeKeyValue(this, checkinId, "checkin");

            getOrdersTask.cancel(true);
            getOrdersTask = null;
            getOrdersTask = new GetOrdersTask();
            getOrdersTask.getOrdersInterface = this;
            getOrdersTask.execute(preferenceUtilities.readToken(this));

        } else {
            enableActions();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);

        }
    }

    /**
     * Deletes one order with the stored token. DeleteOrderResponseFinish decides whether another
     * delete follows.
     */
    public void deleteSingleOrder(String orderId) {
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
        deleteOrderTask.cancel(true);
        deleteOrderTask = null;
        deleteOrderTask = new DeleteOrderTask();
        deleteOrderTask.deleteOrderInterface = this;
        deleteOrderTask.execute(preferenceUtilities.readToken(this), orderId);
    }

    @Override
    public void GetOrdersResponseFinish(String result) {
        // Adds each item's id to orderIds. A parse error stops collection but keeps the IDs added
        // before it; a null result adds none.
        if (result != null) {
            JSONArray responseArray;
            try {
                JSONObject jsonMainNode = new JSONObject(result);
                responseArray = jsonMainNode.getJSONArray("items");
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject jsonObject = responseArray.getJSONObject(i);
                    String orderId = jsonObject.getString("id");
                    orderIds.add(orderId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The first ID is deleted with orderDeleted set to 1, so the delete callback resumes at
        // index 1. With no IDs the chain goes straight to loading the user.
        if (orderIds != null && orderIds.size() > 0) {
            orderDeleted = 1;
            deleteSingleOrder(orderIds.get(0));
        } else {
            gotoNextScreen();
        }
    }

    /**
     * Last network step: loads the user profile with the stored token; the answer arrives in
     * GetUserResponseFinish.
     */
    public void gotoNextScreen(){
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
        getUserTask.cancel(true);
        getUserTask = null;
        getUserTask = new GetUserTask();
        getUserTask.getUserInterface = VenueDetailActivity.this;
        getUserTask.execute(preferenceUtilities.readToken(this));
    }

    @Override
    public void DeleteOrderResponseFinish(String result) {
        if (result != null) {
            // Deletes run strictly in order. With three IDs: index 0 goes first with orderDeleted
            // at 1; the callbacks then delete index 1 and index 2, raising it to 3; the next
            // callback finds 3 not below 3 and moves on. A failed delete stops the chain with an
            // error.
            if (orderDeleted < orderIds.size()) {
                String nextOrderId = orderIds.get(orderDeleted);
                orderDeleted++;
                deleteSingleOrder(nextOrderId);
            } else {
                gotoNextScreen();
            }

        } else {
            enableActions();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);

        }
    }

    @Override
    public void GetUserResponseFinish(String result) {
        if (result != null) {
            JSONObject userObject = null;
            String avatar = "";
            String fullName = "";
            String email = "", phone = "";
            JSONObject jsonMainNode;

            PreferenceUtilities preferenceUtilities = new PreferenceUtilities();

            // Fields are read in order, so a missing key keeps the values read before it and
            // leaves the rest empty. For example, a user with no avatar object still stores name,
            // email and phone, with an empty image.
            try {
                jsonMainNode = new JSONObject(result);
                userObject = jsonMainNode.getJSONObject("user");
                fullName = userObject.getString("first_name");
                // The stored name is the first and last name joined by one space.
                fullName = fullName + " " + userObject.getString("last_name");
                email = userObject.getString("email");
                phone = userObject.getString("phone");
                userObject = userObject.getJSONObject("avatar");
                avatar = userObject.getString("original_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            preferenceUtilities.writeKeyValue(this, fullName, Constants.PREFERENCE_USER_NAME);
            preferenceUtilities.writeKeyValue(this, avatar, Constants.PREFERENCE_USER_IMAGE);
            preferenceUtilities.writeKeyValue(this, email, Constants.PREFERENCE_USER_EMAIL);
            preferenceUtilities.writeKeyValue(this, phone, Constants.PREFERENCE_USER_PHONE);

            // This screen is finished before the order status screen starts, so going back from
            // there does not return here.
            finish();

            Intent intent = new Intent(this, OrderStatus.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("venue", Parcels.wrap(venue));
            intent.putExtras(bundle);
            startActivity(intent);

            enableActions();

        } else {
            enableActions();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);

        }
    }

    @Override
    public void DeleteCheckinResponseFinish(String result) {
        // Once the old checkin is deleted, posts a new checkin for this venue's ID; the new ID
        // comes back in PostCheckinResponseFinish.
        if (result != null) {
            PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
            postCheckinTask.cancel(true);
            postCheckinTask = null;
            postCheckinTask = new PostCheckinTask();
            postCheckinTask.postCheckinInterface = this;
            postCheckinTask.execute(preferenceUtilities.readToken(this), venue.getId());
        } else {
            enableActions();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);

        }
    }

    /**
     * Looks the views up on each call. The menu button belongs to the fragment's layout, so the
     * null checks cover calls made while a view is not in the hierarchy.
     */
    private void enableActions() {
        Button button_menu = findViewById(R.id.venuemenubutton);
        if (button_menu != null)
            button_menu.setEnabled(true);

        ProgressBar progressBar = findViewById(R.id.progressBarVenueDetail);
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    private void disableActions() {
        Button button_menu = findViewById(R.id.venuemenubutton);
        if (button_menu != null)
            button_menu.setEnabled(false);

        ProgressBar progressBar = findViewById(R.id.progressBarVenueDetail);
        if (progressBar != null) {
            // Raised above sibling views so the spinner is not hidden behind other content while
            // the chain runs.
            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
