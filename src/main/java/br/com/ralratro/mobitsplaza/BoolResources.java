package br.com.ralratro.mobitsplaza;

/**
 * The bool resources that the code names through this class: aliases of the R fields.
 */
public final class BoolResources {

    public static final int capitalize_title_actionbar = R.bool.capitalize_title_actionbar;

    public static final int cupom_habilitado = R.bool.cupom_habilitado;

    public static final int cupons_fidelidade_habilitado = R.bool.cupons_fidelidade_habilitado;

    public static final int desconto_pagamento_wps = R.bool.desconto_pagamento_wps;

    public static final int icone_shopping_menu_lateral = R.bool.icone_shopping_menu_lateral;

    public static final int lower_case_text_button = R.bool.lower_case_text_button;

    public static final int site_url_2_externo = R.bool.site_url_2_externo;

    public static final int site_url_externo = R.bool.site_url_externo;
}
