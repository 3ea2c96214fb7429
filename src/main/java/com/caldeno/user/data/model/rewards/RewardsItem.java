package com.caldeno.user.data.model.rewards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reward of a program: the points it costs and its value in cents.
 */
public class RewardsItem {
    @SerializedName("points_required")
    @Expose
    private int pointsRequired;
    @SerializedName("amount")
    @Expose
    private double amount;

    public int getPointsRequired() {
        return pointsRequired;
    }

    public double getAmount() {
        return amount;
    }
}
