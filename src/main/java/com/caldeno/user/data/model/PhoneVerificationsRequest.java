/*
 * The body is write-only: the setters fill the four fields, and Gson sends each under its
 * snake_case key. Fields left unset are left out.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the calls that send a verification code to a phone.
 */
public class PhoneVerificationsRequest {
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("via")
    @Expose
    private String via;
    /**
     * Both full_phone and phone_number are sent when set, and nothing here keeps them consistent
     * with country_code.
     */
    @SerializedName("full_phone")
    @Expose
    private String fullPhone;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public void setFullPhone(String fullPhone) {
        this.fullPhone = fullPhone;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
