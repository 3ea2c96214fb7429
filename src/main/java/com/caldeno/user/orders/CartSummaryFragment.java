package com.caldeno.user.orders;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.caldeno.user.R;
import com.caldeno.user.adapters.MenuAdapter;

import java.util.List;
import java.util.Map;

/*
 * This fragment displays the items already added to cart and available for purchase
 * 
 */
public class CartSummaryFragment extends ListFragment {
	
	/**
	 * Never null. When detached, clicks go to a no-op, so callers need no null check.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(CartItemsContent.OrderItem item, int pos) {
		}
	};
	private MenuAdapter menuAdapter = null;

	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(CartItemsContent.OrderItem orderItem, int pos);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_summary, container, false);
        
		// Row keys pair by position with the view ids passed next. Both arrays must keep the same
		// order and length.
		String[] info = { "name","addonNames", "count","priceFormat" };
        // This is the shared static list itself, so later changes to CartItemsContent show once
        // the adapter is notified.
        List<Map<String, String>> orders_list = CartItemsContent.getOrders();

        menuAdapter = new MenuAdapter(getActivity(), orders_list, R.layout.summary_order_list, info,
		    new int[] { R.id.textViewSummaryItemName, R.id.textViewSummaryAddonName,R.id.textViewSummaryCount, R.id.textViewSummaryItemPrice });
		
		((CartSummary)getActivity()).setAdapter(menuAdapter);
		setListAdapter(menuAdapter);
		
        return view;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    getListView();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.

		String item_id = CartItemsContent.ITEMS.get(position).get(CartItemsContent.orderId);
		CartItemsContent.OrderItem item = CartItemsContent.ITEM_MAP.get(item_id);
		mCallbacks.onItemSelected(item,position);
	}
	
}
