/*
 * Fetches the list of shoppings with a GET and builds one StoreInfo per object in the reply array,
 * returned as an ArrayList. A 400 reply becomes ErroConexaoException with the server's errors
 * joined by newlines.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.StoreInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Solicita a lista de shoppings cadastradas no servidor
 * Ela é mantida em cache!
 */

public class ListarShoppingsRequest extends SessionRequest {

    public ListarShoppingsRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override
    public Object parseResponse(String response) throws JSONException {
        // A reply that is not a JSON array throws JSONException; an empty array yields an empty
        // list.
        JSONArray json = new JSONArray(response);
        ArrayList<StoreInfo> shoppings = new ArrayList<StoreInfo>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject shopping = json.getJSONObject(i);
            shoppings.add(new StoreInfo(shopping));
        }

        return shoppings;
    }

    @Override
    protected void checkStatus(int status, String response)
        throws ErroConexaoException, JSONException {
        if (status == 400) {
            // For errors ["x","y"] the message is "x\ny"; a missing or null errors key leaves it
            // empty.
            String errorIndicator = "";
            JSONObject json = new JSONObject(response);
            if (!json.isNull("errors") ) {
                JSONArray array = json.getJSONArray("errors");
                for (int i = 0; i < array.length(); i++) {
                    if (!errorIndicator.isEmpty()) {
                        errorIndicator += "\n";
                    }
                    errorIndicator += array.getString(i);
                }
            }
            throw new ErroConexaoException(-400, errorIndicator);
        } else {
            super.checkStatus(status, response);
        }
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getPath() {
        return "/api/v1/conf/shopping/";
    }

    @Override
    protected boolean useCache() {
        // With true, SessionRequest.getHeaders adds only-if-cached with max-stale of 2419200
        // seconds (60*60*24*28, i.e. 28 days) when there is no network, letting the list load from
        // cache offline.
        return true;
    }
}
