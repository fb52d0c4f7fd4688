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

    public static final int aceite_regulamento_fidelidade_layout = R.id.aceite_regulamento_fidelidade_layout;

    public static final int aceite_regulamento_webview = R.id.aceite_regulamento_webview;

    public static final int adapter_notas_data_avaliacao = R.id.adapter_notas_data_avaliacao;

    public static final int adapter_notas_data_envio = R.id.adapter_notas_data_envio;

    public static final int adapter_notas_status = R.id.adapter_notas_status;

    public static final int adapter_notas_tipo_fidelidade = R.id.adapter_notas_tipo_fidelidade;

    public static final int background_imageview = R.id.background_imageview;

    public static final int beneficio_celula_descricao = R.id.beneficio_celula_descricao;

    public static final int beneficio_celula_imagem = R.id.beneficio_celula_imagem;

    public static final int beneficio_celula_subtitulo = R.id.beneficio_celula_subtitulo;

    public static final int beneficio_celula_titulo = R.id.beneficio_celula_titulo;

    public static final int bt_favoritar_loja = R.id.bt_favoritar_loja;

    public static final int bt_ir_contato_especial = R.id.bt_ir_contato_especial;

    public static final int bt_ir_cupons = R.id.bt_ir_cupons;

    public static final int bt_ir_email_loja = R.id.bt_ir_email_loja;

    public static final int bt_ir_planta_loja = R.id.bt_ir_planta_loja;

    public static final int bt_ir_promos = R.id.bt_ir_promos;

    public static final int bt_ir_site_loja = R.id.bt_ir_site_loja;

    public static final int bt_ir_telefone = R.id.bt_ir_telefone;

    public static final int bt_ir_vitrine_loja = R.id.bt_ir_vitrine_loja;

    public static final int bt_ir_whatsapp = R.id.bt_ir_whatsapp;

    public static final int bt_ver_meus_cupons = R.id.bt_ver_meus_cupons;

    public static final int busca_celula_subtitulo = R.id.busca_celula_subtitulo;

    public static final int busca_celula_titulo = R.id.busca_celula_titulo;

    public static final int cartao_pre_pago_wps_edit_text = R.id.cartao_pre_pago_wps_edit_text;

    public static final int cell_layout = R.id.cell_layout;

    public static final int comprovante_numero_cartao_pre_pago = R.id.comprovante_numero_cartao_pre_pago;

    public static final int comprovante_texto = R.id.comprovante_texto;

    public static final int comprovante_titular_cartao_pre_pago = R.id.comprovante_titular_cartao_pre_pago;

    public static final int contatos_especiais_layout = R.id.contatos_especiais_layout;

    public static final int data_adquirido_cupom = R.id.data_adquirido_cupom;

    public static final int data_expiracao_cupom = R.id.data_expiracao_cupom;

    public static final int data_resgate = R.id.data_resgate;

    public static final int data_status = R.id.data_status;

    public static final int descricao_loja = R.id.descricao_loja;

    public static final int divisor_superior = R.id.divisor_superior;

    public static final int email_separador = R.id.email_separador;

    public static final int entrar_minha_conta_button = R.id.entrar_minha_conta_button;

    public static final int espetaculo_lista_genero_classificacao = R.id.espetaculo_lista_genero_classificacao;

    public static final int espetaculo_lista_imagem = R.id.espetaculo_lista_imagem;

    public static final int espetaculo_lista_nome = R.id.espetaculo_lista_nome;

    public static final int espetaculo_lista_periodo_exibicao = R.id.espetaculo_lista_periodo_exibicao;

    public static final int espetaculo_lista_sinopse = R.id.espetaculo_lista_sinopse;

    public static final int esqueci_minha_senha_email = R.id.esqueci_minha_senha_email;

    public static final int esqueci_minha_senha_layout = R.id.esqueci_minha_senha_layout;

    public static final int estacionamento_nepos_consultar_ticket = R.id.estacionamento_nepos_consultar_ticket;

    public static final int estacionamento_nepos_layout_escanear = R.id.estacionamento_nepos_layout_escanear;

    public static final int estacionamento_nepos_numero_ticket = R.id.estacionamento_nepos_numero_ticket;

    public static final int estacionamento_nepos_scanner_ticket = R.id.estacionamento_nepos_scanner_ticket;

    public static final int evento_lista_descricao = R.id.evento_lista_descricao;

    public static final int evento_lista_nome = R.id.evento_lista_nome;

    public static final int extrato_estacionamento_layout = R.id.extrato_estacionamento_layout;

    public static final int extrato_fidelidade_layout = R.id.extrato_fidelidade_layout;

    public static final int extrato_frag = R.id.extrato_frag;

    public static final int extrato_lista_celula_data_pagamento = R.id.extrato_lista_celula_data_pagamento;

    public static final int extrato_lista_celula_data_saida = R.id.extrato_lista_celula_data_saida;

    public static final int extrato_lista_celula_tarifa = R.id.extrato_lista_celula_tarifa;

    public static final int extrato_lista_frag = R.id.extrato_lista_frag;

    public static final int extrato_wrapper_layout = R.id.extrato_wrapper_layout;

    public static final int fidelidade_data_expiracao = R.id.fidelidade_data_expiracao;

    public static final int fidelidade_extrato_data = R.id.fidelidade_extrato_data;

    public static final int fidelidade_extrato_item = R.id.fidelidade_extrato_item;

    public static final int fidelidade_extrato_pontos = R.id.fidelidade_extrato_pontos;

    public static final int fidelidade_layout_extrato = R.id.fidelidade_layout_extrato;

    public static final int fidelidade_plano = R.id.fidelidade_plano;

    public static final int fidelidade_saldo_expirar = R.id.fidelidade_saldo_expirar;

    public static final int fidelidade_saldo_final = R.id.fidelidade_saldo_final;

    public static final int fidelidade_total_acumulado = R.id.fidelidade_total_acumulado;

    public static final int fidelidade_total_expirado = R.id.fidelidade_total_expirado;

    public static final int fidelidade_total_utilizado = R.id.fidelidade_total_utilizado;

    public static final int fidelidade_validade = R.id.fidelidade_validade;

    public static final int filme_lista_genero_classificacao = R.id.filme_lista_genero_classificacao;

    public static final int filme_lista_imagem = R.id.filme_lista_imagem;

    public static final int filme_lista_nome = R.id.filme_lista_nome;

    public static final int filme_lista_sinopse = R.id.filme_lista_sinopse;

    public static final int filtro_planta_check = R.id.filtro_planta_check;

    public static final int filtro_planta_texto = R.id.filtro_planta_texto;

    public static final int fulllab_botao_mais_tarde = R.id.fulllab_botao_mais_tarde;

    public static final int fulllab_botao_nao = R.id.fulllab_botao_nao;

    public static final int fulllab_botao_proximo = R.id.fulllab_botao_proximo;

    public static final int fundo_esmaecido = R.id.fundo_esmaecido;

    public static final int id_cupom = R.id.id_cupom;

    public static final int imagem = R.id.imagem;

    public static final int imagem_esgotado = R.id.imagem_esgotado;

    public static final int imagem_fundo = R.id.imagem_fundo;

    public static final int imagem_fundo_loja = R.id.imagem_fundo_loja;

    public static final int imagem_layout = R.id.imagem_layout;

    public static final int imagem_loja = R.id.imagem_loja;

    public static final int imagem_loja_progress = R.id.imagem_loja_progress;

    public static final int img_powered_parceiro = R.id.img_powered_parceiro;

    public static final int info_cliente = R.id.info_cliente;

    public static final int info_cliente_lista = R.id.info_cliente_lista;

    public static final int instrucao_intervencao_descricao = R.id.instrucao_intervencao_descricao;

    public static final int instrucao_intervencao_titulo = R.id.instrucao_intervencao_titulo;

    public static final int instrucao_migracao_ntk_cancelar = R.id.instrucao_migracao_ntk_cancelar;

    public static final int instrucao_migracao_ntk_proximo = R.id.instrucao_migracao_ntk_proximo;

    public static final int intervencao_autorizar = R.id.intervencao_autorizar;

    public static final int intervencao_imagem = R.id.intervencao_imagem;

    public static final int intervencao_termo_check = R.id.intervencao_termo_check;

    public static final int item_button = R.id.item_button;

    public static final int layout_cupom = R.id.layout_cupom;

    public static final int layout_cupom_emitido_redondo = R.id.layout_cupom_emitido_redondo;

    public static final int listaTelefones = R.id.listaTelefones;

    public static final int listaWhatsapps = R.id.listaWhatsapps;

    public static final int lista_lojas_bkg_thumb = R.id.lista_lojas_bkg_thumb;

    public static final int lista_lojas_img_promocao = R.id.lista_lojas_img_promocao;

    public static final int lista_lojas_img_thumb = R.id.lista_lojas_img_thumb;

    public static final int lista_lojas_img_vitrine = R.id.lista_lojas_img_vitrine;

    public static final int lista_lojas_tags = R.id.lista_lojas_tags;

    public static final int login_mobilicidade_email = R.id.login_mobilicidade_email;

    public static final int login_mobilicidade_senha = R.id.login_mobilicidade_senha;

    public static final int login_ntk_email = R.id.login_ntk_email;

    public static final int login_ntk_senha = R.id.login_ntk_senha;

    public static final int logo_shopping_conta_header = R.id.logo_shopping_conta_header;

    public static final int loja = R.id.loja;

    public static final int loja_separador = R.id.loja_separador;

    public static final int menu_alimentacao = R.id.menu_alimentacao;

    public static final int menu_alimentacao_expansao = R.id.menu_alimentacao_expansao;

    public static final int menu_bt_menu_lateral = R.id.menu_bt_menu_lateral;

    public static final int menu_cartao_estacionamento = R.id.menu_cartao_estacionamento;

    public static final int menu_cupons = R.id.menu_cupons;

    public static final int menu_destaques = R.id.menu_destaques;

    public static final int menu_espetaculos = R.id.menu_espetaculos;

    public static final int menu_estacionamento = R.id.menu_estacionamento;

    public static final int menu_eventos = R.id.menu_eventos;

    public static final int menu_favoritos = R.id.menu_favoritos;

    public static final int menu_fidelidade = R.id.menu_fidelidade;

    public static final int menu_filmes = R.id.menu_filmes;

    public static final int menu_lojas = R.id.menu_lojas;

    public static final int menu_lojas_expansao = R.id.menu_lojas_expansao;

    public static final int menu_meus_cupons = R.id.menu_meus_cupons;

    public static final int menu_noticias = R.id.menu_noticias;

    public static final int menu_planta = R.id.menu_planta;

    public static final int menu_promocoes = R.id.menu_promocoes;

    public static final int menu_qrcode = R.id.menu_qrcode;

    public static final int menu_servicos_shopping = R.id.menu_servicos_shopping;

    public static final int menu_shopping = R.id.menu_shopping;

    public static final int menu_site = R.id.menu_site;

    public static final int menu_sobre = R.id.menu_sobre;

    public static final int meus_cupons_detalhes_frag = R.id.meus_cupons_detalhes_frag;

    public static final int nome_cliente_conta = R.id.nome_cliente_conta;

    public static final int nome_loja = R.id.nome_loja;

    public static final int nome_loja_cupom = R.id.nome_loja_cupom;

    public static final int noticia_lista_data = R.id.noticia_lista_data;

    public static final int noticia_lista_descricao = R.id.noticia_lista_descricao;

    public static final int noticia_lista_titulo = R.id.noticia_lista_titulo;

    public static final int observacao_cupom = R.id.observacao_cupom;

    public static final int oferta_galeria_foto = R.id.oferta_galeria_foto;

    public static final int oferta_galeria_foto_progress = R.id.oferta_galeria_foto_progress;

    public static final int oferta_lista_descricao = R.id.oferta_lista_descricao;

    public static final int oferta_lista_imagem = R.id.oferta_lista_imagem;

    public static final int oferta_lista_nome = R.id.oferta_lista_nome;

    public static final int oferta_lista_preco = R.id.oferta_lista_preco;

    public static final int pagamento_bandeira_cartao = R.id.pagamento_bandeira_cartao;

    public static final int pagamento_codigo_cartao = R.id.pagamento_codigo_cartao;

    public static final int pagamento_documento_cartao = R.id.pagamento_documento_cartao;

    public static final int pagamento_entrada_ticket = R.id.pagamento_entrada_ticket;

    public static final int pagamento_formulario = R.id.pagamento_formulario;

    public static final int pagamento_guardar_cartao_check = R.id.pagamento_guardar_cartao_check;

    public static final int pagamento_layout_cartao_salvo = R.id.pagamento_layout_cartao_salvo;

    public static final int pagamento_layout_erros = R.id.pagamento_layout_erros;

    public static final int pagamento_layout_sem_cartao = R.id.pagamento_layout_sem_cartao;

    public static final int pagamento_link_termo = R.id.pagamento_link_termo;

    public static final int pagamento_numero_cartao = R.id.pagamento_numero_cartao;

    public static final int pagamento_numero_cartao_mascarado = R.id.pagamento_numero_cartao_mascarado;

    public static final int pagamento_numero_ticket = R.id.pagamento_numero_ticket;

    public static final int pagamento_tarifa_ticket = R.id.pagamento_tarifa_ticket;

    public static final int pagamento_texto_erros = R.id.pagamento_texto_erros;

    public static final int pagamento_validade_cartao = R.id.pagamento_validade_cartao;

    public static final int pagar_estacionamento_nepos_layout = R.id.pagar_estacionamento_nepos_layout;

    public static final int pontos = R.id.pontos;

    public static final int progressbar_qrcode_cupom = R.id.progressbar_qrcode_cupom;

    public static final int promocao_bt_antecipado = R.id.promocao_bt_antecipado;

    public static final int promocao_bt_loja = R.id.promocao_bt_loja;

    public static final int promocao_bt_site = R.id.promocao_bt_site;

    public static final int promocao_descricao = R.id.promocao_descricao;

    public static final int promocao_detalhes = R.id.promocao_detalhes;

    public static final int promocao_estacionamento_bt_enviar_cupons = R.id.promocao_estacionamento_bt_enviar_cupons;

    public static final int promocao_estacionamento_bt_regulamento = R.id.promocao_estacionamento_bt_regulamento;

    public static final int promocao_estacionamento_bt_utilizar_desconto = R.id.promocao_estacionamento_bt_utilizar_desconto;

    public static final int promocao_estacionamento_detalhes = R.id.promocao_estacionamento_detalhes;

    public static final int promocao_estacionamento_imagem = R.id.promocao_estacionamento_imagem;

    public static final int promocao_estacionamento_imagem_progress = R.id.promocao_estacionamento_imagem_progress;

    public static final int promocao_estacionamento_titulo = R.id.promocao_estacionamento_titulo;

    public static final int promocao_estacionamento_validade = R.id.promocao_estacionamento_validade;

    public static final int promocao_estacionamento_wrapper_img = R.id.promocao_estacionamento_wrapper_img;

    public static final int promocao_estacionamento_wrapper_regulamento = R.id.promocao_estacionamento_wrapper_regulamento;

    public static final int promocao_estacionamento_wrapper_validade = R.id.promocao_estacionamento_wrapper_validade;

    public static final int promocao_imagem = R.id.promocao_imagem;

    public static final int promocao_imagem_fundo = R.id.promocao_imagem_fundo;

    public static final int promocao_imagem_progress = R.id.promocao_imagem_progress;

    public static final int promocao_nome = R.id.promocao_nome;

    public static final int promocao_subtitulo = R.id.promocao_subtitulo;

    public static final int promocao_titulo = R.id.promocao_titulo;

    public static final int promocao_validade = R.id.promocao_validade;

    public static final int promocao_wrapper_antecipado = R.id.promocao_wrapper_antecipado;

    public static final int promocao_wrapper_img = R.id.promocao_wrapper_img;

    public static final int promocao_wrapper_loja = R.id.promocao_wrapper_loja;

    public static final int promocao_wrapper_sem_suporte = R.id.promocao_wrapper_sem_suporte;

    public static final int promocao_wrapper_validade = R.id.promocao_wrapper_validade;

    public static final int qr_code_cupom = R.id.qr_code_cupom;

    public static final int qrcode_default_result = R.id.qrcode_default_result;

    public static final int qrcode_img_qrcode_fixa = R.id.qrcode_img_qrcode_fixa;

    public static final int qrcode_layout = R.id.qrcode_layout;

    public static final int qrcode_result = R.id.qrcode_result;

    public static final int qrcode_result_email = R.id.qrcode_result_email;

    public static final int qrcode_result_img = R.id.qrcode_result_img;

    public static final int qrcode_result_site = R.id.qrcode_result_site;

    public static final int qrcode_result_sms = R.id.qrcode_result_sms;

    public static final int qrcode_result_tel = R.id.qrcode_result_tel;

    public static final int recarga_nome_titular = R.id.recarga_nome_titular;

    public static final int recarga_numero_cartao_pre_pago = R.id.recarga_numero_cartao_pre_pago;

    public static final int recarga_saldo_cartao_pre_pago = R.id.recarga_saldo_cartao_pre_pago;

    public static final int recibo_ntk_cartao = R.id.recibo_ntk_cartao;

    public static final int recibo_ntk_cartao_destaque = R.id.recibo_ntk_cartao_destaque;

    public static final int recibo_ntk_ccm_estabelecimento = R.id.recibo_ntk_ccm_estabelecimento;

    public static final int recibo_ntk_cnpj_estabelecimento = R.id.recibo_ntk_cnpj_estabelecimento;

    public static final int recibo_ntk_cod_barras = R.id.recibo_ntk_cod_barras;

    public static final int recibo_ntk_data_entrada = R.id.recibo_ntk_data_entrada;

    public static final int recibo_ntk_data_pagamento = R.id.recibo_ntk_data_pagamento;

    public static final int recibo_ntk_endereco_estabelecimento = R.id.recibo_ntk_endereco_estabelecimento;

    public static final int recibo_ntk_gate2all = R.id.recibo_ntk_gate2all;

    public static final int recibo_ntk_ie_estabelecimento = R.id.recibo_ntk_ie_estabelecimento;

    public static final int recibo_ntk_nome_estabelecimento = R.id.recibo_ntk_nome_estabelecimento;

    public static final int recibo_ntk_numero_autorizacao = R.id.recibo_ntk_numero_autorizacao;

    public static final int recibo_ntk_operador = R.id.recibo_ntk_operador;

    public static final int recibo_ntk_periodo_total = R.id.recibo_ntk_periodo_total;

    public static final int recibo_ntk_rps = R.id.recibo_ntk_rps;

    public static final int recibo_ntk_saida_ate = R.id.recibo_ntk_saida_ate;

    public static final int recibo_ntk_saida_ate_destaque = R.id.recibo_ntk_saida_ate_destaque;

    public static final int recibo_ntk_serie = R.id.recibo_ntk_serie;

    public static final int recibo_ntk_tid = R.id.recibo_ntk_tid;

    public static final int recibo_ntk_valor_pago = R.id.recibo_ntk_valor_pago;

    public static final int recibo_ntk_valor_total = R.id.recibo_ntk_valor_total;

    public static final int segmento_piso_loja = R.id.segmento_piso_loja;

    public static final int sem_internet_layout = R.id.sem_internet_layout;

    public static final int site_separador = R.id.site_separador;

    public static final int social_lista_foto = R.id.social_lista_foto;

    public static final int social_lista_nome = R.id.social_lista_nome;

    public static final int subtitulo_cliente_conta = R.id.subtitulo_cliente_conta;

    public static final int termo_de_uso_layout = R.id.termo_de_uso_layout;

    public static final int titulo = R.id.titulo;

    public static final int titulo_cupom = R.id.titulo_cupom;

    public static final int trocar_senha_conta_layout = R.id.trocar_senha_conta_layout;

    public static final int trocar_senha_conta_layout_erros = R.id.trocar_senha_conta_layout_erros;

    public static final int trocar_senha_conta_nova_senha = R.id.trocar_senha_conta_nova_senha;

    public static final int trocar_senha_conta_nova_senha_confirmacao = R.id.trocar_senha_conta_nova_senha_confirmacao;

    public static final int trocar_senha_conta_senha_atual = R.id.trocar_senha_conta_senha_atual;

    public static final int trocar_senha_conta_texto_erros = R.id.trocar_senha_conta_texto_erros;

    public static final int trocar_senha_hint_senha = R.id.trocar_senha_hint_senha;

    public static final int validadeLayout = R.id.validadeLayout;

    public static final int validade_cartao_ano = R.id.validade_cartao_ano;

    public static final int validade_cartao_mes = R.id.validade_cartao_mes;

    public static final int validade_erro = R.id.validade_erro;

    public static final int valor_recarga = R.id.valor_recarga;

    public static final int ver_cupom_detalhes_frag = R.id.ver_cupom_detalhes_frag;

    public static final int ver_cupom_layout = R.id.ver_cupom_layout;
}
