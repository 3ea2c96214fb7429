/*
 * Gson fills every field from the venue JSON through its snake_case key. Parceler reads and writes
 * the package-private fields directly. The class's own Parcelable code instead serializes the
 * whole object, nested photos, links, addresses and opening times included, into a single Gson
 * string and rebuilds it from that string. getFulfillmentModesTitle adds a lookup at call time
 * that turns mode keys into labels from the app's resources.
 */
package com.caldeno.user.data.model;

import android.content.Context;
import android.os.Parcelable;

import com.caldeno.user.data.model.menus.ListViewPhoto;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue as the server describes it. Parceler wraps it for intents; as a plain Parcelable it
 * travels as its JSON text.
 */
@Parcel
public class Venue implements Parcelable {
    /**
     * The id is kept as text exactly as the JSON gives it.
     */
    @SerializedName("id")
    @Expose
    String id;
    @SerializedName("name")
    @Expose
    String name;
    @SerializedName("address")
    @Expose
    String address;
    @SerializedName("phone")
    @Expose
    String phone;
    @SerializedName("description")
    @Expose
    String description;
    @SerializedName("location_nickname")
    @Expose
    String locationNickname;
    @SerializedName("merchant_id")
    @Expose
    String merchantId;
    /**
     * The currency is plain text; nothing here checks its format.
     */
    @SerializedName("currency")
    @Expose
    String currency;
    @SerializedName("joined_tree")
    @Expose
    String joinedTree;
    /**
     * The flags are boxed Booleans: a key missing from the JSON leaves null, and unboxing that in
     * a condition throws NullPointerException.
     */
    @SerializedName("is_open")
    @Expose
    Boolean isOpen;
    @SerializedName("happy_hour")
    @Expose
    Boolean happyHour;
    @SerializedName("use_schedule")
    @Expose
    Boolean useSchedule;
    /**
     * The times list sits one level deeper, so reading it means getTodayOpeningTimes().getTimes(),
     * and either step can be null.
     */
    @SerializedName("today_opening_times")
    @Expose
    OpeningTimes todayOpeningTimes;
    /**
     * Both distances are boxed and stay null when the server omits them.
     */
    @SerializedName("distance")
    @Expose
    Double distance;
    @SerializedName("distance_km")
    @Expose
    Double distanceKm;
    @SerializedName("tipping_enabled")
    @Expose
    Boolean tippingEnabled;
    @SerializedName("use_payment_service")
    @Expose
    Boolean usePaymentService;
    /**
     * usePaymentService and squareConnected are separate flags; nothing here ties one to the
     * other.
     */
    @SerializedName("square_connected")
    @Expose
    Boolean squareConnected;
    /**
     * Mode keys such as "pickup", "delivery", "curbside" or "dine_in".
     */
    @SerializedName("fulfillment_modes")
    @Expose
    List<String> fulfillmentModes;
    /**
     * Each entry is a UserAddress that may carry a delivery fee; the list is null when the key is
     * missing.
     */
    @SerializedName("available_delivery_addresses")
    @Expose
    List<UserAddress> availableDeliveryAddresses;
    @SerializedName("list_view_photo")
    @Expose
    ListViewPhoto listViewPhoto;
    @SerializedName("cover_photo")
    @Expose
    CoverPhoto coverPhoto;
    @SerializedName("urls")
    @Expose
    Urls urls;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationNickname() {
        return locationNickname;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getJoinedTree() {
        return joinedTree;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public Boolean getHappyHour() {
        return happyHour;
    }

    public Boolean getUseSchedule() {
        return useSchedule;
    }

    public OpeningTimes getTodayOpeningTimes() {
        return todayOpeningTimes;
    }

    public Double getDistance() {
        return distance;
    }

    public Double getDistanceKm() {
        return distanceKm;
    }

    public Boolean getTippingEnabled() {
        return tippingEnabled;
    }

    public Boolean getUsePaymentService() {
        return usePaymentService;
    }

    public Boolean getSquareConnected() {
        return squareConnected;
    }

    public List<String> getFulfillmentModes() {
        return fulfillmentModes;
    }

    /**
     * The display names of getFulfillmentModes(), in the same order: string resource
     * "fulfillment_mode_<key>", or the key itself when there is none. Null when the venue has no
     * modes.
     */
    public List<String> getFulfillmentModesTitle(Context context) {
        // Returns null rather than an empty list when the JSON has no fulfillment_modes, so
        // callers must handle both.
        if (fulfillmentModes == null) {
            return null;
        }
        // Titles are built in the same order as the keys, so index i of the result labels mode i.
        List<String> titles = new ArrayList<>();
        for (String mode : fulfillmentModes) {
            // getIdentifier finds the resource by name at run time and returns 0 when there is
            // none. For example, "pickup" finds fulfillment_mode_pickup if that string exists,
            // while an unknown key such as "drone" falls back to "drone" itself.
            int titleId = context.getResources().getIdentifier("fulfillment_mode_" + mode, "string", context.getPackageName());
            titles.add(titleId != 0 ? context.getString(titleId) : mode);
        }
        return titles;
    }

    public List<UserAddress> getAvailableDeliveryAddresses() {
        return availableDeliveryAddresses;
    }

    public ListViewPhoto getListViewPhoto() {
        return listViewPhoto;
    }

    public CoverPhoto getCoverPhoto() {
        return coverPhoto;
    }

    /**
     * Only the cover photo and links have setters, so they alone can be replaced after parsing.
     */
    public void setCoverPhoto(CoverPhoto coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public Urls getUrls() {
        return urls;
    }

    public void setUrls(Urls urls) {
        this.urls = urls;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // The whole venue is written as one JSON string; flags is ignored.
        parcel.writeString(new Gson().toJson(this));
    }

    /**
     * Parcelable requires this static CREATOR; Gson skips static fields, so it does not end up in
     * the JSON.
     */
    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(android.os.Parcel source) {
            // This reads back the single string that writeToParcel wrote and rebuilds the venue
            // with Gson, so the two methods must keep writing and reading exactly one string in
            // step.
            return new Gson().fromJson(source.readString(), Venue.class);
        }

        @Override
        public Venue[] newArray(int size) {
            // Entries start null; the framework fills them.
            return new Venue[size];
        }
    };

    /**
     * Today's opening ranges of a venue.
     */
    @Parcel
    public static class OpeningTimes {
        /**
         * Null when the JSON has no times array; there is one entry per opening range, for example
         * two for a day split by a break.
         */
        @SerializedName("times")
        @Expose
        List<Time> times;

        public List<Time> getTimes() {
            return times;
        }
    }
}
