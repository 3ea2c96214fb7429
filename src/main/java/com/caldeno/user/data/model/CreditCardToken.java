/*
 * Gson maps the keys id, token, name, last4 and type onto these fields. Every field also has a
 * setter, so an instance can be filled by hand as well as parsed.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A stored card as the card lists show it: id, token, holder name, last four digits and brand.
 */
public class CreditCardToken {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Only the last four digits are kept as text, so leading zeros such as "0042" survive.
     */
    @SerializedName("last4")
    @Expose
    private String last4;
    /**
     * The brand is whatever text the server sends; nothing here limits its values.
     */
    @SerializedName("type")
    @Expose
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
