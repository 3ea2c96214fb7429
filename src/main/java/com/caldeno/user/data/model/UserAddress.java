/*
 * One class serves address reads, address creation and a venue's delivery addresses. Gson maps all
 * fourteen snake_case keys, and Parceler copies the package-private fields when an address goes
 * through an intent. Only some fields have accessors: six can only be set and sent, and id and
 * delivery fee can only be read.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A saved address of the user; as a venue's delivery address it also carries the delivery fee
 * (cents, as text).
 */
@Parcel
public class UserAddress {
    /**
     * There is no setter, so an address built locally has a null id, which Gson leaves out when
     * sending.
     */
    @SerializedName("id")
    @Expose
    String id;
    @SerializedName("display_name")
    @Expose
    String displayName;
    @SerializedName("address_line1")
    @Expose
    String addressLine1;
    @SerializedName("address_line2")
    @Expose
    String addressLine2;
    @SerializedName("address_city")
    @Expose
    String addressCity;
    @SerializedName("address_state")
    @Expose
    String addressState;
    @SerializedName("address_zip")
    @Expose
    String addressZip;
    @SerializedName("address_country")
    @Expose
    String addressCountry;
    /**
     * Latitude and longitude are boxed Doubles, so unset coordinates stay null and are omitted
     * rather than sent as 0.0.
     */
    @SerializedName("latitude")
    @Expose
    Double latitude;
    @SerializedName("longitude")
    @Expose
    Double longitude;
    /**
     * The business name has both a getter and a setter, so it can be read back after parsing as
     * well as sent.
     */
    @SerializedName("business_name")
    @Expose
    String businessName;
    /**
     * Delivery instructions can only be set; this class has no getter for them.
     */
    @SerializedName("delivery_instructions")
    @Expose
    String deliveryInstructions;
    /**
     * This field can only be set; when set, it is sent under check_deliveryfor_venue_id.
     */
    @SerializedName("check_deliveryfor_venue_id")
    @Expose
    String checkDeliveryforVenueId;
    /**
     * The fee arrives only from JSON, as text in cents; for example "250" gives 2.50 once divided
     * by 100.
     */
    @SerializedName("delivery_fee")
    @Expose
    String deliveryFee;

    public String getId() {
        return id;
    }

    /**
     * The display name has no getter here, so it is only sent, not read back.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    /**
     * The country can only be set, and it is sent as given.
     */
    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public void setCheckDeliveryforVenueId(String checkDeliveryforVenueId) {
        this.checkDeliveryforVenueId = checkDeliveryforVenueId;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }
}
