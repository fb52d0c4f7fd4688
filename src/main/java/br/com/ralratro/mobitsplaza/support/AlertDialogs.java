/*
 * Shows alerts on an activity whose only button is OK, with no click listener, so tapping it just
 * dismisses the dialog.
 */
package br.com.ralratro.mobitsplaza.support;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.R;

/**
 * Alerts with a single OK button.
 */
public class AlertDialogs {

	/**
	 * Looks up the resource text and reuses the String overload, so both show the same error
	 * title.
	 */
	public static void showErrorDialog(Activity activity, int message) {
		showErrorDialog(activity, activity.getString(message));
	}

	public static void showErrorDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.erro)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Shows no title, unlike the error dialogs.
	 */
	public static void showMessage(Activity activity, int message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
