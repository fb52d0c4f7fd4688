package br.com.ralratro.mobitsplaza;

/**
 * The font resources that the code names through this class: aliases of the R fields.
 */
public final class FontRes {

    public static final int font_primaria = R.font.font_primaria;
}
