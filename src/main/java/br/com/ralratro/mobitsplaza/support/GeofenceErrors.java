package br.com.ralratro.mobitsplaza.support;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Readable text for a geofencing error code.
 */
public class GeofenceErrors {

	public static String getErrorMessage(Context context, int errorCode) {
		return GeofenceStatusCodes.getStatusCodeString(errorCode);
	}
}
