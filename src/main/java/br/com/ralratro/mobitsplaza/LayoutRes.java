package br.com.ralratro.mobitsplaza;

/**
 * The layout resources that the code names through this class: aliases of the R fields.
 */
public final class LayoutRes {

    public static final int cadastro_conta = R.layout.cadastro_conta;

    public static final int campanha_pager_item = R.layout.campanha_pager_item;

    public static final int codigo_seguranca_cartao_dialog = R.layout.codigo_seguranca_cartao_dialog;

    public static final int contatos_servicos_celula = R.layout.contatos_servicos_celula;

    public static final int editar_conta = R.layout.editar_conta;

    public static final int evento = R.layout.evento;

    public static final int evento_frag = R.layout.evento_frag;

    public static final int excluir_conta = R.layout.excluir_conta;

    public static final int lista_cupons = R.layout.lista_cupons;

    public static final int lista_filmes = R.layout.lista_filmes;

    public static final int lista_filmes_frag = R.layout.lista_filmes_frag;

    public static final int lista_filtro = R.layout.lista_filtro;

    public static final int lista_filtro_frag = R.layout.lista_filtro_frag;

    public static final int lista_lojas = R.layout.lista_lojas;

    public static final int progress_bar_footer = R.layout.progress_bar_footer;

    public static final int servicos_shopping_celula = R.layout.servicos_shopping_celula;

    public static final int webview_simples = R.layout.webview_simples;

    public static final int aceite_regulamento_fidelidade = R.layout.aceite_regulamento_fidelidade;

    public static final int alerta_cliente_existente = R.layout.alerta_cliente_existente;

    public static final int comprovante_recarga_cartao_wps = R.layout.comprovante_recarga_cartao_wps;

    public static final int consulta_cartao_pre_pago_wps = R.layout.consulta_cartao_pre_pago_wps;

    public static final int cupom = R.layout.cupom;

    public static final int cupom_frag = R.layout.cupom_frag;

    public static final int esqueci_minha_senha_dialog = R.layout.esqueci_minha_senha_dialog;

    public static final int estacionamento = R.layout.estacionamento;

    public static final int estacionamento_nepos_frag = R.layout.estacionamento_nepos_frag;

    public static final int extrato_estacionamento = R.layout.extrato_estacionamento;

    public static final int extrato_fidelidade = R.layout.extrato_fidelidade;

    public static final int extrato_fidelidade_frag = R.layout.extrato_fidelidade_frag;

    public static final int extrato_frag = R.layout.extrato_frag;

    public static final int extrato_linkc_celula = R.layout.extrato_linkc_celula;

    public static final int extrato_nepos_celula = R.layout.extrato_nepos_celula;

    public static final int extrato_wps_celula = R.layout.extrato_wps_celula;

    public static final int galeria_fotos_oferta_celula = R.layout.galeria_fotos_oferta_celula;

    public static final int instrucao_migracao_ntk = R.layout.instrucao_migracao_ntk;

    public static final int intervencao_parceiro = R.layout.intervencao_parceiro;

    public static final int item_extrato_fidelidade = R.layout.item_extrato_fidelidade;

    public static final int item_menu_celula = R.layout.item_menu_celula;

    public static final int item_menu_dropdown_celula = R.layout.item_menu_dropdown_celula;

    public static final int lista_beneficios_celula = R.layout.lista_beneficios_celula;

    public static final int lista_beneficios_secao = R.layout.lista_beneficios_secao;

    public static final int lista_busca_celula = R.layout.lista_busca_celula;

    public static final int lista_cupons_celula = R.layout.lista_cupons_celula;

    public static final int lista_cupons_destaques_celula = R.layout.lista_cupons_destaques_celula;

    public static final int lista_espetaculos_celula = R.layout.lista_espetaculos_celula;

    public static final int lista_eventos_celula = R.layout.lista_eventos_celula;

    public static final int lista_favoritos_celula = R.layout.lista_favoritos_celula;

    public static final int lista_filmes_celula = R.layout.lista_filmes_celula;

    public static final int lista_filtro_celula = R.layout.lista_filtro_celula;

    public static final int lista_lojas_celula = R.layout.lista_lojas_celula;

    public static final int lista_meus_cupons_celula = R.layout.lista_meus_cupons_celula;

    public static final int lista_midias_sociais_celula = R.layout.lista_midias_sociais_celula;

    public static final int lista_notas_celula = R.layout.lista_notas_celula;

    public static final int lista_noticias_celula = R.layout.lista_noticias_celula;

    public static final int lista_ofertas_celula = R.layout.lista_ofertas_celula;

    public static final int lista_promocoes_celula = R.layout.lista_promocoes_celula;

    public static final int lista_promocoes_estacionamento_celula = R.layout.lista_promocoes_estacionamento_celula;

    public static final int lista_secao = R.layout.lista_secao;

    public static final int login_mobilicidade = R.layout.login_mobilicidade;

    public static final int login_ntk = R.layout.login_ntk;

    public static final int ofertas_beacon_dialog = R.layout.ofertas_beacon_dialog;

    public static final int pagar_ticket_estacionamento_nepos = R.layout.pagar_ticket_estacionamento_nepos;

    public static final int promocao_estacionamento_frag = R.layout.promocao_estacionamento_frag;

    public static final int promocao_frag = R.layout.promocao_frag;

    public static final int qrcode = R.layout.qrcode;

    public static final int radio_button_lista_celula = R.layout.radio_button_lista_celula;

    public static final int recarregar_cartao_estacionamento = R.layout.recarregar_cartao_estacionamento;

    public static final int recibo_ntk = R.layout.recibo_ntk;

    public static final int trocar_senha_conta = R.layout.trocar_senha_conta;

    public static final int validade_cartao_dialog = R.layout.validade_cartao_dialog;

    public static final int ver_cupom = R.layout.ver_cupom;
}
