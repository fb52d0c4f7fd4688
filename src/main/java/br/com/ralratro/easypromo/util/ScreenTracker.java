/*
 * Sends the screen name to Firebase Analytics for an activity, which must be a BaseActivity or the
 * cast throws.
 */
package br.com.ralratro.easypromo.util;

import android.app.Activity;

import br.com.ralratro.easypromo.BaseActivity;

public class ScreenTracker {

    public static void trackScreen(Activity activity, String screenName){
        ((BaseActivity)activity).getFirebaseAnalytics().setCurrentScreen(activity, screenName, null);
    }
}
