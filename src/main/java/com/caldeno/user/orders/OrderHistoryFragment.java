/*
 * Shows the user's past orders and opens one when tapped. onCreateView binds an adapter to
 * OrderHistoryContent's shared rows, stores it in OrderHistoryContent.mMenuAdapter and starts a
 * history request with the stored token. GetOrderHistoryResponseFinish parses the reply into those
 * rows and notifies the adapter. A tap looks up the OrderItem by the row's id and starts a
 * single-order request; its reply is stored in preferences before SingleOrderListActivity opens. A
 * null reply from either request shows the generic error dialog.
 */
package com.caldeno.user.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.ListFragment;

import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.adapters.MenuAdapter;
import com.caldeno.user.tasks.GetOrderHistoryInterface;
import com.caldeno.user.tasks.GetOrderHistoryTask;
import com.caldeno.user.tasks.GetSingleOrderInterface;
import com.caldeno.user.tasks.GetSingleOrderTask;

import java.util.List;
import java.util.Map;

/*
 * This fragment displays order history 
 * 
 */
public class OrderHistoryFragment extends ListFragment implements GetOrderHistoryInterface, GetSingleOrderInterface {

	/**
	 * Each request replaces its task with a new instance before executing, so these initial
	 * objects are only cancelled, never run.
	 */
	GetSingleOrderTask getSingleOrderTask = new GetSingleOrderTask();
	GetOrderHistoryTask getOrderHistoryTask = new GetOrderHistoryTask();
	View view;
	Context mContext;
	private static final String TAG = "OrderHistoryFragment";
	Boolean isDisabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        mContext = getActivity();

        view = inflater.inflate(R.layout.fragment_order_history, container, false);
        // Each row key is shown in the view id at the same index: name in
        // textViewOrderHistoryName, orderId in textViewOrderHistoryId, and so on.
        String[] info = { "name","orderId", "date","priceFormat","status" };
        List<Map<String, String>> orders_list = OrderHistoryContent.getOrders();
        OrderHistoryContent.mMenuAdapter = new MenuAdapter(getActivity(), orders_list, R.layout.order_history_list, info,
		    new int[] { R.id.textViewOrderHistoryName, R.id.textViewOrderHistoryId, R.id.textViewOrderHistoryDate,R.id.textViewOrderHistoryPrice, R.id.textViewOrderHistoryState });
		setListAdapter(OrderHistoryContent.mMenuAdapter);

        
        PreferenceUtilities pf = new PreferenceUtilities();
        
        // A request still running from an earlier view is cancelled first. The callback field is
        // set before execute so the reply reaches this fragment.
        this.getOrderHistoryTask.cancel(true);
        this.getOrderHistoryTask = null;
        this.getOrderHistoryTask = new GetOrderHistoryTask();
        this.getOrderHistoryTask.getOrderHistoryInterface = this;
        this.getOrderHistoryTask.execute(pf.readToken(mContext));

        return view;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		// Rows carry the order id, so a tap goes from position to row to id to OrderItem; the
		// position must still match ITEMS when the click happens.
		String orderId = OrderHistoryContent.ITEMS.get(position).get(OrderHistoryContent.orderId);
		OrderHistoryContent.OrderItem item = OrderHistoryContent.ITEM_MAP.get(orderId);
		onItemSelected(item, position);
	}
	
	public void onItemSelected(OrderHistoryContent.OrderItem item, int pos) {
        PreferenceUtilities pf = new PreferenceUtilities();
        this.getSingleOrderTask.cancel(true);
        this.getSingleOrderTask = null;
        this.getSingleOrderTask = new GetSingleOrderTask();
        this.getSingleOrderTask.getSingleOrderInterface = this;
        this.getSingleOrderTask.execute(pf.readToken(mContext), item.orderId);
	}
	/**
	 * Both helpers look up views in this fragment's layout and skip any id the layout lacks, since
	 * findViewById then returns null.
	 */
	private void enableActions(){
		isDisabled = false;
		Button btn = view.findViewById(R.id.buttonPlaceOrder);
		if (btn != null){
			btn.setEnabled(true);
		}
		ProgressBar pb = view.findViewById(R.id.progressBarCartSummary);
		if (pb != null){
	    	pb.setVisibility(View.INVISIBLE);
		}

	}
	private void disableActions(){
		isDisabled = true;
		Button btn = view.findViewById(R.id.buttonPlaceOrder);
		if (btn != null){
			btn.setEnabled(false);
		}
		ProgressBar pb = view.findViewById(R.id.progressBarCartSummary);
		if (pb != null){
			pb.bringToFront();
	    	pb.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void GetOrderHistoryResponseFinish(String output) {
        if (output != null){
    		Log.i(TAG, output);
    		// Refills the static lists in place. The adapter holds the same list, so notifying it
    		// of the change redraws the new rows.
    		OrderHistoryContent.getJsonOrders(mContext, output);
    		ProgressBar pb = view.findViewById(R.id.progressBarOrderHistory);
    		if (pb != null){
    			pb.bringToFront();
    			pb.setVisibility(View.INVISIBLE);
    			pb.getRootView().invalidate();
    		}
    		// Null until onCreateView has run; the check means a reply that arrives without an
    		// adapter only refills the data.
    		if (OrderHistoryContent.mMenuAdapter != null)
    			OrderHistoryContent.mMenuAdapter.notifyDataSetChanged();
        }
        else{
			new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
        }
	}

	@Override
	public void GetSingleOrderResponseFinish(String output) {
		if (output != null){
			PreferenceUtilities pf = new PreferenceUtilities();
			// The intent carries no extras, so the full single-order response travels only through
			// this stored "single_order" value.
			pf.writeKeyValue(mContext, output, "single_order");
			Intent singleOrderIntent = new Intent(mContext, SingleOrderListActivity.class);
			// With CLEAR_TOP, an existing SingleOrderListActivity in the task is reused and the
			// activities above it are closed.
			singleOrderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
    			this.startActivity(singleOrderIntent);
            }
            catch (Exception e){
            }
    		
        }
        else{
			new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error);
        }
	}

}
