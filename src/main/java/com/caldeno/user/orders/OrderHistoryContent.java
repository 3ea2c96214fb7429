/*
 * Turns an order-history JSON response into list rows and a map from order id to OrderItem, kept
 * in two static structures. getJsonOrders clears both and keeps only orders whose venue matches
 * the app's merchant id. For each kept order it maps the state to a display label, converts the
 * creation time to local time and hands an OrderItem to addItem. The static mMenuAdapter is
 * assigned by the history screen and holds ITEMS itself, so after a refill the screen only needs
 * to notify it.
 */
package com.caldeno.user.orders;

import android.content.Context;

import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.adapters.MenuAdapter;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order history parsed from the server response.
 * 
 */
public class OrderHistoryContent {

	/**
	 * The past orders as list rows.
	 */
    public static List<Map<String, String>> ITEMS = new ArrayList<Map<String, String>>();

	/**
	 * A map of past orders, by ID.
	 */
	public static Map<String, OrderItem> ITEM_MAP = new HashMap<String, OrderItem>();

    /**
     * Shared so the code that receives the server reply can tell the adapter showing ITEMS to
     * redraw; it stays null until a screen assigns it.
     */
    public static MenuAdapter mMenuAdapter = null;

	public static String orderId = "orderId";
	public static String name = "name";
	public static String status = "status";
	public static String price = "price";
	public static String priceFormat = "priceFormat";
	public static String date = "date";
	
	
	public static String pf_orders_key = "order_history";

	/**
	 * A repeated orderId replaces the map entry but appends another row, so the list and the map
	 * can differ in size.
	 */
	public static void addItem(OrderItem item) {
		
		Map<String, String> map = new HashMap<String, String>();
        map.put(orderId, item.orderId);
        map.put(name, item.name);
        map.put(status, item.status);
        map.put(price, item.price);
        map.put(priceFormat, item.priceFormat);
        map.put(date, item.date);

        ITEMS.add(map);
        ITEM_MAP.put(item.orderId, item);
    }
	
	public static void clearOrderHistory(){
		ITEMS.clear();
		ITEM_MAP.clear();
	}
	
	public static List<Map<String, String>> getOrders(){
		return ITEMS;
	}
	//parse orders from json
	public static List<Map<String, String>> getJsonOrders(Context context, String orders){
		clearOrderHistory();
		try {
			JSONObject jObject = new JSONObject(orders);
			JSONArray orders_array = jObject.getJSONArray("orders");
			for (int i=0; i< orders_array.length() ; i++){
				JSONObject item = orders_array.getJSONObject(i);

				JSONObject venueObj = item.getJSONObject("venue");
				// A missing venue or merchant_id throws JSONException, which ends the whole parse
				// and not just this order.
				String merchantId = venueObj.getString("merchant_id");
				// a merchant id of "-1" shows orders from every venue
				if (context.getString(R.string.merchant_id).equals("-1") || merchantId.equals(context.getString(R.string.merchant_id))){
					String orderId = item.getString("id");
					String orderState = item.getString("state");
					String orderStateLabel = "";
					// Known states map to string resources; any other state leaves the label empty
					// instead of showing the raw value.
					if (orderState.equals("pending_approval")){
						orderStateLabel = context.getString(R.string.order_submitted);
					}
					else if(orderState.equals("pending_payment")){
						orderStateLabel = context.getString(R.string.order_processing);
					}
					else if (orderState.equals("pending_preparation")){
						orderStateLabel = context.getString(R.string.order_making);
					}
					else if (orderState.equals("pending_delivery")){
						orderStateLabel = context.getString(R.string.ready_for_pickup);
					}
					else if (orderState.equals("closed")){
						orderStateLabel = context.getString(R.string.order_closed);
					}
					else if (orderState.equals("payment_failed")){
						orderStateLabel = context.getString(R.string.order_payment_failed);
					}
					else if (orderState.equals("rejected")){
						orderStateLabel = context.getString(R.string.order_rejected);
					}
			
					
					String orderPrice = item.getString("total");
					String orderDate = item.getString("created_at");
					SimpleDateFormat formatter = new SimpleDateFormat(
						    "yyyy-MM-dd'T'HH:mm:ss");
	
					Date date = null;
					try {
						// Created times are read as UTC. DateFormat.parse(String) ignores text
						// after the seconds, so a trailing zone marker or fraction still parses. A
						// value that doesn't fit the pattern leaves date null.
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						date = formatter.parse(orderDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Shown in the device time zone as day/month/year with a 24-hour hour field, or
					// as received when it can't be read.
					SimpleDateFormat displayFormatter = new SimpleDateFormat(
						    "dd/MM/yyyy HH:mm:ss");
					displayFormatter.setTimeZone(TimeZone.getDefault());
	
					String dateString = date != null ? displayFormatter.format(date) : orderDate;
					String orderVenue = "";
					if (venueObj != null){
						if (venueObj.has("name"))							
							orderVenue = venueObj.getString("name");
					}
					addItem(new OrderHistoryContent.OrderItem(context, orderId, orderVenue,orderStateLabel, orderPrice, dateString));
				}

			}
			
		  } catch (JSONException e) {
			  
			  // A parse error stops the loop; rows added before it stay and are returned.
			  e.printStackTrace();
		  }
		return ITEMS;
	}
	
	
	public static class OrderItem {
		String orderId;
		String name;
		String status;
		String price;
		String priceFormat;
		String date;
		
		public OrderItem(Context context, String orderId, String name,String status, String price, String date){
			this.orderId = orderId;
			this.name = name;
			this.status = status;
			this.price = price;
	        NumberFormat nf = NumberFormat.getCurrencyInstance();
	        String currency_code = new PreferenceUtilities().readKeyValue(context, "currency");
	        try {
	            nf.setCurrency(Currency.getInstance(currency_code));
	        }
	        catch(Exception excep){
	        }

	        // Price is in minor units: a total of "4599" becomes 45.99, formatted with the stored
	        // currency, or with the locale default when that code is missing or unknown.
	        this.priceFormat = nf.format(Float.parseFloat(price)/100);
	        this.date = date;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return name;
		}
		
		
	}
}
