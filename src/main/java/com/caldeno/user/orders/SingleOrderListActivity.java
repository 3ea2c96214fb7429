/*
 * Builds a read-only list of one order's items from JSON held in preferences. Each item becomes a
 * row map of its name, comma-joined add-on names, count and formatted subtotal, which MenuAdapter
 * binds to the four text views of summary_order_list. Parsing stops at the first malformed field,
 * and any rows built before it are still shown after an error dialog.
 */
package com.caldeno.user.orders;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.caldeno.user.BaseActivity;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.adapters.MenuAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the items of the order that OrderHistoryFragment stored in pref "single_order"
 * ({"order":{"id":..,"items":[..]}}, items shaped like the cart's).
 */
public class SingleOrderListActivity extends BaseActivity {

    private static final String TAG = "SingleOrderList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_order_list);

        PreferenceUtilities pf = new PreferenceUtilities();
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            // The stored currency code overrides the locale's currency. If the code is missing or
            // unknown, the exception is swallowed and the locale's currency stays.
            format.setCurrency(Currency.getInstance(pf.readKeyValue(this, "currency")));
        } catch (Exception e) {
        }

        List<Map<String, String>> rows = new ArrayList<>();
        try {
            // Malformed stored JSON or a missing "order" key throws JSONException here, which
            // leaves rows empty and goes straight to the error dialog.
            JSONObject order = new JSONObject(pf.readKeyValue(this, "single_order")).getJSONObject("order");
            setTitle(getString(R.string.order) + " #: " + order.getString("id"));
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONArray addons = item.getJSONArray("addons");
                StringBuilder addonNames = new StringBuilder();
                for (int j = 0; j < addons.length(); j++) {
                    // Puts a separator before every name but the first, so three add-ons give "A,
                    // B, C".
                    if (j > 0) {
                        addonNames.append(", ");
                    }
                    addonNames.append(addons.getJSONObject(j).getJSONObject("menu_addon").getString("name"));
                }
                Map<String, String> row = new HashMap<>();
                row.put("name", item.getJSONObject("menu_item").getString("name"));
                row.put("addonNames", addonNames.toString());
                row.put("count", item.getString("count"));
                // subtotal_amount is in cents, so dividing it as a double by 100 turns 1250 into
                // 12.5, which a US-dollar format shows as $12.50.
                row.put("priceFormat", format.format(item.getDouble("subtotal_amount") / 100));
                rows.add(row);
            }
        } catch (JSONException e) {
            Log.e(TAG, "single_order", e);
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }

        // from and to are matched by index, so the i-th key's value goes into the i-th view id.
        String[] from = {"name", "addonNames", "count", "priceFormat"};
        int[] to = {R.id.textViewSummaryItemName, R.id.textViewSummaryAddonName, R.id.textViewSummaryCount, R.id.textViewSummaryItemPrice};
        ((ListView) findViewById(R.id.listViewSingleOrder)).setAdapter(new MenuAdapter(this, rows, R.layout.summary_order_list, from, to));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
