// Stand-in for AppLovin MAX's loaded ad: what AppLovinSdk.serveAd registered for an ad unit.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final double revenue;
    private MaxAdFormat format;
    private MaxReward reward = new MaxReward(0, "");
    private String customData;

    public MaxAd(String adUnitId, String networkName, double revenue) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * This returns the ad unit id, whereas the SDK's MaxAd gives the mediated network's own
     * placement id here.
     */
    public String getNetworkPlacement() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public void setFormat(MaxAdFormat format) {
        this.format = format;
    }

    /** Stand-in only: what a rewarded show of this ad grants. */
    public MaxAd setReward(int amount, String label) {
        this.reward = new MaxReward(amount, label);
        return this;
    }

    public MaxReward getReward() {
        return reward;
    }

    /** Stand-in only: the custom data that the last native load of this ad was given. */
    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
