/*
 * Shows a paged, searchable list of venues and a card with the user's latest matching order, which
 * can be added again to the cart. Venue pages come from the CaldenoClient service through
 * Retrofit. venuesArray keeps a trailing null entry as a loading row, and each page response
 * removes it before appending results. Re-adding the previous order is a chain of async requests:
 * fetch the venue, delete the check-in, post a new check-in, load the current order items, delete
 * each one, post each previous item and its addons, then open CartSummary. Fields such as
 * itemsArray, orderIds, idItemSent and idSent carry the chain's position between callbacks. The
 * progress dialog from disableActions stays up until enableActions runs at the end or on an error.
 */
package com.caldeno.user;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.caldeno.user.adapters.VenueAdapter;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.model.VenuesResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.CartSummary;
import com.caldeno.user.tasks.DeleteCheckinInterface;
import com.caldeno.user.tasks.DeleteCheckinTask;
import com.caldeno.user.tasks.DeleteOrderInterface;
import com.caldeno.user.tasks.DeleteOrderTask;
import com.caldeno.user.tasks.GetOrderHistoryInterface;
import com.caldeno.user.tasks.GetOrderHistoryTask;
import com.caldeno.user.tasks.GetOrdersInterface;
import com.caldeno.user.tasks.GetOrdersTask;
import com.caldeno.user.tasks.PostAddonInterface;
import com.caldeno.user.tasks.PostAddonTask;
import com.caldeno.user.tasks.PostCheckinInterface;
import com.caldeno.user.tasks.PostCheckinTask;
import com.caldeno.user.tasks.PostOrderInterface;
import com.caldeno.user.tasks.PostOrderTask;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements every task callback interface so each async task in the re-order chain reports back
 * here and the next step can start.
 */
public class VenueListFragment extends Fragment implements GetOrderHistoryInterface, GetOrdersInterface, PostCheckinInterface, DeleteOrderInterface, DeleteCheckinInterface, PostOrderInterface, PostAddonInterface {

    private static final String TAG = "VenueListFragment";
    Context mContext;
    ProgressDialog progressDialog;
    RecyclerView recycler;

    VenueAdapter adapter;
    SearchView searchView;

    ImageView imageViewPreviousOrder;
    LinearLayout linearLayoutPreviousOrder;
    TextView textViewVenueName;
    TextView textViewVenueOrder;

    String previous_venue_id;

    /**
     * Replaced with a new instance for each history request in getOrders.
     */
    GetOrderHistoryTask getOrderHistoryTask = new GetOrderHistoryTask();

    boolean isLoading = false;

    /**
     * Backing list shared with the adapter. A null entry is the loading row, and while a page is
     * pending the list ends with one.
     */
    List<Venue> venuesArray = new ArrayList<>();

    /**
     * Venue fetched in addPreviousOrder, stored as CURRENT_VENUE after check-in, and read for its
     * currency in gotoCartSummary.
     */
    private Venue venue;
    /**
     * Id of the order item most recently created by PostOrderResponseFinish; sendAddonItem
     * attaches addons to it.
     */
    public String orderId;

    /**
     * Pagination state copied from each venues response. onLoadMore compares the list size with
     * total_count, and next_page is the page sent with the next request.
     */
    int total_pages = 0;
    int total_count = 0;
    int current_page = 1;
    /**
     * Starts at 0, so the first request, from getLastLocationNewMethod, sends page "0".
     */
    int next_page = 0;
    /**
     * Null means no search text is sent; a search only sets it once three or more characters are
     * typed.
     */
    String querySearch =  null;
    boolean is_loading_first_time = true;
    /**
     * Read from resources in onCreateView and set to null when it is "-1". When null, it matches
     * every order in GetOrderHistoryResponseFinish.
     */
    private String merchant_id = null;

    GetOrdersTask getOrdersTask = new GetOrdersTask();
    PostCheckinTask postCheckinTask = new PostCheckinTask();
    DeleteOrderTask deleteOrderTask = new DeleteOrderTask();
    DeleteCheckinTask deleteCheckinTask = new DeleteCheckinTask();
    /**
     * Ids of the items in the current order; they are deleted one at a time before the previous
     * items are posted.
     */
    List<String>orderIds = new ArrayList<>();
    /**
     * Index of the next id in orderIds to delete. It is set to 1 once the first delete has
     * started.
     */
    int orderDeleted = 0;

    PostOrderTask postOrderTask = new PostOrderTask();

    /**
     * Items of the previous order, kept from parseOrderItem and walked by sendItem during
     * re-ordering.
     */
    JSONArray itemsArray;

    /**
     * idItemSent indexes itemsArray and idSent indexes the addons of that item. Each callback
     * advances them to pick the next request.
     */
    private int idSent = 0;
    private int idItemSent = 0;
    /**
     * Addon array of the item at idItemSent, read again after each item is posted.
     */
    JSONArray addons;
    public ArrayList<String> addon_names;
    public ArrayList<String> addon_ids;
    public ArrayList<String> addon_prices;
    PostAddonTask postAddonTask = new PostAddonTask();

    /**
     * Empty strings until a last known location is found, and they are sent as they are otherwise.
     */
    String latitude = "";
    String longitude = "";

    boolean is_searching = false;

    /**
     * Sets mContext before getOrders runs, because the order-history request reads the token
     * through it. The request starts before the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        is_loading_first_time = true;
        getOrders();
    }

    /**
     * Cancels any earlier history task and runs a fresh one. The callback field is set before
     * execute so the result reaches GetOrderHistoryResponseFinish.
     */
    public void getOrders(){
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
        getOrderHistoryTask.cancel(true);
        getOrderHistoryTask = null;
        getOrderHistoryTask = new GetOrderHistoryTask();
        getOrderHistoryTask.getOrderHistoryInterface = this;
        getOrderHistoryTask.execute(preferenceUtilities.readToken(mContext));
    }
     public String readStoredToken() {
         PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
         return preferenceUtilities.readToken(mContext);
     }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_venue_list, container, false);
        // A "-1" resource value is turned into null here, so the venue requests send no merchant
        // id.
        merchant_id = mContext.getString(R.string.merchant_id);

        if(merchant_id.equals("-1")){
            merchant_id = null;
        }

        Log.i(TAG, "merchant_id: " +merchant_id);

        ImageView imageViewBN = rootView.findViewById(R.id.imageViewBN);
        imageViewPreviousOrder = rootView.findViewById(R.id.imageViewPreviousOrder);
        TextView textViewBN = rootView.findViewById(R.id.textViewBN);
        textViewVenueName = rootView.findViewById(R.id.textViewVenueName);
        textViewVenueOrder = rootView.findViewById(R.id.textViewVenueOrder);
        linearLayoutPreviousOrder = rootView.findViewById(R.id.linearLayoutPreviousOrder);
        // The previous-order card stays hidden until parseOrderItem fills it from the history
        // response.
        linearLayoutPreviousOrder.setVisibility(View.GONE);
        imageViewBN.setVisibility(View.GONE);
        textViewBN.setVisibility(View.GONE);

        // Tapping the card asks for confirmation, and only the positive button starts
        // addPreviousOrder; cancel does nothing.
        linearLayoutPreviousOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.venue_previuos_order);
                builder.setPositiveButton(R.string.message_add_to_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addPreviousOrder();
                    }
                });
                builder.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // The list of venues. The divider added below takes its orientation from a separate
        // LinearLayoutManager, which is vertical by default.
        recycler = rootView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));

        searchView = rootView.findViewById(R.id.searchView);
        searchView.findViewById(R.id.search_plate)
                .setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Clearing the search empties the list down to a single loading row and requests page 1
        // with no query.
        searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                querySearch =  null;

                venuesArray.clear();
                venuesArray.add(null);
                adapter.notifyDataSetChanged();

                next_page = 1;
                getVenues(""+next_page,  querySearch, merchant_id, latitude, longitude);

                recycler.requestFocus();
                hideSoftKeyboard();
            }
        });

        // Searching happens on text change. Submit only hides the keyboard and returns true, so
        // the event counts as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                hideSoftKeyboard();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Shorter queries send nothing and keep the current results. is_searching drops
                // keystrokes while a search request is pending and is cleared when the venues
                // request ends.
                if (newText.length() >= 3) {
                    if(!is_searching) {
                        total_pages = 0;
                        total_count = 0;
                        current_page = 1;
                        next_page = 0;
                        querySearch = newText;

                        // The old results are dropped and one loading row is left, which the
                        // response will replace.
                        venuesArray.clear();
                        venuesArray.add(null);

                        adapter.notifyDataSetChanged();
                        is_loading_first_time = true;

                        is_searching = true;
                        getVenues("" + next_page, querySearch, merchant_id, latitude, longitude);
                    }
                }
                // Returning false lets the SearchView apply its default handling of the text
                // change.
                return false;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recycler.getContext(),
                layoutManager.getOrientation());
        recycler.addItemDecoration(mDividerItemDecoration);

        // The adapter reads venuesArray directly, so changes to the list must be followed by a
        // notify call. The null added next shows the loading row until the first page arrives.
        adapter = new VenueAdapter(recycler, mContext, venuesArray);
        recycler.setAdapter(adapter);
        venuesArray.add(null);
        adapter.notifyDataSetChanged();
        final LinearLayoutManager recyclerLayoutManager = (LinearLayoutManager)recycler.getLayoutManager();

        // With nested scrolling off, the outer NestedScrollView does the scrolling, so paging is
        // detected from its scroll listener.
        recycler.setNestedScrollingEnabled(false);
        recycler.setHasFixedSize(false);

        NestedScrollView nestedScrollView = rootView.findViewById(R.id.nestedScroll);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // True when the scroll view reaches the bottom while moving down. For example,
                    // with content 3000 px tall and a view 1000 px tall, it fires once scrollY is
                    // at least 2000 and greater than before.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY) {
                        int visibleItemCount = recyclerLayoutManager.getChildCount();
                        int totalItemCount = recyclerLayoutManager.getItemCount();
                        int firstVisibleItem = recyclerLayoutManager.findFirstVisibleItemPosition();

                        // isLoading is cleared only when the page request ends, so scrolling
                        // starts at most one page request at a time.
                        if (!isLoading) {
                            // Loads more only when the last adapter item is on screen.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                Log.d(TAG, "onLoadMore");
                                isLoading = true;
                                onLoadMore();
                            }
                        }
                    }
                }
            }
        });

        getLastLocationNewMethod();

        return rootView;
    }

    /**
     * Requests the next page only while fewer entries than total_count are loaded. For example,
     * with 20 of 25 loaded it adds a loading row and asks for next_page.
     */
    private void onLoadMore() {
        if( venuesArray.size() < total_count) {
            // Posted to the RecyclerView so the adapter change runs after the scroll callback
            // returns, not inside it.
            recycler.post(new Runnable() {
                @Override
                public void run() {
                    venuesArray.add(null);
                    adapter.notifyItemInserted(venuesArray.size() - 1);
                    is_loading_first_time = false;
                    Log.d(TAG, "setOnLoadMoreListener");
                    getVenues(""+ next_page, querySearch, merchant_id, latitude, longitude);
                }
            });
        }
    }

    /**
     * Every path makes exactly one venues request: without permission, with no location, or after
     * a failure it sends the empty coordinates.
     */
    private void getLastLocationNewMethod() {

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Only when neither fine nor coarse location is granted does it skip the location lookup.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getVenues(""+next_page, querySearch, merchant_id, latitude, longitude);
            return;
        }
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {

            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    latitude = ""+location.getLatitude();
                    longitude = ""+location.getLongitude();
                }

                getVenues(""+next_page, querySearch, merchant_id, latitude, longitude);
            }
        })
        .addOnFailureListener(new OnFailureListener()  {

            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                getVenues(""+next_page, querySearch, merchant_id, latitude, longitude);
            }
        });
    }

    /**
     * Needs a focused view, because its window token is what hideSoftInputFromWindow takes.
     */
    public void hideSoftKeyboard() {
        if(getActivity().getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;


    /**
     * Writes the activated position only when one has been set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Takes the first order in the response's array whose venue merchant_id matches, or the first
     * order when no merchant is set, and fills the card from it. A JSON error here is caught and
     * leaves the card as it was.
     */
    @Override
    // Shows the most recent order placed at a venue of this merchant
    public void GetOrderHistoryResponseFinish(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray ordersArray = jsonObject.getJSONArray("orders");
                if(ordersArray != null && ordersArray.length() > 0){
                    for(int i = 0; i < ordersArray.length(); i++){
                        JSONObject order = ordersArray.getJSONObject(i);
                        JSONObject venue = order.getJSONObject("venue");
                        String orderMerchantId = venue.getString("merchant_id");
                        if(merchant_id == null || merchant_id.equals("-1") || orderMerchantId.equals(merchant_id)){
                            parseOrderItem(ordersArray.getJSONObject(i));
                            break;
                        }
                    }
                }
            }
            else{
                // The history request runs with no progress dialog, so enableActions only
                // dismisses one if another step created it.
                enableActions();
                new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                        R.string.generic_error);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Fills the previous-order card and keeps the venue id and items list that addPreviousOrder
     * and sendItem use later.
     */
    public void parseOrderItem( JSONObject order){
        try {
            JSONObject venue = order.getJSONObject("venue");
            String venueName = venue.getString("name");
            previous_venue_id = venue.getString("id");
            JSONObject coverPhoto = venue.getJSONObject("cover_photo");
            String cover_photo_url = coverPhoto.getString("original_url");
            textViewVenueName.setText(venueName);
            linearLayoutPreviousOrder.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(cover_photo_url).bitmapTransform(new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), 15, 0))
                    .placeholder(R.drawable.default_cover_photo).dontAnimate().into(imageViewPreviousOrder);

            itemsArray = order.getJSONArray("items");
            String venueOrder = "";
            // Summarises the order by its first item's name, for example three items starting with
            // "Latte" give "Latte & 2 more items". One item gives just its name, and none gives an
            // empty string.
            if(itemsArray.length() > 0){
                venueOrder = itemsArray.getJSONObject(0).getJSONObject("menu_item").getString("name");
                if(itemsArray.length() > 1){
                    int moreItemCount = itemsArray.length()-1;
                    venueOrder = venueOrder + " & " + moreItemCount + " more items";
                }
            }

            textViewVenueOrder.setText(venueOrder);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the delete counters and shows the blocking progress dialog, then fetches the previous
     * venue to check that it is open.
     */
    public void addPreviousOrder(){
        orderIds = new ArrayList<>();
        orderDeleted = 0;
        disableActions();
        Call<VenueResponse> call = CaldenoClient.getCaldenoService(mContext).getVenue(previous_venue_id);
        call.enqueue(new Callback<VenueResponse>() {
            @Override
            public void onResponse(Call<VenueResponse> call, final Response<VenueResponse> response) {
                if(response.isSuccessful()){
                    if(response.body().getVenue() != null){
                        venue = response.body().getVenue();
                        // A closed venue ends the chain with a message. An open one first has the
                        // current check-in deleted, whose callback then posts a new check-in.
                        if(venue.getIsOpen()){
                            PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
                            deleteCheckinTask.cancel(true);
                            deleteCheckinTask = null;
                            deleteCheckinTask = new DeleteCheckinTask();
                            deleteCheckinTask.deleteCheckinInterface = VenueListFragment.this;
                            deleteCheckinTask.execute(preferenceUtilities.readToken(mContext));
                        }
                        else{
                            enableActions();
                            new DialogUtilities().showDialog(mContext, R.string.venue_closed, "");
                        }
                    }
                }
                else{
                    enableActions();
                    new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                            R.string.generic_error);
                }

            }
            @Override
            public void onFailure(Call<VenueResponse> call, Throwable t) {
                enableActions();
                new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                        R.string.generic_error);
            }
        });
    }

    /**
     * Clears the stored promo value on every result, success or not.
     */
    @Override
    public void PostCheckinResponseFinish(String response) {
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
        preferenceUtilities.writeKeyValue(mContext, "", "promo_value");
        if (response != null) {

            // On success it empties the local cart menu and stores the venue and the check-in
            // response. It then loads the current order so its items can be deleted.
            CartItemsContent.clearOrdersMenu();
            preferenceUtilities.putObject(mContext,"CURRENT_VENUE", venue);
            preferenceUtilities.writeKeyValue(mContext,response,"checkin");
            getOrdersTask.cancel(true);
            getOrdersTask = null;
            getOrdersTask = new GetOrdersTask();
            getOrdersTask.getOrdersInterface = this;
            getOrdersTask.execute(preferenceUtilities.readToken(mContext));

        }
        else{
            enableActions();
            new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                    R.string.generic_error);
        }
    }

    /**
     * Sends one delete request with the token and order item id; DeleteOrderResponseFinish picks
     * the next one.
     */
    public void deleteSingleOrder(String order_id){
        PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
        deleteOrderTask.cancel(true);
        deleteOrderTask = null;
        deleteOrderTask = new DeleteOrderTask();
        deleteOrderTask.deleteOrderInterface = this;
        deleteOrderTask.execute(preferenceUtilities.readToken(mContext), order_id);
    }

    @Override
    public void GetOrdersResponseFinish(String response) {
        if (response != null) {
            try {
                JSONObject jsonOrders = new JSONObject(response);
                JSONArray jsonArray = jsonOrders.getJSONArray("items");

                // Collects every current order item id into orderIds, which addPreviousOrder reset
                // to empty.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    orderIds.add(object.getString("id"));
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
                // A parse error is routed into the same failure path as a missing response.
                response = null;
            }
        }
        // Without the current order its items cannot be deleted, so nothing is added to it.
        if (response == null) {
            enableActions();
            new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                    R.string.generic_error);
            return;
        }

        if(orderIds != null && orderIds.size() > 0){
            // The first id is deleted here and orderDeleted points past it. For example, with
            // three ids the deletes go 0, 1, 2, and then gotoNextScreen runs.
            orderDeleted = 1;
            deleteSingleOrder(orderIds.get(0));
        }
        else{
            gotoNextScreen();
        }

    }

    /**
     * Starts posting the previous items from index 0. With no items it only dismisses the dialog
     * and stays on this screen.
     */
    public void gotoNextScreen(){
        if( itemsArray.length() > 0) {
            idItemSent = 0;
            sendItem(idItemSent);
        }
        else {
            enableActions();
        }
    }

    /**
     * Posts one previous item by menu item id and its original count. PostOrderResponseFinish
     * decides what follows.
     */
    public void sendItem(int id){
        try {
            JSONObject item = itemsArray.getJSONObject(id);
            JSONObject menuItem = item.getJSONObject("menu_item");
            String menu_item_id = menuItem.getString("id");
            String quantity = item.getString("count");

            PreferenceUtilities prefs = new PreferenceUtilities();
            postOrderTask.cancel(true);
            postOrderTask = null;
            postOrderTask = new PostOrderTask();
            postOrderTask.postOrderInterface = this;
            postOrderTask.execute(prefs.readToken(mContext), menu_item_id, quantity);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the addon at index id of the current item against orderId, the item just created.
     */
    private void sendAddonItem(int id) {
        PreferenceUtilities prefs = new PreferenceUtilities();
        postAddonTask.cancel(true);
        postAddonTask = null;
        postAddonTask = new PostAddonTask();
        postAddonTask.postAddonInterface = this;

        try {
            postAddonTask.execute(prefs.readToken(mContext), orderId, addons.getJSONObject(id).getJSONObject("menu_addon").getString("id") );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog and saves the venue currency under "currency" before opening
     * CartSummary. CLEAR_TOP removes any activities above an existing CartSummary.
     */
    private void gotoCartSummary() {
        String names = "";
        if(addon_names != null && addon_names.size() > 0){
            names = addon_names.get(0);
            for(int i = 1; i < addon_names.size(); i++){
                names = names + ", " + addon_names.get(i);
            }
        }

        enableActions();

            Intent resultIntent = new Intent(mContext, CartSummary.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
            preferenceUtilities.writeKeyValue(mContext, venue.getCurrency(), "currency");
            startActivity(resultIntent);
    }

    /**
     * Keeps the created item's id, then posts that item's addons first if it has any. Otherwise it
     * moves to the next item, or to the cart once the last item is done.
     */
    @Override
    public void PostOrderResponseFinish(String response) {
        if (response != null) {
            try {
                JSONObject jsonOrders = new JSONObject(response);
                JSONObject item = jsonOrders.getJSONObject("item");
                orderId = item.getString("id");

                // Addons come from the source item at idItemSent, not from the response.
                addons = itemsArray.getJSONObject(idItemSent).getJSONArray("addons");

                if( addons != null && addons.length() > 0) {
                    idSent = 0;
                    sendAddonItem(idSent);
                }
                else{
                    if( itemsArray.length() > (idItemSent+1)){
                        idItemSent++;
                        sendItem(idItemSent);
                    }
                    else{
                        gotoCartSummary();
                    }
                }


            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        else{
            enableActions();
            new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                    R.string.generic_error);
        }

    }

    /**
     * Walks the addons of the current item, then the remaining items. For example, with item 0
     * having two addons and item 1 having none, the order is item 0, addon 0, addon 1, item 1,
     * then the cart summary.
     */
    @Override
    public void PostAddonResponseFinish(String response) {
        if (response != null) {
            if( addons.length() > (idSent+1)){
                idSent++;
                sendAddonItem(idSent);
            }
            else{
                if( itemsArray.length() > (idItemSent+1)){
                    idItemSent++;
                    sendItem(idItemSent);
                }
                else{
                    gotoCartSummary();
                }
            }
        }
        else{
            enableActions();
            new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                    R.string.generic_error);
        }
    }

    /**
     * Deletes the id at orderDeleted and then advances it. Once every id is gone, the previous
     * items are posted.
     */
    @Override
    public void DeleteOrderResponseFinish(String response) {
        if (response != null){
            if(orderDeleted < orderIds.size()){
                deleteSingleOrder(orderIds.get(orderDeleted++));
            }
            else{
                gotoNextScreen();
            }
        }
        else{
            enableActions();
            new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                    R.string.generic_error);
        }
    }

    /**
     * With the old check-in removed, checks in at the previous order's venue.
     */
    @Override
    public void DeleteCheckinResponseFinish(String response) {
        if (response != null){
            PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
            postCheckinTask.cancel(true);
            postCheckinTask = null;
            postCheckinTask = new PostCheckinTask();
            postCheckinTask.postCheckinInterface = this;
            postCheckinTask.execute(preferenceUtilities.readToken(mContext), previous_venue_id);

        }
        else{
            enableActions();
            new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                    R.string.generic_error);
        }
    }


    /**
     * The dialog exists only once disableActions has run, hence the null check.
     */
    public void enableActions() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Creates a new non-cancelable spinner dialog with a transparent background, which blocks
     * input until enableActions dismisses it.
     */
    public void disableActions() {
        progressDialog = new ProgressDialog(mContext, R.style.MyTheme);
        progressDialog.setMessage("");
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
    }

    /**
     * Requests one page of venues. On success it replaces the trailing loading row with the
     * results and clears isLoading and is_searching so paging and search can run again.
     */
    public void getVenues(String page, String query, String merchantID, String latitude, String longitude){
        Log.i("VenueListFragment", "Mio-getVenues");

            Call<VenuesResponse> call = CaldenoClient.getCaldenoService(mContext).getVenues(page, query, merchantID, latitude, longitude);
            call.enqueue(new Callback<VenuesResponse>() {
                @Override
                public void onResponse(Call<VenuesResponse> call, Response<VenuesResponse> response) {
                    if (response.isSuccessful()) {
                        // Each pagination field is updated only when the response carries it, so
                        // earlier values remain otherwise.
                        if (response.body().getPagination() != null) {
                            if (response.body().getPagination().getTotalPages() != null) {
                                total_pages = response.body().getPagination().getTotalPages();
                            }

                            if (response.body().getPagination().getTotalCount() != null) {
                                total_count = response.body().getPagination().getTotalCount();
                            }

                            if (response.body().getPagination().getCurrentPage() != null) {
                                current_page = response.body().getPagination().getCurrentPage();
                            }

                            // If reading the next page throws, next_page keeps its previous value.
                            try {
                                next_page = response.body().getPagination().getNextPage();
                            } catch (Exception e) {
                            }
                        }

                        Log.d("VenueListFragment", "getVenuesSize: " + response.body().getVenues().size());

                        // Removes the loading row, which is the last entry. After removal the size
                        // equals its old index, for example size 21 becomes 20 and item 20 is
                        // reported removed.
                        venuesArray.remove(venuesArray.size() - 1);
                        adapter.notifyItemRemoved(venuesArray.size());

                        venuesArray.addAll(response.body().getVenues());
                        adapter.notifyDataSetChanged();
                        isLoading = false;

                        enableActions();
                        is_searching = false;
                    }
                    else {
                        // A refused page ends its loading as a failure does, so search and paging
                        // can run again.
                        endFailedPage();
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title,
                                R.string.generic_error);
                    }
                }

                @Override
                public void onFailure(Call<VenuesResponse> call, Throwable t) {
                    endFailedPage();
                    new DialogUtilities().showDialog(getActivity(), R.string.generic_error_title,
                            t.getLocalizedMessage());
                }
            });

    }

    /** Removes the loading row of a page that did not arrive and lets paging and search run again. */
    private void endFailedPage() {
        // Drops the trailing loading row and clears both flags so a later scroll or search can
        // retry.
        venuesArray.remove(venuesArray.size() - 1);
        adapter.notifyItemRemoved(venuesArray.size());
        isLoading = false;
        is_searching = false;
        enableActions();
    }
}
