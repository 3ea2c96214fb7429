package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the calls that check a verification code: the session token and the user.
 */
public class PhoneVerificationsSignUpResponse {
    @SerializedName("token")
    @Expose
    private Token token;
    @SerializedName("user")
    @Expose
    private User user;

    public Token getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    /**
     * A session token; key goes into the Authorization header.
     */
    public static class Token {
        @SerializedName("key")
        @Expose
        private String key;

        public String getKey() {
            return key;
        }
    }
}
