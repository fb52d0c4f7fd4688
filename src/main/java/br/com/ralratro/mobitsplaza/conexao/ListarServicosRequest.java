/*
 * Fetches the configured services with a GET and maps each object of the reply array to a
 * ContactInfo, in array order. It keeps SessionRequest's default useCache of true, so when offline
 * the request asks for a cached reply up to 28 days stale.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.ContactInfo;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarServicosRequest extends SessionRequest {
    public ListarServicosRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override
    public ArrayList<ContactInfo> parseResponse(String response) throws JSONException {
        // A reply that is not a JSON array throws JSONException; an empty array yields an empty
        // list.
        JSONArray json = new JSONArray(response);
        ArrayList<ContactInfo> list = new ArrayList<>();
        for(int i = 0; i < json.length(); i++) {
            JSONObject object = json.getJSONObject(i);
            list.add(new ContactInfo(object));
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
        return "/api/v1/conf/servicos.json";
    }
}
