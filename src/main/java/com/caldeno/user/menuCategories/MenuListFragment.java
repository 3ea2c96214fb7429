/*
 * Shows a venue's menu categories as a list below a header with the venue's address, distance and
 * cover photo. Categories come from the host activity's intent extras or, when absent, from a
 * chain of requests: fetch the venue, require it to be open, fetch the current check-in and, if it
 * belongs to this venue, load the menu. Inside the check-in step a mismatch or any failure deletes
 * the check-in; DeleteCheckinResponseFinish then posts a new one, and PostCheckinResponseFinish
 * stores it and loads the menu. Every path turns categories into the same row maps for
 * MenuAddonAdapter, and onListItemClick reads that shared categories list offset by the header
 * row.
 */
package com.caldeno.user.menuCategories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.bumptech.glide.Glide;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.adapters.MenuAddonAdapter;
import com.caldeno.user.data.model.CheckinResponse;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.model.menus.CategoriesItem;
import com.caldeno.user.data.model.menus.GetMenuResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.menuItems.MenuItemListActivity;
import com.caldeno.user.menuItems.MenuItemListFragment;
import com.caldeno.user.tasks.DeleteCheckinInterface;
import com.caldeno.user.tasks.DeleteCheckinTask;
import com.caldeno.user.tasks.GetMenuItemsInterface;
import com.caldeno.user.tasks.GetMenuItemsTask;
import com.caldeno.user.tasks.PostCheckinInterface;
import com.caldeno.user.tasks.PostCheckinTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list fragment representing a list of menu categories.
 * List items can be given an 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link
 * Callbacks} interface.
 */
public class MenuListFragment extends ListFragment implements PostCheckinInterface, DeleteCheckinInterface, GetMenuItemsInterface {


    /**
     * Set in onCreate and read by the network callbacks for dialogs, preferences and client
     * lookups.
     */
    Context mContext;

    String TAG = "MenuListFragment";

    Venue venue;

    /**
     * Stays null until filled from extras or a menu response; null in onCreate selects the network
     * path, and row taps index into this list.
     */
    List<CategoriesItem>  categories = null;

    /**
     * The three task fields are replaced with fresh instances, with the listener re-attached,
     * before each run rather than being executed again.
     */
    PostCheckinTask postCheckinTask = new PostCheckinTask();

    DeleteCheckinTask deleteCheckinTask = new DeleteCheckinTask();

    GetMenuItemsTask getMenuItemsTask = new GetMenuItemsTask();

    /**
     * Only the "name" key is bound through these two arrays, to textViewCategoryName in the row
     * layout; the other map keys travel in the rows but are not bound here.
     */
    String[] fromColumns = { "name" };

    int[] toViews = { R.id.textViewCategoryName };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        // Listeners are attached before any task can run, so each completion reaches this
        // fragment.
        getMenuItemsTask.getMenuItemsInterface = this;

        // Reads the hosting activity's intent, not fragment arguments; the activity must be
        // started with extras or the getParcelable calls below throw on null.
        Bundle bundle = getActivity().getIntent().getExtras();

        // The venue is needed by the network path below and by onViewCreated to fill the header.
        if(bundle.getParcelable("venue")!=null)
            venue = Parcels.unwrap(bundle.getParcelable("venue"));

        // Present when this screen was opened from a parent category's tap in onListItemClick, in
        // which case no request is made.
        if(bundle.getParcelable("categories")!=null) {
            Log.d("DEBA", "categories");
            categories = Parcels.unwrap(bundle.getParcelable("categories"));
        }

        postCheckinTask.postCheckinInterface=this;
        deleteCheckinTask.deleteCheckinInterface=this;

        if(categories==null)
        {
            Log.d("DEBA", "vacio1");
            // Fetches the venue again by id so the open flag and menu URL are current; this needs
            // a venue in the extras.
            CaldenoClient.getCaldenoService(getContext()).getVenue(venue.getId()).enqueue(new Callback<VenueResponse>() {
                @Override
                public void onResponse(Call<VenueResponse> call, Response<VenueResponse> response) {
                    Log.d("DEBA", "1114");
                    if (response.isSuccessful()) {

                        Log.d("DEBA", "1113");

                        // A successful response without a venue ends the chain silently and no
                        // adapter is set.
                        if (response.body().getVenue() != null) {
                            Log.d("DEBA","1112");
                            // The fetched venue replaces the one from the extras for all later
                            // steps, including the check-in comparison and menu URL.
                            venue = response.body().getVenue();

                            // A closed venue stops the chain with an exit dialog and no check-in
                            // is touched.
                            if (venue.getIsOpen()) {

                                // Captured by the nested callbacks to read the token passed to the
                                // delete task.
                                PreferenceUtilities pf = new PreferenceUtilities();

                                Log.d("DEBA", "111");
                                CaldenoClient.getCaldenoService(mContext)
                                        .getCurrentCheckin().enqueue(new Callback<CheckinResponse>() {
                                    @Override
                                    public void onResponse(Call<CheckinResponse> call, Response<CheckinResponse> response) {
                                        Log.d("DEBA", "110");
                                        // Requires exactly 200, narrower than isSuccessful; a 204,
                                        // for example, falls to the delete branch.
                                        if (response.isSuccessful() && response.code()==200) {

                                            Log.d("DEBA",response.body().toString());

                                            // Only a check-in at this same venue lets the menu
                                            // load directly; a check-in elsewhere is deleted and
                                            // replaced by one here.
                                            if (venue.getId().equals(response.body().getCheckIn().getVenue().getId())) {
                                                Log.d("DEBA2", "getCurrentCheckin");
                                                CaldenoClient.getCaldenoService(mContext).getMenu(venue.getUrls().getMenu().toString()).enqueue(new Callback<GetMenuResponse>() {
                                                    @Override
                                                    public void onResponse(Call<GetMenuResponse> call, Response<GetMenuResponse> response) {
                                                        Log.d("DEBA4", "getCurrentCheckin");
                                                        if(response.isSuccessful() && response.code()==200) {
                                                            Log.d("DEBA41", "getCurrentCheckin");
                                                            // Overwrites the shared list so later taps index the
                                                            // categories that produced these rows.
                                                            categories = response.body().getCategories();

                                                            List<Map<String, String>> menuList = new ArrayList<Map<String,String>>();

                                                            // One map per category, in the same order, so row i
                                                            // below the header matches categories index i.
                                                            for(CategoriesItem menusItem: categories){

                                                                Map<String, String> map = new HashMap<>();
                                                                map.put("id", menusItem.getId());
                                                                map.put("name", menusItem.getName());
                                                                // A category with no list photo gets an empty string
                                                                // rather than null.
                                                                map.put("list_view_photo", menusItem.getListViewPhoto()!=null
                                                                                            ?menusItem.getListViewPhoto().getOriginalUrl()
                                                                                            :"");
                                                                map.put("itemsUrl", menusItem.getUrls().getItems());
                                                                menuList.add(map);
                                                            }

                                                            // Rows use the menu_list layout; the header added in
                                                            // onViewCreated sits above them.
                                                            setListAdapter(new MenuAddonAdapter(getActivity(), menuList, R.layout.menu_list, fromColumns, toViews));

                                                        }
                                                        else{
                                                            // The old task is cancelled and swapped for a new
                                                            // one because it is not re-run; its result arrives
                                                            // in DeleteCheckinResponseFinish, which then posts a
                                                            // check-in for this venue.
                                                            deleteCheckinTask.cancel(true);
                                                            deleteCheckinTask = null;
                                                            deleteCheckinTask = new DeleteCheckinTask();
                                                            deleteCheckinTask.deleteCheckinInterface = MenuListFragment.this;
                                                            deleteCheckinTask.execute(pf.readToken(mContext));
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<GetMenuResponse> call, Throwable t) {
                                                        // A failed menu request also restarts the check-in
                                                        // through delete then post.
                                                        deleteCheckinTask.cancel(true);
                                                        deleteCheckinTask = null;
                                                        deleteCheckinTask = new DeleteCheckinTask();
                                                        deleteCheckinTask.deleteCheckinInterface = MenuListFragment.this;
                                                        deleteCheckinTask.execute(pf.readToken(mContext));
                                                    }
                                                });
                                            } else {
                                                // Checked in at a different venue: delete that
                                                // check-in so a new one can be posted for this
                                                // venue.
                                                Log.d("DEBA3", "getCurrentCheckin");
                                                deleteCheckinTask.cancel(true);
                                                deleteCheckinTask = null;
                                                deleteCheckinTask = new DeleteCheckinTask();
                                                deleteCheckinTask.deleteCheckinInterface = MenuListFragment.this;
                                                deleteCheckinTask.execute(pf.readToken(mContext));
                                            }

                                        } else {
                                            // Any non-200 reply for the current check-in takes the
                                            // same delete-then-post route.
                                            deleteCheckinTask.cancel(true);
                                            deleteCheckinTask = null;
                                            deleteCheckinTask = new DeleteCheckinTask();
                                            deleteCheckinTask.deleteCheckinInterface = MenuListFragment.this;
                                            deleteCheckinTask.execute(pf.readToken(mContext));
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<CheckinResponse> call, Throwable t) {
                                        // A transport failure on the check-in request is treated
                                        // like a mismatch.
                                        Log.d("DEBA", "onFailure");
                                        deleteCheckinTask.cancel(true);
                                        deleteCheckinTask = null;
                                        deleteCheckinTask = new DeleteCheckinTask();
                                        deleteCheckinTask.deleteCheckinInterface = MenuListFragment.this;
                                        deleteCheckinTask.execute(pf.readToken(mContext));
                                    }
                                });
                            }
                            else {
                                // The dialog text comes from the venue_closed string.
                                new DialogUtilities().showDialogExit(mContext, getString(R.string.venue_closed));

                            }
                        }
                    }
                    else {

                        // An unsuccessful venue reply shows the generic error and leaves the list
                        // empty.
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
                    }
                }

                @Override
                public void onFailure(Call<VenueResponse> call, Throwable t) {
                    // A transport failure on the venue request ends the chain with the same error.
                    new DialogUtilities().showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
                }
            });

        }else{

            // Categories from the extras are turned into rows at once, so the adapter exists
            // before the view is built.
            Log.d("DEBA", "vacio2");
            Log.d("DEBA", categories.toString());
            List<Map<String, String>> menuList = new ArrayList<Map<String,String>>();
            for(CategoriesItem menusItem: categories){
                Map<String, String> map = new HashMap<>();
                map.put("id", menusItem.getId());
                map.put("name", menusItem.getName());
                map.put("list_view_photo", menusItem.getListViewPhoto()!=null
                                            ?menusItem.getListViewPhoto().getOriginalUrl()
                                            :"");
                map.put("itemsUrl", menusItem.getUrls().getItems());
                menuList.add(map);
            }
            setListAdapter(new MenuAddonAdapter(getActivity(), menuList, R.layout.menu_list, fromColumns, toViews));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is built here rather than in onCreate because the list view exists only once
        // the view is created.
        ListView lv = getListView();

        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // Inflate the header
        View header = inflater.inflate(R.layout.category_header, null, false);

        ((TextView)header.findViewById(R.id.venue_detail_address)).setText(venue.getAddress());
        // The unit string decides which distance field is shown: a text containing "kms" selects
        // the kilometre value, anything else the other one.
        String unit = mContext.getString(R.string.miles_km);

        if(unit.contains("kms")) {

            // Distances round up, so 2.1 becomes 3 followed by the unit text; a null distance
            // leaves the location view as the layout sets it.
            if(venue.getDistanceKm()!=null) {
                ((TextView) header.findViewById(R.id.venue_detail_location)).setText(
                        (int) Math.ceil(venue.getDistanceKm().doubleValue()) + unit);
            }
        }
        else{
            if(venue.getDistance()!=null) {
                ((TextView) header.findViewById(R.id.venue_detail_location)).setText(
                        (int) Math.ceil(venue.getDistance().doubleValue()) + unit);
            }
        }

        // The cover photo must be present; the image gets corners of radius 5 with no margin and a
        // default cover until it loads.
        Glide.with(mContext).load(venue.getCoverPhoto().getOriginalUrl()).placeholder(R.drawable.default_cover_photo)
                .dontAnimate()
                .bitmapTransform(new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), 5, 0))
                .into((ImageView) header.findViewById(R.id.imageViewBanner));
        // Add the header to the list.
        lv.addHeaderView(header);


        // Restore the previously activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                // The saved position is a ListView position, which counts the header row.
                setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Enforces the host contract at attach time so onListItemClick can call mCallbacks without
        // a type check.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * A tap on the first category row arrives as position 1 and reads categories.get(0).
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Position 0 is the header view.
        if(position>0) {
            String menuItemsurl = categories.get(position - 1).getUrls().getItems();

            // A category with subcategories opens another category screen, whose onCreate finds
            // the categories extra and skips every request.
            if (categories.get(position - 1).getSubcategories() != null && categories.get(position - 1).getSubcategories().size() > 0) {

                Log.d("DEBA", "robin1");

                Intent intent = new Intent(getActivity(), MenuListActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("venue", Parcels.wrap(venue));
                bundle.putParcelable("categories", Parcels.wrap(categories.get(position - 1).getSubcategories()));

                intent.putExtras(bundle);

                startActivity(intent);

            } else {

                Log.d("DEBA", "robin2");

                // Stores the category name under the key "selected_category" before handing its
                // items URL to the host.
                new PreferenceUtilities().writeKeyValue(getActivity(), categories.get(position - 1).getName(), "selected_category");

                mCallbacks.onItemSelected(menuItemsurl);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no row was activated, so restore in onViewCreated finds no key.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the row stored earlier; any other value checks that row, and
     * either way it becomes the stored position.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public void DeleteCheckinResponseFinish(String output) {

        Log.d("DEBA3", "DeleteCheckinResponseFinish");
        Log.d("DEBA3", String.valueOf(output));

        if (output != null) {

            PreferenceUtilities pf = new PreferenceUtilities();

            postCheckinTask.cancel(true);
            postCheckinTask = null;
            postCheckinTask = new PostCheckinTask();
            postCheckinTask.postCheckinInterface=this;
            postCheckinTask.execute(pf.readToken(mContext),venue.getId());
        }
        else{
            new DialogUtilities().showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
        }
    }


    /**
     * Ends the delete-then-post route: saves the check-in, records the venue and loads the menu
     * into the list.
     */
    @Override
    public void PostCheckinResponseFinish(String output) {

        PreferenceUtilities pf = new PreferenceUtilities();

        // The stored promo value is cleared before the outcome is checked, so it is emptied even
        // when posting fails.
        pf.writeKeyValue(mContext, "", "promo_value");

        if(output!=null){

            // Stores the result under "checkin" and the venue object under "CURRENT_VENUE"; the
            // cast below requires MenuListActivity as host.
            pf.writeKeyValue(mContext, output,"checkin");

            pf.putObject(mContext,"CURRENT_VENUE",venue);

            ((MenuListActivity)getActivity()).clearData();

                CaldenoClient.getCaldenoService(getContext()).getMenu(venue.getUrls().getMenu().toString()).enqueue(new Callback<GetMenuResponse>() {
                    @Override
                    public void onResponse(Call<GetMenuResponse> call, Response<GetMenuResponse> response) {
                        // Unlike the first menu load, any 2xx reply is accepted here.
                        if(response.isSuccessful()) {

                            // Refills the shared list so taps match the rows built from this
                            // response.
                            categories = response.body().getCategories();

                            List<Map<String, String>> menuList = new ArrayList<Map<String,String>>();

                            for(CategoriesItem menusItem: categories){
                                Map<String, String> map = new HashMap<>();
                                map.put("id", menusItem.getId());
                                map.put("name", menusItem.getName());
                                map.put("list_view_photo", menusItem.getListViewPhoto()!=null
                                                            ?menusItem.getListViewPhoto().getOriginalUrl()
                                                            :"");
                                map.put("itemsUrl", menusItem.getUrls().getItems());
                                menuList.add(map);
                            }

                            setListAdapter(new MenuAddonAdapter(getActivity(), menuList, R.layout.menu_list, fromColumns, toViews));

                        }
                        else{
                            new DialogUtilities().showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
                        }

                    }

                    // A failed menu request shows the error; the list keeps whatever adapter it
                    // had, or none.
                    @Override
                    public void onFailure(Call<GetMenuResponse> call, Throwable t) {
                        new DialogUtilities().showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
                    }
                });

        }
        else{
            new DialogUtilities().showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
        }
    }

    @Override
    public void GetMenuItemsResponseFinish(String output) {

        if(output!=null) {

            Log.i(TAG,output);

            Log.d("DEBA",output);

            new PreferenceUtilities().writeKeyValue(mContext, output, "menu_items");

            Intent intent = new Intent(mContext, MenuItemListActivity.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable("venue", Parcels.wrap(venue));

            intent.putExtras(bundle);

            com.caldeno.user.menuItems.MenuItemListFragment fragment = new MenuItemListFragment();


            fragment.setArguments(bundle);

            // The context must be a FragmentActivity whose layout contains flMain.
            FragmentTransaction transaction = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.flMain, fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        }
        else{
            new DialogUtilities().showDialog(mContext,R.string.generic_error_title,R.string.generic_error);
        }
    }

    /**
     * Implemented by the host to receive the items URL of a category without subcategories.
     */
    public interface Callbacks {

        void onItemSelected(String menuItemsurl);
    }

    /**
     * A no-op used before attach and after detach so taps never reach a detached activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String menuItemsurl) {
        }
    };

    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The checked list position, header included, or INVALID_POSITION when none is checked.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Key for the activated position in the saved state bundle.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
}
