/*
 * Fetches the highlights JSON with a GET and turns it into a map from section key to model
 * objects. Only sections present in the response end up in the map: "filmes" and "cupons" as
 * lists, and "promo", "noticia" and "evento" as single objects. Callers must therefore treat every
 * key as optional.
 */
package br.com.ralratro.mobitsplaza.gazit.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.SessionRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Movie2;
import br.com.ralratro.mobitsplaza.model.News;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Promotion2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestaquesRequest extends SessionRequest {
	public DestaquesRequest(ConnectionListener listener) {
		super(listener);
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}

	@Override
	protected String getPath() {
		return "/api/v1/destaques/exemplo.json";
	}

	@Override
	protected Object parseResponse(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		Map<String, Object> map = new HashMap<String, Object>();

		// Each array entry wraps its item, as in {"filme": {...}}, so the inner object is
		// unwrapped before the model is built; an empty array adds no key at all.
		if (json.has("filmes")) {
			JSONArray array = json.getJSONArray("filmes");
			if (array != null && array.length() != 0) {
				List<Movie2> filmes = new ArrayList<Movie2>();
				for (int i = 0; i < array.length(); i++) {
					filmes.add(new Movie2(array.getJSONObject(i).getJSONObject("filme")));
				}
				map.put("filmes", filmes);
			}
		}

		// Coupons are dropped entirely when the application reports them disabled, even if the
		// server sent them.
		if (json.has("cupons") && RalratroPlazaApplication.isCouponEnabled()) {
			JSONArray array = json.getJSONArray("cupons");
			if (array != null && array.length() != 0) {
				List<Offer> cupons = new ArrayList<Offer>();
				for (int i = 0; i < array.length(); i++) {
					cupons.add(new Offer(array.getJSONObject(i).getJSONObject("cupom")));
				}
				map.put("cupons", cupons);
			}
		}

		if (json.has("promo")) {
			map.put("promo", new Promotion2(json.getJSONObject("promo")));
		}

		if (json.has("noticia")) {
			map.put("noticia", new News(json.getJSONObject("noticia")));
		}

		if (json.has("evento")) {
			map.put("evento", new Evento(json.getJSONObject("evento")));
		}

		return map;
	}

	@Override
	protected boolean useCache() {
		return false;
	}
}
