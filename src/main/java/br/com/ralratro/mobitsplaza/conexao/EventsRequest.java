/*
 * Lists events with a GET through the session base. It turns a top-level JSON array of wrappers,
 * each holding an "evento" object, into an ArrayList of Evento in the same order as the reply.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Evento;

public class EventsRequest extends SessionRequest {

    public EventsRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override
    public Object parseResponse(String response) throws JSONException {
        // An empty array gives an empty list. An element without "evento" makes the whole parse
        // fail with JSONException, so no partial list is returned.
        JSONArray jArray = new JSONArray(response);
        ArrayList<Evento> list = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jEvento = jArray.getJSONObject(i).getJSONObject("evento");
            list.add(new Evento(jEvento));
        }
        return list;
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
        return "/eventos.json";
    }
}
