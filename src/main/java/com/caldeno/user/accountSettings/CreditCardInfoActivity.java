/*
 * Hosts the card list fragment and passes it the payment flags and venue id from the launch
 * intent, falling back to stored preferences for flags that are still null.
 */
package com.caldeno.user.accountSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.caldeno.user.BaseActivity;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;

public class CreditCardInfoActivity extends BaseActivity {

    Boolean use_payment_service = null;
    Boolean square_connected = null;
    String venue_id = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_info);

        Intent intent = getIntent();
        if (intent != null) {
            // getBooleanExtra defaults to false, so the preference fallbacks below only take
            // effect when no intent is present.
            use_payment_service = intent.getBooleanExtra("use_payment_service", false);
            square_connected = intent.getBooleanExtra("square_connected", false);
            venue_id = intent.getStringExtra("venue_id");
        }

        if (use_payment_service==null) {
            use_payment_service = new PreferenceUtilities().readBooleanKeyValue(this,"use_payment_service");
        }

        if (square_connected==null) {
            square_connected = new PreferenceUtilities().readBooleanKeyValue(this,"square_connected");
        }

        if(getSupportActionBar()!=null) {
            setTitle(getString(R.string.credit_card_list));
        }

        // The layout must declare this fragment with this id and type; it receives true plus both
        // flags, then the venue id.
        CreditCardInfoActivityFragment fragment = (CreditCardInfoActivityFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        fragment.setHasParent(true, use_payment_service, square_connected);
        fragment.setVenueId(venue_id);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_credit_card_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Returns false for every item, leaving it to the default menu handling.
        return false;
    }
}
