package br.com.ralratro.mobitsplaza;

/**
 * The string resources that the code names through this class: aliases of the R fields.
 */
public final class StringRes {

    public static final int abrir_configuracoes = R.string.abrir_configuracoes;

    public static final int actionbar_aviso = R.string.actionbar_aviso;

    public static final int actionbar_cupons_loja = R.string.actionbar_cupons_loja;

    public static final int actionbar_lojas_expansao = R.string.actionbar_lojas_expansao;

    public static final int actionbar_regulamento = R.string.actionbar_regulamento;

    public static final int adicionar_novo_cupom_fiscal = R.string.adicionar_novo_cupom_fiscal;

    public static final int aguarde = R.string.aguarde;

    public static final int aguarde_validando_cupom_fiscal = R.string.aguarde_validando_cupom_fiscal;

    public static final int alerta_cupom_instantaneo = R.string.alerta_cupom_instantaneo;

    public static final int alerta_expiracao_nepos = R.string.alerta_expiracao_nepos;

    public static final int alfabetica = R.string.alfabetica;

    public static final int ano = R.string.ano;

    public static final int ano_vazio = R.string.ano_vazio;

    public static final int antecipado_app_id = R.string.antecipado_app_id;

    public static final int antecipado_app_secret = R.string.antecipado_app_secret;

    public static final int antecipado_fidelidade_app_id = R.string.antecipado_fidelidade_app_id;

    public static final int antecipado_fidelidade_app_secret = R.string.antecipado_fidelidade_app_secret;

    public static final int apelido_shopping = R.string.apelido_shopping;

    public static final int aponte_camera_qr_code_cupom_fiscal = R.string.aponte_camera_qr_code_cupom_fiscal;

    public static final int app_name = R.string.app_name;

    public static final int aprovada_em = R.string.aprovada_em;

    public static final int area_alimentacao_expansao = R.string.area_alimentacao_expansao;

    public static final int area_loja_expansao = R.string.area_loja_expansao;

    public static final int area_loja_padrao = R.string.area_loja_padrao;

    public static final int ativar = R.string.ativar;

    public static final int autenticando = R.string.autenticando;

    public static final int aviso = R.string.aviso;

    public static final int bairro_vazio = R.string.bairro_vazio;

    public static final int bandeira_vazia = R.string.bandeira_vazia;

    public static final int base_url = R.string.base_url;

    public static final int base_url_estacionamento = R.string.base_url_estacionamento;

    public static final int base_url_fulllab = R.string.base_url_fulllab;

    public static final int base_url_linkc = R.string.base_url_linkc;

    public static final int base_url_nepos = R.string.base_url_nepos;

    public static final int base_url_ntk = R.string.base_url_ntk;

    public static final int base_url_parkmonit = R.string.base_url_parkmonit;

    public static final int botao_deslogado_view_header_menu_lateral = R.string.botao_deslogado_view_header_menu_lateral;

    public static final int botao_logado_view_header_menu_lateral = R.string.botao_logado_view_header_menu_lateral;

    public static final int busca_cupom_hint = R.string.busca_cupom_hint;

    public static final int busca_hint = R.string.busca_hint;

    public static final int buscar = R.string.buscar;

    public static final int cadastrado_com_sucesso = R.string.cadastrado_com_sucesso;

    public static final int cadastrando = R.string.cadastrando;

    public static final int cadastro_conta_complete_cadastro = R.string.cadastro_conta_complete_cadastro;

    public static final int cadastro_feminino = R.string.cadastro_feminino;

    public static final int cadastro_masculino = R.string.cadastro_masculino;

    public static final int cadastro_prefiro_nao_informar = R.string.cadastro_prefiro_nao_informar;

    public static final int cadastro_sexo = R.string.cadastro_sexo;

    public static final int calendario_nao_encontrado = R.string.calendario_nao_encontrado;

    public static final int campos_cadastro_invalidos = R.string.campos_cadastro_invalidos;

    public static final int campos_cartao_vazios = R.string.campos_cartao_vazios;

    public static final int campos_senha_invalidos = R.string.campos_senha_invalidos;

    public static final int campos_vazios_recarga_cartao_pre_pago = R.string.campos_vazios_recarga_cartao_pre_pago;

    public static final int cancelar = R.string.cancelar;

    public static final int carregando = R.string.carregando;

    public static final int categorias = R.string.categorias;

    public static final int cep_vazio = R.string.cep_vazio;

    public static final int chave_garagem = R.string.chave_garagem;

    public static final int cidade_vazio = R.string.cidade_vazio;

    public static final int classificacao_anos = R.string.classificacao_anos;

    public static final int cod_seguranca_invalido = R.string.cod_seguranca_invalido;

    public static final int cod_seguranca_vazio = R.string.cod_seguranca_vazio;

    public static final int codigo_seguranca = R.string.codigo_seguranca;

    public static final int complemento_vazio = R.string.complemento_vazio;

    public static final int concluir_ativar_desconto = R.string.concluir_ativar_desconto;

    public static final int confirmacao_senha_nova_vazia = R.string.confirmacao_senha_nova_vazia;

    public static final int consultando = R.string.consultando;

    public static final int conta_cpf = R.string.conta_cpf;

    public static final int conta_email = R.string.conta_email;

    public static final int conta_email_ou_cpf = R.string.conta_email_ou_cpf;

    public static final int conta_view_header_placeholder = R.string.conta_view_header_placeholder;

    public static final int cpf_cnpj_invalido = R.string.cpf_cnpj_invalido;

    public static final int cpf_invalido = R.string.cpf_invalido;

    public static final int cpf_preencha = R.string.cpf_preencha;

    public static final int cpf_vazio = R.string.cpf_vazio;

    public static final int cupom_fiscal_anterior_invalido_com_valor = R.string.cupom_fiscal_anterior_invalido_com_valor;

    public static final int cupom_fiscal_anterior_invalido_sem_valor = R.string.cupom_fiscal_anterior_invalido_sem_valor;

    public static final int cupom_fiscal_invalido = R.string.cupom_fiscal_invalido;

    public static final int cupom_fiscal_lido_sucesso = R.string.cupom_fiscal_lido_sucesso;

    public static final int cupons_categoria_todos = R.string.cupons_categoria_todos;

    public static final int dados_alterados_sucesso = R.string.dados_alterados_sucesso;

    public static final int data_extenso = R.string.data_extenso;

    public static final int data_nascimento_invalida = R.string.data_nascimento_invalida;

    public static final int data_nascimento_menor_dezoito = R.string.data_nascimento_menor_dezoito;

    public static final int ddd_vazio = R.string.ddd_vazio;

    public static final int drawer_close = R.string.drawer_close;

    public static final int drawer_open = R.string.drawer_open;

    public static final int email_cpf_preencha = R.string.email_cpf_preencha;

    public static final int email_preencha = R.string.email_preencha;

    public static final int email_vazio = R.string.email_vazio;

    public static final int endereco_shopping = R.string.endereco_shopping;

    public static final int endereco_vazio = R.string.endereco_vazio;

    public static final int enviada_em = R.string.enviada_em;

    public static final int enviando = R.string.enviando;

    public static final int enviar_email_por = R.string.enviar_email_por;

    public static final int ep_aponte_camera_barcode = R.string.ep_aponte_camera_barcode;

    public static final int ep_aponte_camera_barcode_cartao_pre_pago = R.string.ep_aponte_camera_barcode_cartao_pre_pago;

    public static final int erro = R.string.erro;

    public static final int erro_alterar_dados = R.string.erro_alterar_dados;

    public static final int erro_ao_buscar_evento = R.string.erro_ao_buscar_evento;

    public static final int erro_ao_enviar_email = R.string.erro_ao_enviar_email;

    public static final int erro_ao_enviar_mensagem = R.string.erro_ao_enviar_mensagem;

    public static final int erro_ao_realizar_ligacao = R.string.erro_ao_realizar_ligacao;

    public static final int erro_buscar_cupom = R.string.erro_buscar_cupom;

    public static final int erro_carregar_shopping = R.string.erro_carregar_shopping;

    public static final int erro_compartilhamento_revogado = R.string.erro_compartilhamento_revogado;

    public static final int erro_conexao_consulta = R.string.erro_conexao_consulta;

    public static final int erro_conexao_consultar_cartao = R.string.erro_conexao_consultar_cartao;

    public static final int erro_conexao_consultar_ticket = R.string.erro_conexao_consultar_ticket;

    public static final int erro_conexao_conta = R.string.erro_conexao_conta;

    public static final int erro_conexao_fidelidade = R.string.erro_conexao_fidelidade;

    public static final int erro_conexao_filmes = R.string.erro_conexao_filmes;

    public static final int erro_conexao_generico = R.string.erro_conexao_generico;

    public static final int erro_conexao_inesperado = R.string.erro_conexao_inesperado;

    public static final int erro_conexao_lojas = R.string.erro_conexao_lojas;

    public static final int erro_conexao_pagar_ticket = R.string.erro_conexao_pagar_ticket;

    public static final int erro_conexao_pagar_ticket_consultado = R.string.erro_conexao_pagar_ticket_consultado;

    public static final int erro_conexao_recarregar_ticket = R.string.erro_conexao_recarregar_ticket;

    public static final int erro_confirmacao_senha = R.string.erro_confirmacao_senha;

    public static final int erro_conta_ja_cadastrada = R.string.erro_conta_ja_cadastrada;

    public static final int erro_criptografar_dados = R.string.erro_criptografar_dados;

    public static final int erro_email = R.string.erro_email;

    public static final int erro_impossivel_enviar_mensagem = R.string.erro_impossivel_enviar_mensagem;

    public static final int erro_inesperado = R.string.erro_inesperado;

    public static final int erro_leitura_cartao_credito = R.string.erro_leitura_cartao_credito;

    public static final int erro_listar_cupons = R.string.erro_listar_cupons;

    public static final int erro_mapa = R.string.erro_mapa;

    public static final int erro_nao_foi_possivel_criar_conta = R.string.erro_nao_foi_possivel_criar_conta;

    public static final int erro_nova_senha = R.string.erro_nova_senha;

    public static final int erro_parsear_data_evento = R.string.erro_parsear_data_evento;

    public static final int erro_parser_data = R.string.erro_parser_data;

    public static final int erro_resgatar_cupom = R.string.erro_resgatar_cupom;

    public static final int erro_senha_atual = R.string.erro_senha_atual;

    public static final int erro_sessao_expirada = R.string.erro_sessao_expirada;

    public static final int erro_sms = R.string.erro_sms;

    public static final int erro_usuario_senha_invalido = R.string.erro_usuario_senha_invalido;

    public static final int escolha_onde_compartilhar = R.string.escolha_onde_compartilhar;

    public static final int escolha_ordenacao = R.string.escolha_ordenacao;

    public static final int esqueci_senha_mensagem = R.string.esqueci_senha_mensagem;

    public static final int esqueci_senha_mensagem_informe_cpf = R.string.esqueci_senha_mensagem_informe_cpf;

    public static final int esqueci_senha_mensagem_informe_email = R.string.esqueci_senha_mensagem_informe_email;

    public static final int esqueci_senha_mensagem_ntk = R.string.esqueci_senha_mensagem_ntk;

    public static final int estacionamento_api_key = R.string.estacionamento_api_key;

    public static final int estado_vazio = R.string.estado_vazio;

    public static final int evento_criado = R.string.evento_criado;

    public static final int excluir_conta_descricao = R.string.excluir_conta_descricao;

    public static final int excluir_conta_descricao_cupom = R.string.excluir_conta_descricao_cupom;

    public static final int excluir_conta_descricao_fidelidade = R.string.excluir_conta_descricao_fidelidade;

    public static final int expira_em = R.string.expira_em;

    public static final int expira_em_cupom = R.string.expira_em_cupom;

    public static final int expira_hoje_cupom = R.string.expira_hoje_cupom;

    public static final int expirado_em_cupom = R.string.expirado_em_cupom;

    public static final int facebook = R.string.facebook;

    public static final int facebook_url = R.string.facebook_url;

    public static final int fcm_sender_id = R.string.fcm_sender_id;

    public static final int fonte_menu_lateral = R.string.fonte_menu_lateral;

    public static final int fonte_servico_descricao = R.string.fonte_servico_descricao;

    public static final int fonte_shopping_descricao = R.string.fonte_shopping_descricao;

    public static final int fonte_subtitulo_actionbar = R.string.fonte_subtitulo_actionbar;

    public static final int fonte_titulo_actionbar = R.string.fonte_titulo_actionbar;

    public static final int formato_data_cupom = R.string.formato_data_cupom;

    public static final int formato_data_estacionamento_extrato = R.string.formato_data_estacionamento_extrato;

    public static final int formato_data_evento = R.string.formato_data_evento;

    public static final int fulllab_alerta_permissao_localizacao_negada = R.string.fulllab_alerta_permissao_localizacao_negada;

    public static final int fulllab_mensagem_dialog_bluetooth = R.string.fulllab_mensagem_dialog_bluetooth;

    public static final int fulllab_mensagem_notificacao_bluetooth = R.string.fulllab_mensagem_notificacao_bluetooth;

    public static final int fulllab_titulo_dialog_bluetooth = R.string.fulllab_titulo_dialog_bluetooth;

    public static final int ga_accesstoken_invalido = R.string.ga_accesstoken_invalido;

    public static final int ga_aceite_regulamento_fidelidade = R.string.ga_aceite_regulamento_fidelidade;

    public static final int ga_alerta_cpf_ja_cadastrado_parceiro_estacionamento = R.string.ga_alerta_cpf_ja_cadastrado_parceiro_estacionamento;

    public static final int ga_alteracao_de_senha_conta = R.string.ga_alteracao_de_senha_conta;

    public static final int ga_antecipado = R.string.ga_antecipado;

    public static final int ga_busca_inteligente = R.string.ga_busca_inteligente;

    public static final int ga_cadastro_conta = R.string.ga_cadastro_conta;

    public static final int ga_calendario = R.string.ga_calendario;

    public static final int ga_campanha_de_cupom = R.string.ga_campanha_de_cupom;

    public static final int ga_cartao = R.string.ga_cartao;

    public static final int ga_cartao_estacionamento = R.string.ga_cartao_estacionamento;

    public static final int ga_cartao_pre_pago_estacionamento = R.string.ga_cartao_pre_pago_estacionamento;

    public static final int ga_categoria_de_cupom = R.string.ga_categoria_de_cupom;

    public static final int ga_cliente_conta_shopping_nao_existente = R.string.ga_cliente_conta_shopping_nao_existente;

    public static final int ga_comprovante_estacionamento = R.string.ga_comprovante_estacionamento;

    public static final int ga_comprovante_recarga_cartao_estacionamento = R.string.ga_comprovante_recarga_cartao_estacionamento;

    public static final int ga_consulta_cartao_estacionamento = R.string.ga_consulta_cartao_estacionamento;

    public static final int ga_conta_shopping = R.string.ga_conta_shopping;

    public static final int ga_cupom = R.string.ga_cupom;

    public static final int ga_cupom_de_campanha = R.string.ga_cupom_de_campanha;

    public static final int ga_cupom_de_loja = R.string.ga_cupom_de_loja;

    public static final int ga_cupom_emitido = R.string.ga_cupom_emitido;

    public static final int ga_cupom_fidelidade = R.string.ga_cupom_fidelidade;

    public static final int ga_cupom_instantaneo = R.string.ga_cupom_instantaneo;

    public static final int ga_cupons = R.string.ga_cupons;

    public static final int ga_cupons_de_categorias = R.string.ga_cupons_de_categorias;

    public static final int ga_cupons_de_loja = R.string.ga_cupons_de_loja;

    public static final int ga_desconto_estacionamento = R.string.ga_desconto_estacionamento;

    public static final int ga_edicao_de_perfil_conta = R.string.ga_edicao_de_perfil_conta;

    public static final int ga_email = R.string.ga_email;

    public static final int ga_erro_cliente_ja_existente = R.string.ga_erro_cliente_ja_existente;

    public static final int ga_erro_no_login_conta_shopping = R.string.ga_erro_no_login_conta_shopping;

    public static final int ga_erro_no_login_mobilicidade = R.string.ga_erro_no_login_mobilicidade;

    public static final int ga_estacionamento = R.string.ga_estacionamento;

    public static final int ga_evento = R.string.ga_evento;

    public static final int ga_excluir_conta = R.string.ga_excluir_conta;

    public static final int ga_extrato = R.string.ga_extrato;

    public static final int ga_extrato_fidelidade = R.string.ga_extrato_fidelidade;

    public static final int ga_facebook = R.string.ga_facebook;

    public static final int ga_fidelidade = R.string.ga_fidelidade;

    public static final int ga_filme = R.string.ga_filme;

    public static final int ga_filmes = R.string.ga_filmes;

    public static final int ga_filtro_planta = R.string.ga_filtro_planta;

    public static final int ga_instagram = R.string.ga_instagram;

    public static final int ga_instrucao_migracao_parceiro_estacionamento = R.string.ga_instrucao_migracao_parceiro_estacionamento;

    public static final int ga_lista_extrato = R.string.ga_lista_extrato;

    public static final int ga_login_conta_parceiro_estacionamento = R.string.ga_login_conta_parceiro_estacionamento;

    public static final int ga_login_para_vinculo_parceiro_estacionamento = R.string.ga_login_para_vinculo_parceiro_estacionamento;

    public static final int ga_loja = R.string.ga_loja;

    public static final int ga_mapa = R.string.ga_mapa;

    public static final int ga_marketing_cloud = R.string.ga_marketing_cloud;

    public static final int ga_nao_foi_possivel_atualizar_usertoken = R.string.ga_nao_foi_possivel_atualizar_usertoken;

    public static final int ga_nao_foi_possivel_obter_accesstoken = R.string.ga_nao_foi_possivel_obter_accesstoken;

    public static final int ga_notificacao = R.string.ga_notificacao;

    public static final int ga_ofertas_gerais_beacon = R.string.ga_ofertas_gerais_beacon;

    public static final int ga_pagar_estacionamento = R.string.ga_pagar_estacionamento;

    public static final int ga_parceiro_estacionamento = R.string.ga_parceiro_estacionamento;

    public static final int ga_planta = R.string.ga_planta;

    public static final int ga_promocao = R.string.ga_promocao;

    public static final int ga_proximidade = R.string.ga_proximidade;

    public static final int ga_qr_code = R.string.ga_qr_code;

    public static final int ga_recarga_cartao_estacionamento = R.string.ga_recarga_cartao_estacionamento;

    public static final int ga_recibos_estacionamento = R.string.ga_recibos_estacionamento;

    public static final int ga_refreshtoken_expirado_usertoken = R.string.ga_refreshtoken_expirado_usertoken;

    public static final int ga_senha = R.string.ga_senha;

    public static final int ga_servicos_do_shopping = R.string.ga_servicos_do_shopping;

    public static final int ga_sessao_expirada = R.string.ga_sessao_expirada;

    public static final int ga_shopping = R.string.ga_shopping;

    public static final int ga_sistema = R.string.ga_sistema;

    public static final int ga_site = R.string.ga_site;

    public static final int ga_site2 = R.string.ga_site2;

    public static final int ga_sms = R.string.ga_sms;

    public static final int ga_sucesso_nao = R.string.ga_sucesso_nao;

    public static final int ga_sucesso_sim = R.string.ga_sucesso_sim;

    public static final int ga_tela_inicial = R.string.ga_tela_inicial;

    public static final int ga_telefone = R.string.ga_telefone;

    public static final int ga_ticket = R.string.ga_ticket;

    public static final int ga_twitter = R.string.ga_twitter;

    public static final int ga_usertoken_invalido = R.string.ga_usertoken_invalido;

    public static final int ga_whatsapp = R.string.ga_whatsapp;

    public static final int ga_youtube = R.string.ga_youtube;

    public static final int hashtagappshopping = R.string.hashtagappshopping;

    public static final int id_channel_geral = R.string.id_channel_geral;

    public static final int id_parkmonit = R.string.id_parkmonit;

    public static final int instagram = R.string.instagram;

    public static final int instagram_url = R.string.instagram_url;

    public static final int instrucoes_enviadas_por_email = R.string.instrucoes_enviadas_por_email;

    public static final int intervencao_parceiro_descricao = R.string.intervencao_parceiro_descricao;

    public static final int intervencao_parceiro_titulo_feminino = R.string.intervencao_parceiro_titulo_feminino;

    public static final int intervencao_parceiro_titulo_masculino = R.string.intervencao_parceiro_titulo_masculino;

    public static final int label_channel_geral = R.string.label_channel_geral;

    public static final int latitude_shopping = R.string.latitude_shopping;

    public static final int linkc_api_senha = R.string.linkc_api_senha;

    public static final int linkc_api_usuario = R.string.linkc_api_usuario;

    public static final int logradouro_vazio = R.string.logradouro_vazio;

    public static final int longitude_shopping = R.string.longitude_shopping;

    public static final int mainmenu_alimentacao = R.string.mainmenu_alimentacao;

    public static final int mainmenu_alimentacao_expansao = R.string.mainmenu_alimentacao_expansao;

    public static final int mainmenu_cinema = R.string.mainmenu_cinema;

    public static final int mainmenu_destaques = R.string.mainmenu_destaques;

    public static final int mainmenu_estacionamento = R.string.mainmenu_estacionamento;

    public static final int mainmenu_eventos = R.string.mainmenu_eventos;

    public static final int mainmenu_favoritos = R.string.mainmenu_favoritos;

    public static final int mainmenu_lojas = R.string.mainmenu_lojas;

    public static final int mainmenu_lojas_expansao = R.string.mainmenu_lojas_expansao;

    public static final int mainmenu_noticias = R.string.mainmenu_noticias;

    public static final int mainmenu_planta = R.string.mainmenu_planta;

    public static final int mainmenu_promocoes = R.string.mainmenu_promocoes;

    public static final int mainmenu_qrcode = R.string.mainmenu_qrcode;

    public static final int mainmenu_shopping = R.string.mainmenu_shopping;

    public static final int mainmenu_sobre = R.string.mainmenu_sobre;

    public static final int mainmenu_social = R.string.mainmenu_social;

    public static final int mainmenu_teatro = R.string.mainmenu_teatro;

    public static final int mensagem_compartilhar_shopping = R.string.mensagem_compartilhar_shopping;

    public static final int mensagem_confirmar_apagar = R.string.mensagem_confirmar_apagar;

    public static final int mensagem_confirmar_pagar = R.string.mensagem_confirmar_pagar;

    public static final int mensagem_sem_internet = R.string.mensagem_sem_internet;

    public static final int menu_bt_desmarcar_todos = R.string.menu_bt_desmarcar_todos;

    public static final int menu_bt_marcar_todos = R.string.menu_bt_marcar_todos;

    public static final int menu_site = R.string.menu_site;

    public static final int menu_site_2 = R.string.menu_site_2;

    public static final int mes = R.string.mes;

    public static final int mes_ano_vazio = R.string.mes_ano_vazio;

    public static final int mes_vazio = R.string.mes_vazio;

    public static final int mkt_cloud_access_token = R.string.mkt_cloud_access_token;

    public static final int mkt_cloud_app_id = R.string.mkt_cloud_app_id;

    public static final int mkt_cloud_mid = R.string.mkt_cloud_mid;

    public static final int mkt_cloud_server_url = R.string.mkt_cloud_server_url;

    public static final int mobilicidade_access_token = R.string.mobilicidade_access_token;

    public static final int mobilicidade_api_key = R.string.mobilicidade_api_key;

    public static final int mobilicidade_erro_acessar_servico = R.string.mobilicidade_erro_acessar_servico;

    public static final int mobilicidade_esqueci_senha_mensagem = R.string.mobilicidade_esqueci_senha_mensagem;

    public static final int nao = R.string.nao;

    public static final int nao_ha_cupons = R.string.nao_ha_cupons;

    public static final int nao_ha_pagamento_extrato = R.string.nao_ha_pagamento_extrato;

    public static final int nao_ha_programacao = R.string.nao_ha_programacao;

    public static final int nao_informado = R.string.nao_informado;

    public static final int nao_possivel_inserir_evento = R.string.nao_possivel_inserir_evento;

    public static final int nascimento_vazio = R.string.nascimento_vazio;

    public static final int nome_extenso_shopping = R.string.nome_extenso_shopping;

    public static final int nome_programa = R.string.nome_programa;

    public static final int nome_vazio = R.string.nome_vazio;

    public static final int nota_aprovada = R.string.nota_aprovada;

    public static final int nova_senha_vazia = R.string.nova_senha_vazia;

    public static final int numero_cartao_vazio = R.string.numero_cartao_vazio;

    public static final int numero_ticket_vazio = R.string.numero_ticket_vazio;

    public static final int numero_vazio = R.string.numero_vazio;

    public static final int obtido_em_cupom = R.string.obtido_em_cupom;

    public static final int ok = R.string.ok;

    public static final int onyo_package = R.string.onyo_package;

    public static final int ordernado_por = R.string.ordernado_por;

    public static final int package_name_ralratro_plaza = R.string.package_name_ralratro_plaza;

    public static final int pagar = R.string.pagar;

    public static final int periodo_entre_datas = R.string.periodo_entre_datas;

    public static final int periodo_entre_datas_meses_diferentes = R.string.periodo_entre_datas_meses_diferentes;

    public static final int periodo_entre_datas_mesmo_mes = R.string.periodo_entre_datas_mesmo_mes;

    public static final int pinterest_url = R.string.pinterest_url;

    public static final int piso = R.string.piso;

    public static final int planta_achados_e_perdidos = R.string.planta_achados_e_perdidos;

    public static final int planta_ambulatorio = R.string.planta_ambulatorio;

    public static final int planta_banheiro = R.string.planta_banheiro;

    public static final int planta_banheiro_deficiente = R.string.planta_banheiro_deficiente;

    public static final int planta_banheiro_feminino = R.string.planta_banheiro_feminino;

    public static final int planta_banheiro_masculino = R.string.planta_banheiro_masculino;

    public static final int planta_bicicletario = R.string.planta_bicicletario;

    public static final int planta_caixa_eletronico = R.string.planta_caixa_eletronico;

    public static final int planta_elevador = R.string.planta_elevador;

    public static final int planta_escada = R.string.planta_escada;

    public static final int planta_escada_de_emergencia = R.string.planta_escada_de_emergencia;

    public static final int planta_escada_rolante = R.string.planta_escada_rolante;

    public static final int planta_escada_rolante_descendo = R.string.planta_escada_rolante_descendo;

    public static final int planta_escada_rolante_subindo = R.string.planta_escada_rolante_subindo;

    public static final int planta_estacionamento_vip = R.string.planta_estacionamento_vip;

    public static final int planta_fraldario = R.string.planta_fraldario;

    public static final int planta_guiche_estacionamento = R.string.planta_guiche_estacionamento;

    public static final int planta_loja = R.string.planta_loja;

    public static final int planta_ponto_de_taxi = R.string.planta_ponto_de_taxi;

    public static final int planta_praca_de_alimentacao = R.string.planta_praca_de_alimentacao;

    public static final int planta_restaurante = R.string.planta_restaurante;

    public static final int planta_sac = R.string.planta_sac;

    public static final int planta_saida = R.string.planta_saida;

    public static final int planta_saida_de_emergencia = R.string.planta_saida_de_emergencia;

    public static final int planta_vista_panoramica = R.string.planta_vista_panoramica;

    public static final int pontos_fidelidade = R.string.pontos_fidelidade;

    public static final int por_pontos = R.string.por_pontos;

    public static final int preencha_numero_cartao = R.string.preencha_numero_cartao;

    public static final int preencha_valor_recarga = R.string.preencha_valor_recarga;

    public static final int prizor_sac_content = R.string.prizor_sac_content;

    public static final int prizor_sac_email = R.string.prizor_sac_email;

    public static final int prizor_sac_phone_1 = R.string.prizor_sac_phone_1;

    public static final int prizor_sac_phone_1_caption = R.string.prizor_sac_phone_1_caption;

    public static final int prizor_sac_phone_2 = R.string.prizor_sac_phone_2;

    public static final int prizor_sac_phone_2_caption = R.string.prizor_sac_phone_2_caption;

    public static final int prizor_sac_title = R.string.prizor_sac_title;

    public static final int raio_geofence = R.string.raio_geofence;

    public static final int recibo_ntk_numero_autorizacao = R.string.recibo_ntk_numero_autorizacao;

    public static final int recibo_ntk_tid = R.string.recibo_ntk_tid;

    public static final int recuperar_senha = R.string.recuperar_senha;

    public static final int reprovada_em = R.string.reprovada_em;

    public static final int resgatar_cupom = R.string.resgatar_cupom;

    public static final int salvando = R.string.salvando;

    public static final int secao_alimentacao = R.string.secao_alimentacao;

    public static final int secao_area_alimentacao_expansao = R.string.secao_area_alimentacao_expansao;

    public static final int secao_area_lojas_expansao = R.string.secao_area_lojas_expansao;

    public static final int secao_cancelados = R.string.secao_cancelados;

    public static final int secao_cinema = R.string.secao_cinema;

    public static final int secao_consumidos = R.string.secao_consumidos;

    public static final int secao_cupons = R.string.secao_cupons;

    public static final int secao_disponiveis = R.string.secao_disponiveis;

    public static final int secao_eventos = R.string.secao_eventos;

    public static final int secao_expirados = R.string.secao_expirados;

    public static final int secao_lojas = R.string.secao_lojas;

    public static final int secao_prestes_a_expirar = R.string.secao_prestes_a_expirar;

    public static final int secao_promocoes = R.string.secao_promocoes;

    public static final int secao_servicos_do_shopping = R.string.secao_servicos_do_shopping;

    public static final int secao_teatro = R.string.secao_teatro;

    public static final int secao_vitrine = R.string.secao_vitrine;

    public static final int sem_internet_lista = R.string.sem_internet_lista;

    public static final int sem_loja = R.string.sem_loja;

    public static final int sem_permissao_calendario = R.string.sem_permissao_calendario;

    public static final int sem_permissao_camera = R.string.sem_permissao_camera;

    public static final int senha_alterada_sucesso = R.string.senha_alterada_sucesso;

    public static final int senha_atual_vazia = R.string.senha_atual_vazia;

    public static final int senha_vazio = R.string.senha_vazio;

    public static final int senhas_nao_conferem = R.string.senhas_nao_conferem;

    public static final int server_api_key = R.string.server_api_key;

    public static final int sexo_vazio = R.string.sexo_vazio;

    public static final int shared_pref_prefix = R.string.shared_pref_prefix;

    public static final int sim = R.string.sim;

    public static final int site_url = R.string.site_url;

    public static final int site_url_2 = R.string.site_url_2;

    public static final int subtitulo_view_header_menu_lateral = R.string.subtitulo_view_header_menu_lateral;

    public static final int telefone_vazio = R.string.telefone_vazio;

    public static final int texto_caixa_alerta = R.string.texto_caixa_alerta;

    public static final int ticket_invalido_nepos = R.string.ticket_invalido_nepos;

    public static final int ticket_pago_com_sucesso_nepos = R.string.ticket_pago_com_sucesso_nepos;

    public static final int titulo_alerta_cupom_instantaneo = R.string.titulo_alerta_cupom_instantaneo;

    public static final int titulo_caixa_alerta = R.string.titulo_caixa_alerta;

    public static final int titulo_confirmar_apagar = R.string.titulo_confirmar_apagar;

    public static final int twitter = R.string.twitter;

    public static final int twitter_url = R.string.twitter_url;

    public static final int url_google_play = R.string.url_google_play;

    public static final int url_onyo_app = R.string.url_onyo_app;

    public static final int url_onyo_google_play = R.string.url_onyo_google_play;

    public static final int url_onyo_market = R.string.url_onyo_market;

    public static final int url_shopping = R.string.url_shopping;

    public static final int usar_pontos_fidelidade = R.string.usar_pontos_fidelidade;

    public static final int utilizado_em_cupom = R.string.utilizado_em_cupom;

    public static final int validade = R.string.validade;

    public static final int validade_invalida = R.string.validade_invalida;

    public static final int validade_invalida_menor_atual = R.string.validade_invalida_menor_atual;

    public static final int validade_vazio = R.string.validade_vazio;

    public static final int youtube = R.string.youtube;
}
