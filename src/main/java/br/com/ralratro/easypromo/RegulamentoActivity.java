/*
 * Shows a promotion's rules page in a WebView and lets the user accept them. onCreate reads the
 * "promocao" extra, takes its rules URL, rewrites PDF addresses to an embedded viewer address, and
 * loads the result. The WebView client enables the accept button only when a page finishes
 * loading. aceitar then logs "aceitar_termos" and returns RESULT_OK to the caller. When
 * "somenteLeitura" is true, the rodapeLayout footer is hidden.
 */
package br.com.ralratro.easypromo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.ralratro.easypromo.componente.ToolbarCustomFont;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.util.BundleBuilder;
import br.com.ralratro.easypromo.util.ScreenTracker;

public class RegulamentoActivity extends BaseActivity {

    private ProgressBar progressBar;

    /**
     * Compared with the URL's extension ignoring case, so "PDF" and "pdf" both take the viewer
     * path.
     */
    private static String pdfExtension = "pdf";
    private String url;
    private WebView webView;
    private Participation promocao;

    /**
     * Must run before loadUrl in onCreate. onPageFinished enables aceitarButton, so the rules can
     * only be accepted after at least one page has fully loaded.
     */
    private void configureWebView() {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.aceitarButton).setEnabled(true);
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

            // Empty override, so page titles never replace the toolbar title set in onCreate.
            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        // Removes every stored cookie across the app before the rules load; the null callback
        // means the result is not awaited, and flush writes the removal to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Reads promocao, which onCreate assigns before loading any page. The button is only enabled
     * after a page finishes, so promocao is set by the time this runs.
     */
    public void aceitar(View v) {
        BundleBuilder bundleBuilder = BundleBuilder.create(this);
        bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
        bundleBuilder.putString("item_nome", promocao.getName());
        getFirebaseAnalytics().logEvent("aceitar_termos", bundleBuilder.getBundle());
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.regulamento);
            ToolbarCustomFont toolbar = (ToolbarCustomFont) findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.ep_regulamento);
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

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setMax(100);

            webView = (WebView) findViewById(R.id.webview);

            configureWebView();

            if (getIntent() != null && getIntent().getParcelableExtra("promocao") != null) {

                promocao = getIntent().getParcelableExtra("promocao");
                url = promocao.getRulesUrl();
                // PDFs are shown through Google's embedded document viewer
                if (MimeTypeMap.getFileExtensionFromUrl(url).equalsIgnoreCase(pdfExtension)) {
                    // Uri.encode escapes the original URL's "?", "&" and "/" characters, so the
                    // whole address travels as the value of the url parameter instead of splitting
                    // into separate parameters.
                    url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
                }
                webView.loadUrl(url);

                if (getIntent().getBooleanExtra("somenteLeitura", false)) {
                    findViewById(R.id.rodapeLayout).setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(this, R.string.ep_erro_inesperado, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (InflateException inflateException) {
            if (inflateException.getMessage() != null && inflateException.getMessage().contains("XML")) {
                Toast.makeText(this, R.string.ep_erro_webview, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so each visit is tracked, not only the first
        // creation.
        super.onResume();
        ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_regulamento));
    }
}
