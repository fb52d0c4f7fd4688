package br.com.ralratro.mobitsplaza;

/**
 * The integer resources that the code names through this class: aliases of the R fields.
 */
public final class IntegerResources {

    public static final int capitalization_lowercase = R.integer.capitalization_lowercase;

    public static final int capitalization_title_menu_item_drawer = R.integer.capitalization_title_menu_item_drawer;

    public static final int capitalization_uppercase = R.integer.capitalization_uppercase;

    public static final int config_menu_drop_down = R.integer.config_menu_drop_down;

    public static final int config_menu_lateral = R.integer.config_menu_lateral;

    public static final int config_menu_lateral_direita = R.integer.config_menu_lateral_direita;

    public static final int config_sem_menu_com_up = R.integer.config_sem_menu_com_up;

    public static final int id_estabelecimento_estacionamento_nepos = R.integer.id_estabelecimento_estacionamento_nepos;

    public static final int id_estabelecimento_estacionamento_ntk = R.integer.id_estabelecimento_estacionamento_ntk;

    public static final int id_estabelecimento_estacionamento_wps = R.integer.id_estabelecimento_estacionamento_wps;

    public static final int id_shopping_integracao_onyo = R.integer.id_shopping_integracao_onyo;

    public static final int nepos_pagamento_timeout_minutos = R.integer.nepos_pagamento_timeout_minutos;

    public static final int pagamento_nepos = R.integer.pagamento_nepos;

    public static final int sem_pagamento = R.integer.sem_pagamento;

    public static final int tempo_contingencia_beacon = R.integer.tempo_contingencia_beacon;

    public static final int tipo_ordenacao_alfabetica = R.integer.tipo_ordenacao_alfabetica;

    public static final int tipo_ordenacao_categoria = R.integer.tipo_ordenacao_categoria;

    public static final int tipo_ordenacao_piso = R.integer.tipo_ordenacao_piso;
}
