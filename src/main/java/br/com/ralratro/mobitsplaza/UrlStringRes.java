package br.com.ralratro.mobitsplaza;

/**
 * The URL string resources that the code names through this class: aliases of the R fields.
 */
public final class UrlStringRes {

    public static final int url_ingresso_ponto_com = R.string.url_ingresso_ponto_com;
}
