/*
 * Registers one circular geofence whose centre and radius come from string resources, and delivers
 * its enter transitions to GeofenceBroadcastReceiver. initialize must run first: it checks
 * location permission, stores the context, fills the geofence list, then builds and connects a
 * GoogleApiClient. The onConnected callback then submits the request through the geofencing client
 * with a cached broadcast PendingIntent. The context, geofences and pendingIntent fields are set
 * by initialize and read by the callbacks, so when permission is missing nothing is set and no
 * connection is started.
 */
package br.com.ralratro.mobitsplaza.support;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

public class GeofenceHelper implements ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    protected GoogleApiClient client;
    private Context context;
    protected ArrayList<Geofence> geofences;

    private PendingIntent pendingIntent;

    /**
     * Built lazily and then reused. Request code 0 with FLAG_UPDATE_CURRENT makes repeated
     * requests resolve to the same broadcast.
     */
    private PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        } else {
            Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        }
    }

    private GeofencingRequest createGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // With an enter initial trigger, a device already inside the region gets an enter event as
        // soon as the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        builder.addGeofences(geofences);

        return builder.build();
    }

    /**
     * Appends rather than replaces, so a second call adds another geofence with the same request
     * id "1". Needs geofences and context set by initialize. The resource strings must parse as
     * numbers, or valueOf throws NumberFormatException. The radius is in metres.
     */
    public void populateGeofenceList() {
        geofences.add(new Geofence.Builder()

                .setRequestId("1")

                .setCircularRegion(
                        Double.valueOf(context.getString(R.string.latitude_shopping)),
                        Double.valueOf(context.getString(R.string.longitude_shopping)),
                        Float.valueOf(context.getString(R.string.raio_geofence))
                )

                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)

                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build()
        );
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("geofence", "Connection suspended");
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // The GoogleApiClient connection only serves as the trigger here; the request itself
            // goes through the separate geofencing client.
            LocationServices.getGeofencingClient(context).addGeofences(createGeofencingRequest(), getPendingIntent()).addOnSuccessListener(
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }
            ).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("geofence", "Adding geofences failed", e);
                }
            });
        } catch (SecurityException securityException) {
            Log.e("geofence", "Invalid location permission. " +
                    "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
        }
    }

    public void initialize(Context context) {

        // The early return leaves every field null and builds no client, so onConnected is never
        // called.
        if (!hasLocationPermissions(context)) {
            return;
        }

        this.context = context;
        geofences = new ArrayList<>();
        // Clears the cached intent so getPendingIntent rebuilds it with the new context.
        pendingIntent = null;

        populateGeofenceList();

        buildGoogleApiClient();
    }

    protected synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        client = builder.build();
        client.connect();
    }

    /**
     * Background location became a separate permission only on Android Q, so on older versions
     * only fine location is checked.
     */
    private boolean hasLocationPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.i("geofence", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onResult(Status status) {
    }
}
