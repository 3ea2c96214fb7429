/*
 * Request body for placing an order, serialised with Gson. Each field is written under its
 * @SerializedName key, and @Expose marks it for inclusion when Gson is built with
 * excludeFieldsWithoutExposeAnnotation. The class only holds values, and callers fill it through
 * the setters before serialisation. With Gson's default settings, fields left null are left out of
 * the JSON, so unset options such as promoCode or deliveryAddressId are simply absent.
 */
package com.caldeno.user.data.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderRequest {
    @SerializedName("bn_member_number")
    @Expose
    private String bnMemberNumber;
    /**
     * Integer rather than int, so an unset tip stays null and is left out of the JSON instead of
     * being sent as 0.
     */
    @SerializedName("tip")
    @Expose
    private Integer tip;
    @SerializedName("stripe_token")
    @Expose
    private String stripeToken;
    @SerializedName("referral_code")
    @Expose
    private String referralCode;
    @SerializedName("promo_code")
    @Expose
    private String promoCode;
    @SerializedName("fulfillment_mode")
    @Expose
    private String fulFillmentMode;
    @SerializedName("delivery_address_id")
    @Expose
    private String deliveryAddressId;
    @SerializedName("curbside_instructions")
    @Expose
    private String curbsideInstructions;

    /**
     * Kept as a raw JsonObject so the fulfillment_details payload carries whatever nested
     * structure the caller builds, without a typed model.
     */
    @SerializedName("fulfillment_details")
    @Expose
    private JsonObject fulFillmentDetails;

    public JsonObject getFulFillmentDetails() {
        return fulFillmentDetails;
    }

    public void setFulFillmentDetails(JsonObject fulFillmentDetails) {
        this.fulFillmentDetails = fulFillmentDetails;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    public String getStripeToken() {
        return stripeToken;
    }

    public void setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getFulFillmentMode() {
        return fulFillmentMode;
    }

    public void setFulFillmentMode(String fulFillmentMode) {
        this.fulFillmentMode = fulFillmentMode;
    }

    public String getBnMemberNumber() {
        return bnMemberNumber;
    }

    public void setBnMemberNumber(String bnMemberNumber) {
        this.bnMemberNumber = bnMemberNumber;
    }

    public String getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public void setDeliveryAddressId(String deliveryAddressId) {
        this.deliveryAddressId = deliveryAddressId;
    }

    public String getCurbsideInstructions() {
        return curbsideInstructions;
    }

    public void setCurbsideInstructions(String curbsideInstructions) {
        this.curbsideInstructions = curbsideInstructions;
    }

    /**
     * Lists every field except fulFillmentDetails; String values appear in quotes, while
     * bnMemberNumber and tip do not.
     */
    @Override
    public String toString() {
        return "OrderRequest{" +
                "bnMemberNumber=" + bnMemberNumber +
                ", tip=" + tip +
                ", stripeToken='" + stripeToken + '\'' +
                ", referralCode='" + referralCode + '\'' +
                ", promoCode='" + promoCode + '\'' +
                ", fulFillmentMode='" + fulFillmentMode + '\'' +
                ", deliveryAddressId='" + deliveryAddressId + '\'' +
                ", curbsideInstructions='" + curbsideInstructions + '\'' +
                '}';
    }
}
