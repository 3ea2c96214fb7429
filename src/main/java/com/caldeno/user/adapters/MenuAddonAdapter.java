/*
 * Builds menu rows itself instead of using SimpleAdapter's column binding, filling each from a map
 * with photo URL, name, price, description and featured flag. A row shows a circular photo, the
 * name, a formatted price and a description, hiding any part whose value is absent. Featured rows
 * get a tinted background and a primary-coloured name. Each branch sets visibility and colours
 * both ways, so a recycled row does not keep the previous row's look.
 */
package com.caldeno.user.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MenuAddonAdapter extends SimpleAdapter {

    private Context mContext;
    public LayoutInflater inflater = null;

    public MenuAddonAdapter(Context context, List<? extends Map<String, ?>> data,
                           int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        mContext = context;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflates only when there is no view to reuse; with a null parent, the root's XML layout
        // params are not applied.
        if (convertView == null)
            vi = inflater.inflate(R.layout.menu_list, null);

        // Each data item must be a HashMap<String, String>; any other map type fails this cast.
        HashMap<String, String> currentItem = (HashMap<String, String>) getItem(position);

        String photoURL = currentItem.get("list_view_photo");
        if (photoURL != null) {
            Log.d("LEOOO", photoURL);
        }
        // Rows with no photo, or with the fixed missing.png path, hide the image instead of
        // loading it.
        if (photoURL == null || photoURL.equals("") || photoURL.equals("/list_view_photos/original/missing.png")) {
            vi.findViewById(R.id.imageViewCategory).setVisibility(View.GONE);
        } else {
            vi.findViewById(R.id.imageViewCategory).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(photoURL)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                    .into((ImageView) vi.findViewById(R.id.imageViewCategory));
        }

        TextView textViewCategoryName = vi.findViewById(R.id.textViewCategoryName);
        textViewCategoryName.setText(currentItem.get("name"));


        NumberFormat format = NumberFormat.getCurrencyInstance();
        PreferenceUtilities preferences = new PreferenceUtilities();
        String currencyString = preferences.readKeyValue(mContext, "currency");
        try{
            format.setCurrency(Currency.getInstance(currencyString));
        }catch (Exception e){
        }

        int priceInt = 0;
        float priceFloat = 0;
        try {
            // A missing or non-numeric price leaves priceInt at 0, which hides the price below;
            // e.g. "1299" becomes 12.99.
            priceInt = Integer.parseInt(currentItem.get("price"));
            priceFloat = (float) Math.ceil(priceInt) / 100;
        } catch (Exception e) {
        }

        boolean featured = Boolean.parseBoolean(currentItem.get("featured"));

        // Finding price
        TextView textViewCategoryNamePrice = vi.findViewById(R.id.textViewCategoryNamePrice);
        if (priceInt != 0){
            textViewCategoryNamePrice.setVisibility(View.VISIBLE);
            textViewCategoryNamePrice.setText(format.format(priceFloat));
        } else {
            textViewCategoryNamePrice.setVisibility(View.GONE);
        }

        // Finding Description
        String description = currentItem.get("description");


        TextView textViewCategoryNameDescription = vi.findViewById(R.id.textViewCategoryNameDescription);
        if (description != null && !description.equals("")){
            textViewCategoryNameDescription.setVisibility(View.VISIBLE);
            textViewCategoryNameDescription.setText(currentItem.get("description"));
        } else {
            textViewCategoryNameDescription.setVisibility(View.GONE);
        }

        if (featured == true){


            int rgb = vi.getResources().getColor(R.color.colorPrimary);

            // Keeps the RGB bits and prefixes alpha 0x22 (about 13% opacity); a primary of
            // 0xFF3F51B5 gives "#223f51b5", a faint tint.
            String colorHex = "#22" + Integer.toHexString(rgb & 0xffffff);


            vi.setBackgroundColor(Color.parseColor(colorHex));
            textViewCategoryName.setTextColor(vi.getResources().getColor(R.color.colorPrimary));


        }
        else
        {
            vi.setBackgroundColor(Color.parseColor("#FFFFFF"));
            textViewCategoryName.setTextColor(vi.getResources().getColor(R.color.textColorBlack));
        }


        return vi;
    }

}
