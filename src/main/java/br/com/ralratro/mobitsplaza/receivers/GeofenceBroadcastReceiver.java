package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.ralratro.mobitsplaza.services.GeofenceWorker;

import com.google.android.gms.location.GeofencingEvent;

/**
 * Listener for geofence transition changes.
 * <p>
 * Receives geofence transition events from Location Services and hands the
 * error code, the transition type and the error flag over to {@link GeofenceWorker}.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        final int errorCode = geofencingEvent.getErrorCode();
        final int transition = geofencingEvent.getGeofenceTransition();
        final boolean hasError = geofencingEvent.hasError();

        Data.Builder dataFactory = new Data.Builder();
        // These three key names must match the ones GeofenceWorker reads. A mismatch silently
        // gives the worker its default values.
        dataFactory.putInt("geofencing_event_error_code", errorCode);
        dataFactory.putInt("geofencing_event_transition", transition);
        dataFactory.putBoolean("geofencing_event_has_error", hasError);

        // The event is passed to a worker instead of being handled here, so the alert lookup runs
        // outside onReceive.
        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GeofenceWorker.class);
        builder.setInputData(dataFactory.build());
        final OneTimeWorkRequest request = builder.build();

        WorkManager.getInstance(context).beginWith(request).enqueue();
    }
}
