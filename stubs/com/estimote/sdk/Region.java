/*
 * Stand-in for the Estimote SDK (com.estimote.sdk 0.x), which is not served by the package
 * registry. A region: beacons with this proximity UUID and, when given, this major and minor
 * (null matches any).
 */
package com.estimote.sdk;

import java.util.UUID;

public class Region {

    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
