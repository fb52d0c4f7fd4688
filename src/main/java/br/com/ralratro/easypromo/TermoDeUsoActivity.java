/*
 * Shows terms of use from the address in the "URL" extra and reports to the caller whether they
 * were accepted. The accept button returns RESULT_OK. The back key, the toolbar navigation icon
 * and the Up menu item all return RESULT_CANCELED, each with an empty Intent. The WebView client
 * enables the accept button after a page finishes, but only while it is visible. "VERTERMO" hides
 * the button, so the terms are only displayed.
 */
package br.com.ralratro.easypromo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.InflateException;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.ralratro.easypromo.componente.ToolbarCustomFont;

public class TermoDeUsoActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private Button aceitarButton;
    /**
     * Replaced only when the "URL" extra holds a non-empty string; otherwise loadUrl is called
     * with this initial value.
     */
    private String url = "";
	
	/**
	 * Bound from the layout as a click handler; returns RESULT_OK with an empty Intent as data.
	 */
	public void aceitarTermo(View view) {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
	}

    @Override
    public void onBackPressed(){
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.termo_de_uso);

            ToolbarCustomFont toolbar = (ToolbarCustomFont) findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.ep_termo_de_uso);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            aceitarButton = (Button) findViewById(R.id.aceitarTermoButton);

            Intent intent = getIntent();
            if(intent != null) {
                // Read-only mode: the terms are shown without the accept button
                if (intent.getBooleanExtra("VERTERMO", false)) {
                    aceitarButton.setVisibility(View.GONE);
                }
                // With the "" default, a missing and an empty "URL" extra are treated alike;
                // comparing ignoring case against "" is only an emptiness check.
                if(intent.getExtras() != null && !intent.getExtras().getString("URL","").equalsIgnoreCase("")){
                    url = intent.getExtras().getString("URL","");
                }
            }

            progressBar = (ProgressBar) findViewById(R.id.termoDeUsoProgressBar);
            progressBar.setMax(100);

            webView = (WebView) findViewById(R.id.termoDeUsoWebView);

            webView.getSettings().setJavaScriptEnabled(true);
            // Pinch zoom uses the built-in controls with the on-screen buttons hidden. Wide
            // viewport together with overview mode fits wide pages to the screen width.
            webView.getSettings().setSupportZoom(true);

            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);

                    // In read-only mode the hidden button is never enabled.
                    if (aceitarButton.getVisibility() == View.VISIBLE) {
                        aceitarButton.setEnabled(true);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {

                // Empty override, so page titles never replace the toolbar title.
                @Override
                public void onReceivedTitle(WebView view, String title) {
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                }
            });

            webView.loadUrl(url);
        }catch (InflateException inflateException){
            if(inflateException.getMessage() != null && inflateException.getMessage().contains("XML")){
                Toast.makeText(this, R.string.ep_erro_webview, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up item is treated like back and reports RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
