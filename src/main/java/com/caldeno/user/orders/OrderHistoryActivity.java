/*
 * Screen that shows the order history by placing an OrderHistoryFragment directly in the content
 * view, with the Up button closing it.
 */
package com.caldeno.user.orders;

import android.os.Bundle;
import android.view.MenuItem;

import com.caldeno.user.BaseActivity;
import com.caldeno.user.R;

/**
 * Hosts OrderHistoryFragment as a screen of its own.
 */
public class OrderHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.order_history));
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new OrderHistoryFragment())
                    .commit();
        }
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
