/*
 * Fetches "/filmes.json" with a GET, with caching off, and maps the returned JSON array to a list
 * of Movie2. An empty array yields an empty list.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Movie2;

public class MovieListRequest extends SessionRequest {
	
	public MovieListRequest(ConnectionListener listener, String caminho) {
		super(listener, caminho);
	}

	@Override
	public Object parseResponse(String response) throws ErroConexaoException,
			JSONException {
		JSONArray json = new JSONArray(response);
		List<Movie2> arrayDeFilme = new ArrayList<Movie2>();
		for(int i = 0; i<json.length();i++) {
			
			// Each element must wrap its movie in a "filme" object; a single element without one
			// makes getJSONObject throw and the whole parse fails.
			JSONObject movieJson = json.getJSONObject(i).getJSONObject("filme");
			Movie2 filme = new Movie2(movieJson);
			arrayDeFilme.add(filme);
		}
		return arrayDeFilme;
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
		return "/filmes.json";
	}

	@Override
	protected boolean useCache() {
		return false;
	}

}
