package br.com.ralratro.mobitsplaza;

/**
 * The style resources that the code names through this class: aliases of the R fields.
 */
public final class StyleResources {

    public static final int CupomSubtitulo1Style = R.style.CupomSubtitulo1Style;

    public static final int CupomSubtitulo2Style = R.style.CupomSubtitulo2Style;

    public static final int CupomSubtituloStyle = R.style.CupomSubtituloStyle;

    public static final int DatePickerStyle = R.style.DatePickerStyle;

    public static final int ListaCelulaTituloStyle = R.style.ListaCelulaTituloStyle;

    public static final int Theme_Mobitsplaza_Dialog_ActionBar = R.style.Theme_Mobitsplaza_Dialog_ActionBar;
}
