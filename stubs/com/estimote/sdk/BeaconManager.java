/*
 * Stand-in for the Estimote SDK (com.estimote.sdk 0.x), which is not served by the package
 * registry. It stands in for the device's Bluetooth radio and discovers nothing by itself: the
 * service is ready as soon as connect is called, and beacons reach the registered listeners only
 * through deliverBeacons (for example from a test), filtered by each monitored or ranged region.
 * A scan reaches the managers of the application it is delivered to (each test runs a new one).
 */
package com.estimote.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    private static final List<BeaconManager> managers = new ArrayList<>();

    private final Context application;

    private MonitoringListener monitoringListener;
    private RangingListener rangingListener;
    private final List<Region> monitoredRegions = new ArrayList<>();
    private final Set<Region> regionsInside = new HashSet<>();
    private final List<Region> rangedRegions = new ArrayList<>();

    public BeaconManager(Context context) {
        this.application = context.getApplicationContext();
    }

    public void connect(ServiceReadyCallback callback) {
        synchronized (managers) {
            if (!managers.contains(this)) {
                managers.add(this);
            }
        }
        callback.onServiceReady();
    }

    public void setMonitoringListener(MonitoringListener listener) {
        this.monitoringListener = listener;
    }

    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    public void startMonitoring(Region region) {
        if (!monitoredRegions.contains(region)) {
            monitoredRegions.add(region);
        }
    }

    public void startRanging(Region region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
    }

    public void stopRanging(Region region) {
        rangedRegions.remove(region);
    }

    /**
     * One scan as the radio would report it, handed to every connected manager: entering or
     * leaving a monitored region, then the beacons of each ranged region.
     */
    public static void deliverBeacons(Context context, List<Beacon> beacons) {
        List<BeaconManager> connected;
        synchronized (managers) {
            connected = new ArrayList<>(managers);
        }
        for (BeaconManager manager : connected) {
            if (manager.application == context.getApplicationContext()) {
                manager.onScan(beacons);
            }
        }
    }

    private void onScan(List<Beacon> beacons) {
        for (Region region : new ArrayList<>(monitoredRegions)) {
            List<Beacon> found = filter(region, beacons);
            if (!found.isEmpty() && regionsInside.add(region)) {
                if (monitoringListener != null) {
                    monitoringListener.onEnteredRegion(region, found);
                }
            } else if (found.isEmpty() && regionsInside.remove(region)) {
                if (monitoringListener != null) {
                    monitoringListener.onExitedRegion(region);
                }
            }
        }
        for (Region region : new ArrayList<>(rangedRegions)) {
            if (rangingListener != null) {
                rangingListener.onBeaconsDiscovered(region, filter(region, beacons));
            }
        }
    }

    private static List<Beacon> filter(Region region, List<Beacon> beacons) {
        List<Beacon> found = new ArrayList<>();
        for (Beacon beacon : beacons) {
            if (region.contains(beacon)) {
                found.add(beacon);
            }
        }
        return found;
    }
}
