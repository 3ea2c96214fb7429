/*
 * The body is write-only: the setters fill the country code, the code the user typed, a
 * verification uuid and the phone number. Gson sends each field that is set under its snake_case
 * key.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the calls that check a verification code.
 */
public class PhoneVerificationsSignUpRequest {
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("verification_code")
    @Expose
    private String verificationCode;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * The code is kept as text, so a code with leading zeros such as "012345" is sent unchanged.
     */
    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
