/*
 * Gson target for a reward-program answer, nested three levels deep. The top object's
 * "reward_program" holds the user's enrolment and point balance, and that in turn holds the
 * merchant's program with its list of RewardsItem and the singular and plural names of its points.
 * The getters return the parsed values unchanged.
 */
package com.caldeno.user.data.model.rewards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A merchant's reward program and the user's standing in it.
 */
public class RewardsResponse {
    @SerializedName("reward_program")
    @Expose
    private RewardProgram rewardProgram;

    public RewardProgram getRewardProgram() {
        return rewardProgram;
    }

    /**
     * The user's membership of the program.
     */
    public static class RewardProgram {
        /**
         * These are primitives, so an absent "enrolled" key reads as false and an absent
         * "current_points" key as 0, and neither can be told apart from a real value.
         */
        @SerializedName("enrolled")
        @Expose
        private boolean enrolled;
        @SerializedName("current_points")
        @Expose
        private int currentPoints;
        @SerializedName("merchant_reward_program")
        @Expose
        private MerchantRewardProgram merchantRewardProgram;

        public boolean isEnrolled() {
            return enrolled;
        }

        public int getCurrentPoints() {
            return currentPoints;
        }

        public MerchantRewardProgram getMerchantRewardProgram() {
            return merchantRewardProgram;
        }
    }

    /**
     * The program itself: its rewards and what its points are called.
     */
    public static class MerchantRewardProgram {
        /**
         * This is null, not empty, when "rewards" is absent from the answer.
         */
        @SerializedName("rewards")
        @Expose
        private List<RewardsItem> rewards;
        @SerializedName("point_name_singular")
        @Expose
        private String pointNameSingular;
        @SerializedName("point_name_plural")
        @Expose
        private String pointNamePlural;

        public List<RewardsItem> getRewards() {
            return rewards;
        }

        public String getPointNameSingular() {
            return pointNameSingular;
        }

        public String getPointNamePlural() {
            return pointNamePlural;
        }
    }
}
