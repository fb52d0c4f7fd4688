package br.com.ralratro.mobitsplaza;

/**
 * The menu resources that the code names through this class: aliases of the R fields.
 */
public final class MenuRes {

    public static final int menu_bt_atualizar = R.menu.menu_bt_atualizar;

    public static final int menu_bt_buscar = R.menu.menu_bt_buscar;

    public static final int menu_bt_compartilhar = R.menu.menu_bt_compartilhar;

    public static final int menu_bt_filtrar = R.menu.menu_bt_filtrar;

    public static final int menu_bt_mais_opcoes = R.menu.menu_bt_mais_opcoes;

    public static final int menu_bt_menu_lateral = R.menu.menu_bt_menu_lateral;

    public static final int menu_bt_nepos_opcoes = R.menu.menu_bt_nepos_opcoes;

    public static final int menu_bt_selecionar_todos = R.menu.menu_bt_selecionar_todos;
}
