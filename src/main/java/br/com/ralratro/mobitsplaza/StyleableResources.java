package br.com.ralratro.mobitsplaza;

/**
 * The styleable resources that the code names through this class: aliases of the R fields.
 */
public final class StyleableResources {

    public static final int[] NavegacaoDrawer = R.styleable.NavegacaoDrawer;

    public static final int NavegacaoDrawer_custom_navigation_icon = R.styleable.NavegacaoDrawer_custom_navigation_icon;

    public static final int[] ProportionalImageView = R.styleable.ProportionalImageView;

    public static final int ProportionalImageView_fixed_height = R.styleable.ProportionalImageView_fixed_height;

    public static final int[] TextViewCustomFont = R.styleable.TextViewCustomFont;

    public static final int TextViewCustomFont_capitalizeFirstLetter = R.styleable.TextViewCustomFont_capitalizeFirstLetter;

    public static final int TextViewCustomFont_customFont = R.styleable.TextViewCustomFont_customFont;
}
