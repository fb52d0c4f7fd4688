/*
 * Shows one promotion's survey in a WebView and closes the screen when the survey completes or the
 * page fails. onCreate reads the "promocao" extra and builds the survey address from its survey
 * URL, the user's CPF and successUrl. It loads that address behind a wait dialog the user cannot
 * cancel. With no network it logs an unsuccessful "enviar_item_concluido" event and finishes
 * instead. PageWebViewClient closes the dialog, finishes when navigation reaches successUrl, and
 * logs and finishes on main-frame load or HTTP failures. ProgressChromeClient, onPageStarted and
 * onPageFinished share one progress bar, moving it from 0 to 100 and then hiding it.
 */
package br.com.ralratro.easypromo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.BundleBuilder;

public class QuestionarioWebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * shouldOverrideUrlLoading compares each navigation with this value by exact string equality,
     * so a callback URL with any extra query text does not close the screen.
     */
    private String successUrl = "easypromo://sucesso";
    /**
     * Created only by showLoadingDialog; every client callback null-checks it before calling
     * dismiss.
     */
    private ProgressDialog loadingDialog;
    /**
     * Assigned in onCreate before loadUrl; both error callbacks read its name for analytics, so it
     * must be set before any page can fail.
     */
    private Participation promocao;

    /**
     * Must run after webView is found and before loadUrl so the first load already uses these
     * settings and clients. Cookie acceptance is set on the process-wide CookieManager, so it also
     * affects other WebViews in the app.
     */
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(false);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * Indeterminate dialog with no title; setCancelable(false) keeps the back key from closing it,
     * so only a web view client callback dismisses it.
     */
    private void showLoadingDialog() {
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
        loadingDialog.setCancelable(false);
    }

    /**
     * Returns false only when there is no active network; a network that is still connecting
     * counts as connected, so a load can start and then end in onReceivedError.
     */
    private boolean isConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Public with a View parameter so a layout can bind it as a click handler; it closes the
     * screen without setting a result.
     */
    public void fechar(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and outside the try, so the keep-screen-on flag is set even
        // if inflation fails.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An exception whose message mentions "XML" finishes the activity; any other exception is
        // swallowed and leaves the screen open in whatever state setup reached.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.webview);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.ep_questionario);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP keeps the arrow's shape but paints it white.
            upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            webView = (WebView) findViewById(R.id.webview);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // WebView progress values run from 0 to 100, matching this maximum.
            progressBar.setMax(100);

            configureWebView();

            // Without the promotion extra there is no survey to load, so a toast is shown and the
            // screen closes.
            if (getIntent() != null && getIntent().getParcelableExtra("promocao") != null) {
                promocao = getIntent().getParcelableExtra("promocao");
                if (isConnected()) {
                    showLoadingDialog();
                    webView.loadUrl(String.format("%s?cpf=%s&callback_url=%s", promocao.getSurveyUrl(),
                            UserData.getInstance(this).getCpf(), successUrl));
                } else {
                    // The offline case logs the same unsuccessful completion event as the error
                    // callbacks, but without a "mensagem" field.
                    BundleBuilder bundleBuilder = BundleBuilder.create(this);
                    bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_questionario);
                    bundleBuilder.putString("item_nome", promocao.getName());
                    bundleBuilder.putStringResource("sucesso", R.string.ep_ga_sem_sucesso);
                    getFirebaseAnalytics().logEvent("enviar_item_concluido", bundleBuilder.getBundle());
                    finish();
                }
            } else {
                Toast.makeText(this, R.string.ep_erro_inesperado, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception inflateException) {
            if (inflateException.getMessage() != null && inflateException.getMessage().contains("XML")) {
                finish();
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }
    }

    private class PageWebViewClient extends WebViewClient {

        /**
         * Runs for every page the survey navigates to, so the bar is hidden again after each one.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed image or script of the page leaves the questionnaire open; only the page
            // itself failing closes it.
            if (!request.isForMainFrame()) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onReceivedError(view, request, error);

            // Uses the base context, not the inner class's outer activity. The failure description
            // goes into "mensagem".
            BundleBuilder bundleBuilder = BundleBuilder.create(getBaseContext());
            bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_questionario);
            bundleBuilder.putString("item_nome", promocao.getName());
            bundleBuilder.putStringResource("sucesso", R.string.ep_ga_sem_sucesso);
            bundleBuilder.putString("mensagem", error.getDescription().toString());
            getFirebaseAnalytics().logEvent("enviar_item_concluido", bundleBuilder.getBundle());

            QuestionarioWebViewActivity.this.finish();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (!request.isForMainFrame()) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onReceivedHttpError(view, request, errorResponse);

            BundleBuilder bundleBuilder = BundleBuilder.create(getBaseContext());
            bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_questionario);
            bundleBuilder.putString("item_nome", promocao.getName());
            bundleBuilder.putStringResource("sucesso", R.string.ep_ga_sem_sucesso);
            bundleBuilder.putString("mensagem", String.valueOf(errorResponse.getStatusCode()));
            getFirebaseAnalytics().logEvent("enviar_item_concluido", bundleBuilder.getBundle());

            QuestionarioWebViewActivity.this.finish();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The questionnaire redirects to this callback URL once it is completed
            if (url.equals(successUrl)) {
                finish();
                return true;
            }
            return false;
        }
    }
}
