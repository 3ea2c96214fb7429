/*
 * Gson model of a user account as received in JSON, mapping each snake_case key to a field with a
 * plain getter and setter and no logic of its own. Wrapper types (Integer, Boolean) stay null when
 * a key is missing, so callers must handle null rather than assume 0 or false. Fields typed Object
 * (email, birthDate, emailVerifiedAt, cpf) accept any JSON value; Gson fills them with a String,
 * Double, Boolean, map, list or null, depending on what arrives.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Declared Object, so getEmail may return a non-String value; callers need an instanceof check
     * before treating it as text.
     */
    @SerializedName("email")
    @Expose
    private Object email;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Also Object, so no date parsing happens here; callers convert whatever JSON type arrives.
     */
    @SerializedName("birth_date")
    @Expose
    private Object birthDate;
    /**
     * Flags such as stripeValid, admin and allowedToOrder have three states: true, false, or null
     * when the response omits the key.
     */
    @SerializedName("stripe_valid")
    @Expose
    private Boolean stripeValid;
    @SerializedName("admin")
    @Expose
    private Boolean admin;
    @SerializedName("email_verified")
    @Expose
    private Boolean emailVerified;
    @SerializedName("email_verified_at")
    @Expose
    private Object emailVerifiedAt;
    @SerializedName("allowed_to_order")
    @Expose
    private Boolean allowedToOrder;
    @SerializedName("credit_card_network")
    @Expose
    private String creditCardNetwork;
    @SerializedName("cpf")
    @Expose
    private Object cpf;
    @SerializedName("bn_member_number")
    @Expose
    private String bnMemberNumber;
    @SerializedName("phone_verified")
    @Expose
    private Boolean phoneVerified;
    @SerializedName("registration_method")
    @Expose
    private String registrationMethod;
    @SerializedName("avatar")
    @Expose
    private Avatar avatar;
    /**
     * Starts as null and stays null when the key is absent; because the element type is Object,
     * each element is filled as a generic map, list or primitive.
     */
    @SerializedName("authentication_profiles")
    @Expose
    private List<Object> authenticationProfiles = null;
    @SerializedName("alternate_phone")
    @Expose
    private String alternatePhone;
    @SerializedName("bn_member_is_valid")
    @Expose
    private Boolean bnMemberIsValid;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Object getEmail() {
        return email;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Object getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Object birthDate) {
        this.birthDate = birthDate;
    }

    public Boolean getStripeValid() {
        return stripeValid;
    }

    public void setStripeValid(Boolean stripeValid) {
        this.stripeValid = stripeValid;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public Object getEmailVerifiedAt() {
        return emailVerifiedAt;
    }

    public void setEmailVerifiedAt(Object emailVerifiedAt) {
        this.emailVerifiedAt = emailVerifiedAt;
    }

    public Boolean getAllowedToOrder() {
        return allowedToOrder;
    }

    public void setAllowedToOrder(Boolean allowedToOrder) {
        this.allowedToOrder = allowedToOrder;
    }

    public String getCreditCardNetwork() {
        return creditCardNetwork;
    }

    public void setCreditCardNetwork(String creditCardNetwork) {
        this.creditCardNetwork = creditCardNetwork;
    }

    public Object getCpf() {
        return cpf;
    }

    public void setCpf(Object cpf) {
        this.cpf = cpf;
    }

    public String getBnMemberNumber() {
        return bnMemberNumber;
    }

    public void setBnMemberNumber(String bnMemberNumber) {
        this.bnMemberNumber = bnMemberNumber;
    }

    public Boolean getPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(Boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public String getRegistrationMethod() {
        return registrationMethod;
    }

    public void setRegistrationMethod(String registrationMethod) {
        this.registrationMethod = registrationMethod;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller affect this User.
     */
    public List<Object> getAuthenticationProfiles() {
        return authenticationProfiles;
    }

    /**
     * Stores the caller's list as-is; later changes to that list show up here.
     */
    public void setAuthenticationProfiles(List<Object> authenticationProfiles) {
        this.authenticationProfiles = authenticationProfiles;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public Boolean getBnMemberIsValid() {
        return bnMemberIsValid;
    }

    public void setBnMemberIsValid(Boolean bnMemberIsValid) {
        this.bnMemberIsValid = bnMemberIsValid;
    }

}
