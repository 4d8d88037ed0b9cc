/*
 * A plain data holder that slots fill and hand to AdResult callbacks and logs. Fields that are not
 * set keep Java's defaults of null, false and 0.
 */
package com.b2x;

/**
 * What an ad slot reports for a load, show, click, payment or reward.
 */
public class SdkEvent {
    public AdInst.AdType adType;
    public AdInst.InstType instType;
    public boolean success;
    public String message;
    public String adNetwork;
    public double revenue;
    public String adUnitId;
    public String adNetworkPlacement;
    public String revenueCurrency;
    public String displayName;
    public boolean isReward;
    public int rewardAmount;
    public String rewardLabel;

    /**
     * Leaves out adType, the placement, currency and display name, and the reward amount and
     * label.
     */
    @Override
    public String toString() {
        return "SdkEvent{" + instType + " success=" + success + ", message=" + message + ", adNetwork=" + adNetwork
            + ", revenue=" + revenue + ", adUnitId=" + adUnitId + ", isReward=" + isReward + "}";
    }
}
