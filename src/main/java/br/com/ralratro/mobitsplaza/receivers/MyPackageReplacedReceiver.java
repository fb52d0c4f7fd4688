/*
 * Ignores the intent action and only registers the app's geofences again through a new
 * GeofenceHelper.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.support.GeofenceHelper;

public class MyPackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new GeofenceHelper().initialize(context);
    }
}
