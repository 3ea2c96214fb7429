/*
 * Keeps the cart in two static structures that are always filled together: a list of string rows
 * for list adapters, and a map from order id to OrderItem so an item can be found again.
 * getJsonOrders clears both and rebuilds them from a JSON object with an "items" array. It builds
 * one OrderItem per entry and passes it to addItem, which writes the row and the map entry.
 * Because both are shared statics, anything holding ITEMS sees each later refill.
 */
package com.caldeno.user.orders;

import android.content.Context;
import android.util.Log;

import com.caldeno.user.PreferenceUtilities;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class is used to cache items added to cart.
 * 
 */
public class CartItemsContent {

	/**
	 * The cart items as list rows.
	 */
    public static List<Map<String, String>> ITEMS = new ArrayList<Map<String, String>>();

	/**
	 * A map of cart items, by ID.
	 */
	public static Map<String, OrderItem> ITEM_MAP = new HashMap<String, OrderItem>();
	
	/**
	 * Row keys: each is both the key addItem writes and the name an adapter reads, so renaming one
	 * changes what the rows expose.
	 */
	public static String orderId = "orderId";
	public static String name = "name";
	public static String price = "price";
	public static String priceFormat = "priceFormat";
	public static String count = "count";
	public static String addonNames = "addonNames";
	public static String tax_type = "tax_type";
	
	
	public static String pf_orders_key = "order_items";

	/**
	 * A repeated orderId replaces the map entry but appends a second row, so the list can end up
	 * longer than the map.
	 */
	public static void addItem(OrderItem item) {
		
		Map<String, String> map = new HashMap<String, String>();
        map.put(orderId, item.orderId);
        map.put(name, item.name);
        map.put(price, item.price);
        map.put(priceFormat, item.priceFormat);
        map.put(count, item.count);
        map.put(addonNames, item.addonNames);
        map.put(tax_type, item.taxAmount);

        ITEMS.add(map);
        ITEM_MAP.put(item.orderId, item);
    }
	
	public static void clearOrdersMenu(){
		ITEMS.clear();
		ITEM_MAP.clear();
	}
	/**
	 * The caller must pass a matching pair: pos indexes the row and orderId the map entry. An
	 * out-of-range pos makes List.remove throw.
	 */
	public static void clearSingleOrderMenu(String orderId, int pos){
		ITEMS.remove(pos);
		ITEM_MAP.remove(orderId);
	}
	public static List<Map<String, String>> getOrders(){
		return ITEMS;
	}
	//parse orders from json
	public static List<Map<String, String>> getJsonOrders(Context context, String orders){
		// Clearing first leaves only this response's items; if parsing then fails, the rows added
		// before the failing item stay.
		clearOrdersMenu();
		
		try {
			JSONObject jObject = new JSONObject(orders);
			JSONArray items_array = jObject.getJSONArray("items");
			for (int i=0; i< items_array.length() ; i++){
				JSONObject item = items_array.getJSONObject(i);
				String orderId = item.getString("id");
				String orderPrice = item.getString("subtotal_amount");
				String orderCount = item.getString("count");
				String orderDiscount = item.getString("discount_amount");
				// The tax amount is kept under the row key tax_type.
				String taxAmount= item.getString("tax_amount");
				JSONObject menuItem = item.getJSONObject("menu_item");
				
				String orderName = "";
				if (menuItem != null && menuItem.has("name")){
					orderName = menuItem.getString("name");
					// the description is required but not kept
					menuItem.getString("description");
				}
				String addonsName = "";
				JSONArray addons = item.getJSONArray("addons");

				if (addons != null){
					if (addons.length() > 0){
						// Joins addon names with a comma and space, with none after the last:
						// names Cheese and Bacon give "Cheese, Bacon".
						for (int j =0; j< addons.length(); j++){
							JSONObject addon = addons.getJSONObject(j);
							JSONObject addonItem = addon.getJSONObject("menu_addon");
							addonsName = addonsName + addonItem.getString("name");
							if (j+1 < addons.length())
								addonsName = addonsName +", ";
						
						}
					}
				}
				Log.d("MIO", orderName);
				addItem(new CartItemsContent.OrderItem(context, orderId, orderName, orderPrice, orderCount, addonsName, taxAmount, orderDiscount));
			}
			
		  } catch (JSONException e) {
			

		  }
		return ITEMS;
	}
	
	
	public static class OrderItem {
		String orderId;
		String name;
		String price;
		String priceFormat;
		String count;
		String addonNames;
		String taxAmount;
		String discount_amount;
		
		public OrderItem(Context context, String orderId, String name, String price, String count, String addonNames,String taxAmount, String discount_amount){
			this.orderId = orderId;
			this.name = name;
			this.price = price;
	        NumberFormat nf = NumberFormat.getCurrencyInstance();
	        String currency_code = new PreferenceUtilities().readKeyValue(context, "currency");
	        try {
	            nf.setCurrency(Currency.getInstance(currency_code));
	        }
	        catch(Exception excep){
	        }

	        // Price is read as minor units: "1250" becomes 12.5, shown with the stored currency.
	        // If Currency.getInstance rejects the stored code, the locale default currency stays.
	        // A non-numeric price makes Float.parseFloat throw.
	        this.priceFormat = nf.format(Float.parseFloat(price)/100);
	        this.count = count;
	        this.addonNames = addonNames;
	        this.taxAmount = taxAmount;
	        this.discount_amount = discount_amount;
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
