package br.com.ralratro.mobitsplaza;

/**
 * The color resources that the code names through this class: aliases of the R fields.
 */
public final class ColorRes {

    public static final int branco = R.color.branco;

    public static final int branco_custom_tabs = R.color.branco_custom_tabs;

    public static final int cor_accent_prizor = R.color.cor_accent_prizor;

    public static final int cupom_invalido = R.color.cupom_invalido;

    public static final int fundo_imagem = R.color.fundo_imagem;

    public static final int fundo_tela = R.color.fundo_tela;

    public static final int nota_aprovada = R.color.nota_aprovada;

    public static final int nota_reprovada = R.color.nota_reprovada;

    public static final int preto_custom_tabs = R.color.preto_custom_tabs;

    public static final int texto_atencao = R.color.texto_atencao;
}
