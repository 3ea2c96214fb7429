/* Stand-in for the Places SDK's PlacesClient: looks places up in Places.list. */
package com.google.android.libraries.places.api.net;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesClient {

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    /** The place with the request's id, holding the requested fields; fails for an unknown id. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        JSONArray places = Places.list(context);
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            if (place.optString("id").equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(new Place(place, request.getPlaceFields())));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Unknown place " + request.getPlaceId())));
    }
}
