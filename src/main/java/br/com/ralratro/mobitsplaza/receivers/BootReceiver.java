/*
 * Ignores the intent action. When the user accepts general offers it starts beacon scanning
 * through the application object, and in every case it registers geofences again through a new
 * GeofenceHelper.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.beacon.FullLabHelper;
import br.com.ralratro.mobitsplaza.support.GeofenceHelper;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (FullLabHelper.acceptsGeneralOffers(context)) {
            ((RalratroPlazaApplication) context.getApplicationContext()).startBeaconScanning();
        }
        new GeofenceHelper().initialize(context);
    }
}
