package br.com.ralratro.easypromo;

/**
 * The view and menu item id resources that the code names through this class: aliases of the R fields.
 */
public final class IdRes {

    public static final int aceitarButton = R.id.aceitarButton;

    public static final int aceitarTermoButton = R.id.aceitarTermoButton;

    public static final int atributosPartipacaoLayout = R.id.atributosPartipacaoLayout;

    public static final int avisoLayout = R.id.avisoLayout;

    public static final int codigoEditText = R.id.codigoEditText;

    public static final int dadosImageView = R.id.dadosImageView;

    public static final int dadosLayout = R.id.dadosLayout;

    public static final int informacaoImpressao = R.id.informacaoImpressao;

    public static final int instrucao_descricao = R.id.instrucao_descricao;

    public static final int instrucao_imagem = R.id.instrucao_imagem;

    public static final int instrucao_titulo = R.id.instrucao_titulo;

    public static final int listView = R.id.listView;

    public static final int nomeTextView = R.id.nomeTextView;

    public static final int nome_vendedor = R.id.nome_vendedor;

    public static final int perdedorLayout = R.id.perdedorLayout;

    public static final int perdedorTextView = R.id.perdedorTextView;

    public static final int progressBar = R.id.progressBar;

    public static final int rodapeLayout = R.id.rodapeLayout;

    public static final int statusLayout = R.id.statusLayout;

    public static final int termoDeUsoProgressBar = R.id.termoDeUsoProgressBar;

    public static final int termoDeUsoWebView = R.id.termoDeUsoWebView;

    public static final int tituloPerdedorTextView = R.id.tituloPerdedorTextView;

    public static final int tituloToolbarTextView = R.id.tituloToolbarTextView;

    public static final int toolbar = R.id.toolbar;

    public static final int valorTextView = R.id.valorTextView;

    public static final int webview = R.id.webview;
}
