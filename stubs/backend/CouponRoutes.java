/*
 * Part of the stand-in mall API (see MallBackend): coupons, issued coupons, events, movies, shows and
 * the news feed, as the main app's content screens ask for them (base_url, MP_API_KEY header).
 *   GET  /api/v3/cupons.json?pagina=N[&campanha=][&categoria=][&loja=][&busca=]
 *                                                  {"cupons":[{"cupom":{..}}] (page N, 10 a page, filtered),
 *                                                   "cupons_destaque","campanhas","categorias","lojas"}
 *   GET  /api/v1/cupons/{id}.json, /api/v1/cupons/chave/{chave}.json   {"cupom":{..}}; 404 when unknown
 *   GET  /api/v1/pixel/cupons/{id}.json            counts an impression (State.impressoes)
 *   GET  /api/v3/cupons/{id}/relacionados.json     [{"cupom":{..}}] of the same store or category
 *   POST /api/v1/cupons_emitidos.json (cupom=<id>) issues the coupon to the signed-in client: the voucher
 *                                                  {"id","codigo","data_fim","emitido_em","url_resgate",..,"cupom":{..}};
 *                                                  400 {"errors":[..]} when sold out, expired or short of points
 *   GET  /api/v1/cupons_emitidos.json              the client's vouchers by status: {"a_expirar":[..],"emitido":[..],
 *                                                  "expirado":[..],"consumido":[..],"cancelado":[..]}
 *   GET  /api/v1/fidelidade/cupons.json            [{"cupom":{..}}] of the coupons paid with points
 *   GET  /eventos.json, /eventos/{id}.json         [{"evento":{..}}], {"evento":{..}}
 *   GET  /filmes.json, /espetaculos.json           [{"filme":{..}}], [{"espetaculo":{..}}]
 *   GET  /noticias.xml                             RSS 2.0 feed of State.noticias
 *   GET  /qrcode?dados=<text>                      PNG QR code of the text (the vouchers' images; no API key,
 *                                                  as the app loads it as a plain image URL)
 * Calls about the client (issue, list issued, loyalty coupons) need the session cookie of AccountRoutes
 * (401 otherwise). Everything is kept in a CouponRoutes.State (forBackend(backend).state), seeded from
 * MallState's home highlights so that the home items open here; tests may read and change it.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class CouponRoutes implements MallBackend.Routes {


	/** Vouchers issued by every backend of this process, so that no two share a code (nor a QR image URL). */
	private static final AtomicInteger EMITIDOS = new AtomicInteger();

	/** Coupons per page of /api/v3/cupons.json. */
	public static final int POR_PAGINA = 10;

	/** An issued coupon (voucher). */
	public static class Emitido {
		public int id;
		/** Whose it is: the account's e-mail. */
		public String dono;
		public int cupomId;
		public String codigo;
		public LocalDate emitidoEm;
		public LocalDate dataFim;
		/** Set when the store redeems it. */
		public LocalDate utilizadoEm;
		public boolean cancelado;
		public String infoCliente;
	}

	public static class State {
		/** Coupons as the API sends them: id, descricao, data_fim (yyyy-MM-dd), imagem, observacao, chave,
		 *  funcionamento ("padrao", "instantaneo" or "fidelidade"), parceiro, pontos, esgotado, loja {id,nome,alimentacao}, categoria {id,nome}, campanha {id,nome,imagem,publica?}. */
		public final List<Map<String, Object>> cupons = new ArrayList<Map<String, Object>>();
		/** Ids of the featured coupons. */
		public final List<Integer> destaques = new ArrayList<Integer>();
		public final List<Map<String, Object>> campanhas = new ArrayList<Map<String, Object>>();
		public final List<Map<String, Object>> categorias = new ArrayList<Map<String, Object>>();
		/** Coupons left per coupon id; a coupon without an entry never runs out. */
		public final Map<Integer, Integer> estoque = new HashMap<Integer, Integer>();
		/** Impressions per coupon id. */
		public final Map<Integer, Integer> impressoes = new HashMap<Integer, Integer>();
		public final List<Emitido> emitidos = new ArrayList<Emitido>();
		/** Loyalty points per client (dono), taken from the account's saldo_atual when first seen; none without an entry. */
		public final Map<String, Double> pontos = new HashMap<String, Double>();
		/** Days before data_fim in which a voucher is listed as "a_expirar". */
		public int diasAExpirar = 3;
		public final List<Map<String, Object>> eventos = new ArrayList<Map<String, Object>>();
		public final List<Map<String, Object>> filmes = new ArrayList<Map<String, Object>>();
		public final List<Map<String, Object>> espetaculos = new ArrayList<Map<String, Object>>();
		/** News items: titulo, link, descricao, conteudo, imagem, data (ZonedDateTime text, ISO). */
		public final List<Map<String, Object>> noticias = new ArrayList<Map<String, Object>>();
		/** Texts of the QR images served by /qrcode, in order. */
		public final List<String> qrcodes = new ArrayList<String>();

		State(MallState mall) {
			LocalDate today = LocalDate.now();
			Map<String, Object> moda = MallState.obj("id", 1, "nome", "Moda");
			Map<String, Object> gastronomia = MallState.obj("id", 2, "nome", "Gastronomia");
			categorias.add(moda);
			categorias.add(gastronomia);
			Map<String, Object> campanha = MallState.obj("id", "1", "nome", "Semana do cliente", "imagem", ImageRoutes.caminho("campanha1"), "publica?", true);
			campanhas.add(campanha);

			// The home's coupons come first, so that a coupon tapped on the home is found here.
			for (Map<String, Object> c : mall.cuponsDestaque) {
				// The home's coupons open their detail from the home's copy, which needs their kind.
				if (!c.containsKey("funcionamento")) {
					c.put("funcionamento", "padrao");
				}
				Map<String, Object> cupom = new LinkedHashMap<String, Object>(c);
				if (!cupom.containsKey("categoria")) {
					cupom.put("categoria", moda);
				}
				cupons.add(cupom);
				destaques.add(((Number) cupom.get("id")).intValue());
			}
			Map<String, Object> loja2 = MallState.obj("id", 2, "nome", "Loja 2", "alimentacao", true);
			cupons.add(MallState.obj("id", 3, "descricao", "Sobremesa grátis", "data_fim", today.plusDays(10).toString(),
					"imagem", ImageRoutes.caminho("cupom3"), "observacao", "Na compra de um prato.", "loja", loja2, "categoria", gastronomia,
					"campanha", campanha, "chave", "SOBREMESA", "funcionamento", "padrao"));
			cupons.add(MallState.obj("id", 4, "descricao", "Café por pontos", "data_fim", today.plusDays(20).toString(),
					"imagem", ImageRoutes.caminho("cupom4"), "loja", loja2, "categoria", gastronomia, "pontos", 30, "funcionamento", "fidelidade"));
			estoque.put(3, 50);

			if (mall.eventoDestaque != null) {
				eventos.add(new LinkedHashMap<String, Object>(mall.eventoDestaque));
			}
			eventos.add(MallState.obj("id", 2, "nome", "Feira de artesanato", "descricao", "Artesãos da região.",
					"inicia_em", today.plusDays(14).toString(), "termina_em", today.plusDays(16).toString(), "imagem", ImageRoutes.caminho("evento2"),
					"url", "", "titulo_url", "", "modo_url", ""));

			String sessoes = "[{\"sala\":\"Sala 1\",\"horarios\":[\"14:00\",\"16:30\",\"19:00\"],\"tipos\":[\"dublado\",\"3d\"],"
					+ "\"comentarios\":[]},{\"sala\":\"Sala 2\",\"horarios\":[\"21:00\"],\"tipos\":[\"legendado\"],\"comentarios\":[\"Pré-estreia\"]}]";
			for (Map<String, Object> f : mall.filmesDestaque) {
				// The home's movies carry their sessions too, as the home opens their detail.
				if (f.get("horarios") == null || "".equals(f.get("horarios"))) {
					f.put("horarios", sessoes);
				}
				filmes.add(new LinkedHashMap<String, Object>(f));
			}

			espetaculos.add(MallState.obj("nome", "Peça 1", "categoria", "Comédia", "censura", 12, "sinopse", "Sinopse da peça.",
					"direcao", "Diretor", "elenco", "Elenco da peça", "duracao", "90 min", "horarios", "Sábados às 20h",
					"inicio_exibicao", today.toString(), "fim_exibicao", today.plusDays(30).toString(), "imagem", ImageRoutes.caminho("peca1")));

			if (mall.noticiaDestaque != null) {
				Map<String, Object> n = mall.noticiaDestaque;
				noticias.add(MallState.obj("titulo", n.get("titulo"), "link", "", "descricao", n.get("descricao"),
						"conteudo", n.get("conteudo"), "imagem", n.get("url_imagem_titulo"), "data", today.atTime(10, 0).atZone(ZoneId.systemDefault()).toString()));
			}
			noticias.add(MallState.obj("titulo", "Horário especial de feriado", "link", "", "descricao", "O shopping abre das 14h às 20h.",
					"conteudo", "<p>O shopping abre das <b>14h às 20h</b>.</p>", "imagem", ImageRoutes.url("noticia2"),
					"data", today.minusDays(1).atStartOfDay(ZoneId.systemDefault()).toString()));
		}

		public Map<String, Object> cupom(int id) {
			for (Map<String, Object> c : cupons) {
				if (((Number) c.get("id")).intValue() == id) {
					return c;
				}
			}
			return null;
		}
	}

	public State state;

	/** The routes registered on a backend, for tests to reach their state. */
	public static CouponRoutes forBackend(MallBackend backend) {
		return backend.routes(CouponRoutes.class);
	}

	@Override
	public void register(final MallBackend backend) {
		synchronized (backend.state()) {
			state = new State(backend.state());
		}
		route(backend, "GET", "/api/v3/cupons\\.json", r -> listarCupons(r));
		route(backend, "GET", "/api/v1/cupons/(\\d+)\\.json", r -> cupom(state.cupom(Integer.parseInt(r.params.get(0)))));
		route(backend, "GET", "/api/v1/cupons/chave/([^/]+)\\.json", r -> cupom(porChave(r.params.get(0))));
		route(backend, "GET", "/api/v1/pixel/cupons/(\\d+)\\.json", r -> pixel(r));
		route(backend, "GET", "/api/v3/cupons/(\\d+)/relacionados\\.json", r -> relacionados(r));
		route(backend, "POST", "/api/v1/cupons_emitidos\\.json", r -> logado(backend, r, dono -> emitir(r, dono)));
		route(backend, "GET", "/api/v1/cupons_emitidos\\.json", r -> logado(backend, r, dono -> emitidos(dono)));
		route(backend, "GET", "/api/v1/fidelidade/cupons\\.json", r -> logado(backend, r, dono -> fidelidade()));
		route(backend, "GET", "/eventos\\.json", r -> MallBackend.Response.json(200, wrap("evento", state.eventos)));
		route(backend, "GET", "/eventos/(\\d+)\\.json", r -> evento(r));
		route(backend, "GET", "/filmes\\.json", r -> MallBackend.Response.json(200, wrap("filme", state.filmes)));
		route(backend, "GET", "/espetaculos\\.json", r -> MallBackend.Response.json(200, wrap("espetaculo", state.espetaculos)));
		route(backend, "GET", "/noticias\\.xml", r -> rss());
		backend.route("GET", "/qrcode", r -> qrcode(r.query.get("dados")));
	}

	/** Every call carries the API key; handlers run under the state's lock. */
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

	private interface DonoHandler {
		MallBackend.Response handle(String dono) throws Exception;
	}

	/**
	 * The client of the request: the AccountRoutes account of its cookie. No client: 401, which the app
	 * shows as an expired session.
	 */
	private MallBackend.Response logado(MallBackend backend, MallBackend.Request request, DonoHandler handler) throws Exception {
		AccountRoutes contas = AccountRoutes.forBackend(backend);
		String dono = null;
		AccountRoutes.Account conta;
		synchronized (contas.state) {
			conta = contas.conta(request);
		}
		if (conta != null) {
			dono = conta.email();
			if (!state.pontos.containsKey(dono) && conta.cliente.get("saldo_atual") instanceof Number) {
				state.pontos.put(dono, ((Number) conta.cliente.get("saldo_atual")).doubleValue());
			}
		}
		if (dono == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		return handler.handle(dono);
	}

	// ---- coupons ----

	/** The coupon as the API sends it, with "esgotado" from the stock left. */
	private Map<String, Object> cupomJson(Map<String, Object> cupom) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(cupom);
		Integer restante = state.estoque.get(((Number) cupom.get("id")).intValue());
		if (restante != null && restante <= 0) {
			json.put("esgotado", true);
		}
		return json;
	}

	private List<Object> wrapCupons(List<Map<String, Object>> cupons) {
		List<Object> lista = new ArrayList<Object>();
		for (Map<String, Object> c : cupons) {
			lista.add(MallState.obj("cupom", cupomJson(c)));
		}
		return lista;
	}

	private static String idDe(Object objeto) {
		return objeto instanceof Map ? String.valueOf(((Map<?, ?>) objeto).get("id")) : null;
	}

	private static boolean vigente(Map<String, Object> cupom) {
		return !LocalDate.parse(String.valueOf(cupom.get("data_fim"))).isBefore(LocalDate.now());
	}

	private MallBackend.Response listarCupons(MallBackend.Request request) {
		int pagina = request.query.containsKey("pagina") ? Integer.parseInt(request.query.get("pagina")) : 1;
		String campanha = request.query.get("campanha");
		String categoria = request.query.get("categoria");
		String loja = request.query.get("loja");
		String busca = request.query.get("busca");
		String termo = busca == null ? null : busca.toLowerCase(Locale.ROOT);

		List<Map<String, Object>> filtrados = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> destaques = new ArrayList<Map<String, Object>>();
		List<Object> lojas = new ArrayList<Object>();
		List<String> lojaIds = new ArrayList<String>();
		for (Map<String, Object> c : state.cupons) {
			if (!vigente(c)) {
				continue;
			}
			if (state.destaques.contains(((Number) c.get("id")).intValue())) {
				destaques.add(c);
			}
			String idLoja = idDe(c.get("loja"));
			if (idLoja != null && !lojaIds.contains(idLoja)) {
				lojaIds.add(idLoja);
				lojas.add(MallState.obj("loja", c.get("loja")));
			}
			if (campanha != null && !campanha.equals(idDe(c.get("campanha")))) {
				continue;
			}
			if (categoria != null && !categoria.equals(idDe(c.get("categoria")))) {
				continue;
			}
			if (loja != null && !loja.equals(idLoja)) {
				continue;
			}
			if (termo != null) {
				String texto = (c.get("descricao") + " " + (c.get("loja") instanceof Map ? ((Map<?, ?>) c.get("loja")).get("nome") : ""))
						.toLowerCase(Locale.ROOT);
				if (!texto.contains(termo)) {
					continue;
				}
			}
			filtrados.add(c);
		}
		int inicio = Math.min(Math.max(pagina - 1, 0) * POR_PAGINA, filtrados.size());
		List<Map<String, Object>> paginaCupons = filtrados.subList(inicio, Math.min(inicio + POR_PAGINA, filtrados.size()));

		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("cupons", wrapCupons(paginaCupons));
		body.put("cupons_destaque", wrapCupons(destaques));
		body.put("campanhas", wrap("campanha", state.campanhas));
		body.put("categorias", wrap("categoria", state.categorias));
		body.put("lojas", lojas);
		return MallBackend.Response.json(200, body);
	}

	private Map<String, Object> porChave(String chave) {
		for (Map<String, Object> c : state.cupons) {
			if (chave.equals(c.get("chave"))) {
				return c;
			}
		}
		return null;
	}

	private MallBackend.Response cupom(Map<String, Object> cupom) {
		if (cupom == null) {
			return MallBackend.Response.error(404, "cupom não encontrado");
		}
		return MallBackend.Response.json(200, MallState.obj("cupom", cupomJson(cupom)));
	}

	private MallBackend.Response pixel(MallBackend.Request request) {
		int id = Integer.parseInt(request.params.get(0));
		if (state.cupom(id) == null) {
			return MallBackend.Response.error(404, "cupom não encontrado");
		}
		Integer vistas = state.impressoes.get(id);
		state.impressoes.put(id, vistas == null ? 1 : vistas + 1);
		return MallBackend.Response.json(200, MallState.obj());
	}

	private MallBackend.Response relacionados(MallBackend.Request request) {
		Map<String, Object> cupom = state.cupom(Integer.parseInt(request.params.get(0)));
		if (cupom == null) {
			return MallBackend.Response.error(404, "cupom não encontrado");
		}
		List<Map<String, Object>> lista = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : state.cupons) {
			if (c == cupom || !vigente(c)) {
				continue;
			}
			String loja = idDe(cupom.get("loja"));
			String categoria = idDe(cupom.get("categoria"));
			if ((loja != null && loja.equals(idDe(c.get("loja")))) || (categoria != null && categoria.equals(idDe(c.get("categoria"))))) {
				lista.add(c);
			}
		}
		return MallBackend.Response.json(200, wrapCupons(lista));
	}

	private MallBackend.Response fidelidade() {
		List<Map<String, Object>> lista = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : state.cupons) {
			if (vigente(c) && "fidelidade".equals(c.get("funcionamento"))) {
				lista.add(c);
			}
		}
		return MallBackend.Response.json(200, wrapCupons(lista));
	}

	// ---- issued coupons ----

	private MallBackend.Response emitir(MallBackend.Request request, String dono) {
		String id = request.form().get("cupom");
		Map<String, Object> cupom = id == null || !id.matches("\\d+") ? null : state.cupom(Integer.parseInt(id));
		if (cupom == null) {
			return MallBackend.Response.error(404, "cupom não encontrado");
		}
		int cupomId = ((Number) cupom.get("id")).intValue();
		if (!vigente(cupom)) {
			return MallBackend.Response.error(400, "Este cupom não está mais disponível.");
		}
		Integer restante = state.estoque.get(cupomId);
		if (restante != null && restante <= 0) {
			return MallBackend.Response.error(400, "Cupom esgotado.");
		}
		double pontos = cupom.get("pontos") instanceof Number ? ((Number) cupom.get("pontos")).doubleValue() : 0;
		if (pontos > 0) {
			Double saldo = state.pontos.get(dono);
			if (saldo == null || saldo < pontos) {
				return MallBackend.Response.error(400, "Você não tem pontos suficientes para este cupom.");
			}
			state.pontos.put(dono, saldo - pontos);
		}
		if (restante != null) {
			state.estoque.put(cupomId, restante - 1);
		}

		Emitido emitido = new Emitido();
		emitido.id = state.emitidos.size() + 1;
		emitido.dono = dono;
		emitido.cupomId = cupomId;
		emitido.codigo = String.format("%06d", 100000 + EMITIDOS.incrementAndGet() * 7919 % 900000);
		emitido.emitidoEm = LocalDate.now();
		emitido.dataFim = LocalDate.parse(String.valueOf(cupom.get("data_fim")));
		emitido.infoCliente = dono;
		state.emitidos.add(emitido);
		return MallBackend.Response.json(200, voucherJson(emitido));
	}

	private Map<String, Object> voucherJson(Emitido e) {
		Map<String, Object> json = MallState.obj("id", e.id, "codigo", e.codigo, "data_fim", e.dataFim.toString(),
				"emitido_em", e.emitidoEm.toString(), "utilizado_em", e.utilizadoEm == null ? null : e.utilizadoEm.toString(),
				"status_temporal", status(e), "info_cliente", e.infoCliente, "url_resgate", "cupom:" + e.codigo);
		Map<String, Object> cupom = state.cupom(e.cupomId);
		if (cupom != null) {
			json.put("cupom", cupomJson(cupom));
		}
		return json;
	}

	private String status(Emitido e) {
		LocalDate hoje = LocalDate.now();
		if (e.cancelado) {
			return "cancelado";
		} else if (e.utilizadoEm != null) {
			return "consumido";
		} else if (e.dataFim.isBefore(hoje)) {
			return "expirado";
		} else if (!e.dataFim.isAfter(hoje.plusDays(state.diasAExpirar))) {
			return "a_expirar";
		}
		return "emitido";
	}

	private MallBackend.Response emitidos(String dono) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		for (String grupo : new String[] {"a_expirar", "emitido", "expirado", "consumido", "cancelado"}) {
			body.put(grupo, new ArrayList<Object>());
		}
		for (Emitido e : state.emitidos) {
			if (e.dono.equals(dono)) {
				((List<Object>) body.get(status(e))).add(voucherJson(e));
			}
		}
		return MallBackend.Response.json(200, body);
	}

	// ---- events, movies, shows, news ----

	private MallBackend.Response evento(MallBackend.Request request) {
		String id = request.params.get(0);
		for (Map<String, Object> e : state.eventos) {
			if (id.equals(String.valueOf(e.get("id")))) {
				return MallBackend.Response.json(200, MallState.obj("evento", e));
			}
		}
		return MallBackend.Response.error(404, "evento não encontrado");
	}

	private MallBackend.Response rss() {
		DateTimeFormatter pubDate = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n")
				.append("<title>Notícias</title>\n");
		for (Map<String, Object> n : state.noticias) {
			xml.append("<item>\n");
			tag(xml, "title", n.get("titulo"));
			tag(xml, "link", n.get("link"));
			tag(xml, "description", n.get("descricao"));
			tag(xml, "content:encoded", n.get("conteudo"));
			tag(xml, "introductionImage", n.get("imagem"));
			if (n.get("data") != null) {
				tag(xml, "pubDate", java.time.ZonedDateTime.parse(String.valueOf(n.get("data"))).format(pubDate));
			}
			xml.append("</item>\n");
		}
		xml.append("</channel>\n</rss>\n");
		return new MallBackend.Response(200, xml.toString(), "application/rss+xml; charset=utf-8");
	}

	private MallBackend.Response qrcode(String dados) throws Exception {
		if (dados == null || dados.isEmpty()) {
			return MallBackend.Response.error(400, "dados ausentes");
		}
		synchronized (state) {
			state.qrcodes.add(dados);
		}
		BitMatrix matriz = new QRCodeWriter().encode(dados, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage imagem = new BufferedImage(matriz.getWidth(), matriz.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matriz.getWidth(); x++) {
			for (int y = 0; y < matriz.getHeight(); y++) {
				imagem.setRGB(x, y, matriz.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(imagem, "png", png);
		return MallBackend.Response.binary(200, png.toByteArray(), "image/png");
	}

	private static void tag(StringBuilder xml, String name, Object value) {
		if (value == null || String.valueOf(value).isEmpty()) {
			return;
		}
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		xml.append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
	}

	private static List<Object> wrap(String key, List<Map<String, Object>> items) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> item : items) {
			list.add(MallState.obj(key, item));
		}
		return list;
	}
}
