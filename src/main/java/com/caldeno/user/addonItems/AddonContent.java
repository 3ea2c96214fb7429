/*
 * Holds the add-on rows for the current menu item in two static collections: ITEMS, an ordered
 * list of string maps, and ITEM_MAP, keyed by add-on id. addItems reads menu JSON stored in
 * preferences, appends a header row for the group, then appends one AddonItem per entry of its
 * "addons" array, each through addItem, which writes to both collections. setChecked updates the
 * checked flag in both places by list position, and clearItems empties both. Because the state is
 * static and addItems only appends, rows from earlier calls remain until clearItems is called.
 */
package com.caldeno.user.addonItems;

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

public class AddonContent {

    /**
     * Rows in insertion order, header rows included; the position passed to setChecked indexes
     * this list, and each map uses the key strings below.
     */
    public static List<Map<String, String>> ITEMS = new ArrayList<Map<String, String>>();
    /**
     * Keyed by add-on id; a second item with the same id replaces the first here, while both rows
     * stay in ITEMS.
     */
    public static Map<String, AddonItem> ITEM_MAP = new HashMap<String, AddonItem>();
    /**
     * The strings from here to calories are the keys of each row map in ITEMS.
     */
    public static String id = "id";
    public static String name = "name";
    public static String price = "price";
    public static String priceFormat = "priceFormat";
    public static String addonUrl = "addons";
    public static String category = "category";
    public static String exclusive = "exclusive";
    public static String checked = "checked";
    public static String outOfStock = "out_of_stock";
    public static String calories = "calories";
    /**
     * Preference key under which the menu JSON parsed by addItems is stored.
     */
    public static String pf_menu_key = "addon_items";

    /**
     * The row map and the ITEM_MAP entry are separate objects, so a later change must be written
     * to both, as setChecked does.
     */
    private static void addItem(AddonItem item) {
        Map<String, String> addonMap = new HashMap<String, String>();
        addonMap.put(id, item.id);
        addonMap.put(name, item.name);
        addonMap.put(price, item.price);
        addonMap.put(priceFormat, item.priceFormat);
        addonMap.put(addonUrl, item.addonUrl);
        addonMap.put(category, item.category);
        addonMap.put(exclusive, item.exclusive);
        addonMap.put(checked, item.checked);
        addonMap.put(outOfStock, item.outOfStock);
        addonMap.put(calories, item.calories);
        ITEMS.add(addonMap);
        ITEM_MAP.put(item.id, item);
    }

    public static void clearItems(Context context){
        ITEM_MAP.clear();
        ITEMS.clear();
    }
    /**
     * position counts header rows, since they are in ITEMS too; the id read from the row selects
     * the AddonItem that gets the same value.
     */
    public static void setChecked(int position, String addon_checked) {
        String addonId = ITEMS.get(position).get("id");
        ITEMS.get(position).put(checked, addon_checked);
        ITEM_MAP.get(addonId).checked = (addon_checked);
    }
    /**
     * Adds a header row first, whose id and name are both groupName. Every add-on gets groupName
     * as its category and shares the same exclusive, min and max. On a JSONException the loop
     * stops, and the header plus any rows added so far stay in place.
     */
    public static void addItems(Context context, String groupName, String exclusivity, String addon_item_min, String addon_item_max) {
        // The stored JSON must be an object with an "addons" array; if that array is missing, the
        // catch ends the method with only the header added.
        String menuJSON = new PreferenceUtilities().readKeyValue(context, pf_menu_key);

        // Only id and name are set, both to groupName; every other field is empty, so the header's
        // category, exclusive, min and max are all empty strings.
        AddonItem header = new AddonItem(context,groupName, groupName, "", "", "", "", "", "", "","");
        addItem(header);

        Log.d("AddonContent2", menuJSON);
        try {
            JSONObject menuOB = new JSONObject(menuJSON);
            JSONArray addonJSONArray = menuOB.getJSONArray("addons");

            for (int i = 0; i < addonJSONArray.length(); i++) {
                JSONObject addonObject = addonJSONArray.getJSONObject(i);
                String addon_id = addonObject.getString("id");
                String addon_name = addonObject.getString("name");
                Log.d("AddonContent3", addon_name);
                Log.d("AddonContent3", exclusivity);
                String addon_price = addonObject.getString("price");
                // org.json's getJSONObject throws when "urls" is missing, which ends the loop
                // through the catch; a "urls" object without "self" leaves the URL empty.
                JSONObject addon_urls =  addonObject.getJSONObject("urls");
                String addon_selfUrl = "";
                if(addon_urls!= null && addon_urls.has("self")){
                    addon_selfUrl = addon_urls.getString("self");
                }
                String addon_out_of_stock = addonObject.getString("out_of_stock");
                String addon_calories = addonObject.getString("calories");
                // exclusivity, min and max come from the caller, not the JSON, so every add-on
                // from one call shares them.
                AddonItem addonItem = new AddonItem(context,addon_id, addon_name, addon_price, addon_selfUrl, groupName, exclusivity, addon_item_min, addon_item_max, addon_out_of_stock, addon_calories);
                addItem(addonItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One add-on or header row; every field is a string, prices included, and prices are in
     * hundredths, since the constructor divides by 100.
     */
    public static class AddonItem {
        String id, calories, outOfStock;
        String name;
        String price;
        String addonMin;
        String addonMax;
        String priceFormat;
        String addonUrl;
        String category;
        String exclusive;
        String checked;

        public AddonItem(Context context, String id, String name, String price, String addonUrl, String category, String exclusive, String min, String max, String out_stock, String calories) {
            this.id = id;
            this.outOfStock = out_stock;
            this.calories = calories;
            this.name = name;
            this.price = price;
            this.addonMin = min;
            this.addonMax = max;
            // An empty price, as on header rows, skips currency formatting.
            if ("".equals(price)) {
                this.priceFormat = "";
            } else {
                NumberFormat format = NumberFormat.getCurrencyInstance();
                // The currency code is read from preferences; a null or unknown code makes
                // Currency.getInstance throw, the catch absorbs it, and the formatter keeps the
                // locale's currency.
                String cc = new PreferenceUtilities().readKeyValue(context, "currency");
                try
                {
                    format.setCurrency(Currency.getInstance(cc));
                }
                catch (Exception ex)
                {
                    // unknown currency code: keep the locale default
                }
                // Example: price "250" becomes 2.5 and is formatted as 2.50 in the chosen
                // currency; a non-numeric price throws NumberFormatException, which propagates to
                // the caller.
                float dollars = Float.parseFloat(price) / 100;
                this.priceFormat = format.format(dollars);
            }
            this.addonUrl = addonUrl;
            this.category = category;
            this.exclusive = exclusive;
            // Every item starts unchecked; the activity treats the string "true" as checked.
            this.checked = "false";
        }


        @Override
        public String toString() {
            return "AddonItem{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", price='" + price + '\'' +
                    ", priceFormat='" + priceFormat + '\'' +
                    ", addonUrl='" + addonUrl + '\'' +
                    ", category='" + category + '\'' +
                    ", exclusive='" + exclusive + '\'' +
                    ", addonMin='" + addonMin + '\'' +
                    ", addonMax='" + addonMax + '\'' +
                    ", checked='" + checked + '\'' +
                    ", calories='" + calories + '\'' +
                    ", outOfStock='" + outOfStock + '\'' +
                    '}';
        }
    }
    /**
     * Returns the live static list rather than a copy, so callers share later changes.
     */
    public static List<Map<String, String>> getAddons(){
        return ITEMS;
    }

}
