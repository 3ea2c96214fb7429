package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The payment service's configuration; status is "success" when data is filled.
 */
public class ConfigResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private ConfigData data;

    public String getStatus() {
        return status;
    }

    public ConfigData getData() {
        return data;
    }

    /**
     * The key of the tokenizing service's environment.
     */
    public static class ConfigData {
        @SerializedName("spreedly_environment_key")
        @Expose
        private String spreedlyEnvironmentKey;

        public String getSpreedlyEnvironmentKey() {
            return spreedlyEnvironmentKey;
        }
    }
}
