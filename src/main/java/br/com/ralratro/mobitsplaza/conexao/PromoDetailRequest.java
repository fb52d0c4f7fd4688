/*
 * Loads one promotion's details in the session, using the given promotion's id to build
 * /promos/<id>.json, and returns a new Promotion2 built from the reply's promo object; the
 * promotion passed in is not updated.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Promotion2;

public class PromoDetailRequest extends SessionRequest {
    private Promotion2 promo;

    public PromoDetailRequest(ConnectionListener listener, Promotion2 promo, String cookie) {
        super(listener, cookie);
        this.promo = promo;
    }

    @Override
    protected Object parseResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // A reply without a promo object throws JSONException.
        json = json.getJSONObject("promo");
        return new Promotion2(json);
    }

    @Override
    protected String getPath() {
        return "/promos/" + promo.getId() + ".json";
    }

    @Override
    protected String getMethod() {
        return HttpGet.METHOD_NAME;
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
