/*
 * Loads the session's promotion list from /promos.json and maps each entry to a Promotion2,
 * attaching the store when the entry has one. The request also sends the stored account cookie,
 * when AccountStorage has one, on top of the headers from the base class.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

public class PromoListRequest extends SessionRequest {
    private Context context;

    public PromoListRequest(ConnectionListener listener, Context context, String cookie) {
        super(listener, cookie);
        this.context = context;
    }

    @Override
    public Object parseResponse(String body) throws JSONException {
        JSONArray json = new JSONArray(body);
        List<Promotion2> promotions = new ArrayList<>();

        for (int i = 0; i < json.length(); i++) {
            // Each array element wraps its data in a promo key; an element without it throws
            // JSONException.
            JSONObject jsonPromo = json.getJSONObject(i).getJSONObject("promo");
            Promotion2 promo = new Promotion2(jsonPromo);

            // A null or missing loja leaves the promotion's store unset.
            if (!jsonPromo.isNull("loja")) {
                JSONObject lojaArray = jsonPromo.getJSONObject("loja");
                promo.setStore(new Establishment(lojaArray));
            }

            promotions.add(promo);
        }

        return promotions;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        if (AccountStorage.hasAccountCookie(context)) {
            // The base headers may be null, so a map is created only when a cookie must be added;
            // with no stored cookie the base result is returned as is, possibly null.
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("Cookie", AccountStorage.getAccountCookie(context));
        }
        return headers;
    }

    @Override
    protected String getMethod() {
        return HttpGet.METHOD_NAME;
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    protected String getPath() {
        return "/promos.json";
    }

}
