/*
 * Lets a user pick a new delivery address with a Places autocomplete widget and save it to the
 * server. onCreate initializes Places with the key from getSplitedDecodedApiKey. Each selection
 * triggers a second fetch for address details and LatLng, which are reverse-geocoded off the UI
 * thread into the shared availableDeliveryAddress field. Save and the optional fields are shown
 * only on that success path. submit then adds the typed extras and the optional venue_id to the
 * same object, posts it, and closes the screen on success. The GoogleApiClient callbacks are
 * empty, and the client is connected or disconnected only when it has been set.
 */
package com.caldeno.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.textfield.TextInputEditText;
import com.caldeno.user.data.model.NewAddressRequest;
import com.caldeno.user.data.model.UserAddress;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.utils.DialogFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAddressActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {


    private static final String TAG = "AddAddressActivity";
    GoogleApiClient mGoogleApiClient;
    Context mContext;
    @BindView(R.id.buttonSave)
    Button buttonSave;
    /**
     * Built on a pool thread by the place callback and read on the UI thread by submit. It stays
     * null until a place has been geocoded, which is why Save starts disabled.
     */
    UserAddress availableDeliveryAddress;
    /**
     * Optional intent extra. When present, submit asks the server to check delivery for this
     * venue, and a non-success reply shows the out-of-range message.
     */
    String venue_id = null;
    @BindView(R.id.linearLayoutAddress1)
    LinearLayout linearLayoutAddress1;
    @BindView(R.id.linearLayoutAddress2)
    LinearLayout linearLayoutAddress2;
    @BindView(R.id.editTextOp1)
    TextInputEditText editTextOp1;
    @BindView(R.id.editTextOp2)
    TextInputEditText editTextOp2;
    @BindView(R.id.editTextNote)
    TextInputEditText editTextNote;

    // The key is stored Base64-encoded twice.
    public String getSplitedDecodedApiKey(){
        String key_2 = new String(android.util.Base64.decode("UVVsNllWTjVRV2cyTmxWWVVGTjRORmRqWVhoV1RVaFNhbDlFVjAxbFpVbGxSazFZZW5NNA==", android.util.Base64.DEFAULT));
        // Decoding the first result once more gives the string that onCreate passes to
        // Places.initialize.
        String key_final = new String(android.util.Base64.decode(key_2, android.util.Base64.DEFAULT));
        return key_final;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        ButterKnife.bind(this);
        mContext = this;


        // Save stays disabled until a selected place has been geocoded, because submit
        // dereferences availableDeliveryAddress.
        buttonSave.setEnabled(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            venue_id = extras.getString("venue_id");
        }

        textviewTitle.setText(R.string.address_details);
        String apiKey = getSplitedDecodedApiKey();

        // Places setup is process-wide, so it is initialized only once, even when this screen is
        // opened again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }

        // Create a new Places client instance.
        final PlacesClient placesClient = Places.createClient(this);

        // findFragmentById needs the fragment declared in activity_add_address under this id, and
        // the calls that follow assume it is there.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME));
        autocompleteFragment.getView().setBackgroundColor(Color.WHITE);
        autocompleteFragment.setHint(getString(R.string.enter_new_address));
        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // The widget returns only ID and NAME, so only the ID is used to fetch the full
                // details.
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                // Specify the fields to return.
                final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG);

                // Construct a request object, passing the place ID and fields array.
                final FetchPlaceRequest request = FetchPlaceRequest.builder(place.getId(), placeFields)
                        .build();

                // This second request fetches address fields and LatLng for the chosen ID. LAT_LNG
                // must stay in placeFields because getLatLng() is dereferenced without a check.
                // The success callback runs on a pool thread because getFromLocation does
                // blocking I/O; the views change back on the UI thread.
                placesClient.fetchPlace(request).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, (response) -> {
                    Place fetchedPlace = response.getPlace();
                    Log.i(TAG, "Place found: " + fetchedPlace.getName());

                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    try {
                        // At most one result is requested. An empty list or an IOException leaves
                        // availableDeliveryAddress and Save unchanged; an IOException also shows
                        // the generic error.
                        List<Address> addresses = geocoder.getFromLocation(fetchedPlace.getLatLng().latitude, fetchedPlace.getLatLng().longitude, 1);
                        if (addresses.size() > 0) {
                            // A fresh object replaces any earlier selection, so picking another
                            // place discards everything from the previous one.
                            availableDeliveryAddress = new UserAddress();
                            Log.i(TAG, addresses.get(0).toString());

                            String zip = "";
                            String streetNumber = "";
                            // Zip and street number are both taken only when a postal code is
                            // present; otherwise both stay empty strings.
                            if (addresses.get(0).getPostalCode() != null) {
                                zip = addresses.get(0).getPostalCode();
                                streetNumber = addresses.get(0).getSubThoroughfare();

                            }
                            String city = "";
                            if (addresses.get(0).getLocality() != null)
                                city = addresses.get(0).getLocality();

                            String state = "";
                            if (addresses.get(0).getAdminArea() != null)
                                state = addresses.get(0).getAdminArea();

                            // Falls back to the admin area when there is no locality. For example,
                            // a null locality with admin area "Ontario" gives both city and state
                            // "Ontario".
                            if (city.equals("")) city = state;

                            String country = "";
                            // The country code is stored, not the name, and only when a country
                            // name exists.
                            if (addresses.get(0).getCountryName() != null)
                                country = addresses.get(0).getCountryCode();

                            availableDeliveryAddress.setAddressLine1(fetchedPlace.getName().toString());
                            availableDeliveryAddress.setAddressLine2(streetNumber);
                            // Every address saved from this screen gets the display name Home.
                            availableDeliveryAddress.setDisplayName("Home");
                            availableDeliveryAddress.setAddressCity(city);
                            availableDeliveryAddress.setAddressState(state);
                            availableDeliveryAddress.setAddressZip(zip);
                            availableDeliveryAddress.setAddressCountry(country);
                            availableDeliveryAddress.setLatitude(fetchedPlace.getLatLng().latitude);
                            availableDeliveryAddress.setLongitude(fetchedPlace.getLatLng().longitude);

                            // View changes are posted to the UI thread because this callback runs
                            // on the pool executor.
                            runOnUiThread(() -> {
                                buttonSave.setVisibility(View.VISIBLE);
                                buttonSave.setEnabled(true);

                                linearLayoutAddress1.setVisibility(View.VISIBLE);
                                linearLayoutAddress2.setVisibility(View.VISIBLE);
                            });

                        }


                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> new DialogUtilities().showDialog(mContext, R.string.generic_error_title, R.string.generic_error));
                    }

                }).addOnFailureListener((exception) -> {
                    // Only ApiException failures are logged. Any failure, like the onError path,
                    // leaves the screen and Save as they were.
                    if (exception instanceof ApiException) {
                        final ApiException apiException = (ApiException) exception;
                        int statusCode = apiException.getStatusCode();
                        Log.e(TAG, "Place not found: " + exception.getMessage());
                    }
                });

            }


            @Override
            public void onError(Status status) {
                Log.i(TAG, "An error occurred: " + status);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar Up arrow closes the screen without saving.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects only when a client has been assigned; onStop mirrors this and disconnects only
        // a connected client.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();

    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }


    @OnClick(R.id.buttonSave)
    public void submit(View view) {
        NewAddressRequest addressRequest = new NewAddressRequest();
        // The venue id is attached only when the screen was opened with one.
        if(venue_id!=null)
            availableDeliveryAddress.setCheckDeliveryforVenueId(venue_id);

        availableDeliveryAddress.setAddressLine2(editTextOp1.getText().toString());
        availableDeliveryAddress.setBusinessName(editTextOp2.getText().toString());
        availableDeliveryAddress.setDeliveryInstructions(editTextNote.getText().toString());

        addressRequest.setUserAddress(availableDeliveryAddress);
        // Both callbacks dismiss this dialog, whatever the outcome.
        final ProgressDialog pd = DialogFactory.createProgressLoading(this);
        pd.show();
        // Any successful HTTP status closes the screen. A non-success status is reported as out of
        // range, and network failures show the throwable's message.
        CaldenoClient.getCaldenoService(this).newAddress(addressRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                if (response.isSuccessful()) {
                    finish();
                } else {
                    new DialogUtilities().showDialog(mContext,R.string.cart_summary_error,getString(R.string.address_out_of_range));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.dismiss();
                new DialogUtilities().showDialog(mContext,R.string.generic_error_title,t.getLocalizedMessage());
            }
        });
    }

}
