package br.com.ralratro.mobitsplaza;

/**
 * The array resources that the code names through this class: aliases of the R fields.
 */
public final class ArrayRes {

    public static final int bandeiras_cartao = R.array.bandeiras_cartao;

    public static final int bandeiras_ntk = R.array.bandeiras_ntk;

    public static final int conta_cadastro_campos_obrigatorios = R.array.conta_cadastro_campos_obrigatorios;

    public static final int conta_cadastro_campos_visiveis = R.array.conta_cadastro_campos_visiveis;

    public static final int conta_edicao_campos_obrigatorios = R.array.conta_edicao_campos_obrigatorios;

    public static final int conta_edicao_campos_visiveis = R.array.conta_edicao_campos_visiveis;

    public static final int conta_instrucoes_cor_fundo = R.array.conta_instrucoes_cor_fundo;

    public static final int conta_instrucoes_descricoes = R.array.conta_instrucoes_descricoes;

    public static final int conta_instrucoes_imagens = R.array.conta_instrucoes_imagens;

    public static final int conta_instrucoes_titulos = R.array.conta_instrucoes_titulos;

    public static final int estados = R.array.estados;

    public static final int lojas_opcoes_ordenacao_visiveis_ids = R.array.lojas_opcoes_ordenacao_visiveis_ids;

    public static final int lojas_opcoes_ordenacao_visiveis_nomes = R.array.lojas_opcoes_ordenacao_visiveis_nomes;

    public static final int sexo = R.array.sexo;

    public static final int tipos_promocao_estacionamento_wps = R.array.tipos_promocao_estacionamento_wps;
}
