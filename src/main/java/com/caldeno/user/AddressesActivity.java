/*
 * Lists the user's saved addresses, or, when the screen starts with a non-empty "venue_id" extra,
 * the user's addresses that the venue delivers to, and lets the user pick, delete or add one. Both
 * load paths end in showAddresses, which builds a fresh adapter each time. is_venue is set once in
 * onCreate and decides which source every later reload uses. In venue mode, tapping an address
 * returns its id, its formatted text and its delivery fee to the caller as the activity result; in
 * plain mode a tap does nothing. A delete and onResume both reload from the same source, so new or
 * removed entries appear after a return from the add screen.
 */
package com.caldeno.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldeno.user.adapters.MyAddressAdapter;
import com.caldeno.user.data.model.GetAddressesResponse;
import com.caldeno.user.data.model.GetCardsResponse;
import com.caldeno.user.data.model.UserAddress;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.utils.DialogFactory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressesActivity extends BaseActivity {

    private static final String TAG = "AddressesActivity";

    @BindView(R.id.my_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.buttonAdd)
    LinearLayout buttonAdd;

    Context mContext;

    /**
     * Holds the list last passed to showAddresses; each load replaces it rather than merging into
     * it.
     */
    List<UserAddress> listAddresses;

    private RecyclerView.Adapter mAdapter;

    /**
     * True only when onCreate found a non-empty "venue_id" extra; it picks the venue or the user
     * source for every reload and decides whether a tap returns a result.
     */
    boolean is_venue = false;
    /**
     * Stays null until the first successful getVenue response that contains a venue. While it is
     * null, onResume skips the venue reload and submit opens the add screen without a venue id.
     */
    Venue venue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);

        mContext = this;
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle, a missing "venue_id" or an empty one all leave the screen in
        // plain mode.
        if (extras != null) {
            String venueId = extras.getString("venue_id");
            if (venueId != null) {
                if (!venueId.equals("")) {
                    is_venue = true;

                    // The first venue load must start here from the extra, because venue is still
                    // null when onResume runs right after onCreate, so onResume's venue branch
                    // cannot fetch it yet.
                    getVenueAddresses(venueId);
                }
            }
        }

        // textviewTitle is created by BaseActivity.onCreate, so this line has to stay after
        // super.onCreate.
        textviewTitle.setText(R.string.my_addresses);

        // The layout manager is set now, but the adapter is attached only when data arrives in
        // showAddresses.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Builds a new MyAddressAdapter over data on every call, wiring a select listener and a delete
     * listener. It is called from the Retrofit callbacks, which run on the main thread on Android.
     */
    public void showAddresses(List<UserAddress> data) {
        listAddresses = data;

        mAdapter = new MyAddressAdapter(listAddresses,
                new MyAddressAdapter.OnAddressSelectedListener() {

                    @Override
                    public void onItemClick(UserAddress item) {
                        if (is_venue) {
                            Intent intent = new Intent();
                            intent.putExtra("delivery_address_id", item.getId());
                            intent.putExtra("delivery_address", item.getAddressLine1() + ", " + item.getAddressCity().toString() + ", " + item.getAddressState().toString() + " " + item.getAddressZip().toString());
                            intent.putExtra("delivery_fee", item.getDeliveryFee());
                            // The caller receives RESULT_OK with the three extras above, and
                            // finish closes the list straight after.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }, new MyAddressAdapter.OnAddressDeletedClickListener() {

            @Override
            public void onItemClick(UserAddress item) {
                // The delete goes to the server by id, and the list changes only after the server
                // confirms it.
                deleteAddress(item.getId());
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches the user's own addresses. The progress dialog is hidden on a success, an error
     * status or a network failure, but only a successful response updates the list; a failure
     * leaves the current list in place with no message.
     */
    public void getAddresses() {

        final ProgressDialog progressDialog = DialogFactory.createProgressLoading(this);

        CaldenoClient.getCaldenoService(this).getAddresses().enqueue(new Callback<GetAddressesResponse>() {
            @Override
            public void onResponse(Call<GetAddressesResponse> call, Response<GetAddressesResponse> response) {
                progressDialog.hide();

                if (response.isSuccessful()) {

                    showAddresses(response.body().getUserAddresses());

                }
            }

            @Override
            public void onFailure(Call<GetAddressesResponse> call, Throwable t) {
                progressDialog.hide();
            }

        });
    }

    /**
     * After a successful delete the list the screen was opened with (the venue's or the user's) is
     * fetched again rather than the item being removed locally. A failed delete changes nothing on
     * screen.
     */
    public void deleteAddress(final String address_id) {

        final ProgressDialog progressDialog = DialogFactory.createProgressLoading(this);

        CaldenoClient.getCaldenoService(this).deleteAddress(address_id).enqueue(new Callback<GetCardsResponse>() {
            @Override
            public void onResponse(Call<GetCardsResponse> call, Response<GetCardsResponse> response) {
                progressDialog.hide();

                if (response.isSuccessful()) {
                    if (is_venue) {
                        getVenueAddresses(venue.getId());
                    } else {
                        getAddresses();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCardsResponse> call, Throwable t) {
                progressDialog.hide();
            }
        });
    }

    /**
     * Runs after onCreate and again on every return to this screen, for example from
     * AddAddressActivity, so in plain mode this is also the first load.
     */
    public void onResume() {
        super.onResume();

        if (!is_venue) {
            getAddresses();
        } else {
            if (venue != null) {
                getVenueAddresses(venue.getId());
            }
        }

    }

    /** Loads the venue, with the user's addresses it delivers to, and lists those. */
    private void getVenueAddresses(String venueId) {
        CaldenoClient.getCaldenoService(this).getVenue(venueId).enqueue(new Callback<VenueResponse>() {
            @Override
            public void onResponse(Call<VenueResponse> call, Response<VenueResponse> response) {
                if (response.isSuccessful()) {
                    // A successful response with no venue leaves the list as it is and shows no
                    // error.
                    if (response.body().getVenue() != null) {
                        venue = response.body().getVenue();

                        showAddresses(venue.getAvailableDeliveryAddresses());
                    }
                } else {
                    // An HTTP error status shows the generic error dialog. Unlike getAddresses,
                    // this path shows no progress dialog.
                    new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                }
            }

            @Override
            public void onFailure(Call<VenueResponse> call, Throwable t) {
                new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @OnClick(R.id.buttonAdd)
    public void submit(View view) {

        Intent intent = new Intent(mContext, AddAddressActivity.class);

        // In venue mode, once the venue has loaded, its id is passed on to the add screen under
        // "venue_id".
        if (venue != null) {
            intent.putExtra("venue_id", venue.getId());
        }
        startActivity(intent);
    }
}
