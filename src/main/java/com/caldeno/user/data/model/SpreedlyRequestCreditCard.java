/*
 * The body is write-only: setters fill the twelve fields, and Gson sends each under its snake_case
 * key. A field left null is left out of the JSON, so only what the form supplied is sent. No
 * setter checks or reformats its value.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A card to tokenize, as the card form fills it.
 */
public class SpreedlyRequestCreditCard {
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    /**
     * The number is kept as text, so leading zeros and any typed spaces survive; nothing here
     * strips or checks digits.
     */
    @SerializedName("number")
    @Expose
    private String number;
    /**
     * The security code goes out under verification_value.
     */
    @SerializedName("verification_value")
    @Expose
    private String verificationValue;
    /**
     * Month and year are text and no range or format is enforced; for example "3" and "03" are
     * both sent as given.
     */
    @SerializedName("month")
    @Expose
    private String month;
    @SerializedName("year")
    @Expose
    private String year;
    /**
     * Address lines are plain text; address2 may stay null and is then omitted.
     */
    @SerializedName("address1")
    @Expose
    private String address1;
    @SerializedName("address2")
    @Expose
    private String address2;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("zip")
    @Expose
    private String zip;
    /**
     * The country is free text; no code format is checked.
     */
    @SerializedName("country")
    @Expose
    private String country;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setVerificationValue(String verificationValue) {
        this.verificationValue = verificationValue;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
