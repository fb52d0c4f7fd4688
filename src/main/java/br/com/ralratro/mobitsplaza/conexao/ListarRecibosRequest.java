/*
 * Lists the customer's receipts with a GET on the receipts endpoint and parses the reply, a JSON
 * array of wrappers each holding a recibo object, into a list of Invoice. 400 replies become
 * ErroConexaoException carrying the server's error messages.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Invoice;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listar todos os recibos do cliente
 * <br/>
 */

public class ListarRecibosRequest extends SessionRequest {

    public ListarRecibosRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override
    protected ArrayList<Invoice> parseResponse(String response) throws JSONException {
        // The reply must be a JSON array; an empty array gives an empty list.
        JSONArray json = new JSONArray(response);
        ArrayList<Invoice> arrayList = new ArrayList<Invoice>();

        for (int i = 0; i < json.length(); i++) {

            JSONObject jsonObject = json.getJSONObject(i);
            // Every element must have a recibo object, otherwise JSONException aborts the whole
            // list.
            JSONObject jsonInvoice = jsonObject.getJSONObject("recibo");

            try {
                arrayList.add(new Invoice(jsonInvoice));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    @Override
    protected void checkStatus(int status, String response)
        throws ErroConexaoException, JSONException {
        if (status == 400) {
            // Example: errors ["a","b"] becomes "a\nb"; with no errors key the message is empty.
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
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    protected String getPath() {
        return "/fidelidade/recibos.json";
    }

    @Override
    protected boolean useCache() {
        // With false, SessionRequest.getHeaders never asks for a cached copy when offline.
        return false;
    }
}
