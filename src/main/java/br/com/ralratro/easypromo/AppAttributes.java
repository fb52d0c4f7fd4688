package br.com.ralratro.easypromo;

/**
 * The styleable resources that the code names through this class: aliases of the R fields.
 */
public final class AppAttributes {

    public static final int[] TintableImageView = R.styleable.TintableImageView;

    public static final int TintableImageView_customTint = R.styleable.TintableImageView_customTint;
}
