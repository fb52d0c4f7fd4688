package br.com.ralratro.mobitsplaza.support;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.R;

/**
 * The mall account session kept in the app's preferences: the account cookie sent as the
 * "Cookie" header, the login last used and the NTK client data awaiting migration. Absent
 * values read as "".
 */
public class AccountStorage {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
	}

	public static String getAccountCookie(Context context) {
		return getPreferences(context).getString("cookie", "");
	}

	public static boolean hasAccountCookie(Context context) {
		return !getAccountCookie(context).isEmpty();
	}

	public static void saveAccountCookie(Context context, String cookie) {
		getPreferences(context).edit().putString("cookie", cookie).commit();
	}

	public static void clearAccountCookie(Context context) {
		getPreferences(context).edit().remove("cookie").commit();
	}

	public static String getLogin(Context context) {
		return getPreferences(context).getString("login", "");
	}

	public static String getClientNtk(Context context) {
		return getPreferences(context).getString("clienteNtk", "");
	}

	public static void clearClientNtk(Context context) {
		getPreferences(context).edit().remove("clienteNtk").commit();
	}
}
