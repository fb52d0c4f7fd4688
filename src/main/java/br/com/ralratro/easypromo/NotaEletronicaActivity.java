package br.com.ralratro.easypromo;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Detail of one receipt sent through its NFC-e QR code ("nota"): the NFC-e page at
 * getReceiptUrl() in a WebView, with the same sent date and review state as NotaActivity.
 */
public class NotaEletronicaActivity extends NotaActivity {

    @Override
    protected int getLayoutNota() {
        return R.layout.ep_nota_eletronica;
    }

    @Override
    protected void exibirNota() {
        final View progressBar = findViewById(R.id.progressBar);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(nota.getReceiptUrl());
    }
}
