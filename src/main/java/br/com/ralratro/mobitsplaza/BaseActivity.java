package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralratro.mobitsplaza.componente.ActionBarController;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of the mall screens: analytics, the action bar component chosen by getMenuType, the
 * IntentHelper shortcuts, and the empty, connection-error and loading views shown in place of a
 * wrapper layout. The Navigator creates subclasses by reflection, so nothing is built before
 * onCreate.
 */
public class BaseActivity extends AppCompatActivity {

	private FirebaseAnalytics firebaseAnalytics;
	private IntentHelper intentHelper;
	private ActionBarController actionBarController;

	/**
	 * Wrapper cleared by resetViews.
	 */
	private Integer wrapperLayout;
	/**
	 * Message view shown in place of messageWrapper, which is hidden meanwhile.
	 */
	private View messageView;
	private View messageWrapper;
	private ProgressDialog loadingDialog;

	public FirebaseAnalytics getAnalytics() {
		return firebaseAnalytics;
	}

	/**
	 * Analytics values are cut to 100 characters.
	 */
	public String truncarFirebase(String text) {
		return getIntentHelper().truncate(text);
	}

	public void tratarTextoNotificacao(String texto) {
		Bundle b = new Bundle();
		b.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
		b.putString("mensagem", truncarFirebase(texto));
		getAnalytics().logEvent("abrir_notificacao", b);
	}

	public IntentHelper getIntentHelper() {
		if (intentHelper == null) {
			intentHelper = new IntentHelper(this);
		}
		return intentHelper;
	}

	public void openFacebook() {
		getIntentHelper().openFacebook();
	}

	public void openInstagram() {
		getIntentHelper().openInstagram();
	}

	public void openTwitter() {
		getIntentHelper().openTwitter();
	}

	public void openYoutube() {
		getIntentHelper().openYoutube();
	}

	public void openPinterest() {
		getIntentHelper().openPinterest();
	}

	public void openCustomTab(String url) {
		getIntentHelper().openCustomTab(url);
	}

	public void openSite(String url, String title) {
		getIntentHelper().openSite(url, title);
	}

	public void openSiteUrl(String url) {
		getIntentHelper().openSiteUrl(url);
	}

	public void openMap(Double lat, Double lon, String name) {
		getIntentHelper().openMap(lat, lon, name);
	}

	public void dialPhone(String phone) {
		getIntentHelper().dialPhone(phone);
	}

	public void sendEmail(String email, String subject, String body) {
		getIntentHelper().sendEmail(email, subject, body);
	}

	public void sendSms(String body) {
		getIntentHelper().sendSms(body);
	}

	public void shareText(String subject, String body) {
		getIntentHelper().shareText(subject, body);
	}

	public boolean isAppInstalled(String packageName) {
		return getIntentHelper().isAppInstalled(packageName);
	}

	public void openDestaques(Context context) {
		getIntentHelper().openDestaques(context);
	}

	/**
	 * Opens the app link; without an app to handle it, the store link, then the Play web page.
	 */
	public void openExternalApp(String appUrl, String marketUrl, String playUrl) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
		} catch (ActivityNotFoundException e) {
			getIntentHelper().openUri(marketUrl, playUrl);
		}
	}

	/**
	 * One of the config_* menu integers; it picks the ActionBarController.
	 */
	public int getMenuType() {
		return getResources().getInteger(R.integer.config_tipo_menu);
	}

	public void setActionBarTitle(String titulo) {
		actionBarController.setTitle(titulo);
	}

	public void actionBar() {
		actionBarController.onInit();
	}

	/**
	 * Runs before setContentView in subclasses that need window features.
	 */
	protected void prepararJanela() {
	}

	/**
	 * Runs once the content view is set up.
	 */
	public void carregarDados() {
	}

	public void prepareFragmentContainer() {
		hideMessageView(null);
	}

	/**
	 * Drawable shown in the empty view, 0 for none.
	 */
	protected int getEmptyImage() {
		return 0;
	}

	/**
	 * Text shown in the empty view when none is given, 0 for none.
	 */
	protected int getEmptyMessage() {
		return 0;
	}

	/**
	 * Second line of the empty view, 0 for none.
	 */
	protected int getHintMessage() {
		return 0;
	}

	public void setWrapperLayout(Integer wrapperId) {
		this.wrapperLayout = wrapperId;
	}

	public void resetViews() {
		hideMessageView(wrapperLayout);
		hideLoadingView();
	}

	/**
	 * Removes the message shown for that wrapper (any wrapper when null) and shows the wrapper again.
	 */
	public void hideMessageView(Integer wrapperId) {
		if (messageView == null || (wrapperId != null && messageWrapper.getId() != wrapperId)) {
			return;
		}
		ViewGroup parent = (ViewGroup) messageView.getParent();
		if (parent != null) {
			parent.removeView(messageView);
		}
		messageWrapper.setVisibility(View.VISIBLE);
		messageView = null;
		messageWrapper = null;
	}

	public void showEmptyView(Integer wrapperId, String message) {
		if (message == null && getEmptyMessage() != 0) {
			message = getString(getEmptyMessage());
		}
		String hint = getHintMessage() != 0 ? getString(getHintMessage()) : null;
		showMessageView(wrapperId, getEmptyImage(), message, hint);
	}

	public void showConnectionErrorView(int wrapperId) {
		showMessageView(wrapperId, 0, getString(R.string.mensagem_sem_internet), null);
	}

	public void showLoadingView() {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		}
	}

	public void hideLoadingView() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	/**
	 * The message takes the wrapper's place in its parent, with the same layout parameters, and
	 * the wrapper is hidden until hideMessageView.
	 */
	private void showMessageView(Integer wrapperId, int image, String message, String hint) {
		hideMessageView(null);
		View wrapper = wrapperId != null ? findViewById(wrapperId) : null;
		if (wrapper == null || !(wrapper.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) wrapper.getParent();
		View view = getLayoutInflater().inflate(R.layout.base_activity_message, parent, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.base_message_image);
		if (image != 0) {
			imageView.setImageResource(image);
		} else {
			imageView.setVisibility(View.GONE);
		}
		TextView textView = (TextView) view.findViewById(R.id.base_message_text);
		textView.setText(message);
		textView.setVisibility(message != null ? View.VISIBLE : View.GONE);
		TextView hintView = (TextView) view.findViewById(R.id.base_message_hint);
		hintView.setText(hint);
		hintView.setVisibility(hint != null ? View.VISIBLE : View.GONE);

		parent.addView(view, parent.indexOfChild(wrapper), wrapper.getLayoutParams());
		wrapper.setVisibility(View.GONE);
		messageView = view;
		messageWrapper = wrapper;
	}

	/**
	 * The session has expired: the cookie is cleared, the sign-in screen opens and the screen closes.
	 */
	public void redirectToLogin(Activity activity) {
		AccountStorage.clearAccountCookie(activity);
		Intent intent = new Intent(activity, RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
		activity.startActivityForResult(intent, 4000);
		activity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		actionBarController = ActionBarController.create(this);
	}

	/**
	 * The action bar is ready as soon as the layout is set, so screens may use it in onCreate.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		actionBarController.loadActivityTitle();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		carregarDados();
	}

	@Override
	protected void onResume() {
		super.onResume();
		actionBarController.onInit();
	}

	@Override
	protected void onDestroy() {
		hideLoadingView();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		actionBarController.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (actionBarController.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (!actionBarController.shouldShowUp()) {
			super.onBackPressed();
		}
	}
}
