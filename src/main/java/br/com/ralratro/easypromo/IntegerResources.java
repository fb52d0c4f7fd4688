/*
 * Holds integer resource ID constants, such as estados, sexo and the instrucoes_* pairs that each
 * come in com_comprovante and sem_comprovante variants; every value has to match the app's
 * generated resource table.
 */
package br.com.ralratro.easypromo;

public final class IntegerResources {

    public static final int estados = 2130903054;

    public static final int instrucoes_descricoes_com_comprovante = 2130903058;

    public static final int instrucoes_descricoes_sem_comprovante = 2130903059;

    public static final int instrucoes_imagens_com_comprovante = 2130903060;

    public static final int instrucoes_imagens_sem_comprovante = 2130903061;

    public static final int sexo = 2130903064;

    public static final int tiposInclusaoNota = 2130903065;

    public static final int tiposInclusaoNotaInstantaneo = 2130903066;
}
