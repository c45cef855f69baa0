package com.zenveria.android.enums;

/**
 * The kind of network the device is on, as NetworkManager.getConnectionType() reports it. Each
 * type carries the bitrate (as in the media modes' bitRate) that stream selection aims for.
 */
public enum ConnectionType {
    NONE(0),
    MOBILE(400),
    MOBILE_3G(800),
    MOBILE_4G(1500),
    WIFI(3000);

    private final int maxBitrate;

    private ConnectionType(final int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    /**
     * Nothing is downloaded without a connection. With wifiOnly set, only WIFI allows downloads.
     */
    public boolean allowsDownload(final boolean wifiOnly) {
        if (this == NONE) {
            return false;
        }
        return !wifiOnly || this == WIFI;
    }
}
