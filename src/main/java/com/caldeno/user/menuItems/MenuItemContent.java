/*
 * Reads the cached menu JSON from preferences, turns each entry of its "items" array into a
 * MenuItem, and publishes the results through two shared static collections. ITEMS holds one flat
 * string map per item for list adapters, and ITEM_MAP holds the full MenuItem by id. The fragment
 * and activity find a clicked row's id in ITEMS by position, then fetch the MenuItem from
 * ITEM_MAP. getMenu clears ITEMS before rebuilding but never clears ITEM_MAP. Each item's
 * addon-group data is packed into joined strings that the list activity splits apart again.
 */
package com.caldeno.user.menuItems;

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

public class MenuItemContent {

    /**
     * One row map per parsed item, in the order of the JSON "items" array, so a list position maps
     * straight to an index here.
     */
    public static List<Map<String, String>> ITEMS = new ArrayList<Map<String, String>>();

    /**
     * Keyed by item id; a repeated id replaces the earlier MenuItem here while ITEMS keeps a row
     * for each occurrence.
     */
    public static Map<String, MenuItem> ITEM_MAP = new HashMap<String, MenuItem>();

    /**
     * These strings are the keys used in every row map of ITEMS; the fragment binds its row views
     * through name, priceFormat and description.
     */
    public static String id = "id";
    public static String name = "name";
    public static String featured = "featured";
    public static String description = "description";
    public static String price = "price";
    public static String priceFormat = "priceFormat";
    public static String standardPrice = "standard_price";
    public static String outOfStock = "out_of_stock";
    public static String calories = "calories";
    public static String list_view_photo = "list_view_photo";
    public static String happyHourPrice = "happy_hour_price";
    public static String addonUrl = "addons";
    public static String addonCategory = "addonCategory";
    public static String exclusivity = "exclusivity";
    /**
     * Preference key under which the raw menu JSON is read.
     */
    public static String pf_menu_key = "menu_items";


    /**
     * addonMin, addonMax and image are not copied into the row map, so code needing them must go
     * through ITEM_MAP.
     */
    private static void addItem(MenuItem item) {

        Map<String, String> map = new HashMap<String, String>();
        map.put(id, item.id);
        map.put(name, item.name);
        map.put(description, item.description);
        map.put(price, item.price);
        map.put(priceFormat, item.priceFormat);
        map.put(standardPrice, item.standardPrice);
        map.put(happyHourPrice, item.happyHourPrice);
        map.put(outOfStock, item.outOfStock);
        map.put(calories, item.calories);
        map.put(list_view_photo, item.list_view_photo);
        map.put(featured, item.featured);

        map.put(addonUrl, item.addonUrl);
        map.put(addonCategory, item.addonCategory);
        map.put(exclusivity, item.exclusivity);

        // Both collections are updated together so that the id stored in row i of ITEMS always
        // resolves in ITEM_MAP.
        ITEMS.add(map);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * Returns the static ITEMS list itself rather than a new list, so any holder of an earlier
     * result sees this rebuild.
     */
    public static List<Map<String,String>> getMenu(Context context){

        // Without this, every call would append a second copy of the menu after the first.
        ITEMS.clear();

        String id;
        String name;
        String description;
        String price;
        String standardPrice;
        String happyHourPrice;
        String outOfStock;
        String calories;
        String list_view_photo;
        String featured;
        String addonUrl;
        String addonCategory = "";
        String addonMin = "";
        String addonMax = "";
        String exclusivity = "";
        String image = "";


        String menuJson = new PreferenceUtilities().readKeyValue(context,pf_menu_key);
        Log.d("MIO", menuJson);

        JSONArray jsonArray = null;
        JSONObject menuObject;
        JSONObject itemObject;
        // A JSONException anywhere in this block ends the whole loop: items parsed before it stay
        // in ITEMS and the rest are dropped.
        try {
            menuObject = new JSONObject(menuJson);
            jsonArray = menuObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {

                itemObject = jsonArray.getJSONObject(i);

                // getString throws if the key is absent, so each of these fields is required for
                // an item to be listed.
                id = itemObject.getString("id");
                name = itemObject.getString("name");
                description = itemObject.getString("description");
                price = itemObject.getString("price");
                standardPrice = itemObject.getString("standard_price");
                happyHourPrice = itemObject.getString("happy_hour_price");
                outOfStock = itemObject.getString("out_of_stock");
                calories = itemObject.getString("calories");
                featured = itemObject.getString("featured");

                // list_view_photo must be an object holding "original_url"; a missing key aborts
                // parsing through the outer catch.
                list_view_photo = itemObject.getJSONObject("list_view_photo").getString("original_url");

                // The "images" object is required, but a missing "cover" inside it only leaves
                // image as "".
                JSONObject images = itemObject.getJSONObject("images");
                try{
                    image = images.getString("cover");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    image = "";
                }

                // An empty array resets all addon strings in the else branch, so values from the
                // previous item never carry over.
                JSONArray addonGroups = itemObject.getJSONArray("addon_groups");
                if(!(addonGroups == null )&& (addonGroups.length() > 0))
                {
                    // Group 0 seeds each string and later groups append ", value". For groups
                    // "Sides" and "Sauces", addonMin becomes "0, 1". Display names may hold ", "
                    // themselves, so addonCategory joins them with a line break instead:
                    // "Sides\nSauces". The activity splits on the same separators, so the lists
                    // must keep one entry per group in the same order.
                    JSONObject firstGroup = addonGroups.getJSONObject(0);
                    addonUrl = firstGroup.getJSONObject("urls").getString("addons");

                    addonCategory = firstGroup.getString("display_name");

                    addonMin = firstGroup.getString("min_selections");

                    addonMax = firstGroup.getString("max_selections");

                    // Defaulting to "false" keeps one exclusivity entry per group, so the list
                    // stays the same length as the other addon lists.
                    if(firstGroup.has("exclusivity"))
                    {
                        exclusivity = firstGroup.getString("exclusivity");
                    }
                    else{
                        exclusivity = "false";
                    }


                    for (int j = 1; j < addonGroups.length(); j++){
                        JSONObject group = addonGroups.getJSONObject(j);
                        addonCategory = addonCategory + "\n" +group.getString("display_name");

                        addonMin = addonMin + ", " +group.getString("min_selections");

                        addonMax = addonMax + ", " +group.getString("max_selections");

                        addonUrl = addonUrl + ", " +group.getJSONObject("urls").getString("addons");

                        if(group.has("exclusivity"))
                        {
                            exclusivity = exclusivity + ", " + group.getString("exclusivity");
                        }
                        else{
                            exclusivity = exclusivity + ", " + "false" ;
                        }
                    }
                }
                else{
                    addonUrl = "";
                    addonCategory = "";
                    addonMin = "";
                    addonMax = "";
                    exclusivity = "";
                }

                // A price that parseFloat cannot read throws NumberFormatException from the
                // MenuItem constructor, which the JSONException catch below does not handle.
                addItem(new MenuItem(context, id, name, description, price, standardPrice, happyHourPrice, outOfStock, addonUrl, addonCategory, exclusivity, image, addonMin, addonMax, calories, list_view_photo, featured));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return  ITEMS;
    }


    /**
     * Holds one item's raw string fields plus the display price computed once in the constructor;
     * the fields are package-private and are read directly by the list activity and fragment.
     */
    public static class MenuItem {
        String id;
        String name;
        String description;
        String price;
        String addonMin;
        String addonMax;
        String priceFormat;
        String standardPrice;
        String happyHourPrice;
        String outOfStock;
        String calories;
        String list_view_photo;
        String addonUrl;
        String addonCategory;
        String exclusivity;
        String image;
        String featured;
        public MenuItem(Context context, String id, String name, String description, String price, String standardPrice, String happyHourPrice, String outOfStock, String addonUrl, String addonCategory, String exclusivity, String image, String addonMin, String addonMax, String calories, String list_view_photo, String featured) {

            this.id = id;
            this.name = name;
            this.description = description;
            this.price = price;
            this.addonMin = addonMin;
            this.addonMax = addonMax;
            // Starts with the device locale's currency; Currency.getInstance throws for a null or
            // unknown code, and the empty catch then keeps that locale currency.
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            String currencyString = new PreferenceUtilities().readKeyValue(context, "currency");
            Currency currency;
            try {
                currency = Currency.getInstance(currencyString);
                formatter.setCurrency(currency);
            }catch(Exception e){
            }

            // Prices are stored in cents; free items show no price.
            priceFormat = formatter.format(Float.parseFloat(this.price)/100);
            // For price "450" the formatter receives 4.5 and, under a US locale with no currency
            // override, shows "$4.50"; for "0" the formatted text is replaced by "".
            if (Float.parseFloat(this.price) ==  0) {
                priceFormat = "";
            }
            this.standardPrice = standardPrice;
            this.happyHourPrice = happyHourPrice;
            this.outOfStock = outOfStock;
            this.calories = calories;
            this.list_view_photo = list_view_photo;
            this.addonUrl = addonUrl;
            this.addonCategory = addonCategory;
            this.exclusivity = exclusivity;
            this.image = image;
            this.featured = featured;
        }

        @Override
        public String toString() {
            // Lets the item render as its name wherever it is turned into text.
            return name;
        }
    }
}
