package br.com.ralratro.mobitsplaza.support;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen names and parameter values for Firebase Analytics.
 */
public class AnalyticsUtils {

	public static void setCurrentScreen(Activity activity, String screenName) {
		FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
	}

	/**
	 * Analytics values are cut to 100 characters.
	 */
	public static String truncateText(String text) {
		return StringUtils.truncate(text, 100);
	}
}
