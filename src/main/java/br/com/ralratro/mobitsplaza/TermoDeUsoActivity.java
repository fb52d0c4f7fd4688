package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 * Shows a terms-of-use page in a WebView. Extras: "URL", the page to show (getDefaultUrl when
 * absent), and "VERTERMO", true for read-only (no accept button). Accepting answers RESULT_OK;
 * leaving answers RESULT_CANCELED.
 */
public class TermoDeUsoActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private Button aceitarButton;

	protected String getDefaultUrl() {
		return "";
	}

	public void aceitarTermo(View view) {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termo_de_uso_activity);
		setResult(Activity.RESULT_CANCELED, new Intent());

		aceitarButton = (Button) findViewById(R.id.termo_de_uso_aceitar);
		progressBar = (ProgressBar) findViewById(R.id.termo_de_uso_progress);
		progressBar.setMax(100);

		String url = getDefaultUrl();
		Intent intent = getIntent();
		if (intent != null) {
			// Read-only mode: the terms are shown without the accept button
			if (intent.getBooleanExtra("VERTERMO", false)) {
				aceitarButton.setVisibility(View.GONE);
			}
			if (intent.getStringExtra("URL") != null && !intent.getStringExtra("URL").equalsIgnoreCase("")) {
				url = intent.getStringExtra("URL");
			}
		}

		webView = (WebView) findViewById(R.id.termo_de_uso_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			}
		});

		webView.loadUrl(url);
	}
}
