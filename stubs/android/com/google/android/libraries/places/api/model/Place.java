/* Stand-in for the Places SDK's Place: the asked-for fields of one entry of Places.list. */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.List;

public final class Place {

    public enum Field { ID, NAME, ADDRESS, ADDRESS_COMPONENTS, LAT_LNG }

    private final String id;
    private final String name;
    private final LatLng latLng;

    /**
     * ADDRESS and ADDRESS_COMPONENTS are dropped; the SDK's Place returns them from getAddress and
     * getAddressComponents.
     */
    public Place(JSONObject place, List<Field> fields) {
        id = fields.contains(Field.ID) ? place.optString("id") : null;
        name = fields.contains(Field.NAME) ? place.optString("name") : null;
        latLng = fields.contains(Field.LAT_LNG) ? new LatLng(place.optDouble("lat"), place.optDouble("lng")) : null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
