package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.componente.CustomFontSpan;

import com.google.android.material.snackbar.Snackbar;

public class ExibirSiteActivity extends BaseActivity {

    protected WebView webView;

    protected String url;

    private ImageView botaoVoltar;
    private ImageView botaoAvancar;
    protected ProgressBar progressBar;

    protected boolean openedFromPush;

    /**
     * A half-transparent background, alpha 125 out of 255, marks a disabled button; ativarBotao
     * restores full opacity.
     */
    private void desativarBotao(ImageView botao) {
        botao.setEnabled(false);
        botao.getBackground().setAlpha(125);
    }

    private void ativarBotao(ImageView botao) {
        botao.setEnabled(true);
        botao.getBackground().setAlpha(255);
    }

    public static boolean isPdfUrl(String url) {
        int index = url.lastIndexOf('.');
        String extension = "";

        if(index > 0) {
            extension = url.substring(index + 1);
        }

        return extension.equals("pdf");
    }

    /**
     * Enables or disables the back/forward buttons depending on the WebView history.
     */
    protected void atualizarBotoes() {
        // Called after every finished page, so the buttons track the WebView's back and forward
        // history.
        if (webView.canGoBack()) {
            ativarBotao(botaoVoltar);
        } else {
            desativarBotao(botaoVoltar);
        }

        if (webView.canGoForward()) {
            ativarBotao(botaoAvancar);
        } else {
            desativarBotao(botaoAvancar);
        }
    }

    public void atualizarPagina(View v) {
        webView.reload();
    }

    /**
     * Configura o título da Activity com o texto e a fonte recebidos.
     *
     * @param titulo  Texto do título.
     */
    protected void configurarTitulo(String titulo) {
        String fonte = getString(R.string.fonte_titulo_actionbar);
        // The title is set only when a title font is configured; with an empty fonte resource the
        // action bar title is left unchanged.
        if (!TextUtils.isEmpty(fonte)) {
            String title = (getResources().getBoolean(R.bool.capitalize_title_actionbar)) ?
                    titulo.toUpperCase() : titulo;
            SpannableString spannableString = new SpannableString(title);
            // The span covers the whole string, from 0 to its length, so the entire title uses the
            // custom font.
            spannableString.setSpan(new CustomFontSpan(this, fonte), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            getSupportActionBar().setTitle(spannableString);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prepararJanela();
        setContentView(R.layout.webview_simples);

        // Inicialmente os botões estarão desabilitados e só serão ativados após pelo menos um click em link.
        webView = (WebView) findViewById(R.id.webview_exibicao);

        progressBar = (ProgressBar) findViewById(R.id.webview_progress_nota);
        progressBar.setMax(100);

        String textoNotificacao = "";
        botaoVoltar = (ImageView) findViewById(R.id.webview_bt_voltar);
        botaoAvancar = (ImageView) findViewById(R.id.webview_bt_proximo);

        desativarBotao(botaoVoltar);
        desativarBotao(botaoAvancar);

        // Obtém a Url do link que deve ser exibido pela Activity.
        Intent i = getIntent();
        if (i != null) {
            url = i.getStringExtra("url");

            try {
                if(!url.toLowerCase().
                        startsWith("http://docs.google.com/gview?embedded=true&url=") && isPdfUrl(url.toLowerCase())){
                    url = "http://docs.google.com/gview?embedded=true&url=" + url;
                }
                if(url.toLowerCase().startsWith("www")) {
                    url = "http://" + url;
                }
            } catch (Exception ex) {
                // A null url extra fails the toLowerCase call and lands here.
                Snackbar snackbar = Snackbar.make(webView, R.string.erro_inesperado, Snackbar.LENGTH_SHORT);
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        // Only a timeout finishes the activity; other kinds of dismissal leave it
                        // open.
                        if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                            finish();
                        }
                    }

                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                    }
                });
                snackbar.show();
            }

            textoNotificacao = i.getStringExtra("textoNotificacao");
            openedFromPush = i.getBooleanExtra("veioDePush", false);
            String titulo = i.getStringExtra("titulo");

            if (titulo != null) {
                configurarTitulo(titulo);
            }

            // Configure the webview.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);

                    // History changes only once a page has loaded, so the buttons are refreshed
                    // here.
                    atualizarBotoes();
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView itself load each clicked link, keeping
                    // navigation inside this screen and its history.
                    return false;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // Progress runs from 0 to 100, matching setMax(100) in onCreate.
                    progressBar.setProgress(progress);
                }

                public void onReceivedTitle(WebView view, String title) {

                }
            });
            webView.loadUrl(url);
        }
        // openedFromPush stays false when the intent is null, so nothing is logged then.
        if (openedFromPush) {
            //Evento enviado ao Firebase
            Bundle firebaseParams = new Bundle();

            firebaseParams.putString("categoria", truncarFirebase(this.getString(R.string.ga_notificacao)));
            firebaseParams.putString("mensagem", truncarFirebase(textoNotificacao));
            getAnalytics().logEvent("abrir_notificacao", firebaseParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // new Handler() binds to the main thread's looper here, so destroy later runs on the
            // UI thread, as WebView requires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        // Pauses the WebView's extra processing while the screen is hidden; onResume undoes it.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Carrega a próxima página da navegação, se possível.
     */
    public void proximaPagina(View v) {
        // Does nothing when there is no forward history, and the button is disabled in that case.
        webView.goForward();
    }

    /**
     * Carrega a página anterior da navegação, se possível.
     */
    public void voltarPagina(View v) {
        webView.goBack();
    }
}
