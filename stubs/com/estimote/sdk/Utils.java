/*
 * Stand-in for the Estimote SDK (com.estimote.sdk 0.x), which is not served by the package
 * registry.
 */
package com.estimote.sdk;

public class Utils {

    /**
     * Distance in metres from the received signal, by the log-distance path-loss model with
     * exponent 2: measuredPower is the signal at 1 m. -1 when no signal was read.
     */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }
}
