/*
 * Fills add-on rows through SimpleAdapter's own column mapping, then restyles each row by its data
 * map. A row is styled as a header when its "id" and "name" values are the same object (the check
 * uses ==): it is padded, its price is hidden and its background is grey. Any other row gets a
 * clear background and a visible price, shown as a "+"-prefixed currency amount computed from a
 * price string in cents.
 */
package com.caldeno.user.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class OrderStatusAdapter  extends SimpleAdapter {
	private List<? extends Map<String, ?>> mData;
	Context mContext;
	public OrderStatusAdapter( Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {

		
		super(context, data, resource, from, to);
		mData = data;
		mContext= context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // let the adapter handle setting up the row views
	    View v = super.getView(position, convertView, parent);
	    // == compares references, so equal text held in two separate String objects does not count
	    // as a header.
	    if(((String)mData.get(position).get("id") == (String)mData.get(position).get("name"))){
	    	((TextView) v.findViewById(R.id.textViewAddonName)).setPadding(5, 5, 5, 5);
	    	TextView tv = v.findViewById(R.id.textViewAddonPrice);		    			
	    	tv.setPadding(5, 5, 5, 5);
	    	tv.setVisibility(View.INVISIBLE);
	    	v.setBackgroundColor(Color.GRAY);
	    }else {
	    	// A recycled header row's grey background and hidden price are undone
	    	v.findViewById(R.id.textViewAddonPrice).setVisibility(View.VISIBLE);
	    	// Resetting here matters because ListView recycles convertView.
	    	v.setBackgroundColor(Color.TRANSPARENT);
	    	String price = (String) mData.get(position).get("price");
	    	Float cents = 0f;
        	if(price != null && price.trim().length()> 0){
        		// The price is in cents: "250" parses to 250f, divided by 100 gives 2.5, which a
        		// US-locale formatter with currency USD prints as "+$2.50".
        		cents = Float.parseFloat(price);
        		TextView tv = v.findViewById(R.id.textViewAddonPrice);
        		if(cents != 0){
					NumberFormat formatter = NumberFormat.getCurrencyInstance();
					String currency = new PreferenceUtilities().readKeyValue(mContext,"currency");
					try{
						// Currency.getInstance throws on a null or unknown code; catching it keeps
						// the formatter on the default locale's currency.
						formatter.setCurrency(Currency.getInstance(currency));
					}catch (Exception e){

					}
					tv.setText("+"+formatter.format(cents / 100));
				}else {
        			// A zero price clears the text, so a free add-on shows no amount.
        			tv.setText("");
        		}
        	}
	    }
	    return v;
	}

}
