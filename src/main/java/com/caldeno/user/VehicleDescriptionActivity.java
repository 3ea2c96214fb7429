/*
 * Prefills the text field from the caller's intent extra. On Save, the edited text goes back
 * through setResult under the same extra key, and the activity finishes.
 */
package com.caldeno.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Edits the curbside vehicle description and returns it as "curbside_instructions".
 */
public class VehicleDescriptionActivity extends BaseActivity {

    @BindView(R.id.buttonSave)
    Button buttonSave;
    @BindView(R.id.editTextDescription)
    EditText editTextDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_description);
        // Binding must come after setContentView so the @BindView fields find their views.
        ButterKnife.bind(this);
        setTitle(getString(R.string.vehicle_description_title));
        // A missing extra gives null, which leaves the field empty.
        editTextDescription.setText(getIntent().getStringExtra("curbside_instructions"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes without setResult, so the caller receives RESULT_CANCELED and no text.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.buttonSave)
    public void submit(View view) {
        setResult(RESULT_OK, new Intent().putExtra("curbside_instructions", editTextDescription.getText().toString()));
        finish();
    }
}
