/*
 * Shows the menu rows that MenuItemContent.getMenu builds, through MenuAddonAdapter, under a
 * header showing the selected category name from preferences. A clicked row is resolved to its
 * MenuItem through ITEMS and ITEM_MAP. Out-of-stock items are greyed and answered with a dialog;
 * all other items go to the host activity through Callbacks. The host must implement Callbacks,
 * and after detach a no-op implementation takes its place.
 */
package com.caldeno.user.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.adapters.MenuAddonAdapter;

import java.util.List;
import java.util.Map;

public class MenuItemListFragment extends ListFragment {

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    public interface Callbacks {
        public void onItemSelected(MenuItemContent.MenuItem item);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(MenuItemContent.MenuItem item) {
        }
    };

    Context mContext;
    private Callbacks mCallbacks = sDummyCallbacks;
    private int mActivatedPosition = ListView.INVALID_POSITION;

    public MenuItemListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Entries pair by position: the name key fills textViewItemName, priceFormat fills
        // textViewItemPrice and description fills textViewItemDescription.
        String[] from = new String[] { MenuItemContent.name, MenuItemContent.priceFormat, MenuItemContent.description };
        int[] to = { R.id.textViewItemName, R.id.textViewItemPrice, R.id.textViewItemDescription };
        // Rebuilds the shared static menu each time the fragment is created, reading the menu JSON
        // from preferences.
        List<Map<String, String>> data = MenuItemContent.getMenu(getActivity());
        setHasOptionsMenu(true);
        setListAdapter(new MenuAddonAdapter(getActivity(), data, R.layout.menu_item_list, from, to));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        LayoutInflater li = getLayoutInflater(savedInstanceState);
        View header = li.inflate(R.layout.menuitem_header, null, false);
        // The header takes list position 0, which shifts every item's position up by one.
        lv.addHeaderView(header);
        PreferenceUtilities pu = new PreferenceUtilities();

        TextView textViewHeader = lv.findViewById(R.id.textViewMenuItemHeader);
        // The header shows whatever is stored under "selected_category".
        textViewHeader.setText(pu.readKeyValue(getActivity(), "selected_category"));
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time, so clicks can call mCallbacks later without a type check.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Position 0 is the header view.
        if (position != 0) {
            // Turns the list position into an index in ITEMS; for example, a click at position 3
            // reads ITEMS.get(2).
            position = position - 1;
            String itemId = MenuItemContent.ITEMS.get(position).get("id");
            MenuItemContent.MenuItem item = MenuItemContent.ITEM_MAP.get(itemId);
            // Only the exact string "true" blocks selection; any other value, including "TRUE",
            // lets the item through.
            if (item.outOfStock.equals("true")) {
                view.setBackgroundColor(Color.LTGRAY);
                new DialogUtilities().showDialog(mContext, getString(R.string.menu_generic_error), getString(R.string.menu_generic_error_body));
            }
            else {
                mCallbacks.onItemSelected(MenuItemContent.ITEM_MAP.get(itemId));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activated position is saved only when one is set, and onViewCreated restores it.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Clearing unchecks the row that was activated before, then records INVALID_POSITION.
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
}
