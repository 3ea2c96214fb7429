/*
 * Lets the signed-in user edit first name, last name, phone and profile photo, and shows a
 * membership number. On creation it disables the Done button, fetches the current user with the
 * stored token, and `saveUserInfo` fills the form and preferences from the JSON answer before
 * re-enabling the button. A new photo comes from the camera or the gallery, goes through a 420 by
 * 420 crop, and is then Base64-encoded into `mEncodedImage`, which the next save sends with the
 * validated fields. A successful update stores the returned user and closes the screen, while a
 * failure re-enables editing and shows a generic error.
 */
package com.caldeno.user.accountSettings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.camera.CropImageIntentBuilder;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.caldeno.user.AddMembershipActivity;
import com.caldeno.user.BaseActivity;
import com.caldeno.user.Constants;
import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.tasks.GetUserInterface;
import com.caldeno.user.tasks.GetUserTask;
import com.caldeno.user.tasks.UpdateUserInterface;
import com.caldeno.user.tasks.UpdateUserTask;
import com.caldeno.user.ui.login.LoginPhoneActivity;
import com.caldeno.user.utils.AlbumStorageDirFactory;
import com.caldeno.user.utils.BaseAlbumDirFactory;
import com.caldeno.user.utils.FroyoAlbumDirFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingsEditActivity extends BaseActivity implements UpdateUserInterface, GetUserInterface {

    /**
     * Both tasks are replaced by fresh instances before each run, and both are cancelled in
     * `onDestroy`.
     */
    UpdateUserTask updateUserTask = new UpdateUserTask();
    GetUserTask getUserTask = new GetUserTask();
    String mFirstName = "";
    String mLastName = "";
    Drawable mDrawable = null;
    /**
     * Base64 JPEG of the last successful crop, or null when no photo was chosen; it is sent as-is
     * on save.
     */
    String mEncodedImage = null;
    private static final int PERMISSIONS_REQUEST_STORAGE = 382;
    private String TAG = "EditActivity";
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int SELECT_FILE = 0x15D6;
    /**
     * Kept in a field because the camera writes to this URI and its result intent may carry no
     * data.
     */
    Uri photoURI;
    private static final int REQUEST_CROP_PICTURE = 0x15D7;
    String mCurrentPhotoPath;
    LinearLayout buttonMembership;
    TextView textViewMembershipTitle;
    FloatingActionButton textViewAccountSettingsEdit;
    Context mContext;
    PreferenceUtilities pf = new PreferenceUtilities();
    /**
     * Set by `performCrop` and read back in `onActivityResult` once the crop screen returns.
     */
    File croppedImageFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_settings_edit);

        mContext = this;

        if (getSupportActionBar() != null) {
            setTitle(R.string.activity_edit_profile);
        }

        // The album directory factory is picked by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }

        textViewMembershipTitle = findViewById(R.id.textViewMembershipTitle);
        buttonMembership = findViewById(R.id.buttonMembership);
        buttonMembership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent membershipIntent = new Intent(mContext, AddMembershipActivity.class);
                startActivity(membershipIntent);
            }
        });
        // The membership row and title are visible only for the two merchant ids listed here; for
        // any other id they stay invisible but still take up layout space.
        String merchantId = mContext.getString(R.string.merchant_id);
        if (merchantId.equals("271") || merchantId.equals("43")) {
            buttonMembership.setVisibility(View.VISIBLE);
            textViewMembershipTitle.setVisibility(View.VISIBLE);
        } else {
            buttonMembership.setVisibility(View.INVISIBLE);
            textViewMembershipTitle.setVisibility(View.INVISIBLE);
        }

        // Editing stays locked until the user fetched below has been loaded by `saveUserInfo`.
        disableEditAccountActions();

        // The field-initialised task is cancelled and replaced by a new instance whose callback is
        // this activity, so the answer arrives in `GetUserResponseFinish`.
        getUserTask.cancel(true);
        getUserTask = null;
        getUserTask = new GetUserTask();
        getUserTask.getUserInterface = this;

        getUserTask.execute(pf.readToken(this));

        // If any one of the three permissions is missing, all three are requested together under
        // `PERMISSIONS_REQUEST_STORAGE`; the rationale check only picks which of the two identical
        // requests runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_STORAGE);

            } else {

                // The callback method gets the result of the request.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        Log.i(TAG, "onRequestPermissionsResult");
        // Only `PERMISSIONS_REQUEST_STORAGE` is matched, and only the first grant result is looked
        // at.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every return to the screen, so a value stored while another screen was in
        // front is shown; a null or empty value blanks the field.
        String membership = pf.readKeyValue(this, Constants.PREFERENCE_USER_MEMBERSHIP);
        TextView textViewMembershipValue = findViewById(R.id.textViewMembership);
        if (membership != null && !membership.equals("")) {
            textViewMembershipValue.setText(membership);
        } else {
            textViewMembershipValue.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // An answer that arrives after the screen is gone is dropped.
        getUserTask.cancel(true);
        updateUserTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_credit_card, menu);
        // Returning true shows the menu, whose save item is handled in `onOptionsItemSelected`.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_save:
                // Save runs the same path as the Done button. The action view may be null, and
                // `onEditAccountDoneClicked` never reads its view argument.
                onEditAccountDoneClicked(item.getActionView());
                return true;

            case android.R.id.home:

                // Up navigation closes the screen without saving.
                finish();
                return true;

            default:
                //call super to handle other menu options
                return super.onOptionsItemSelected(item);
        }
    }

    public void onEditAccountCancelClicked(View view) {
        finish();
    }

    /**
     * Each of the three fields is checked on its own, so one tap can show up to three error
     * dialogs. The update starts only when all three pass.
     */
    public void onEditAccountDoneClicked(View view) {

        TextInputEditText editTextFirstName = findViewById(R.id.editTextFirstNameEdit);
        TextInputEditText editTextLastName = findViewById(R.id.editTextLastNameEdit);
        TextInputEditText editTextPhone = findViewById(R.id.editTextPhoneEdit);
        boolean hasError = false;
        DialogUtilities dialogUtilities = new DialogUtilities();

        String firstname = "";
        String lastname = "";
        String phone = "";

        // A missing view counts as an error, just like a name that `validateName` rejects.
        if (editTextFirstName != null && dialogUtilities.validateName(editTextFirstName.getText().toString())) {
            firstname = editTextFirstName.getText().toString();
        } else {
            hasError = true;
            dialogUtilities.showDialog(this, R.string.offensive_first_name_error);
        }

        if (editTextLastName != null && dialogUtilities.validateName(editTextLastName.getText().toString())) {
            lastname = editTextLastName.getText().toString();
        } else {
            hasError = true;
            dialogUtilities.showDialog(this, R.string.offensive_last_name_error);
        }

        // The phone number is only checked for being non-empty; its format is not validated here.
        if (editTextPhone != null && !TextUtils.isEmpty(editTextPhone.getText())) {
            phone = editTextPhone.getText().toString();
        } else {
            hasError = true;
            dialogUtilities.showDialog(this, getString(R.string.phone_error_message));
        }

        if (!hasError) {

            // The Done button stays unclickable, with the progress bar shown, until
            // `UpdateUserResponseFinish` runs.
            disableEditAccountActions();

            PreferenceUtilities preferenceUtilities = new PreferenceUtilities();
            String token = preferenceUtilities.readToken(this);
            // The account id and phone id are always sent as empty strings.
            String accountId = "";
            String phoneId = "";

            // Any running update is cancelled and a fresh task is wired to this activity as its
            // callback.
            updateUserTask.cancel(true);
            updateUserTask = null;
            updateUserTask = new UpdateUserTask();
            updateUserTask.updateUserInterface = this;

            // The arguments go in this order: token, account id, phone id, first name, last name,
            // image, phone. The image is null unless a crop finished since the screen opened.
            updateUserTask.execute(token, accountId, phoneId, firstname, lastname, mEncodedImage, phone);
        }
    }

    /**
     * Builds a unique file in the app-specific external pictures directory, named "JPEG_", then
     * the timestamp, then "_", then a random part from `createTempFile`, then ".jpg". The
     * IOException reaches the caller.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    public void selectImage(final View view) {
        // The labels come from string resources, and a tap is matched by comparing its label text
        // against those same resources.
        final CharSequence[] items = {getString(R.string.account_settings_new_photo), getString(R.string.account_settings_existing_photo), getString(R.string.message_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // If two labels had the same text, the first matching branch would win.
                if (items[item].equals(getString(R.string.account_settings_new_photo))) {
                    onNewPhotoClicked(view);
                } else if (items[item].equals(getString(R.string.account_settings_existing_photo))) {
                    onChooseExistingPhotoClicked(view);
                } else if (items[item].equals(getString(R.string.message_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * When no camera app can handle the intent, or the file cannot be created, nothing is launched
     * and the user gets no feedback.
     */
    public void onNewPhotoClicked(View view) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The authority is the package name plus ".fileprovider", which has to match a
                // provider declared in the manifest, or `getUriForFile` throws.
                photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoURI);
                // The result comes back to `onActivityResult` with `REQUEST_IMAGE_CAPTURE` and is
                // sent on to the crop step.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    public void onChooseExistingPhotoClicked(View view) {
        // The gallery pick goes through a chooser, and its result comes back with `SELECT_FILE`.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_media_file)), SELECT_FILE);
    }

    private void performCrop(Uri sourceUri) {

        // Every crop writes to the same file in internal storage, so each crop overwrites the one
        // before.
        croppedImageFile = new File(getFilesDir(), "test.jpg");
        Uri croppedImage = Uri.fromFile(croppedImageFile);
        // The crop output is fixed at 420 by 420 and written to the file URI above.
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(420, 420, croppedImage);
        cropImage.setOutlineColor(0xFF03A9F4);
        cropImage.setSourceImage(sourceUri);

        startActivityForResult(cropImage.getIntent(this), REQUEST_CROP_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera and gallery results both lead to the crop screen; a cancelled pick does nothing.
        if (requestCode == SELECT_FILE || requestCode == REQUEST_IMAGE_CAPTURE) {

            if (resultCode == RESULT_OK) {
                Uri selectedImage = null;

                if (data != null) {
                    selectedImage = data.getData(); // a Uri object
                }

                // The camera writes to photoURI and may return no data
                if (selectedImage != null) {
                    // A gallery pick supplies its URI in the data. A camera result with no data
                    // falls back to `photoURI`.
                    performCrop(selectedImage);
                } else {
                    performCrop(photoURI);
                }
            }
        } else if (requestCode == REQUEST_CROP_PICTURE) {
            // A cancelled crop changes nothing. If the file cannot be decoded, mEncodedImage
            // keeps its previous value and the preview is unchanged.
            if (resultCode == RESULT_OK && croppedImageFile != null) {

                Bitmap photo = BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                if (photo != null) {
                    // The image is re-encoded as a JPEG at quality 100, and `Base64.DEFAULT` puts
                    // line breaks into the encoded string.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    mEncodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                }

                ImageView imageView = findViewById(R.id.imageViewAccountSettingsEdit);

                if (imageView != null && photo != null) {

                    // The preview is loaded from the same bytes that will be sent and shown
                    // circle-cropped. If the decode fails, both the preview and `mEncodedImage`
                    // stay as they were.
                    Glide.with(this)
                            .load(byteArrayOutputStream.toByteArray())
                            .asBitmap()
                            .transform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                            .placeholder(R.drawable.ic_account_circle_white_48dp)
                            .into(imageView);
                }
            }
        }
    }

    @Override
    public void UpdateUserResponseFinish(String result) {

        // A null result means the update failed. On success the returned user is stored and the
        // screen closes, even if `saveUserInfo` then shows a parse error.
        if (result != null) {
            saveUserInfo(result);
            finish();
        } else {
            // The Done button is made clickable again so the user can retry after the error.
            enableEditAccountActions();
            DialogUtilities dialogUtilities = new DialogUtilities();
            dialogUtilities.showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }

    @Override
    public void GetUserResponseFinish(String result) {

        // This fills the form from the fetched user, and `saveUserInfo` re-enables the Done button
        // only when parsing succeeds.
        if (result != null) {
            saveUserInfo(result);
        } else {
            DialogUtilities dialogUtilities = new DialogUtilities();
            dialogUtilities.showDialog(this, R.string.generic_error_title, R.string.generic_error);
        }
    }

    /**
     * Required keys are read in this order: first_name, last_name, phone, email, avatar,
     * phone_verified. A response missing one of them changes nothing stored or shown and gets the
     * generic error, as no answer does.
     */
    public void saveUserInfo(String result) {

        JSONObject userObject;
        String fullname = "";
        String email = "";
        String image = "";
        String phone = "";
        // This default of true is replaced as soon as `phone_verified` is read below.
        boolean isPhoneVerified = true;

        PreferenceUtilities utilities = new PreferenceUtilities();
        JSONObject avatar;

        try {

            // User fields are wrapped in a "user" object
            userObject = new JSONObject(result).getJSONObject("user");
            // For a JSON null, org.json's `getString` returns the text "null", which is why the
            // field checks further down test for that word.
            mFirstName = userObject.getString("first_name");
            mLastName = userObject.getString("last_name");
            phone = userObject.getString("phone");

            // For example, if both names are JSON null, the stored full name becomes "null null".
            fullname = mFirstName + " " + mLastName;
            email = userObject.getString("email");

            avatar = userObject.getJSONObject("avatar");
            image = avatar.getString("original_url");
            isPhoneVerified = userObject.getBoolean("phone_verified");

            try {
                // The stored avatar is replaced by the first authentication profile's image only
                // when it is this placeholder path. Any failure keeps the avatar path.
                if (image.equals("/avatars/original/missing.png")) {
                    JSONArray jsonArray = userObject.getJSONArray("authentication_profiles");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    image = jsonObject.getString("profile_image_url");
                }
            } catch (Exception e) {
                // keep the avatar url when no profile image is available
            }

            try {

                // A missing bn_member_number leaves the stored membership unchanged; null clears it.
                String membershipNumber = userObject.get("bn_member_number") == JSONObject.NULL ? "" : userObject.getString("bn_member_number");
                utilities.writeKeyValue(this, membershipNumber, Constants.PREFERENCE_USER_MEMBERSHIP);

                if (membershipNumber != null) {
                    // The number shown is the same value just written to preferences.
                    TextView textViewMembershipValue = findViewById(R.id.textViewMembership);
                    textViewMembershipValue.setText(membershipNumber);
                }

            } catch (JSONException e) {
                // no membership number
            }

        } catch (JSONException e) {
            // Since the required keys are read first, any one of them being absent skips every
            // write below and leaves the form as it is.
            e.printStackTrace();
            new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
            return;
        }

        // These preference writes happen only after every required key has parsed.
        utilities.writeKeyValue(this, fullname, Constants.PREFERENCE_USER_NAME);
        utilities.writeKeyValue(this, image, Constants.PREFERENCE_USER_IMAGE);
        utilities.writeKeyValue(this, email, Constants.PREFERENCE_USER_EMAIL);
        utilities.writeKeyValue(this, phone, Constants.PREFERENCE_USER_PHONE);

        ImageView imageView = findViewById(R.id.imageViewAccountSettingsEdit);

        // The avatar is loaded from the image URL into a circle, with the placeholder shown while
        // loading.
        Glide.with(this)
                .load(image)
                .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                .placeholder(R.drawable.ic_account_circle_white_48dp)
                .into(imageView);

        TextInputEditText editTextFirstName = findViewById(R.id.editTextFirstNameEdit);
        TextInputEditText editTextLastName = findViewById(R.id.editTextLastNameEdit);
        TextInputEditText editTextPhone = findViewById(R.id.editTextPhoneEdit);
        // The cast relies on the edit text sitting two levels inside its `TextInputLayout`; a
        // different nesting in the layout would throw here.
        TextInputLayout layoutPhone = (TextInputLayout) editTextPhone.getParent().getParent();

        // Empty values and the literal "null" never overwrite what the user sees. The three checks
        // further down then clear any field whose value is the literal "null".
        if (editTextFirstName != null && !mFirstName.equals("") && !mFirstName.equals("null")) {
            editTextFirstName.setText(mFirstName);
        }

        if (editTextLastName != null && !mLastName.equals("") && !mLastName.equals("null")) {
            editTextLastName.setText(mLastName);
        }

        if (editTextPhone != null && !phone.equals("") && !phone.equals("null")) {
            editTextPhone.setText(phone);
        }

        if (mLastName.equals("null")) {
            editTextLastName.setText("");
        }

        if (mFirstName.equals("null")) {
            editTextFirstName.setText("");
        }

        if (phone.equals("null")) {
            editTextPhone.setText("");
        }

        // The first-name field is made focusable when it ends up empty.
        if (editTextFirstName.getText().toString().equals("")) {
            editTextFirstName.setFocusable(true);
        }

        // An unverified phone gets a suffix beside the field, not in its text, and tapping the
        // field opens LoginPhoneActivity in VERIFICATION mode.
        if (!isPhoneVerified) {

            layoutPhone.setSuffixText(" (Needs verification)");
            editTextPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent phoneVerificationIntent = new Intent(mContext, LoginPhoneActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("screen", "VERIFICATION");
                    phoneVerificationIntent.putExtras(extras);
                    startActivity(phoneVerificationIntent);

                }
            });

        } else {
            // A verified phone is set again here, with "null" shown as blank.
            editTextPhone.setText(phone.equals("null") ? "" : phone);
        }

        // This is the only place in this class where the fetch-time lock on the Done button is
        // lifted.
        enableEditAccountActions();
    }

    public void onTermsofUseClicked(View view) {
        // The terms URL opens only if some app can view it; otherwise the tap does nothing.
        Uri uri = Uri.parse(this.getString(R.string.url_terms));
        Intent tosIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (tosIntent.resolveActivity(this.getPackageManager()) != null) {
            startActivity(tosIntent);
        }
    }

    public void onPrivacyPolicyClicked(View view) {
        // The privacy URL opens only if some app can view it; otherwise the tap does nothing.
        Uri uri = Uri.parse(this.getString(R.string.url_privacy));
        Intent privacyIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (privacyIntent.resolveActivity(this.getPackageManager()) != null) {
            startActivity(privacyIntent);
        }
    }

    /**
     * This reverses `disableEditAccountActions`. The progress bar is set invisible rather than
     * gone, so it keeps its layout space.
     */
    private void enableEditAccountActions() {
        Button button = findViewById(R.id.buttonEditAccountDone);
        if (button != null) {
            button.setClickable(true);
        }
        ProgressBar progressBar = findViewById(R.id.progressBarAccountSettingsEdit);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void disableEditAccountActions() {
        Button button = findViewById(R.id.buttonEditAccountDone);
        if (button != null) {
            button.setClickable(false);
        }
        ProgressBar progressBar = findViewById(R.id.progressBarAccountSettingsEdit);
        if (progressBar != null) {
            // Bringing the progress bar to the front keeps it drawn above its sibling views while
            // it is visible.
            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
