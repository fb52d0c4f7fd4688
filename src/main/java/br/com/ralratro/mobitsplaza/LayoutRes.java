package br.com.ralratro.mobitsplaza;

/**
 * The layout resources that the code names through this class: aliases of the R fields.
 */
public final class LayoutRes {

    public static final int cadastro_conta = R.layout.cadastro_conta;

    public static final int campanha_pager_item = R.layout.campanha_pager_item;

    public static final int codigo_seguranca_cartao_dialog = R.layout.codigo_seguranca_cartao_dialog;

    public static final int contatos_servicos_celula = R.layout.contatos_servicos_celula;

    public static final int editar_conta = R.layout.editar_conta;

    public static final int evento = R.layout.evento;

    public static final int evento_frag = R.layout.evento_frag;

    public static final int excluir_conta = R.layout.excluir_conta;

    public static final int lista_cupons = R.layout.lista_cupons;

    public static final int lista_filmes = R.layout.lista_filmes;

    public static final int lista_filmes_frag = R.layout.lista_filmes_frag;

    public static final int lista_filtro = R.layout.lista_filtro;

    public static final int lista_filtro_frag = R.layout.lista_filtro_frag;

    public static final int lista_lojas = R.layout.lista_lojas;

    public static final int progress_bar_footer = R.layout.progress_bar_footer;

    public static final int servicos_shopping_celula = R.layout.servicos_shopping_celula;

    public static final int webview_simples = R.layout.webview_simples;
}
