/*
 * Loads one event by the id of a given Evento with a GET through the session base and builds a new
 * Evento from the reply's "evento" object.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Evento;

public class EventDetailRequest extends SessionRequest {
    private Evento event;

    public EventDetailRequest(ConnectionListener listener,
                              Evento event, String cookie) {
        super(listener, cookie);
        this.event = event;
    }

    @Override
    protected Object parseResponse(String response) throws JSONException {
        // If the reply has no "evento" object, getJSONObject throws JSONException. The passed
        // event is used only for its id and is not updated.
        JSONObject jEvento = new JSONObject(response).getJSONObject("evento");
        return new Evento(jEvento);
    }

    @Override
    protected String getPath() {
        return "/eventos/" + event.getId() + ".json";
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HttpEntity getEntity() {
        // A GET sends no body.
        return null;
    }

}
