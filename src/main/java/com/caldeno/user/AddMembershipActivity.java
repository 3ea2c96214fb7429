/*
 * Lets a user add a membership number and alternate phone, or remove a saved membership. The saved
 * number is kept in preferences under PREFERENCE_USER_MEMBERSHIP. onCreate reads that value, and a
 * non-empty value puts the screen in remove mode and relabels Save. In remove mode, submit clears
 * the preference and runs UpdateUserTask, whose result arrives in UpdateUserResponseFinish.
 * Otherwise submit sends an update request directly and stores the number only when the server
 * marks it valid.
 */
package com.caldeno.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.caldeno.user.data.model.User;
import com.caldeno.user.data.model.UserRequest;
import com.caldeno.user.data.model.UserResponse;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.tasks.UpdateUserInterface;
import com.caldeno.user.tasks.UpdateUserTask;
import com.caldeno.user.utils.DialogFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMembershipActivity extends BaseActivity implements
        UpdateUserInterface {

    private static final String TAG = "AddMembershipActivity";
    /**
     * Starts as an unexecuted task so submit can cancel the previous one without a null check.
     */
    UpdateUserTask updateUserTask = new UpdateUserTask();
    ProgressDialog progressDialog;
    PreferenceUtilities pf = new PreferenceUtilities();
    String membership = null;
    /**
     * Chooses submit's branch; it is set only in onCreate, from the stored value.
     */
    boolean has_membership = false;
    Context mContext;
    @BindView(R.id.editTextMembership)
    TextInputEditText editTextMembership;
    @BindView(R.id.editTextMembershipPhone)
    TextInputEditText editTextMembershipPhone;
    @BindView(R.id.buttonSave)
    Button buttonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_membership);
        ButterKnife.bind(this);
        mContext = this;
        membership = null;
        textviewTitle.setText(R.string.membership);
        membership = pf.readKeyValue(this,Constants.PREFERENCE_USER_MEMBERSHIP);
        // An empty stored string counts as no membership, and that is exactly what the remove
        // branch writes.
        if ((membership != null) && !membership.equals("")) {
            editTextMembership.setText(membership);
            buttonSave.setText(R.string.remove);
            has_membership = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @OnClick(R.id.buttonSave)
    public void submit(View view) {

        progressDialog = DialogFactory.createProgressLoading(this);
        progressDialog.show();
        // cancel stops any task still running from an earlier tap. An AsyncTask runs only once, so
        // each submit needs a new instance.
        updateUserTask.cancel(true);
        updateUserTask = null;
        updateUserTask = new UpdateUserTask();
        // The callback must be set before execute so the result reaches UpdateUserResponseFinish.
        updateUserTask.updateUserInterface = this;
        if(has_membership) {
            // The preference is cleared before the server call, so the local value is gone even if
            // the task then reports an error.
            pf.writeKeyValue(this,"",Constants.PREFERENCE_USER_MEMBERSHIP);
            updateUserTask.execute(pf.readToken(this), null, null, null, null, null, null,"");
        }else {

            // At least one field needs two or more characters. For example, a one-character number
            // with an empty phone only closes the dialog and sends nothing.
            if (editTextMembership.getText().toString().length() > 1 || editTextMembershipPhone.getText().toString().length() > 1) {

                User user = new User();
                user.setAlternatePhone(editTextMembershipPhone.getText().toString());
                user.setBnMemberNumber(editTextMembership.getText().toString());

                UserRequest request = new UserRequest();
                request.setUser(user);

                CaldenoClient.getCaldenoService(mContext).updateUser(request).enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        if (response.isSuccessful()) {
                            Log.d("MIO",response.body().toString());
                            // The validity flag is a Boolean that may be null, and both null and
                            // false count as invalid. Only a valid number is written to
                            // preferences, and the server's copy of the number is the one stored.
                            if((response.body().getUser().getBnMemberIsValid())!=null && (response.body().getUser().getBnMemberIsValid())) {
                                pf.writeKeyValue(mContext, response.body().getUser().getBnMemberNumber(), Constants.PREFERENCE_USER_MEMBERSHIP);
                                progressDialog.dismiss();
                                finish();
                            }else{
                                Log.d(TAG, "mio2");
                                progressDialog.dismiss();
                                new DialogUtilities().showDialog(mContext,"Whoops!","Could not validate your Barnes & Noble membership with the number provided");
                            }
                        }else{
                            // A non-success HTTP status shows the discount error, which is
                            // separate from the invalid-number dialog.
                            progressDialog.dismiss();
                            new DialogUtilities().showDialog(mContext,getString(R.string.bn_discount_error_title),getString(R.string.bn_discount_error_message));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        new DialogUtilities().showDialog(mContext, R.string.generic_error_title, t.getLocalizedMessage());
                    }
                });
            }else progressDialog.dismiss();
        }
    }

    @Override
    public void UpdateUserResponseFinish(String response) {
        progressDialog.dismiss();
        if (response != null){
            finish();
        }else{
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }


}
