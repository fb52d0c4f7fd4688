/*
 * Part of the stand-in mall API (see MallBackend): the EasyPromo promotions module (package
 * br.com.ralratro.easypromo), which reaches base_url with the MP_API_KEY header and, once signed in,
 * the client's cookie in the Cookie header.
 *   GET  /promos.json, /promos/{id}.json        promotions (EasyPromo, instant or plain); with a cookie
 *                                                also "participando" and the client's "status_easy_promo"
 *   POST /promos/{id}/participar.json            participation (401 without a cookie, 422 when the promotion
 *                                                asks for a complete profile the client lacks, 400 closed)
 *   GET  /promos/{id}/notas.json                 the client's receipts
 *   POST /promos/{id}/notas.json                 a receipt: photo (multipart nota[imagem], nota[vendedor]),
 *                                                NFC-e link (nota[url_nfe]) or typed (nota[cnpj], ...); in an
 *                                                instant promotion it is drawn at once ("resultado_instantaneo")
 *   GET  /promos/{id}/resultados.json            the client's instant results
 *   POST /promos/{id}/resposta_status.json       the guess (resposta=)
 *   POST /promos/{id}/imprimir_cupons.json       printing the coupons not yet printed at a kiosk (mac_address=)
 *   POST /easy_promo/v2/clientes/identificacao.json, /email.json, /codigo_de_acesso.json,
 *        /codigo_de_acesso/atualizar.json        standalone sign-in by CPF, e-mail and access code
 *   POST|PUT /easy_promo/clientes.json           registration / profile; POST /easy_promo/clientes/sign_out.json
 *   GET  /cep/{cep}                              address of a CEP (POST /aparelhos.json is ContentRoutes')
 *   GET  /promos/{id}/regulamento.html           the rules page (no API key: a WebView page)
 *   GET  /qrcode?dados=                          the promotion's QR code as a PNG (no API key: an image URL)
 *   GET  /notas/{id}.jpg                         a receipt photo as it was sent (no API key: an image URL)
 *   POST /api/v1/prizor/{promo,fidelidade}/registrar.json
 *                                                advance registration (antecipado) of the signed-in mall account
 *                                                (form termo_aceito_em); answers {"cliente":{...}}, 401 signed out
 * The mall account's cookie (AccountRoutes) also identifies the client here; its profile is the one checked.
 * Everything is kept in an EasyPromoRoutes.State (forBackend(backend).state), which tests may read and change.
 * Receipts start pending; a test (standing in for the promoter's review) sets "aprovada"/"avaliada_em".
 */
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EasyPromoRoutes implements MallBackend.Routes {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** One promotion as the server holds it. */
	public static class Promo {
		public long id;
		public String nome;
		public String chamada = "";
		public String descricao = "";
		/** yyyy-MM-dd. */
		public String validade;
		public String imagem = "";
		public String url = "";
		public String tituloUrl = "";
		public boolean instantaneo;
		/** False for a plain promotion of the mall, which the app shows on its own promotion screen. */
		public boolean easyPromo = true;
		/** The store of the promotion ({id, nome, alimentacao}); null for none. */
		public Map<String, Object> loja;
		/** "todas", "qrcode" or "foto". */
		public String envioVia = "todas";
		public boolean requererComprovante;
		public String urlRegulamento = "";
		public String urlQuestionario = "";
		public boolean encerrada;
		/** Quiz asked before participating: text and alternatives {texto, correta}; null for none. */
		public String perguntaTexto;
		public List<Map<String, Object>> alternativas = new ArrayList<Map<String, Object>>();
		/** Unlock code of an instant promotion (checked by the app); null for none. */
		public String bloqueioQrcode;
		/** Seller question asked with each receipt; null titulo for none. */
		public String vendedorTitulo;
		public String vendedorMensagem = "";
		/** The guess asked in the status block; null titulo for none. */
		public String palpiteTitulo;
		public String palpiteMensagem = "";
		public String palpiteDetalhes = "";
		/** Coupons per approved receipt. */
		public int cuponsPorNota = 1;
		public boolean impressaoViaApp;
		/** The promotion QR code shown in the status block; null titulo for none. */
		public String qrcodeTitulo;
		public String qrcodeMensagem = "";
		/** Participation is refused (422) for a client whose profile misses any of PERFIL_COMPLETO. */
		public boolean exigeCadastroCompleto;
		/** Instant promotion: every premiarACada-th receipt wins while premiosRestantes lasts. */
		public int premiarACada = 3;
		public int premiosRestantes = 10;
		public String premioTitulo = "Você ganhou!";
		public String premioDescricao = "Apresente o QR Code no balcão de atendimento para retirar o seu prêmio.";
		/** Receipts drawn so far (instant promotions). */
		public int notasSorteadas;
	}

	/** What a client did in one promotion. */
	public static class Participacao {
		public List<Map<String, Object>> notas = new ArrayList<Map<String, Object>>();
		public List<Map<String, Object>> resultados = new ArrayList<Map<String, Object>>();
		public String palpite;
		public int cuponsImpressos;
	}

	public static class State {
		public final Map<Long, Promo> promos = new LinkedHashMap<Long, Promo>();
		/** Client key (see clientKey) -> promotion id -> participation. */
		public final Map<String, Map<Long, Participacao>> participacoes = new HashMap<String, Map<Long, Participacao>>();
		/** CPF (digits) -> client fields as the API names them (cpf, nome, email, data_nascimento yyyy-MM-dd, ...). */
		public final Map<String, Map<String, Object>> clientes = new LinkedHashMap<String, Map<String, Object>>();
		/** Client key -> CPF of a signed-in client. */
		public final Map<String, String> sessoesCliente = new HashMap<String, String>();
		/** Sign-in session token -> {cpf, email, codigo}. The access code is read here (no e-mail is sent). */
		public final Map<String, Map<String, String>> sessoes = new HashMap<String, Map<String, String>>();
		/** Kiosk codes accepted by imprimir_cupons. */
		public final List<String> impressoras = new ArrayList<String>();
		/** CEP -> {tipo_logradouro, logradouro, bairro, cidade, estado}. */
		public final Map<String, Map<String, Object>> ceps = new HashMap<String, Map<String, Object>>();
		/** Receipt id -> photo bytes as uploaded. */
		public final Map<Long, byte[]> fotos = new HashMap<Long, byte[]>();
		/** Advance registrations: {tipo (promo/fidelidade), cpf, termo_aceito_em}. */
		public final List<Map<String, Object>> cadastrosAntecipados = new ArrayList<Map<String, Object>>();
		/** Push tokens sent with a confirmed access code; sign-out drops its token. */
		public final List<String> aparelhos = new ArrayList<String>();
		public String contato = "sac@exemplo.com.br";
		public long proximoId = 1;

		public State() {
			LocalDate today = LocalDate.now();
			Promo normal = new Promo();
			normal.id = 1;
			normal.nome = "Promoção de verão";
			normal.chamada = "Compre e concorra";
			normal.descricao = "A cada compra cadastrada você recebe cupons para o sorteio.";
			normal.validade = today.plusDays(60).toString();
			normal.imagem = ImageRoutes.caminho("promocao_verao");
			normal.perguntaTexto = "Qual é o nome do shopping?";
			normal.alternativas.add(MallState.obj("texto", "Ralratro Plaza", "correta", true));
			normal.alternativas.add(MallState.obj("texto", "Outro", "correta", false));
			normal.palpiteTitulo = "Dê o seu palpite";
			normal.palpiteMensagem = "Quantas bolas há no aquário da praça central?";
			normal.impressaoViaApp = true;
			normal.qrcodeTitulo = "Meu QR Code";
			normal.qrcodeMensagem = "Apresente no balcão da promoção.";
			promos.put(normal.id, normal);

			Promo instantanea = new Promo();
			instantanea.id = 2;
			instantanea.nome = "Raspadinha premiada";
			instantanea.chamada = "Cadastre a nota e descubra na hora";
			instantanea.descricao = "Cada nota cadastrada concorre a um prêmio instantâneo.";
			instantanea.validade = today.plusDays(30).toString();
			instantanea.imagem = ImageRoutes.caminho("raspadinha");
			instantanea.instantaneo = true;
			instantanea.bloqueioQrcode = "PLAZA";
			promos.put(instantanea.id, instantanea);

			Promo simples = new Promo();
			simples.id = 3;
			simples.nome = "Festival de descontos";
			simples.descricao = "Descontos especiais nas lojas participantes.";
			simples.validade = today.plusDays(7).toString();
			simples.easyPromo = false;
			simples.imagem = ImageRoutes.caminho("festival_descontos");
			simples.loja = MallState.obj("id", 1, "nome", "Loja 1", "alimentacao", false);
			promos.put(simples.id, simples);

			impressoras.add("1234");
			ceps.put("20000000", MallState.obj("tipo_logradouro", "Rua", "logradouro", "Primeiro de Março",
					"bairro", "Centro", "cidade", "Rio de Janeiro", "estado", "RJ"));
		}
	}

	private static final String[] PERFIL_COMPLETO = {"nome", "email", "data_nascimento", "sexo", "ddd", "telefone", "cep"};

	public final State state = new State();
	private MallBackend backend;

	/** The routes registered on a backend, for tests to reach their state. */
	public static EasyPromoRoutes forBackend(MallBackend backend) {
		return backend.routes(EasyPromoRoutes.class);
	}

	@Override
	public void register(final MallBackend backend) {
		this.backend = backend;
		route(backend, "GET", "/promos\\.json", r -> listarPromos(r));
		route(backend, "GET", "/promos/(\\d+)\\.json", r -> promo(r));
		route(backend, "POST", "/promos/(\\d+)/participar\\.json", r -> participar(r));
		route(backend, "GET", "/promos/(\\d+)/notas\\.json", r -> listarNotas(r));
		route(backend, "POST", "/promos/(\\d+)/notas\\.json", r -> enviarNota(r));
		route(backend, "GET", "/promos/(\\d+)/resultados\\.json", r -> resultados(r));
		route(backend, "POST", "/promos/(\\d+)/resposta_status\\.json", r -> palpite(r));
		route(backend, "POST", "/promos/(\\d+)/imprimir_cupons\\.json", r -> imprimir(r));
		route(backend, "POST", "/easy_promo/v2/clientes/identificacao\\.json", r -> identificacao(r));
		route(backend, "POST", "/easy_promo/v2/clientes/email\\.json", r -> email(r));
		route(backend, "POST", "/easy_promo/v2/clientes/codigo_de_acesso\\.json", r -> codigoDeAcesso(r));
		route(backend, "POST", "/easy_promo/v2/clientes/codigo_de_acesso/atualizar\\.json", r -> atualizarCodigo(r));
		route(backend, "POST", "/easy_promo/clientes\\.json", r -> salvarCliente(r, true));
		route(backend, "PUT", "/easy_promo/clientes\\.json", r -> salvarCliente(r, false));
		route(backend, "POST", "/easy_promo/clientes/sign_out\\.json", r -> signOut(r));
		route(backend, "GET", "/cep/(\\d+)", r -> cep(r));
		route(backend, "POST", "/api/v1/prizor/(promo|fidelidade)/registrar\\.json", r -> registrarAntecipado(r));
		// a promotion's rules page (a WebView loads it, without the API key)
		backend.route("GET", "/promos/(\\d+)/regulamento\\.html", r -> {
			synchronized (state) {
				Promo promo = promoOf(r);
				return promo == null ? MallBackend.Response.error(404, "not found") : new MallBackend.Response(200,
						"<html><body><h1>Regulamento: " + promo.nome + "</h1><p>" + promo.descricao + "</p></body></html>",
						"text/html; charset=utf-8");
			}
		});
		// images: loaded by Picasso, which sends no API key
		backend.route("GET", "/qrcode", r -> qrcode(r));
		backend.route("GET", "/notas/(\\d+)\\.jpg", r -> {
			synchronized (state) {
				byte[] foto = state.fotos.get(Long.parseLong(r.params.get(0)));
				return foto == null ? MallBackend.Response.error(404, "not found") : MallBackend.Response.binary(200, foto, "image/jpeg");
			}
		});
	}

	/** Every EasyPromo call carries the API key; handlers run under the state's lock. */
	private void route(final MallBackend backend, String method, String path, final MallBackend.Handler handler) {
		backend.route(method, path, request -> {
			if (!backend.authorized(request)) {
				return MallBackend.Response.error(401, "chave de API inválida");
			}
			synchronized (state) {
				return handler.handle(request);
			}
		});
	}

	// ---- promotions ----

	/** The cookie's first pair identifies the client; null when the request is signed out. */
	static String clientKey(MallBackend.Request request) {
		String cookie = request.header("Cookie");
		if (cookie == null || cookie.trim().isEmpty() || cookie.trim().equals("null")) {
			return null;
		}
		return cookie.split(";")[0].trim();
	}

	private Promo promoOf(MallBackend.Request request) {
		return state.promos.get(Long.parseLong(request.params.get(0)));
	}

	private Participacao participacao(String cliente, Promo promo, boolean criar) {
		Map<Long, Participacao> doCliente = state.participacoes.get(cliente);
		if (doCliente == null) {
			if (!criar) {
				return null;
			}
			doCliente = new HashMap<Long, Participacao>();
			state.participacoes.put(cliente, doCliente);
		}
		Participacao p = doCliente.get(promo.id);
		if (p == null && criar) {
			p = new Participacao();
			doCliente.put(promo.id, p);
		}
		return p;
	}

	private Map<String, Object> promoJson(Promo promo, String cliente) {
		Map<String, Object> json = MallState.obj("id", promo.id, "nome", promo.nome, "chamada", promo.chamada,
				"descricao", promo.descricao, "validade", promo.validade, "imagem", promo.imagem,
				"url", promo.url, "titulo_url", promo.tituloUrl, "modo_url", "",
				"easy_promo", promo.easyPromo && !promo.instantaneo, "easy_promo_instantaneo", promo.instantaneo);
		if (promo.loja != null) {
			json.put("loja", promo.loja);
		}
		Participacao participacao = cliente == null ? null : participacao(cliente, promo, false);
		json.put("participando", participacao != null);

		Map<String, Object> parametros = MallState.obj("envio_via", promo.envioVia,
				"requerer_comprovante_pagamento", promo.requererComprovante, "url_regulamento", promo.urlRegulamento,
				"url_questionario", promo.urlQuestionario, "participacao_encerrada", promo.encerrada);
		if (promo.perguntaTexto != null) {
			parametros.put("pergunta", MallState.obj("texto", promo.perguntaTexto, "alternativas", promo.alternativas));
		}
		if (promo.bloqueioQrcode != null) {
			parametros.put("extras", MallState.obj("bloqueio_qrcode", promo.bloqueioQrcode));
		}
		if (promo.vendedorTitulo != null) {
			parametros.put("pergunta_vendedor", MallState.obj("ativa", true, "titulo", promo.vendedorTitulo,
					"mensagem", promo.vendedorMensagem));
		}
		json.put("parametros_easy_promo", parametros);

		if (participacao != null && !promo.instantaneo) {
			json.put("status_easy_promo", status(promo, cliente, participacao));
		}
		return json;
	}

	private int cuponsGanhos(Promo promo, Participacao participacao) {
		int aprovadas = 0;
		for (Map<String, Object> nota : participacao.notas) {
			if (Boolean.TRUE.equals(nota.get("aprovada"))) {
				aprovadas++;
			}
		}
		return aprovadas * promo.cuponsPorNota;
	}

	private Map<String, Object> status(Promo promo, String cliente, Participacao participacao) {
		int aprovadas = cuponsGanhos(promo, participacao) / Math.max(promo.cuponsPorNota, 1);
		List<Object> itens = new ArrayList<Object>();
		itens.add(MallState.obj("nome", "Notas enviadas", "valor", String.valueOf(participacao.notas.size())));
		itens.add(MallState.obj("nome", "Notas aprovadas", "valor", String.valueOf(aprovadas)));
		itens.add(MallState.obj("nome", "Cupons", "valor", String.valueOf(cuponsGanhos(promo, participacao))));
		if (participacao.palpite != null) {
			itens.add(MallState.obj("nome", "Seu palpite", "valor", participacao.palpite));
		}
		Map<String, Object> status = MallState.obj("itens", itens);
		if (promo.palpiteTitulo != null && participacao.palpite == null) {
			status.put("pergunta", MallState.obj("titulo", promo.palpiteTitulo, "mensagem", promo.palpiteMensagem,
					"detalhes", promo.palpiteDetalhes));
		}
		status.put("impressao_via_app", MallState.obj("disponivel",
				promo.impressaoViaApp && cuponsGanhos(promo, participacao) > participacao.cuponsImpressos));
		if (promo.qrcodeTitulo != null) {
			status.put("qrcode", MallState.obj("titulo", promo.qrcodeTitulo,
					"dados", "promo:" + promo.id + ":cliente:" + cliente, "mensagem", promo.qrcodeMensagem));
		}
		return status;
	}

	private MallBackend.Response listarPromos(MallBackend.Request request) {
		String cliente = clientKey(request);
		List<Object> lista = new ArrayList<Object>();
		for (Promo promo : state.promos.values()) {
			lista.add(MallState.obj("promo", promoJson(promo, cliente)));
		}
		return MallBackend.Response.json(200, lista);
	}

	private MallBackend.Response promo(MallBackend.Request request) {
		Promo promo = promoOf(request);
		if (promo == null) {
			return MallBackend.Response.error(404, "promoção não encontrada");
		}
		return MallBackend.Response.json(200, MallState.obj("promo", promoJson(promo, clientKey(request))));
	}

	private MallBackend.Response participar(MallBackend.Request request) {
		Promo promo = promoOf(request);
		String cliente = clientKey(request);
		if (promo == null) {
			return MallBackend.Response.error(404, "promoção não encontrada");
		}
		if (cliente == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		if (promo.encerrada) {
			return MallBackend.Response.error(400, "A participação nesta promoção está encerrada.");
		}
		if (promo.exigeCadastroCompleto) {
			List<String> faltando = camposFaltando(cliente);
			if (!faltando.isEmpty()) {
				return MallBackend.Response.error(422, "Complete o seu cadastro: " + String.join(", ", faltando));
			}
		}
		participacao(cliente, promo, true);
		return MallBackend.Response.json(201, MallState.obj("promo", promoJson(promo, cliente)));
	}

	private List<String> camposFaltando(String cliente) {
		List<String> faltando = new ArrayList<String>();
		String cpf = state.sessoesCliente.get(cliente);
		Map<String, Object> dados = cpf == null ? null : state.clientes.get(cpf);
		if (cpf == null) {
			AccountRoutes.Account conta = AccountRoutes.forBackend(backend).state.sessoes.get(cliente);
			dados = conta == null ? null : conta.cliente;
		}
		for (String campo : PERFIL_COMPLETO) {
			Object valor = dados == null ? null : dados.get(campo);
			if (valor == null || String.valueOf(valor).isEmpty()) {
				faltando.add(campo);
			}
		}
		return faltando;
	}

	private Participacao participacaoExigida(MallBackend.Request request) {
		Promo promo = promoOf(request);
		String cliente = clientKey(request);
		return promo == null || cliente == null ? null : participacao(cliente, promo, false);
	}

	private MallBackend.Response listarNotas(MallBackend.Request request) {
		if (clientKey(request) == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		Participacao participacao = participacaoExigida(request);
		List<Object> lista = new ArrayList<Object>();
		if (participacao != null) {
			for (Map<String, Object> nota : participacao.notas) {
				lista.add(MallState.obj("nota_promo", nota));
			}
		}
		return MallBackend.Response.json(200, lista);
	}

	private MallBackend.Response enviarNota(MallBackend.Request request) {
		Promo promo = promoOf(request);
		String cliente = clientKey(request);
		if (promo == null) {
			return MallBackend.Response.error(404, "promoção não encontrada");
		}
		if (cliente == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		Participacao participacao = participacao(cliente, promo, false);
		if (participacao == null) {
			return MallBackend.Response.error(400, "Participe da promoção antes de enviar notas.");
		}
		if (promo.encerrada) {
			return MallBackend.Response.error(400, "A participação nesta promoção está encerrada.");
		}

		Map<String, Object> nota = MallState.obj("id", state.proximoId++, "cliente_enviou_em", LocalDate.now().toString());
		String contentType = request.header("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String vendedor = parteMultipart(request.body, "nota[vendedor]");
			if (!request.body.contains("name=\"nota[imagem]\"")) {
				return MallBackend.Response.error(400, "Envie a foto da nota.");
			}
			nota.put("imagem", "/notas/" + nota.get("id") + ".jpg");
			state.fotos.put((Long) nota.get("id"), arquivoMultipart(request.bytes, "nota[imagem]"));
			nota.put("vendedor", vendedor);
		} else {
			Map<String, String> form = request.form();
			if (form.get("nota[url_nfe]") != null && !form.get("nota[url_nfe]").isEmpty()) {
				String url = form.get("nota[url_nfe]");
				for (Participacao outra : participacoesDa(promo)) {
					for (Map<String, Object> enviada : outra.notas) {
						if (url.equals(enviada.get("url_nfe"))) {
							return MallBackend.Response.error(400, "Esta nota já foi cadastrada.");
						}
					}
				}
				nota.put("url_nfe", url);
				nota.put("vendedor", form.get("nota[vendedor]"));
			} else if (form.get("nota[cnpj]") != null) {
				List<String> erros = new ArrayList<String>();
				if (form.get("nota[cnpj]").replaceAll("\\D", "").length() != 14) {
					erros.add("CNPJ inválido");
				}
				if (form.get("nota[nota_fiscal]") == null || form.get("nota[nota_fiscal]").isEmpty()) {
					erros.add("Número da nota obrigatório");
				}
				if (!erros.isEmpty()) {
					return erros(400, erros);
				}
				nota.put("cnpj", form.get("nota[cnpj]"));
				nota.put("nota_fiscal", form.get("nota[nota_fiscal]"));
				nota.put("data_compra", form.get("nota[data_compra]"));
				nota.put("valor", form.get("nota[valor]"));
			} else {
				return MallBackend.Response.error(400, "Informe a nota.");
			}
		}
		nota.put("motivo_reprovacao", null);
		nota.put("avaliada_em", null);
		nota.put("aprovada", null);
		participacao.notas.add(nota);

		if (!promo.instantaneo) {
			return MallBackend.Response.json(201, MallState.obj("nota_promo", nota));
		}

		// Instant prize: the draw is made as the receipt arrives.
		promo.notasSorteadas++;
		boolean ganhador = promo.premiosRestantes > 0 && promo.notasSorteadas % Math.max(promo.premiarACada, 1) == 0;
		Map<String, Object> resultado = MallState.obj("id", state.proximoId++, "ganhador", ganhador);
		if (ganhador) {
			promo.premiosRestantes--;
			resultado.put("titulo", promo.premioTitulo);
			resultado.put("descricao", promo.premioDescricao);
			resultado.put("dados_qrcode", "promo:" + promo.id + ":resultado:" + resultado.get("id"));
		} else {
			resultado.put("titulo", "Não foi dessa vez");
			resultado.put("descricao", "Continue cadastrando as suas notas.");
			resultado.put("dados_qrcode", null);
		}
		participacao.resultados.add(resultado);
		return MallBackend.Response.json(201, MallState.obj("resultado_instantaneo", resultado));
	}

	private List<Participacao> participacoesDa(Promo promo) {
		List<Participacao> lista = new ArrayList<Participacao>();
		for (Map<Long, Participacao> doCliente : state.participacoes.values()) {
			if (doCliente.containsKey(promo.id)) {
				lista.add(doCliente.get(promo.id));
			}
		}
		return lista;
	}

	private static String parteMultipart(String body, String nome) {
		Matcher m = Pattern.compile("name=\"" + Pattern.quote(nome) + "\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL)
				.matcher(body);
		return m.find() ? m.group(1) : null;
	}

	/** The bytes of a multipart file part (ISO-8859-1 maps each byte to one char, so indexes match). */
	private static byte[] arquivoMultipart(byte[] body, String nome) {
		String texto = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		int inicio = texto.indexOf("\r\n\r\n", texto.indexOf("name=\"" + nome + "\"")) + 4;
		int fim = texto.indexOf("\r\n--", inicio);
		return java.util.Arrays.copyOfRange(body, inicio, fim);
	}

	private MallBackend.Response qrcode(MallBackend.Request request) throws Exception {
		String dados = request.query.get("dados");
		if (dados == null || dados.isEmpty()) {
			return MallBackend.Response.error(400, "dados");
		}
		com.google.zxing.common.BitMatrix matriz = new com.google.zxing.qrcode.QRCodeWriter()
				.encode(dados, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
		java.awt.image.BufferedImage imagem = new java.awt.image.BufferedImage(matriz.getWidth(), matriz.getHeight(),
				java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
		for (int x = 0; x < matriz.getWidth(); x++) {
			for (int y = 0; y < matriz.getHeight(); y++) {
				imagem.setRGB(x, y, matriz.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(imagem, "png", png);
		return MallBackend.Response.binary(200, png.toByteArray(), "image/png");
	}

	// ---- advance registration (mobitsplaza antecipado) ----

	private MallBackend.Response registrarAntecipado(MallBackend.Request request) {
		AccountRoutes.Account conta = AccountRoutes.forBackend(backend).conta(request);
		if (conta == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		String termo = request.form().get("termo_aceito_em");
		if (termo == null || termo.isEmpty()) {
			return MallBackend.Response.error(400, "Aceite o termo para se cadastrar.");
		}
		state.cadastrosAntecipados.add(MallState.obj("tipo", request.params.get(0), "cpf", conta.cpf(), "termo_aceito_em", termo));
		return MallBackend.Response.json(200, MallState.obj("cliente", conta.cliente));
	}

	private MallBackend.Response resultados(MallBackend.Request request) {
		if (clientKey(request) == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		Participacao participacao = participacaoExigida(request);
		List<Object> lista = new ArrayList<Object>();
		if (participacao != null) {
			for (Map<String, Object> resultado : participacao.resultados) {
				lista.add(MallState.obj("resultado_instantaneo", resultado));
			}
		}
		return MallBackend.Response.json(200, lista);
	}

	private MallBackend.Response palpite(MallBackend.Request request) {
		if (clientKey(request) == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		Participacao participacao = participacaoExigida(request);
		if (participacao == null) {
			return MallBackend.Response.error(400, "Participe da promoção antes de dar o palpite.");
		}
		String resposta = request.form().get("resposta");
		if (resposta == null || resposta.trim().isEmpty()) {
			return MallBackend.Response.error(400, "Informe o seu palpite.");
		}
		if (participacao.palpite != null) {
			return MallBackend.Response.error(400, "Você já deu o seu palpite.");
		}
		participacao.palpite = resposta.trim();
		return MallBackend.Response.json(201, MallState.obj("resposta", participacao.palpite));
	}

	private MallBackend.Response imprimir(MallBackend.Request request) {
		Promo promo = promoOf(request);
		String cliente = clientKey(request);
		if (cliente == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		Participacao participacao = participacaoExigida(request);
		if (promo == null || participacao == null || !promo.impressaoViaApp) {
			return MallBackend.Response.error(400, "Impressão indisponível para esta promoção.");
		}
		String impressora = request.form().get("mac_address");
		if (impressora == null || !state.impressoras.contains(impressora.trim())) {
			return MallBackend.Response.error(400, "Impressora não encontrada. Confira o código exibido no totem.");
		}
		int pendentes = cuponsGanhos(promo, participacao) - participacao.cuponsImpressos;
		if (pendentes <= 0) {
			return MallBackend.Response.error(400, "Não há cupons para imprimir.");
		}
		participacao.cuponsImpressos += pendentes;
		Map<String, Object> status = status(promo, cliente, participacao);
		status.remove("pergunta");
		status.remove("qrcode");
		status.remove("impressao_via_app");
		List<Object> itens = new ArrayList<Object>((List<?>) status.get("itens"));
		itens.add(MallState.obj("nome", "Cupons impressos agora", "valor", String.valueOf(pendentes)));
		status.put("itens", itens);
		return MallBackend.Response.json(200, MallState.obj("mensagem", "Retire os seus cupons no totem.",
				"status_easy_promo", status));
	}

	// ---- standalone sign-in and profile ----

	private static String novoCodigo() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	private MallBackend.Response identificacao(MallBackend.Request request) {
		String cpf = request.form().get("cpf");
		cpf = cpf == null ? "" : cpf.replaceAll("\\D", "");
		if (cpf.length() != 11) {
			return MallBackend.Response.error(400, "CPF inválido");
		}
		String token = UUID.randomUUID().toString();
		Map<String, String> sessao = new HashMap<String, String>();
		sessao.put("cpf", cpf);
		state.sessoes.put(token, sessao);

		Map<String, Object> cliente = state.clientes.get(cpf);
		if (cliente == null || cliente.get("email") == null) {
			return MallBackend.Response.json(404, MallState.obj("sessao", MallState.obj("token", token), "contato", state.contato));
		}
		sessao.put("email", String.valueOf(cliente.get("email")));
		sessao.put("codigo", novoCodigo());
		return MallBackend.Response.json(200, MallState.obj("sessao", MallState.obj("token", token,
				"email", cliente.get("email")), "contato", state.contato));
	}

	private MallBackend.Response email(MallBackend.Request request) {
		Map<String, String> form = request.form();
		Map<String, String> sessao = state.sessoes.get(form.get("sessao"));
		if (sessao == null) {
			return MallBackend.Response.error(400, "Sessão inválida. Informe o CPF novamente.");
		}
		String email = form.get("email");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return MallBackend.Response.error(400, "E-mail inválido");
		}
		sessao.put("email", email);
		sessao.put("codigo", novoCodigo());
		return MallBackend.Response.json(200, MallState.obj("sessao", MallState.obj("token", form.get("sessao"), "email", email)));
	}

	private MallBackend.Response atualizarCodigo(MallBackend.Request request) {
		String token = request.form().get("sessao");
		Map<String, String> sessao = state.sessoes.get(token);
		if (sessao == null || sessao.get("email") == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		sessao.put("codigo", novoCodigo());
		return MallBackend.Response.json(200, MallState.obj("sessao", MallState.obj("token", token, "email", sessao.get("email"))));
	}

	private MallBackend.Response codigoDeAcesso(MallBackend.Request request) {
		Map<String, String> form = request.form();
		Map<String, String> sessao = state.sessoes.get(form.get("sessao"));
		if (sessao == null || sessao.get("codigo") == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		if (!sessao.get("codigo").equals(form.get("codigo"))) {
			return MallBackend.Response.error(400, "Código de acesso inválido");
		}
		state.sessoes.remove(form.get("sessao"));
		Map<String, Object> cliente = state.clientes.get(sessao.get("cpf"));
		if (cliente == null) {
			cliente = MallState.obj("cpf", sessao.get("cpf"), "email", sessao.get("email"));
			state.clientes.put(sessao.get("cpf"), cliente);
		}
		cliente.put("email", sessao.get("email"));
		if (form.get("token") != null && !form.get("token").isEmpty()) {
			state.aparelhos.add(form.get("token"));
		}
		return comCookie(MallBackend.Response.json(200, MallState.obj("cliente", cliente)), sessao.get("cpf"));
	}

	/** Opens a client session and sends its cookie, which the app keeps as its token. */
	private MallBackend.Response comCookie(MallBackend.Response response, String cpf) {
		String chave = "_easypromo_session=" + UUID.randomUUID();
		state.sessoesCliente.put(chave, cpf);
		response.headers.put("Set-Cookie", chave + "; path=/");
		return response;
	}

	private MallBackend.Response salvarCliente(MallBackend.Request request, boolean cadastro) {
		String chave = clientKey(request);
		String cpfSessao = chave == null ? null : state.sessoesCliente.get(chave);
		if (cpfSessao == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		Map<String, String> form = request.form();
		Map<String, Object> erros = new LinkedHashMap<String, Object>();
		if (cadastro && (form.get("cpf") == null || !form.get("cpf").replaceAll("\\D", "").equals(cpfSessao))) {
			erros.put("cpf", lista("não confere com o CPF identificado"));
		}
		if (form.get("nome") == null || form.get("nome").trim().isEmpty()) {
			erros.put("nome", lista("não pode ficar em branco"));
		}
		if (form.get("email") == null || !form.get("email").contains("@")) {
			erros.put("email", lista("não é válido"));
		}
		String dataNascimento = null;
		try {
			dataNascimento = LocalDate.parse(form.get("data_nascimento"), DateTimeFormatter.ofPattern("dd/MM/yyyy")).toString();
		} catch (RuntimeException e) {
			erros.put("data_nascimento", lista("não é válida"));
		}
		if (!erros.isEmpty()) {
			return MallBackend.Response.json(422, erros);
		}

		Map<String, Object> cliente = state.clientes.get(cpfSessao);
		if (cliente == null) {
			cliente = MallState.obj("cpf", cpfSessao);
			state.clientes.put(cpfSessao, cliente);
		}
		for (String campo : new String[] {"nome", "email", "sexo", "rg", "ddd", "telefone", "tipo_logradouro",
				"logradouro", "numero", "complemento", "bairro", "cidade", "estado", "cep"}) {
			if (form.containsKey(campo)) {
				cliente.put(campo, form.get(campo));
			}
		}
		cliente.put("data_nascimento", dataNascimento);
		for (String campo : new String[] {"sexo", "rg", "ddd", "telefone", "tipo_logradouro", "logradouro", "numero",
				"complemento", "bairro", "cidade", "estado", "cep"}) {
			if (!cliente.containsKey(campo)) {
				cliente.put(campo, null);
			}
		}
		if (cliente.get("sexo") == null) {
			cliente.put("sexo", "");
		}
		MallBackend.Response response = MallBackend.Response.json(cadastro ? 201 : 200, MallState.obj("cliente", cliente));
		response.headers.put("Set-Cookie", chave + "; path=/");
		return response;
	}

	private static List<Object> lista(String mensagem) {
		List<Object> lista = new ArrayList<Object>();
		lista.add(mensagem);
		return lista;
	}

	private static MallBackend.Response erros(int status, List<String> mensagens) {
		return MallBackend.Response.json(status, MallState.obj("errors", new ArrayList<Object>(mensagens)));
	}

	private MallBackend.Response signOut(MallBackend.Request request) {
		String chave = clientKey(request);
		if (chave != null) {
			state.sessoesCliente.remove(chave);
		}
		String token = request.form().get("token");
		if (token != null) {
			state.aparelhos.remove(token);
		}
		return MallBackend.Response.json(200, MallState.obj());
	}

	private MallBackend.Response cep(MallBackend.Request request) {
		Map<String, Object> endereco = state.ceps.get(request.params.get(0));
		if (endereco == null) {
			return MallBackend.Response.error(404, "CEP não encontrado");
		}
		return MallBackend.Response.json(200, endereco);
	}
}
