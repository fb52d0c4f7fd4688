package br.com.ralratro.mobitsplaza.support;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;

/**
 * The loyalty token of the former loyalty login, kept until it is moved to the mall account.
 * Absent reads as "".
 */
public class LoyaltyStorage {

	public static String getToken(Context context) {
		return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
				.getString("tokenFidelidade", "");
	}

	public static void clear(Context context) {
		context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
				.edit().remove("tokenFidelidade").commit();
	}
}
