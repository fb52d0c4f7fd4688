/*
 * Wraps an Activity to launch the app's outward intents: sharing, SMS, dialling, email, maps,
 * calendar inserts, social-app links and web pages. Web addresses go through openCustomTab, which
 * adds an http scheme when missing and routes PDFs through a Google Docs viewer; when no Custom
 * Tabs handler exists it falls back to openSiteUrl, which shows the page in the app's
 * ExibirSiteActivity. The social methods try the installed app's link and, on any exception, open
 * the web URL in a custom tab. Static helpers compare versions, store and read a per-device id,
 * and read a localized password hint.
 */
package br.com.ralratro.mobitsplaza.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.ConfiguracaoApp;
import br.com.ralratro.mobitsplaza.model.Evento;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class IntentHelper implements Launcher {
	/**
	 * Every instance method starts activities and reads resources through this activity.
	 */
	private Activity activity;

	public IntentHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Compares dotted numeric versions part by part, treating missing parts as 0. Target "2.10"
	 * against current "2.9": 2=2, then 9<10 gives true. Target "1.2" against current "1.2.1": the
	 * third part compares 1 to 0, current is ahead, false. "1.0" against "1" is equal on every
	 * part and ends at false.
	 */
	public static boolean isUpdateAvailable(String targetVersion) {
		if(targetVersion == null || targetVersion.isEmpty() || !targetVersion.matches("^\\d+(\\.\\d+)*$"))
			return false;

		String[] targetApplication = targetVersion.split("\\.");

		try {
			PackageInfo pInfo = RalratroPlazaApplication.getContext().getPackageManager().getPackageInfo(RalratroPlazaApplication.getContext().getPackageName(), 0);

			if(pInfo.versionName.equals(targetVersion))
				return false;

			String[] currentApplication = pInfo.versionName.split("\\.");

			// Although named min, this holds the larger of the two lengths, so every part of the
			// longer version is visited.
			int min = Integer.compare(targetApplication.length, currentApplication.length) < 0 ? currentApplication.length : targetApplication.length;

			for (int i = 0; i < min; i++) {
				int applicationValue = i >= currentApplication.length ? 0 : Integer.parseInt(currentApplication[i]);
				int targetAppValue = i >= targetApplication.length ? 0 : Integer.parseInt(targetApplication[i]);

				//Verifica os valores numericos existentes nas strings controlando puts prefixos ou sufixos dos valores encontrados
				if(applicationValue > targetAppValue)
					return false;
				if(applicationValue < targetAppValue)
					return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * Takes the text after the last dot and compares it case-sensitively, so "a.PDF" is false
	 * unless lowercased first, and "a.pdf?x=1" is false. A dot at index 0 is ignored.
	 */
	public static boolean isPdf(String url) {
		String extension = "";
		int i = url.lastIndexOf('.');
		if (i > 0) {
			extension = url.substring(i + 1);
		}
		return extension.equals("pdf");
	}

	public void shareImage(String subject, String corpo, Uri image) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("image/*");
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		it.putExtra(Intent.EXTRA_TEXT, corpo);
		it.putExtra(Intent.EXTRA_STREAM, image);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		activity.startActivity(Intent.createChooser(it, activity.getResources().getString(R.string.escolha_onde_compartilhar)));
	}

	public void openSite(String site, String title){
		Uri uri = Uri.parse(site);

		if (!site.contains("http://") && !site.contains("https://") && !site.contains("HTTP://") & !site.contains("HTTPS://")) {
			uri = Uri.parse("http://" + site);
		}

		// The target class is the runtime class of the object createActivity returns for
		// ExibirSiteActivity. normalizeScheme lowercases the scheme before the URL is passed.
		Intent sitePage = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ExibirSiteActivity.class).getClass());
		sitePage.putExtra("url", uri.normalizeScheme().toString());
		sitePage.putExtra("titulo", title);
		activity.startActivity(sitePage);
	}

	public void shareText(String subject, String corpo) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		it.putExtra(Intent.EXTRA_TEXT, corpo);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		activity.startActivity(Intent.createChooser(it, activity.getResources().getString(R.string.escolha_onde_compartilhar)));
	}

	public void sendSms(String corpo) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// "sms:" names no recipient; the body travels in the sms_body extra.
		sendIntent.setData(Uri.parse("sms:"));
		sendIntent.putExtra("sms_body", corpo);

		try {
			activity.startActivity(sendIntent);
		} catch (android.content.ActivityNotFoundException ex) {
			AlertDialogs.showErrorDialog(activity, R.string.erro_sms);
		}
	}

	public void openYoutube() {
		try {
			// getPackageInfo throws when the app is not installed, which sends control to the web
			// fallback.
			activity.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.youtube)));
			activity.startActivity(intent);
		} catch (Exception e) {
			openCustomTab(activity.getResources().getString(R.string.youtube));
		}
	}

	/**
	 * Opens the dialer with the number filled in; it does not place the call. Hyphens are removed,
	 * then everything up to and including the first ")": "(11) 3456-7890" becomes "34567890".
	 */
	public void dialPhone(String phone) {

		try {
			phone = phone.replace("-", "");
			if (phone.contains(")")) {
				phone = phone.substring(phone.indexOf(")") + 1, phone.length()).trim();
			}
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialogs.showErrorDialog(activity, R.string.erro_ao_realizar_ligacao);
		}
	}

	public String truncate(String description) {
		return StringUtils.truncate(description, 100);
	}

	public void openTwitter() {
		try {
			activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.twitter)));
			activity.startActivity(intent);
		} catch (Exception e) {
			openCustomTab(activity.getResources().getString(R.string.twitter_url));
		}
	}

	public boolean isAppInstalled(String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void openPinterest() {
		openCustomTab(activity.getResources().getString(R.string.pinterest_url));
	}

	public void openSiteUrl(String url) {
		Uri uri = Uri.parse(url);

		if (!url.contains("http://") && !url.contains("https://") && !url.contains("HTTP://") & !url.contains("HTTPS://")) {
			uri = Uri.parse("http://" + url);
		}

		Intent sitePage = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ExibirSiteActivity.class).getClass());
		sitePage.putExtra("url", uri.normalizeScheme().toString());
		activity.startActivity(sitePage);
	}

	public void openCustomTab(String url) {
        if(!url.startsWith("tel:")) {
            if (!url.contains("http://") && !url.contains("https://") && !url.contains("HTTP://") & !url.contains("HTTPS://")) {
                url = "http://" + url;
            } else if (!url.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url=")
                        && isPdf(url.toLowerCase())) {
                url = "http://docs.google.com/gview?embedded=true&url=" + url;
            }
        }

		Uri uri = Uri.parse(url).normalizeScheme();

		try {
			CustomTabColorSchemeParams barForDarkTheme = new CustomTabColorSchemeParams.Builder()
					.setToolbarColor(activity.getColor(R.color.preto_custom_tabs))
					.build();

			CustomTabColorSchemeParams barForLightTheme = new CustomTabColorSchemeParams.Builder()
					.setToolbarColor(activity.getColor(R.color.branco_custom_tabs))
					.build();

			CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
			customTabsBuilder.setShowTitle(true);
			customTabsBuilder.setShareState(2);
			customTabsBuilder.setUrlBarHidingEnabled(true);
			customTabsBuilder.setColorScheme(0);
			// Params registered for scheme 2 carry the black toolbar; the default params give the
			// white one for any other scheme.
			customTabsBuilder.setColorSchemeParams(2, barForDarkTheme);
			customTabsBuilder.setDefaultColorSchemeParams(barForLightTheme);

			CustomTabsIntent customTabsIntent = customTabsBuilder.build();
			customTabsIntent.launchUrl(activity, uri);
		} catch (ActivityNotFoundException e) {
			// Falls back to the in-app page with the rewritten URL, which may already be wrapped
			// for the PDF viewer.
			openSiteUrl(url);
		}
	}

	public void openLink(String texto) {
		openCustomTab(Uri.parse(PhoneUtils.buildWhatsAppUrl(texto)).toString());
	}

	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		// Returns "1" until saveDeviceId has stored an id.
		return prefs.getString("idUnicoDevice", "1");
	}

	public static String getConfigHint(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"configuracao_app", Context.MODE_PRIVATE);
		try {
			Locale locale = Locale.getDefault();
			// A Portuguese default locale reads the Portuguese key and any other locale the "_en"
			// key. A missing key gives an empty string.
			if (locale.getLanguage().equals("pt")) {
				return prefs.getString("config_app_hint_senha", "");
			} else {
				return prefs.getString("config_app_hint_senha_en", "");
			}
		}catch (Exception e){
			return "";
		}
	}

	public void openMap(Double lat, Double lon, String clientName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(String.format("geo:0,0?q=%s, %s(%s)", lat, lon, clientName)));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialogs.showErrorDialog(activity, R.string.erro_mapa);
		}
	}

	public void openFacebook() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.facebook)));
			activity.startActivity(intent);
		} catch (Exception e) {
			openCustomTab(activity.getResources().getString(R.string.facebook_url));
		}
	}

	public static void hideKeyboard(Activity activity) {
		// Check if no view has focus:
		View view = activity.getCurrentFocus();
		// When nothing has focus there is no window token, so the keyboard is left alone.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * openCustomTab catches its own ActivityNotFoundException, so this catch only sees one raised
	 * by its in-app fallback. openUri then tries packageName as a URI and fallback after it.
	 */
	public void openLinkOrFallback(String link,  String packageName, String fallback){
		try{
			openCustomTab(link);
		} catch(ActivityNotFoundException e){
			openUri(packageName, fallback);
		}
	}

	public void sendEmail(String email, String subject, String body) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);

		try {
			activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.enviar_email_por)));
		} catch (ActivityNotFoundException ex) {
			AlertDialogs.showErrorDialog(activity, R.string.erro_email);
		}
	}

	public void openUri(String titulo, String uriString) {
		try {
			// The first argument is parsed as a URI and tried first; on any exception the second
			// is opened, and a failure there propagates.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(titulo)));
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
		}
	}

	/**
	 * Dates are "yyyy-MM-dd", parsed to midnight in the default time zone; an empty date leaves
	 * that Calendar at the current time, and an empty start uses the end time. Returns the new
	 * event id from the inserted URI, or 0 when parsing or inserting fails, including a null URI
	 * or a missing calendar permission.
	 */
	public long addCalendarEvent(Evento evento){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar beginTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();

		try{
			if(!evento.getStartDate().isEmpty())
				beginTime.setTime(formatter.parse(evento.getStartDate()));
			if(!evento.getEndDate().isEmpty())
				endTime.setTime(formatter.parse(evento.getEndDate()));
		} catch(ParseException e){
			Log.w(EventoActivity.class.getSimpleName(), activity.getResources().getString(R.string.erro_parsear_data_evento));
			return 0;
		}

		ContentValues values = new ContentValues();
		// Always writes to calendar id 1.
		values.put(Events.CALENDAR_ID, 1);
		values.put(Events.TITLE, evento.getName());
		values.put(Events.DESCRIPTION, evento.getDescription());
		values.put(Events.DTSTART, !evento.getStartDate().isEmpty() ? beginTime.getTimeInMillis() : endTime.getTimeInMillis());
		values.put(Events.DTEND, endTime.getTimeInMillis());
		values.put(Events.EVENT_TIMEZONE, beginTime.getTimeZone().getID());
		values.put(Events.STATUS, 1); // 0 for tentative, 1 for confirmed, 2 for canceled
		try{
			Uri uri = activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
			return Long.parseLong(uri.getLastPathSegment());
		} catch(Exception e){
			Log.w(EventoActivity.class.getSimpleName(), activity.getResources().getString(R.string.calendario_nao_encontrado));
			return 0;
		}
	}

	public void openInstagram() {
		try {
			activity.getPackageManager().getPackageInfo("com.instagram.android", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.instagram)));
			activity.startActivity(intent);
		} catch (Exception e) {
			openCustomTab(activity.getResources().getString(R.string.instagram_url));
		}
	}

	public static void saveDeviceId(Context context) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(
				context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		// Appends the length of each Build field mod 10 as one digit: lengths 12, 6 and 4 add
		// "264".
		String str = "android-"
				+ Build.BOARD.length() % 10
				+ Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
				+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10;
		try {
			String serial = Build.class.getField("SERIAL").get(null).toString();
			// The hash of that string gives the high 64 bits of the UUID and the serial's hash the
			// low bits, so the id stays the same while these fields stay the same.
			localEditor.putString("idUnicoDevice", "android-" + new UUID(str.hashCode(), serial.hashCode()).toString());
		} catch (Exception localException) {
			// If reading SERIAL by reflection throws, the fixed text "serial" is hashed instead,
			// so the id then depends only on the Build lengths.
			String serialGenerico = "serial";
			localEditor.putString("idUnicoDevice", "android-" + new UUID(str.hashCode(), serialGenerico.hashCode()).toString());
		}
		localEditor.apply();
	}

	public void openStoreLink(ConfiguracaoApp configuracaoApp) {
		String httpsUri = configuracaoApp.getUrl();
		if(configuracaoApp.getUrl().contains("market://")) {
			String newUri = "https://play.google.com/store/apps/";
			httpsUri = configuracaoApp.getUrl().replace("market://", newUri);
		}
		openUri(configuracaoApp.getUrl(), httpsUri);
	}

	public void openDestaques(Context context){
		Intent intent =  new Intent(context, RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass());
		// CLEAR_TOP with SINGLE_TOP brings an existing instance to the front, finishing activities
		// above it, rather than stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
}
