/*
 * Stand-in for the Estimote SDK (com.estimote.sdk 0.x), which is not served by the package
 * registry. A beacon as its radio would report it: identity plus the signal readings that
 * Utils.computeAccuracy needs. Nothing here talks to a Bluetooth radio.
 */
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    /**
     * measuredPower is the signal strength at 1 m and rssi the one received, both in dBm.
     */
    public Beacon(UUID proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }
}
