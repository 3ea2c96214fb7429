package com.caldeno.user.adapters;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * List adapter of the cart and order-history rows: each row map's values fill the row layout's
 * TextViews, key by key.
 */
public class MenuAdapter extends SimpleAdapter {

    public MenuAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
