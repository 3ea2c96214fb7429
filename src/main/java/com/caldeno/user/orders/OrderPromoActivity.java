/*
 * Screen with one text field whose code the submit handler sends to the service's applyPromoCode
 * call as a {"code": value} map. A progress dialog covers the request. On a successful answer the
 * code is written to preferences and the screen closes; on an error answer or a network failure a
 * dialog explains and the screen stays open for another try.
 */
package com.caldeno.user.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.caldeno.user.BaseActivity;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.utils.DialogFactory;

import java.util.Collections;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes a promo code and applies it to the current order; the cart shows the promotion on its
 * next load.
 */
public class OrderPromoActivity extends BaseActivity {

    EditText editTextPromoCode;
    /**
     * Kept so that the anonymous callback can reach the activity for its dialogs and preferences.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_promo);
        mContext = this;
        setTitle(getString(R.string.add_promo_code));
        editTextPromoCode = findViewById(R.id.editTextPromoCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Layout onClick of the apply button. An empty code sends nothing.
     */
    public void submit(View view) {
        // Trimmed so that surrounding spaces are not sent and an all-blank entry does not count as
        // a code.
        final String code = editTextPromoCode.getText().toString().trim();
        if (code.isEmpty()) {
            return;
        }
        final ProgressDialog progressDialog = DialogFactory.createProgressLoading(this);
        progressDialog.show();
        CaldenoClient.getCaldenoService(this)
                .applyPromoCode(Collections.singletonMap("code", code))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressDialog.dismiss();
                        // Any 2xx answer counts as applied, while a non-2xx answer, such as a
                        // rejected code, goes to the else branch.
                        if (response.isSuccessful()) {
                            new PreferenceUtilities().writeKeyValue(mContext, code, "promo_value");
                            finish();
                        } else {
                            new DialogUtilities().showDialog(mContext, R.string.whoops, R.string.promo_code_invalid);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                        // A failure means no answer arrived at all, so the transport's message is
                        // shown instead of the invalid-code text.
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, t.getLocalizedMessage());
                    }
                });
    }
}
