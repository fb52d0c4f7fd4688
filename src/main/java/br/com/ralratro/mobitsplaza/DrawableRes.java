package br.com.ralratro.mobitsplaza;

/**
 * The drawable resources that the code names through this class: aliases of the R fields.
 */
public final class DrawableRes {

    public static final int bt_st_cardapio = R.drawable.bt_st_cardapio;

    public static final int bt_st_email = R.drawable.bt_st_email;

    public static final int bt_st_favorito = R.drawable.bt_st_favorito;

    public static final int bt_st_menos_favorito = R.drawable.bt_st_menos_favorito;

    public static final int bt_st_site = R.drawable.bt_st_site;

    public static final int bt_st_telefone = R.drawable.bt_st_telefone;

    public static final int bt_st_vitrine = R.drawable.bt_st_vitrine;

    public static final int bt_st_whatsapp = R.drawable.bt_st_whatsapp;

    public static final int drawer_shadow = R.drawable.drawer_shadow;

    public static final int foto_destaque = R.drawable.foto_destaque;

    public static final int ico_alimentacao = R.drawable.ico_alimentacao;

    public static final int ico_alimentacao_actionbar = R.drawable.ico_alimentacao_actionbar;

    public static final int ico_aprovado = R.drawable.ico_aprovado;

    public static final int ico_cinema = R.drawable.ico_cinema;

    public static final int ico_cinema_actionbar = R.drawable.ico_cinema_actionbar;

    public static final int ico_destaques = R.drawable.ico_destaques;

    public static final int ico_destaques_actionbar = R.drawable.ico_destaques_actionbar;

    public static final int ico_estacionamento = R.drawable.ico_estacionamento;

    public static final int ico_estacionamento_actionbar = R.drawable.ico_estacionamento_actionbar;

    public static final int ico_evento = R.drawable.ico_evento;

    public static final int ico_evento_actionbar = R.drawable.ico_evento_actionbar;

    public static final int ico_favorito = R.drawable.ico_favorito;

    public static final int ico_favorito_actionbar = R.drawable.ico_favorito_actionbar;

    public static final int ico_fidelidade_camera = R.drawable.ico_fidelidade_camera;

    public static final int ico_fidelidade_qrcode = R.drawable.ico_fidelidade_qrcode;

    public static final int ico_lojas = R.drawable.ico_lojas;

    public static final int ico_lojas_actionbar = R.drawable.ico_lojas_actionbar;

    public static final int ico_noticias = R.drawable.ico_noticias;

    public static final int ico_noticias_actionbar = R.drawable.ico_noticias_actionbar;

    public static final int ico_notification = R.drawable.ico_notification;

    public static final int ico_parceiro_powered_varapido = R.drawable.ico_parceiro_powered_varapido;

    public static final int ico_planta = R.drawable.ico_planta;

    public static final int ico_planta_actionbar = R.drawable.ico_planta_actionbar;

    public static final int ico_promocao = R.drawable.ico_promocao;

    public static final int ico_promocao_actionbar = R.drawable.ico_promocao_actionbar;

    public static final int ico_qrcode = R.drawable.ico_qrcode;

    public static final int ico_qrcode_actionbar = R.drawable.ico_qrcode_actionbar;

    public static final int ico_reprovado = R.drawable.ico_reprovado;

    public static final int ico_shopping = R.drawable.ico_shopping;

    public static final int ico_shopping_actionbar = R.drawable.ico_shopping_actionbar;

    public static final int ico_sobre = R.drawable.ico_sobre;

    public static final int ico_sobre_actionbar = R.drawable.ico_sobre_actionbar;

    public static final int ico_social = R.drawable.ico_social;

    public static final int ico_social_actionbar = R.drawable.ico_social_actionbar;

    public static final int ico_teatro = R.drawable.ico_teatro;

    public static final int ico_teatro_actionbar = R.drawable.ico_teatro_actionbar;

    public static final int lista_selector_selecionado = R.drawable.lista_selector_selecionado;

    public static final int moldura_foto_alimentacao = R.drawable.moldura_foto_alimentacao;

    public static final int moldura_foto_alimentacao_sem_borda = R.drawable.moldura_foto_alimentacao_sem_borda;

    public static final int moldura_foto_loja = R.drawable.moldura_foto_loja;

    public static final int moldura_foto_loja_sem_borda = R.drawable.moldura_foto_loja_sem_borda;

    public static final int moldura_fotos = R.drawable.moldura_fotos;

    public static final int planta_callout_achados_e_perdidos = R.drawable.planta_callout_achados_e_perdidos;

    public static final int planta_callout_ambulatorio = R.drawable.planta_callout_ambulatorio;

    public static final int planta_callout_atendimento_cliente = R.drawable.planta_callout_atendimento_cliente;

    public static final int planta_callout_banheiro_cadeirante = R.drawable.planta_callout_banheiro_cadeirante;

    public static final int planta_callout_banheiro_feminino = R.drawable.planta_callout_banheiro_feminino;

    public static final int planta_callout_banheiro_masculino = R.drawable.planta_callout_banheiro_masculino;

    public static final int planta_callout_banheiro_unisex = R.drawable.planta_callout_banheiro_unisex;

    public static final int planta_callout_bicicletario = R.drawable.planta_callout_bicicletario;

    public static final int planta_callout_caixa_eletronico = R.drawable.planta_callout_caixa_eletronico;

    public static final int planta_callout_elevador = R.drawable.planta_callout_elevador;

    public static final int planta_callout_escada = R.drawable.planta_callout_escada;

    public static final int planta_callout_escada_de_emergencia = R.drawable.planta_callout_escada_de_emergencia;

    public static final int planta_callout_escada_rolante_descendo = R.drawable.planta_callout_escada_rolante_descendo;

    public static final int planta_callout_escada_rolante_subindo = R.drawable.planta_callout_escada_rolante_subindo;

    public static final int planta_callout_escada_rolante_subindo_e_descendo = R.drawable.planta_callout_escada_rolante_subindo_e_descendo;

    public static final int planta_callout_estacionamento_vip = R.drawable.planta_callout_estacionamento_vip;

    public static final int planta_callout_fraldario = R.drawable.planta_callout_fraldario;

    public static final int planta_callout_guiche_estacionamento = R.drawable.planta_callout_guiche_estacionamento;

    public static final int planta_callout_praca_de_alimentacao = R.drawable.planta_callout_praca_de_alimentacao;

    public static final int planta_callout_saida = R.drawable.planta_callout_saida;

    public static final int planta_callout_saida_de_emergencia = R.drawable.planta_callout_saida_de_emergencia;

    public static final int planta_callout_taxi = R.drawable.planta_callout_taxi;

    public static final int planta_callout_vista_panoramica = R.drawable.planta_callout_vista_panoramica;

    public static final int planta_filtro_achados_e_perdidos = R.drawable.planta_filtro_achados_e_perdidos;

    public static final int planta_filtro_alimentacao = R.drawable.planta_filtro_alimentacao;

    public static final int planta_filtro_ambulatorio = R.drawable.planta_filtro_ambulatorio;

    public static final int planta_filtro_atendimento_ao_cliente = R.drawable.planta_filtro_atendimento_ao_cliente;

    public static final int planta_filtro_banheiro_cadeirante = R.drawable.planta_filtro_banheiro_cadeirante;

    public static final int planta_filtro_banheiro_feminino = R.drawable.planta_filtro_banheiro_feminino;

    public static final int planta_filtro_banheiro_masculino = R.drawable.planta_filtro_banheiro_masculino;

    public static final int planta_filtro_banheiro_unissex = R.drawable.planta_filtro_banheiro_unissex;

    public static final int planta_filtro_bicicletario = R.drawable.planta_filtro_bicicletario;

    public static final int planta_filtro_caixa_eletronico = R.drawable.planta_filtro_caixa_eletronico;

    public static final int planta_filtro_elevador = R.drawable.planta_filtro_elevador;

    public static final int planta_filtro_escada = R.drawable.planta_filtro_escada;

    public static final int planta_filtro_escada_de_emergencia = R.drawable.planta_filtro_escada_de_emergencia;

    public static final int planta_filtro_escada_rolante_descendo = R.drawable.planta_filtro_escada_rolante_descendo;

    public static final int planta_filtro_escada_rolante_subindo = R.drawable.planta_filtro_escada_rolante_subindo;

    public static final int planta_filtro_escada_rolante_subindo_e_descendo = R.drawable.planta_filtro_escada_rolante_subindo_e_descendo;

    public static final int planta_filtro_estacionamento_vip = R.drawable.planta_filtro_estacionamento_vip;

    public static final int planta_filtro_fraldario = R.drawable.planta_filtro_fraldario;

    public static final int planta_filtro_guiche_estacionamento = R.drawable.planta_filtro_guiche_estacionamento;

    public static final int planta_filtro_lojas = R.drawable.planta_filtro_lojas;

    public static final int planta_filtro_praca_de_alimentacao = R.drawable.planta_filtro_praca_de_alimentacao;

    public static final int planta_filtro_saida = R.drawable.planta_filtro_saida;

    public static final int planta_filtro_saida_de_emergencia = R.drawable.planta_filtro_saida_de_emergencia;

    public static final int planta_filtro_taxi = R.drawable.planta_filtro_taxi;

    public static final int planta_filtro_vista_panoramica = R.drawable.planta_filtro_vista_panoramica;

    public static final int planta_pin_achados_e_perdidos = R.drawable.planta_pin_achados_e_perdidos;

    public static final int planta_pin_ambulatorio = R.drawable.planta_pin_ambulatorio;

    public static final int planta_pin_atendimento_ao_cliente = R.drawable.planta_pin_atendimento_ao_cliente;

    public static final int planta_pin_banheiro_cadeirante = R.drawable.planta_pin_banheiro_cadeirante;

    public static final int planta_pin_banheiro_feminino = R.drawable.planta_pin_banheiro_feminino;

    public static final int planta_pin_banheiro_masculino = R.drawable.planta_pin_banheiro_masculino;

    public static final int planta_pin_banheiro_unisex = R.drawable.planta_pin_banheiro_unisex;

    public static final int planta_pin_bicicletario = R.drawable.planta_pin_bicicletario;

    public static final int planta_pin_caixa_eletronico = R.drawable.planta_pin_caixa_eletronico;

    public static final int planta_pin_elevador = R.drawable.planta_pin_elevador;

    public static final int planta_pin_escada = R.drawable.planta_pin_escada;

    public static final int planta_pin_escada_de_emergencia = R.drawable.planta_pin_escada_de_emergencia;

    public static final int planta_pin_escada_rolante_descendo = R.drawable.planta_pin_escada_rolante_descendo;

    public static final int planta_pin_escada_rolante_subindo = R.drawable.planta_pin_escada_rolante_subindo;

    public static final int planta_pin_escada_rolante_subindo_e_descendo = R.drawable.planta_pin_escada_rolante_subindo_e_descendo;

    public static final int planta_pin_estacionamento_vip = R.drawable.planta_pin_estacionamento_vip;

    public static final int planta_pin_fraldario = R.drawable.planta_pin_fraldario;

    public static final int planta_pin_guiche_estacionamento = R.drawable.planta_pin_guiche_estacionamento;

    public static final int planta_pin_praca_de_alimentacao = R.drawable.planta_pin_praca_de_alimentacao;

    public static final int planta_pin_saida = R.drawable.planta_pin_saida;

    public static final int planta_pin_saida_de_emergencia = R.drawable.planta_pin_saida_de_emergencia;

    public static final int planta_pin_taxi = R.drawable.planta_pin_taxi;

    public static final int planta_pin_vista_panoramica = R.drawable.planta_pin_vista_panoramica;

    public static final int qrcode = R.drawable.qrcode;

    public static final int sem_cupom = R.drawable.sem_cupom;

    public static final int sem_filmes = R.drawable.sem_filmes;

    public static final int sem_lojas = R.drawable.sem_lojas;

    public static final int sem_notas = R.drawable.sem_notas;

    public static final int tem_cardapio = R.drawable.tem_cardapio;

    public static final int tem_promocao = R.drawable.tem_promocao;

    public static final int tem_vitrine = R.drawable.tem_vitrine;
}
