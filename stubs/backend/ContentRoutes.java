/*
 * Part of the stand-in mall API (see MallBackend): stores, offers, floors, mall information and
 * search, as the main app's content screens ask for them (base_url, MP_API_KEY header).
 *   GET  /lojas.json?alimentacao=0|1&area=<area>   stores of one area: [{"loja":{..,"pisos":[{"piso":{..}}]}}]
 *   GET  /lojas.json?tag=<tag>                     stores carrying that tag, same shape
 *   GET  /lojas/{id}.json                          {"loja":{..}}; 404 for a store the mall no longer has
 *   GET  /lojas/{id}/promo.json                    [{"promo":{..,"loja":{..}}}]; 404 when the store has none
 *   GET  /lojas/{id}/ofertas.json                  [{"oferta":{..,"loja":{..}}}]
 *   GET  /pisos/google_maps.json                   floors with their stores and points of interest
 *   GET  /api/v1/conf/shopping/                    [mall information]
 *   GET  /api/v1/conf/servicos.json                [services]
 *   GET  /busca.json?termo=<t>                     [{"grupo","resultados":[{"titulo","subtitulo","id","objeto"?}]}]
 *   POST /aparelhos.json                           push token and favourite store ids (token, plataforma, favoritas)
 * Everything is kept in a ContentRoutes.State (forBackend(backend).state), which tests may read and change.
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContentRoutes implements MallBackend.Routes {


	/** A floor of the mall; its stores are those whose pisoIds name it. */
	public static class Piso {
		public int id;
		public String nome;
		public int ordem;
		/** Points of interest: {tipo, id, geolocalizacao:{latitude, longitude}}. */
		public final List<Map<String, Object>> pontosDeInteresse = new ArrayList<Map<String, Object>>();
	}

	/** A store as the server holds it. */
	public static class Loja {
		public int id;
		public String nome;
		public boolean alimentacao;
		/** Area name the app asks for (strings area_loja_padrao / area_alimentacao_padrao / *_expansao). */
		public String area;
		public String segmento;
		public String descricao = "";
		public String email = "";
		public String url = "";
		public String imagem = "";
		public String thumb = "";
		public String luc = "";
		public final List<String> telefones = new ArrayList<String>();
		public final List<String> whatsapps = new ArrayList<String>();
		/** Home-button tags (irParaLojasComTag) that list this store. */
		public final List<String> tags = new ArrayList<String>();
		/** Floors the store is on; the first one gives its position. */
		public final List<Integer> pisoIds = new ArrayList<Integer>();
		public double latitude;
		public double longitude;
		public boolean temCupom;
		/** The store's current promotion (Promotion2 fields); null for none. */
		public Map<String, Object> promo;
		/** The store's showcase (Product fields: id, nome, descricao, foto_1.., preco, url). */
		public final List<Map<String, Object>> ofertas = new ArrayList<Map<String, Object>>();
	}

	public static class State {
		public final List<Piso> pisos = new ArrayList<Piso>();
		public final List<Loja> lojas = new ArrayList<Loja>();
		/** Mall information (StoreInfo fields). */
		public final List<Map<String, Object>> shoppings = new ArrayList<Map<String, Object>>();
		/** Services (ContactInfo fields). */
		public final List<Map<String, Object>> servicos = new ArrayList<Map<String, Object>>();
		/** Search terms received, in order. */
		public final List<String> buscas = new ArrayList<String>();
		/** Push token -> favourite store ids last sent with it. */
		public final Map<String, List<Integer>> aparelhos = new LinkedHashMap<String, List<Integer>>();

		public State() {
			Piso terreo = piso(1, "Térreo", 0);
			terreo.pontosDeInteresse.add(MallState.obj("tipo", "banheiro", "id", 1,
					"geolocalizacao", MallState.obj("latitude", -23.5611, "longitude", -46.6561)));
			terreo.pontosDeInteresse.add(MallState.obj("tipo", "elevador", "id", 2,
					"geolocalizacao", MallState.obj("latitude", -23.5612, "longitude", -46.6562)));
			Piso primeiro = piso(2, "Piso 1", 1);
			primeiro.pontosDeInteresse.add(MallState.obj("tipo", "fraldario", "id", 3,
					"geolocalizacao", MallState.obj("latitude", -23.5613, "longitude", -46.6563)));

			Loja moda = loja(1, "Loja 1", false, "lojas", "Moda", 1, -23.5614, -46.6564);
			moda.descricao = "Roupas e acessórios.";
			moda.email = "contato@loja1.com.br";
			moda.url = "http://www.loja1.com.br";
			moda.imagem = ImageRoutes.caminho("loja1");
			moda.thumb = moda.imagem;
			moda.telefones.add("(11) 3000-0001");
			moda.tags.add("moda");
			moda.luc = "T-01";
			moda.temCupom = true;
			moda.promo = MallState.obj("id", 10, "nome", "Liquidação Loja 1", "descricao", "Até 50% em peças selecionadas.",
					"validade", LocalDate.now().plusDays(20).toString(), "imagem", ImageRoutes.caminho("liquidacao_loja1"));
			moda.ofertas.add(MallState.obj("id", 100, "nome", "Camisa", "descricao", "Camisa de algodão.",
					"foto_1", ImageRoutes.caminho("camisa"), "thumb", ImageRoutes.caminho("camisa"), "preco", 79.9, "url", "http://www.loja1.com.br/camisa", "modo_url", "browser"));
			moda.ofertas.add(MallState.obj("id", 101, "nome", "Calça", "descricao", "Calça jeans.",
					"foto_1", ImageRoutes.caminho("calca"), "thumb", ImageRoutes.caminho("calca"), "preco", 129.9, "url", "", "modo_url", "webview"));

			Loja calcados = loja(2, "Loja 2", false, "lojas", "Calçados", 2, -23.5615, -46.6565);
			calcados.descricao = "Calçados.";
			calcados.imagem = ImageRoutes.caminho("loja2");
			calcados.thumb = calcados.imagem;
			calcados.telefones.add("(11) 3000-0002");
			calcados.tags.add("moda");
			calcados.luc = "P1-02";

			Loja restaurante = loja(3, "Restaurante 1", true, "alimentacao", "Restaurantes", 2, -23.5616, -46.6566);
			restaurante.descricao = "Comida caseira.";
			restaurante.imagem = ImageRoutes.caminho("restaurante1");
			restaurante.thumb = restaurante.imagem;
			restaurante.telefones.add("(11) 3000-0003");
			restaurante.luc = "P1-10";
			restaurante.ofertas.add(MallState.obj("id", 102, "nome", "Prato do dia", "descricao", "Arroz, feijão e bife.",
					"foto_1", ImageRoutes.caminho("prato"), "thumb", ImageRoutes.caminho("prato"), "preco", 29.9));

			shoppings.add(MallState.obj("nome", "Ralratro Plaza", "descricao", "O shopping da cidade.",
					"endereco", "Av. Exemplo, 1000 - São Paulo", "telefone", "(11) 3000-0000",
					"email", "sac@exemplo.com.br", "site", "http://www.exemplo.com.br",
					"imagem_smartphone", "", "logo", "",
					"horarios_1", "Segunda a sábado: 10h às 22h", "horarios_2", "Domingos e feriados: 14h às 20h"));

			List<String> telefonesSac = new ArrayList<String>();
			telefonesSac.add("(11) 3000-0009");
			List<String> emailsSac = new ArrayList<String>();
			emailsSac.add("sac@exemplo.com.br");
			servicos.add(MallState.obj("nome", "SAC", "descricao", "Atendimento ao cliente.", "localizacao", "Térreo",
					"telefones", telefonesSac, "emails", emailsSac, "whatsapp", "11999990000", "icone", ""));
			List<Object> links = new ArrayList<Object>();
			links.add(MallState.obj("texto", "Saiba mais", "url", "http://www.exemplo.com.br/fraldario"));
			servicos.add(MallState.obj("nome", "Fraldário", "descricao", "Espaço para troca de fraldas.",
					"localizacao", "Piso 1", "links", links, "icone", ""));
		}

		public Piso piso(int id, String nome, int ordem) {
			Piso piso = new Piso();
			piso.id = id;
			piso.nome = nome;
			piso.ordem = ordem;
			pisos.add(piso);
			return piso;
		}

		public Loja loja(int id, String nome, boolean alimentacao, String area, String segmento, int pisoId,
				double latitude, double longitude) {
			Loja loja = new Loja();
			loja.id = id;
			loja.nome = nome;
			loja.alimentacao = alimentacao;
			loja.area = area;
			loja.segmento = segmento;
			loja.pisoIds.add(pisoId);
			loja.latitude = latitude;
			loja.longitude = longitude;
			lojas.add(loja);
			return loja;
		}

		public Loja findLoja(int id) {
			for (Loja loja : lojas) {
				if (loja.id == id) {
					return loja;
				}
			}
			return null;
		}

		public Piso findPiso(int id) {
			for (Piso piso : pisos) {
				if (piso.id == id) {
					return piso;
				}
			}
			return null;
		}
	}

	public final State state = new State();

	/** The routes registered on a backend, for tests to reach their state. */
	public static ContentRoutes forBackend(MallBackend backend) {
		return backend.routes(ContentRoutes.class);
	}

	@Override
	public void register(final MallBackend backend) {
		route(backend, "GET", "/lojas\\.json", r -> listarLojas(r));
		route(backend, "GET", "/lojas/(\\d+)\\.json", r -> loja(r));
		route(backend, "GET", "/lojas/(\\d+)/promo\\.json", r -> promo(r));
		route(backend, "GET", "/lojas/(\\d+)/ofertas\\.json", r -> ofertas(r));
		route(backend, "GET", "/pisos/google_maps\\.json", r -> pisos());
		route(backend, "GET", "/api/v1/conf/shopping/?", r -> MallBackend.Response.json(200, state.shoppings));
		route(backend, "GET", "/api/v1/conf/servicos\\.json", r -> MallBackend.Response.json(200, state.servicos));
		route(backend, "GET", "/busca\\.json", r -> busca(r));
		route(backend, "POST", "/aparelhos\\.json", r -> aparelho(r));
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

	// ---- stores ----

	private MallBackend.Response listarLojas(MallBackend.Request request) {
		String tag = request.query.get("tag");
		String alimentacao = request.query.get("alimentacao");
		String area = request.query.get("area");
		List<Object> lista = new ArrayList<Object>();
		for (Loja loja : state.lojas) {
			if (tag != null) {
				if (!loja.tags.contains(tag)) {
					continue;
				}
			} else {
				if (alimentacao != null && loja.alimentacao != "1".equals(alimentacao)) {
					continue;
				}
				if (area != null && !area.isEmpty() && !area.equals(loja.area)) {
					continue;
				}
			}
			lista.add(MallState.obj("loja", lojaJson(loja)));
		}
		return MallBackend.Response.json(200, lista);
	}

	private MallBackend.Response loja(MallBackend.Request request) {
		Loja loja = state.findLoja(Integer.parseInt(request.params.get(0)));
		if (loja == null) {
			return MallBackend.Response.error(404, "loja não encontrada");
		}
		return MallBackend.Response.json(200, MallState.obj("loja", lojaJson(loja)));
	}

	private MallBackend.Response promo(MallBackend.Request request) {
		Loja loja = state.findLoja(Integer.parseInt(request.params.get(0)));
		if (loja == null || loja.promo == null) {
			return MallBackend.Response.error(404, "promoção não encontrada");
		}
		Map<String, Object> promo = new LinkedHashMap<String, Object>(loja.promo);
		promo.put("loja", lojaJson(loja));
		List<Object> lista = new ArrayList<Object>();
		lista.add(MallState.obj("promo", promo));
		return MallBackend.Response.json(200, lista);
	}

	private MallBackend.Response ofertas(MallBackend.Request request) {
		Loja loja = state.findLoja(Integer.parseInt(request.params.get(0)));
		if (loja == null) {
			return MallBackend.Response.error(404, "loja não encontrada");
		}
		List<Object> lista = new ArrayList<Object>();
		for (Map<String, Object> oferta : loja.ofertas) {
			lista.add(MallState.obj("oferta", ofertaJson(loja, oferta)));
		}
		return MallBackend.Response.json(200, lista);
	}

	private Map<String, Object> ofertaJson(Loja loja, Map<String, Object> oferta) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(oferta);
		json.put("loja", lojaJson(loja));
		return json;
	}

	/** The store as Establishment reads it, with its floors as the store list and detail send them. */
	private Map<String, Object> lojaJson(Loja loja) {
		Map<String, Object> json = MallState.obj("id", loja.id, "nome", loja.nome, "alimentacao", loja.alimentacao,
				"imagem", loja.imagem, "thumb", loja.thumb, "url", loja.url, "descricao", loja.descricao,
				"email", loja.email, "promo", loja.promo != null, "vitrine", !loja.ofertas.isEmpty(),
				"tem_cupom", loja.temCupom, "area", loja.area, "telefones", loja.telefones,
				"whatsapps", loja.whatsapps, "segmento", MallState.obj("nome", loja.segmento));
		List<Object> pisos = new ArrayList<Object>();
		boolean primeiro = true;
		for (Integer pisoId : loja.pisoIds) {
			Piso piso = state.findPiso(pisoId);
			if (piso == null) {
				continue;
			}
			Map<String, Object> pisoJson = MallState.obj("id", piso.id, "nome", piso.nome, "ordem", piso.ordem);
			if (primeiro) {
				pisoJson.put("geolocalizacao", MallState.obj("latitude", loja.latitude, "longitude", loja.longitude));
				primeiro = false;
			}
			pisos.add(MallState.obj("piso", pisoJson));
		}
		json.put("pisos", pisos);
		return json;
	}

	// ---- floor plan ----

	private MallBackend.Response pisos() {
		List<Object> lista = new ArrayList<Object>();
		for (Piso piso : state.pisos) {
			List<Object> lojas = new ArrayList<Object>();
			for (Loja loja : state.lojas) {
				if (!loja.pisoIds.contains(piso.id)) {
					continue;
				}
				lojas.add(MallState.obj("nome", loja.nome, "id", loja.id, "alimentacao", loja.alimentacao,
						"area", loja.area, "luc", loja.luc,
						"geolocalizacao", MallState.obj("latitude", loja.latitude, "longitude", loja.longitude)));
			}
			lista.add(MallState.obj("id", piso.id, "nome", piso.nome, "ordem", piso.ordem,
					"pontos_de_interesse", piso.pontosDeInteresse, "lojas", lojas));
		}
		return MallBackend.Response.json(200, lista);
	}

	// ---- search ----

	private MallBackend.Response busca(MallBackend.Request request) {
		String termo = request.query.get("termo");
		state.buscas.add(termo);
		if (termo == null || termo.trim().isEmpty()) {
			return MallBackend.Response.error(400, "termo obrigatório");
		}
		String t = termo.trim().toLowerCase(Locale.ROOT);
		List<Object> lojas = new ArrayList<Object>();
		List<Object> alimentacao = new ArrayList<Object>();
		List<Object> ofertas = new ArrayList<Object>();
		List<Object> promos = new ArrayList<Object>();
		for (Loja loja : state.lojas) {
			if (contem(loja.nome, t) || contem(loja.segmento, t)) {
				Map<String, Object> item = MallState.obj("titulo", loja.nome, "subtitulo", loja.segmento,
						"id", String.valueOf(loja.id), "objeto", lojaJson(loja));
				(loja.alimentacao ? alimentacao : lojas).add(item);
			}
			for (Map<String, Object> oferta : loja.ofertas) {
				if (contem(String.valueOf(oferta.get("nome")), t) || contem(String.valueOf(oferta.get("descricao")), t)) {
					ofertas.add(MallState.obj("titulo", oferta.get("nome"), "subtitulo", loja.nome,
							"id", String.valueOf(oferta.get("id")), "objeto", ofertaJson(loja, oferta)));
				}
			}
			if (loja.promo != null && (contem(String.valueOf(loja.promo.get("nome")), t)
					|| contem(String.valueOf(loja.promo.get("descricao")), t))) {
				Map<String, Object> promo = new LinkedHashMap<String, Object>(loja.promo);
				promo.put("loja", lojaJson(loja));
				promos.add(MallState.obj("titulo", loja.promo.get("nome"), "subtitulo", loja.nome,
						"id", String.valueOf(loja.promo.get("id")), "objeto", promo));
			}
		}
		List<Object> servicos = new ArrayList<Object>();
		int indice = 1;
		for (Map<String, Object> servico : state.servicos) {
			if (contem(String.valueOf(servico.get("nome")), t) || contem(String.valueOf(servico.get("descricao")), t)) {
				Object localizacao = servico.get("localizacao");
				servicos.add(MallState.obj("titulo", servico.get("nome"),
						"subtitulo", localizacao != null ? localizacao : "null", "id", String.valueOf(indice)));
			}
			indice++;
		}
		List<Object> grupos = new ArrayList<Object>();
		grupo(grupos, "lojas", lojas);
		grupo(grupos, "alimentacao", alimentacao);
		grupo(grupos, "ofertas", ofertas);
		grupo(grupos, "promos", promos);
		grupo(grupos, "servicos", servicos);
		return MallBackend.Response.json(200, grupos);
	}

	private static void grupo(List<Object> grupos, String nome, List<Object> resultados) {
		if (!resultados.isEmpty()) {
			grupos.add(MallState.obj("grupo", nome, "resultados", resultados));
		}
	}

	private static boolean contem(String texto, String termo) {
		return texto != null && texto.toLowerCase(Locale.ROOT).contains(termo);
	}

	// ---- device registration ----

	/** DeviceRegistrar counts only 200 and 204 as registered. */
	private MallBackend.Response aparelho(MallBackend.Request request) {
		Map<String, String> form = request.form();
		String token = form.get("token");
		if (token == null || token.isEmpty()) {
			return MallBackend.Response.error(400, "token obrigatório");
		}
		List<Integer> favoritas = new ArrayList<Integer>();
		String ids = form.get("favoritas");
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					favoritas.add(Integer.valueOf(id.trim()));
				}
			}
		}
		state.aparelhos.put(token, favoritas);
		return MallBackend.Response.json(200, MallState.obj("token", token, "plataforma", form.get("plataforma"),
				"favoritas", favoritas));
	}
}
