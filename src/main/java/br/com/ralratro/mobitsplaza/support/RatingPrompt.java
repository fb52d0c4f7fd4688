/*
 * Keeps three values in the app's private shared preferences, under the name held by the
 * shared_pref_prefix string: a success counter, the time of the last failure, and a flag set once
 * the user chose to rate. Failures are stamped through saveErrorTimestamp or recordFragmentError.
 * checkRatingPrompt counts one event itself, then shows the dialog when the flag is unset, the
 * counter has reached MIN_EVENTS and the last failure is at least ERROR_INTERVAL old.
 */
package br.com.ralratro.mobitsplaza.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.R;

/**
 * Asks for a store rating after successful payments. Each payment receipt counts as an event;
 * after MIN_EVENTS of them, with no failed payment in the last ERROR_INTERVAL, the dialog is
 * offered. Rating ends the prompts for good; "later" starts the count again.
 */
public class RatingPrompt {

	private static final int MIN_EVENTS = 3;
	/**
	 * Seven days in milliseconds, 604800000. With no failure ever stored the timestamp reads 0, so
	 * the gap is the whole clock value and this check passes.
	 */
	private static final long ERROR_INTERVAL = 7L * 24 * 60 * 60 * 1000;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
	}

	public static void saveErrorTimestamp(Context context) {
		getPreferences(context).edit().putLong("avaliacaoUltimoErro", System.currentTimeMillis()).apply();
	}

	public static void recordFragmentError(Fragment fragment) {
		// A detached fragment has no activity, so its failure is not recorded.
		if (fragment.getActivity() != null) {
			saveErrorTimestamp(fragment.getActivity());
		}
	}

	public static void registerEvent(Activity activity) {
		SharedPreferences prefs = getPreferences(activity);
		prefs.edit().putInt("avaliacaoEventos", prefs.getInt("avaliacaoEventos", 0) + 1).apply();
	}

	public static void checkRatingPrompt(final Activity activity) {
		// The event is counted before the checks, so with a fresh counter the third call reaches 3
		// and can show the dialog.
		registerEvent(activity);
		final SharedPreferences prefs = getPreferences(activity);
		if (prefs.getBoolean("avaliacaoConcluida", false)
				|| prefs.getInt("avaliacaoEventos", 0) < MIN_EVENTS
				|| System.currentTimeMillis() - prefs.getLong("avaliacaoUltimoErro", 0) < ERROR_INTERVAL) {
			return;
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.avaliar_app_titulo)
				.setMessage(R.string.avaliar_app_mensagem)
				.setPositiveButton(R.string.avaliar_app_avaliar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before opening the store, so the prompts end even when no app can
						// handle the link.
						prefs.edit().putBoolean("avaliacaoConcluida", true).apply();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(activity.getString(R.string.url_google_play, activity.getPackageName()))));
						} catch (ActivityNotFoundException e) {
							AlertDialogs.showErrorDialog(activity, R.string.erro_inesperado);
						}
					}
				})
				.setNegativeButton(R.string.avaliar_app_depois, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resetting to 0 means three more calls before the next offer.
						prefs.edit().putInt("avaliacaoEventos", 0).apply();
					}
				})
				.show();
	}
}
