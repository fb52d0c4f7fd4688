/*
 * Part of the stand-in mall API (see MallBackend): the in-memory data its endpoints answer from.
 * Seeded with a small sample mall; tests change the public fields (under synchronized (state) when
 * the server is running).
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MallState {

	/** Shared secret (string server_api_key). Null: the key the client presents is taken as the shared one. */
	public String serverApiKey;

	// General configuration (GET /api/v1/conf/gerais.json).
	/** Lowest version the app must run; "" for none. */
	public String versaoObrigatoria = "";
	public String mensagemObrigatoria = "";
	/** Version the app is advised to update to; "" for none. */
	public String versaoRecomendada = "";
	public String mensagemRecomendada = "";
	/** Store link used by the update dialogs. */
	public String urlLoja = "market://details?id=br.com.ralratro.mobitsplaza";
	public String urlSmartphone = "";
	public String hintSenha = "";
	public String hintSenhaEn = "";

	// Home highlights (GET /api/v1/destaques/exemplo.json). Null or empty leaves the section out.
	public List<Map<String, Object>> filmesDestaque = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> cuponsDestaque = new ArrayList<Map<String, Object>>();
	public Map<String, Object> promoDestaque;
	public Map<String, Object> noticiaDestaque;
	public Map<String, Object> eventoDestaque;

	public MallState() {
		LocalDate today = LocalDate.now();

		filmesDestaque.add(obj("nome", "Filme 1", "sinopse", "Sinopse do filme 1.", "categoria", "Aventura",
				"censura", 12, "duracao", 110, "imagem", ImageRoutes.caminho("filme1"), "horarios", ""));
		filmesDestaque.add(obj("nome", "Filme 2", "sinopse", "Sinopse do filme 2.", "categoria", "Comédia",
				"censura", 0, "duracao", 95, "imagem", ImageRoutes.caminho("filme2"), "horarios", ""));

		Map<String, Object> loja = obj("id", 1, "nome", "Loja 1", "alimentacao", false);
		cuponsDestaque.add(obj("id", 1, "descricao", "10% de desconto", "data_fim", today.plusDays(30).toString(),
				"imagem", ImageRoutes.caminho("cupom1"), "loja", loja));
		cuponsDestaque.add(obj("id", 2, "descricao", "Brinde na compra", "data_fim", today.plusDays(15).toString(),
				"imagem", ImageRoutes.caminho("cupom2"), "loja", loja));

		promoDestaque = obj("id", 1, "nome", "Promoção de verão", "descricao", "Compre e concorra.",
				"validade", today.plusDays(60).toString(), "imagem", ImageRoutes.caminho("promocao_verao"));
		noticiaDestaque = obj("titulo", "Novidade no shopping", "conteudo", "Conteúdo da notícia.",
				"descricao", "Resumo da notícia.", "data_publicacao", today + "T10:00:00-0300",
				"url_imagem_titulo", ImageRoutes.url("noticia1"));
		eventoDestaque = obj("id", 1, "nome", "Evento de fim de semana", "descricao", "Atrações",
				"inicia_em", today.toString(), "termina_em", today.plusDays(7).toString(), "imagem", ImageRoutes.caminho("evento1"));
	}

	/** Builds a JSON object from alternating keys and values. */
	public static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return map;
	}
}
