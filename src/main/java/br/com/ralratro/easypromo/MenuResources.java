/*
 * Holds integer menu resource ID constants for the menu_atualizar, menu_notas and menu_nova_nota
 * entries.
 */
package br.com.ralratro.easypromo;

public final class MenuResources {

    public static final int menu_atualizar = 2131623937;

    public static final int menu_notas = 2131623965;

    public static final int menu_nova_nota = 2131623966;
}
