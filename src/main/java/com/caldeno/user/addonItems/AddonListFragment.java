/*
 * Shows one product's name, description and image, read from the host activity's intent extras,
 * above a multiple-choice list of add-ons whose rows come from the shared AddonContent data, and
 * reports each add-on toggle to the host. onCreate builds the adapter, onCreateView fills the
 * product header and starts the Glide image load, and onListItemClick flips the "checked" flag in
 * AddonContent.ITEMS, restyles the tapped row and calls onItemSelected. checkExclusive makes
 * categories whose items are marked "single" behave as single-choice. The host is bound in
 * onAttach and replaced by a no-op callback in onDetach.
 */
package com.caldeno.user.addonItems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.R;
import com.caldeno.user.adapters.AddonAdapter;

import java.util.List;
import java.util.Map;

/**
 * A list fragment representing a list of Addons.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class AddonListFragment extends ListFragment {

    private static final String TAG = "ContentValues";

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Product fields copied from the intent extras each time onCreateView runs; each is null when
     * its key is missing.
     */
    private String itemName;
    private String itemId;
    private String itemPrice;
    private String itemDescription;
    private String itemImage;
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Built once in onCreate; onListItemClick calls notifyDataSetChanged on it so that rows
     * unchecked by checkExclusive are redrawn.
     */
    AddonAdapter addonAdapter;
    /**
     * The host activity captured in onCreate, used to resolve colours and to show the out-of-stock
     * dialog.
     */
    Context mContext;
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(AddonContent.AddonItem addonItem, Boolean isChecked, List<Map<String, String>> addons);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(AddonContent.AddonItem addonItem, Boolean isChecked, List<Map<String, String>> addons) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AddonListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Data keys are paired by index with the view ids below: "name" fills textViewAddonName
        // and "price" fills textViewAddonPrice.
        String[] from = {"name", "price"};
        List<Map<String, String>> addons = AddonContent.getAddons();
        setHasOptionsMenu(true);
        addonAdapter = new AddonAdapter(
                getActivity(),
                addons,
                R.layout.addon_item_list, from,
                new int[]{R.id.textViewAddonName, R.id.textViewAddonPrice});
        setListAdapter(addonAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addon_list, container, false);
        // Extras come from the activity's launching intent, so the host must be started with an
        // extras bundle carrying the item_* keys read below.
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        itemName = bundle.getString("item_name");
        itemId = bundle.getString("item_id");
        itemPrice = bundle.getString("item_price");
        itemDescription = bundle.getString("item_description");
        itemImage = bundle.getString("item_image");

        ImageView imageViewProduct = view.findViewById(R.id.imageViewProduct);
        TextView textViewCaloriesLink = view.findViewById(R.id.textViewCaloriesLink);
        textViewCaloriesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the calories link hands a fixed nutrition document URL to whichever app
                // handles ACTION_VIEW.
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("https://menu.example/content/FullNutrition.pdf"));
                startActivity(myIntent);
            }
        });
        final ProgressBar progressBar = view.findViewById(R.id.progress);
        TextView textViewProductName = view.findViewById(R.id.textViewProductName);
        TextView textViewProductDescription = view.findViewById(R.id.textViewProductDescription);
        textViewProductName.setText(itemName);
        textViewProductDescription.setText(itemDescription);
        LinearLayout layoutNutrition = view.findViewById(R.id.linearLayoutNutrition);
        layoutNutrition.setVisibility(View.GONE);
        // The placeholder shows until itemImage loads; the listener hides the progress spinner on
        // both success and failure.
        Glide.with(this)
                .load(itemImage)
                .placeholder(R.drawable.default_cover_photo)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);

                        // Returning false leaves Glide's own handling in place, so it still
                        // applies its result to imageViewProduct.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageViewProduct);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Only reached when onSaveInstanceState stored a valid position.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing at attach time means onListItemClick never has to check the host's type.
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
     * Unchecks every item whose "exclusive" value is "single" and whose "category" equals the
     * given one. The inner loop starts at j = i, so an item's own row always satisfies the
     * category match, and the outcome for each item depends only on its own fields. Example: items
     * 2 and 5 are both "single" in "Sauce"; checkExclusive("Sauce") sets both to "false" and
     * leaves items of other categories untouched.
     */
    public void checkExclusive(String category) {
        for (int i = 0; i < AddonContent.ITEMS.size(); i++) {
            for (int j = i; j < AddonContent.ITEMS.size(); j++) {
                if (AddonContent.ITEMS.get(i).get("exclusive").equals("single") && AddonContent.ITEMS.get(i).get("category").equals(AddonContent.ITEMS.get(j).get("category")) && category.equals(AddonContent.ITEMS.get(i).get("category"))) {
                    AddonContent.setChecked(i, "false");
                    Log.d(TAG, AddonContent.ITEMS.get(i).get("name"));
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Rows are matched to data by position: the tapped position indexes AddonContent.ITEMS,
        // and that row's "id" selects the AddonItem from ITEM_MAP.
        String item_id = AddonContent.ITEMS.get(position).get("id");
        AddonContent.AddonItem addonItem = AddonContent.ITEM_MAP.get(item_id);
        if (addonItem.id == addonItem.name) {
            return;
        }
        Log.d(TAG, "outOfStock1-----");
        // Only the exact lowercase "true" marks the add-on as unavailable; a generic error dialog
        // is shown and nothing is toggled or reported.
        if (addonItem.outOfStock.equals("true")) {
            Log.d(TAG, "outOfStock: " + addonItem.outOfStock);
            new DialogUtilities().showDialog(mContext, getString(R.string.menu_generic_error), getString(R.string.menu_generic_error_body));
            return;
        }
        // Stays false on the uncheck branch, so the callback reports removals as well as
        // additions.
        Boolean isSelected = false;
        ImageView imageViewAddonCheck = view.findViewById(R.id.imageViewAddonCheck);
        TextView textViewAddonName = view.findViewById(R.id.textViewAddonName);
        TextView textViewAddonPrice = view.findViewById(R.id.textViewAddonPrice);
        // An already-checked item (any case of "true") is unchecked and drawn in the subtitle
        // colour; no exclusivity check is needed when a choice is removed.
        if (addonItem.checked.equalsIgnoreCase("true")) {
            AddonContent.setChecked(position, "false");
            imageViewAddonCheck.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
            imageViewAddonCheck.setColorFilter(ContextCompat.getColor(mContext, R.color.colorSubtitle));
            textViewAddonName.setTextColor(ContextCompat.getColor(mContext, R.color.colorSubtitle));
            textViewAddonPrice.setTextColor(ContextCompat.getColor(mContext, R.color.colorSubtitle));
        } else {
            // The category is cleared before the tapped item is set to "true"; in the reverse
            // order, checkExclusive would also reset the new choice in a single-choice category.
            checkExclusive(addonItem.category);
            addonAdapter.notifyDataSetChanged();
            AddonContent.setChecked(position, "true");
            imageViewAddonCheck.setImageResource(R.drawable.ic_check_box_black_24dp);
            imageViewAddonCheck.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary));
            textViewAddonName.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            textViewAddonPrice.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            isSelected = true;
        }
        // The whole ITEMS list is passed after the update, so the host sees every row's current
        // "checked" value, including rows cleared by checkExclusive.
        mCallbacks.onItemSelected(addonItem, isSelected, AddonContent.ITEMS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while no position is activated, which is why the restore in
        // onViewCreated checks containsKey first.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * INVALID_POSITION unchecks the previously activated row, and any other value checks the given
     * row; either way the position is kept for onSaveInstanceState.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }
}
