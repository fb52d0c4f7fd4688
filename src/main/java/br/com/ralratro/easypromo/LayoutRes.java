package br.com.ralratro.easypromo;

/**
 * The layout resources that the code names through this class: aliases of the R fields.
 */
public final class LayoutRes {

    public static final int alerta_ajuda_qrcode = R.layout.alerta_ajuda_qrcode;

    public static final int atributo_participacao_item = R.layout.atributo_participacao_item;

    public static final int instrucoes_item = R.layout.instrucoes_item;

    public static final int pergunta_vendedor = R.layout.pergunta_vendedor;

    public static final int regulamento = R.layout.regulamento;

    public static final int sorteio = R.layout.sorteio;

    public static final int sucesso_impressao = R.layout.sucesso_impressao;

    public static final int termo_de_uso = R.layout.termo_de_uso;

    public static final int tipo_envio_nota = R.layout.tipo_envio_nota;

    public static final int vouchers = R.layout.vouchers;

    public static final int webview = R.layout.webview;
}
