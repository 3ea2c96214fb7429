/*
 * Turns a list of string maps into add-on rows: SimpleAdapter binds the from/to columns, and each
 * row is then restyled. Rows whose id and name entries are the same object are drawn as grey
 * section headers, with price, check box and calories hidden. Every other row is an option whose
 * price, check state, calories and stock state decide what is shown. Because rows are recycled,
 * the option branch sets each visibility back explicitly.
 */
package com.caldeno.user.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AddonAdapter extends SimpleAdapter{

    /**
     * The same list passed to SimpleAdapter, kept so getView can read each row's map directly.
     */
    public List<? extends Map<String, String>> mData;
    Context mContext;

    public AddonAdapter(Context context, List<? extends Map<String, String>> data,
                        int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        mData = data;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // super.getView inflates or reuses the row and fills the mapped views first; the code
        // below only adjusts them.
        View v = super.getView(position, convertView, parent);

        String id = mData.get(position).get("id");
        String name = mData.get(position).get("name");

        TextView caloriesView = v.findViewById(R.id.textViewAddonCalories);

        // Reference comparison: the branch is taken when both entries are the same object,
        // including when both are absent.
        if(id == name){
            int finalColor = ContextCompat.getColor(mContext, R.color.colorGrey);

            ((TextView) v.findViewById(R.id.textViewAddonName)).setTextColor(finalColor);

                finalColor = ContextCompat.getColor(mContext, R.color.colorGrey);

                ((TextView) v.findViewById(R.id.textViewAddonPrice)).setTextColor(finalColor);
                v.findViewById(R.id.textViewAddonPrice).setVisibility(View.INVISIBLE);

                v.findViewById(R.id.imageViewAddonCheck).setVisibility(View.INVISIBLE);

            v.setBackgroundColor(v.getResources().getColor(R.color.colorBackgroundRowHeader));

            caloriesView.setVisibility(View.GONE);

        }else {
            // Price is a string in cents. A blank or absent price leaves the price view's bound
            // text alone, and a non-numeric one makes parseFloat throw.
            String price = mData.get(position).get("price");

            if (price != null) {
                if (price.trim().length() > 0) {

                    Float cents = Float.parseFloat(price);
                    TextView textViewPrice = v.findViewById(R.id.textViewAddonPrice);
                    // Zero shows nothing. E.g. "150" becomes 1.5 and shows as "+1.50" in the
                    // stored currency, or in the locale's currency when the stored code is
                    // unusable.
                    if (cents != 0) {

                        NumberFormat format = NumberFormat.getCurrencyInstance();
                        PreferenceUtilities preferences = new PreferenceUtilities();
                        String currencyString = preferences.readKeyValue(mContext, "currency");
                        try{
                            format.setCurrency(Currency.getInstance(currencyString));
                        }catch (Exception e){
                        }

                        String priceText = "+" + format.format(cents / 100);
                        textViewPrice.setText(priceText);
                    } else {
                        textViewPrice.setText("");
                    }


                }
            }

            ImageView checkAddon = v.findViewById(R.id.imageViewAddonCheck);
            TextView nameView = v.findViewById(R.id.textViewAddonName);
            TextView priceView = v.findViewById(R.id.textViewAddonPrice);

            TextView addonTextView = v.findViewById(R.id.textViewAddonName);
            TextView addonTextViewPrice = v.findViewById(R.id.textViewAddonPrice);
            // Reset here because a recycled header row left the price and check views hidden.
            addonTextViewPrice.setVisibility(View.VISIBLE);
            checkAddon.setVisibility(View.VISIBLE);

            v.setBackgroundColor(v.getResources().getColor(R.color.backgroundWhiteColor));


            // Every option row needs "checked", "calories" and "out_of_stock" entries, because a
            // missing one makes these comparisons throw; only "checked" ignores case.
            if (mData.get(position).get("checked").equalsIgnoreCase("true")) {
                checkAddon.setImageResource(R.drawable.ic_check_box_black_24dp);
                checkAddon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary));
                nameView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                priceView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            } else {
                checkAddon.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                checkAddon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorSubtitle));
                nameView.setTextColor(ContextCompat.getColor(mContext, R.color.colorSubtitle));
                priceView.setTextColor(ContextCompat.getColor(mContext, R.color.colorSubtitle));

            }

            if (mData.get(position).get("calories").equals("") || mData.get(position).get("calories").equals("null")){
                caloriesView.setVisibility(View.GONE);
            } else {
                Log.d("MIO",name);
                Log.d("MIO",mData.get(position).get("calories") + " calories");
                caloriesView.setText(mData.get(position).get("calories") + " calories");
                caloriesView.setVisibility(View.VISIBLE);
            }

            // Applied after the white background, so out-of-stock options end up light grey.
            if (mData.get(position).get("out_of_stock").equals("true")){


                v.setBackgroundColor(Color.LTGRAY);



            }
        }

        return v;
    }



}
