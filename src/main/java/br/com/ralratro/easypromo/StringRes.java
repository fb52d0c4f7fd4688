package br.com.ralratro.easypromo;

/**
 * The string resources that the code names through this class: aliases of the R fields.
 */
public final class StringRes {

    public static final int base_url = R.string.base_url;

    public static final int ep_aguarde = R.string.ep_aguarde;

    public static final int ep_ajuda_qrcode_codigo_invalido = R.string.ep_ajuda_qrcode_codigo_invalido;

    public static final int ep_ajuda_qrcode_descricao = R.string.ep_ajuda_qrcode_descricao;

    public static final int ep_ajuda_qrcode_titulo = R.string.ep_ajuda_qrcode_titulo;

    public static final int ep_botao_ok = R.string.ep_botao_ok;

    public static final int ep_cancelar = R.string.ep_cancelar;

    public static final int ep_enviar = R.string.ep_enviar;

    public static final int ep_erro = R.string.ep_erro;

    public static final int ep_erro_conexao_envio_nota = R.string.ep_erro_conexao_envio_nota;

    public static final int ep_erro_conexao_inesperado = R.string.ep_erro_conexao_inesperado;

    public static final int ep_erro_conexao_sessao_expirada = R.string.ep_erro_conexao_sessao_expirada;

    public static final int ep_erro_inesperado = R.string.ep_erro_inesperado;

    public static final int ep_erro_sem_internet = R.string.ep_erro_sem_internet;

    public static final int ep_erro_webview = R.string.ep_erro_webview;

    public static final int ep_ga_categoria_cadastro = R.string.ep_ga_categoria_cadastro;

    public static final int ep_ga_categoria_promocao_ep = R.string.ep_ga_categoria_promocao_ep;

    public static final int ep_ga_categoria_promocao_ep_instantaneo = R.string.ep_ga_categoria_promocao_ep_instantaneo;

    public static final int ep_ga_categoria_questionario = R.string.ep_ga_categoria_questionario;

    public static final int ep_ga_categoria_voucher_instantaneo = R.string.ep_ga_categoria_voucher_instantaneo;

    public static final int ep_ga_com_sucesso = R.string.ep_ga_com_sucesso;

    public static final int ep_ga_meio_manual = R.string.ep_ga_meio_manual;

    public static final int ep_ga_meio_qr_code = R.string.ep_ga_meio_qr_code;

    public static final int ep_ga_sem_sucesso = R.string.ep_ga_sem_sucesso;

    public static final int ep_ga_tela_regulamento = R.string.ep_ga_tela_regulamento;

    public static final int ep_ga_tela_resultado_impressao_app = R.string.ep_ga_tela_resultado_impressao_app;

    public static final int ep_ga_tela_vouchers_instantaneo = R.string.ep_ga_tela_vouchers_instantaneo;

    public static final int ep_impressao = R.string.ep_impressao;

    public static final int ep_nova_nota = R.string.ep_nova_nota;

    public static final int ep_questionario = R.string.ep_questionario;

    public static final int ep_regulamento = R.string.ep_regulamento;

    public static final int ep_sem_permissao_envio_nota = R.string.ep_sem_permissao_envio_nota;

    public static final int ep_termo_de_uso = R.string.ep_termo_de_uso;

    public static final int ep_vouchers = R.string.ep_vouchers;

    public static final int server_api_key = R.string.server_api_key;

    public static final int shared_pref_prefix = R.string.shared_pref_prefix;
}
