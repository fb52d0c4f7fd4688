package br.com.ralratro.easypromo;

/**
 * The drawable resources that the code names through this class: aliases of the R fields.
 */
public final class DrawableRes {

    public static final int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;

    public static final int dados_animation = R.drawable.dados_animation;
}
