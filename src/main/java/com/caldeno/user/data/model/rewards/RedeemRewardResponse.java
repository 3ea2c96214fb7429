package com.caldeno.user.data.model.rewards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of redeeming a reward on the current order: the reward applied.
 */
public class RedeemRewardResponse {
    @SerializedName("reward")
    @Expose
    private RewardsItem reward;

    public RewardsItem getReward() {
        return reward;
    }
}
