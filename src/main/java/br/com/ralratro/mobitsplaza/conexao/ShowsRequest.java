/*
 * Fetches the show list with a GET that has no body and returns an ArrayList of Movie, one for
 * each reply entry, in the order of the reply.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Movie;

public class ShowsRequest extends SessionRequest {

    public ShowsRequest(ConnectionListener connectionListener, String token) {
        super(connectionListener, token);
    }

    @Override
    public Object parseResponse(String response) throws JSONException {

        // An empty array yields an empty list.
        JSONArray json = new JSONArray(response);
        ArrayList<Movie> movies = new ArrayList<Movie>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject tempObject = json.getJSONObject(i);
            // Each array entry wraps its data in an "espetaculo" object; an entry without it
            // throws JSONException and fails the whole parse.
            JSONObject offerObject = tempObject.getJSONObject("espetaculo");
            Movie movie = new Movie(offerObject);

            movies.add(movie);
        }

        return movies;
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
        return "/espetaculos.json";
    }
}
