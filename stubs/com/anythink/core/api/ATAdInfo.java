// Stand-in for the TopOn SDK's info on a shown ad.
package com.anythink.core.api;

public class ATAdInfo {

    private final int networkFirmId;
    private final String networkPlacementId;
    private final double ecpm;
    private final String topOnPlacementId;

    public ATAdInfo(int networkFirmId, String networkPlacementId, double ecpm, String topOnPlacementId) {
        this.networkFirmId = networkFirmId;
        this.networkPlacementId = networkPlacementId;
        this.ecpm = ecpm;
        this.topOnPlacementId = topOnPlacementId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getTopOnPlacementId() {
        return topOnPlacementId;
    }
}
