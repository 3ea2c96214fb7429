/*
 * Parses the cached categories JSON, read through PreferenceUtilities, into static state shared by
 * the whole app. For list adapters it builds lists of string maps, and for lookup it builds
 * name-keyed maps of MenuItem objects. There is one list and map pair for top-level categories and
 * one for subcategories. getMenu empties all four collections before refilling them, so each call
 * replaces the previous content, and the add helpers keep each list in step with its map.
 */
package com.caldeno.user.menuCategories;

import android.content.Context;

import com.caldeno.user.PreferenceUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu categories and subcategories read from the cached categories JSON.
 */
public class MenuContent {

    /**
     * item used in ListView for main menu categories
     */
    public static List<Map<String, String>> CATEGORIES = new ArrayList<Map<String, String>>();


    /**
     * Holds the subcategories of every category, flattened in parse order, with no link back to
     * their parent category.
     */
    public static List<Map<String, String>> SUBCATEGORIES = new ArrayList<Map<String, String>>();
    /**
     * Categories by name
     */
    public static Map<String, MenuItem> ITEM_MAP = new HashMap<String, MenuItem>();

    /**
     * Keyed by name, so when two subcategories share a name only the later one stays here, while
     * the list keeps both rows.
     */
    public static Map<String, MenuItem> SUBITEM_MAP = new HashMap<String, MenuItem>();

    /**
     * These three values are the keys of every row map built by the add helpers.
     */
    public static String id = "id";
    public static String name = "name";
    public static String itemsUrl = "itemsUrl";


    private static void addItem(MenuItem item) {
        Map<String, String> categoryMap = new HashMap<String, String>();
        categoryMap.put(id, item.id);
        categoryMap.put(name, item.name);
        categoryMap.put(itemsUrl, item.itemsUrl);


        CATEGORIES.add(categoryMap);
        // A duplicate category name adds a second row to the list but overwrites the earlier entry
        // in this map.
        ITEM_MAP.put(item.name, item);
    }

    private static void addSubCategoryItem(MenuItem item) {
        Map<String, String> subitemMap = new HashMap<String, String>();
        subitemMap.put(id, item.id);
        subitemMap.put(name, item.name);
        subitemMap.put(itemsUrl, item.itemsUrl);


        SUBCATEGORIES.add(subitemMap);
        SUBITEM_MAP.put(item.name, item);
    }


    /**
     * Returns the shared CATEGORIES list itself. On a JSONException the stack trace is printed and
     * rows added before the error remain, so the result can be partial or empty.
     */
    public static List<Map<String, String>> getMenu(Context context) {
        CATEGORIES.clear();
        SUBCATEGORIES.clear();
        ITEM_MAP.clear();
        SUBITEM_MAP.clear();

        PreferenceUtilities utilities = new PreferenceUtilities();
        String categoriesJson = utilities.readCategories(context);
        try {
            JSONObject mainJsonObj = new JSONObject(categoriesJson);
            JSONArray categories = mainJsonObj.getJSONArray("categories");


            for (int i = 0; i < categories.length(); i++) {

                JSONObject c = categories.getJSONObject(i);
                String id = c.getString("id");
                String name = c.getString("name");

                // A category lacking "urls" or "subcategories" throws JSONException here or below,
                // which ends parsing. A "urls" object without "items" leaves itemsUrl empty.
                JSONObject urls = c.getJSONObject("urls");

                String items = "";
                if (urls != null) {
                    if (urls.has("items")) {
                        items = urls.getString("items");
                    }
                    // more urls can be added
                }


                // Each category is added before its subcategories, so parent rows keep JSON order.
                MenuContent.addItem(new MenuItem(id, name, items));

                JSONArray subCategories = c.getJSONArray("subcategories");

                for (int j = 0; j < subCategories.length(); j++) {
                    JSONObject subCategoriesObj = subCategories.getJSONObject(j);

                    // Reuses the outer variables. The parent's values were already stored by
                    // addItem, so overwriting them is harmless.
                    id = subCategoriesObj.getString("id");
                    name = subCategoriesObj.getString("name");

                    urls = subCategoriesObj.getJSONObject("urls");

                    items = "";
                    if (urls != null) {
                        if (urls.has("items")) {
                            items = urls.getString("items");
                        }
                        // more urls can be added
                    }


                    MenuContent.addSubCategoryItem(new MenuContent.MenuItem(id, name, items));


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return CATEGORIES;

    }

    /**
     * An item representing a category in the list.
     * It can be used for the categories menu or subcategories menu
     */
    public static class MenuItem {


        /**
         * Package-private, so the add helpers read these fields directly.
         */
        String id;
        String name;
        String itemsUrl;

        public MenuItem(String id, String name, String itemsUrl) {
            this.id = id;
            this.name = name;
            this.itemsUrl = itemsUrl;
        }

        @Override
        public String toString() {
            // Returning the name means any adapter relying on toString displays the category name.
            return name;
        }
    }
}
