package br.com.ralratro.mobitsplaza;

/**
 * The view and menu item id resources that the code names through this class: aliases of the R fields.
 */
public final class IdRes {

    public static final int appBarLayout = R.id.appBarLayout;

    public static final int aviso_pesquisa_inteligente = R.id.aviso_pesquisa_inteligente;

    public static final int botao_contato_servico = R.id.botao_contato_servico;

    public static final int busca_sem_resultado = R.id.busca_sem_resultado;

    public static final int cadastro_conta_cadastrar = R.id.cadastro_conta_cadastrar;

    public static final int cadastro_conta_cep = R.id.cadastro_conta_cep;

    public static final int cadastro_conta_confirma_senha = R.id.cadastro_conta_confirma_senha;

    public static final int cadastro_conta_cpf = R.id.cadastro_conta_cpf;

    public static final int cadastro_conta_ddd = R.id.cadastro_conta_ddd;

    public static final int cadastro_conta_email = R.id.cadastro_conta_email;

    public static final int cadastro_conta_hint_senha = R.id.cadastro_conta_hint_senha;

    public static final int cadastro_conta_layout = R.id.cadastro_conta_layout;

    public static final int cadastro_conta_layout_erros = R.id.cadastro_conta_layout_erros;

    public static final int cadastro_conta_nascimento = R.id.cadastro_conta_nascimento;

    public static final int cadastro_conta_nome = R.id.cadastro_conta_nome;

    public static final int cadastro_conta_senha = R.id.cadastro_conta_senha;

    public static final int cadastro_conta_sexo = R.id.cadastro_conta_sexo;

    public static final int cadastro_conta_telefone = R.id.cadastro_conta_telefone;

    public static final int cadastro_conta_termo = R.id.cadastro_conta_termo;

    public static final int cadastro_conta_termo_check = R.id.cadastro_conta_termo_check;

    public static final int cadastro_conta_texto_erros = R.id.cadastro_conta_texto_erros;

    public static final int cadastro_conta_titulo = R.id.cadastro_conta_titulo;

    public static final int campanha_corrossel = R.id.campanha_corrossel;

    public static final int campanha_imageview = R.id.campanha_imageview;

    public static final int campanha_pager_item_id = R.id.campanha_pager_item_id;

    public static final int campanha_placeholder = R.id.campanha_placeholder;

    public static final int categorias_radio_button = R.id.categorias_radio_button;

    public static final int categorias_recycle_view = R.id.categorias_recycle_view;

    public static final int codigo_seguranca_layout = R.id.codigo_seguranca_layout;

    public static final int comentarios = R.id.comentarios;

    public static final int descricao_do_cupom = R.id.descricao_do_cupom;

    public static final int descricao_servico_shopping = R.id.descricao_servico_shopping;

    public static final int destaques_recycle_view = R.id.destaques_recycle_view;

    public static final int editar_conta_bairro = R.id.editar_conta_bairro;

    public static final int editar_conta_cep = R.id.editar_conta_cep;

    public static final int editar_conta_cidade = R.id.editar_conta_cidade;

    public static final int editar_conta_complemento = R.id.editar_conta_complemento;

    public static final int editar_conta_cpf = R.id.editar_conta_cpf;

    public static final int editar_conta_ddd = R.id.editar_conta_ddd;

    public static final int editar_conta_email = R.id.editar_conta_email;

    public static final int editar_conta_endereco = R.id.editar_conta_endereco;

    public static final int editar_conta_layout = R.id.editar_conta_layout;

    public static final int editar_conta_layout_erros = R.id.editar_conta_layout_erros;

    public static final int editar_conta_layout_logradouro = R.id.editar_conta_layout_logradouro;

    public static final int editar_conta_layout_numero = R.id.editar_conta_layout_numero;

    public static final int editar_conta_layout_telefone = R.id.editar_conta_layout_telefone;

    public static final int editar_conta_layout_uf = R.id.editar_conta_layout_uf;

    public static final int editar_conta_logradouro = R.id.editar_conta_logradouro;

    public static final int editar_conta_nascimento = R.id.editar_conta_nascimento;

    public static final int editar_conta_nome = R.id.editar_conta_nome;

    public static final int editar_conta_numero = R.id.editar_conta_numero;

    public static final int editar_conta_rg = R.id.editar_conta_rg;

    public static final int editar_conta_sexo = R.id.editar_conta_sexo;

    public static final int editar_conta_telefone = R.id.editar_conta_telefone;

    public static final int editar_conta_texto_erros = R.id.editar_conta_texto_erros;

    public static final int editar_conta_titulo_endereco = R.id.editar_conta_titulo_endereco;

    public static final int editar_conta_titulo_telefone = R.id.editar_conta_titulo_telefone;

    public static final int editar_conta_uf = R.id.editar_conta_uf;

    public static final int estacionamento_frag = R.id.estacionamento_frag;

    public static final int evento_bt_calendario = R.id.evento_bt_calendario;

    public static final int evento_bt_compartilhar = R.id.evento_bt_compartilhar;

    public static final int evento_bt_site = R.id.evento_bt_site;

    public static final int evento_descricao = R.id.evento_descricao;

    public static final int evento_imagem = R.id.evento_imagem;

    public static final int evento_layout = R.id.evento_layout;

    public static final int evento_lista_conector = R.id.evento_lista_conector;

    public static final int evento_lista_data_fim = R.id.evento_lista_data_fim;

    public static final int evento_lista_data_inicio = R.id.evento_lista_data_inicio;

    public static final int evento_nome = R.id.evento_nome;

    public static final int eventos_detalhes_frag = R.id.eventos_detalhes_frag;

    public static final int excluir_conta_descricao = R.id.excluir_conta_descricao;

    public static final int filme_bt_ingresso = R.id.filme_bt_ingresso;

    public static final int filmes_lista_frag = R.id.filmes_lista_frag;

    public static final int filmes_wrapper_layout = R.id.filmes_wrapper_layout;

    public static final int filtro_lista_frag = R.id.filtro_lista_frag;

    public static final int horarios = R.id.horarios;

    public static final int horariosPorSala = R.id.horariosPorSala;

    public static final int imagem_do_cupom = R.id.imagem_do_cupom;

    public static final int imagem_servico_shopping = R.id.imagem_servico_shopping;

    public static final int info_do_filme = R.id.info_do_filme;

    public static final int informacao_numero_cartao_container = R.id.informacao_numero_cartao_container;

    public static final int informacao_numero_cartao_texto = R.id.informacao_numero_cartao_texto;

    public static final int informcoes_pagamento_estacionamento_container = R.id.informcoes_pagamento_estacionamento_container;

    public static final int layout_busca = R.id.layout_busca;

    public static final int lista_filmes_layout = R.id.lista_filmes_layout;

    public static final int lista_lojas_layout = R.id.lista_lojas_layout;

    public static final int lista_pesquisa_inteligente = R.id.lista_pesquisa_inteligente;

    public static final int localizacao_servico_shopping = R.id.localizacao_servico_shopping;

    public static final int loja_do_cupom = R.id.loja_do_cupom;

    public static final int lojas_lista_frag = R.id.lojas_lista_frag;

    public static final int lojas_radio_button = R.id.lojas_radio_button;

    public static final int lojas_recycle_view = R.id.lojas_recycle_view;

    public static final int lojas_wrapper_layout = R.id.lojas_wrapper_layout;

    public static final int menu_bt_aplicar = R.id.menu_bt_aplicar;

    public static final int menu_bt_atualizar = R.id.menu_bt_atualizar;

    public static final int menu_bt_busca = R.id.menu_bt_busca;

    public static final int menu_bt_comprovantes = R.id.menu_bt_comprovantes;

    public static final int menu_bt_comprovantes_linkc = R.id.menu_bt_comprovantes_linkc;

    public static final int menu_bt_comprovantes_mobilicidade = R.id.menu_bt_comprovantes_mobilicidade;

    public static final int menu_bt_comprovantes_nepos = R.id.menu_bt_comprovantes_nepos;

    public static final int menu_bt_comprovantes_ntk = R.id.menu_bt_comprovantes_ntk;

    public static final int menu_bt_filtrar = R.id.menu_bt_filtrar;

    public static final int menu_bt_selecionar_todos = R.id.menu_bt_selecionar_todos;

    public static final int menu_bt_sobre_mobilicidade = R.id.menu_bt_sobre_mobilicidade;

    public static final int nao_encontrado = R.id.nao_encontrado;

    public static final int numero_codigo_seguranca = R.id.numero_codigo_seguranca;

    public static final int pesquisa_layout = R.id.pesquisa_layout;

    public static final int pesquisa_progress_spinner = R.id.pesquisa_progress_spinner;

    public static final int pesquisa_progress_spinner_cupom = R.id.pesquisa_progress_spinner_cupom;

    public static final int poster = R.id.poster;

    public static final int relative_pesquisa_inteligente = R.id.relative_pesquisa_inteligente;

    public static final int sala = R.id.sala;

    public static final int scrollView = R.id.scrollView;

    public static final int tipo = R.id.tipo;

    public static final int tipos = R.id.tipos;

    public static final int titulo_cupom_campanha = R.id.titulo_cupom_campanha;

    public static final int titulo_cupom_categoria = R.id.titulo_cupom_categoria;

    public static final int titulo_cupom_destaques = R.id.titulo_cupom_destaques;

    public static final int titulo_cupom_lojas = R.id.titulo_cupom_lojas;

    public static final int titulo_cupom_todos = R.id.titulo_cupom_todos;

    public static final int titulo_do_filme = R.id.titulo_do_filme;

    public static final int titulo_servico_shopping = R.id.titulo_servico_shopping;

    public static final int webview_bt_proximo = R.id.webview_bt_proximo;

    public static final int webview_bt_voltar = R.id.webview_bt_voltar;

    public static final int webview_exibicao = R.id.webview_exibicao;

    public static final int webview_progress_nota = R.id.webview_progress_nota;
}
