/*
 * Lists payments for an establishment from the parking service and maps each entry of the
 * "pagamentos" array to a ParkingTicket2. The whole query is carried in the URL: the base URL
 * resource, then the establishment id, then a key hashed from that id by CardUtils. The method is
 * POST, but getEntity returns null, so the request sends no body. A missing "pagamentos" array
 * throws JSONException, and an empty one gives an empty list.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ParkingTicket2;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsQueryRequest extends HttpTask {
    private String establishmentId;

    public PaymentsQueryRequest(ConnectionListener listener, String establishmentId) {
        super(listener);
        this.establishmentId = establishmentId;
    }

    @Override
    public Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject root = new JSONObject(response);
        JSONArray raiz = root.getJSONArray("pagamentos");
        List<ParkingTicket2> ret = new ArrayList<ParkingTicket2>();
        for (int i = 0; i < raiz.length(); i++) {
            JSONObject  objeto = raiz.getJSONObject(i);
            ParkingTicket2 payment = new ParkingTicket2(objeto);
            ret.add(payment);
        }
        return ret;
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    protected String getPath() {
        return "/consultarPagamentos"
                + "/anid/" + establishmentId
                + "/apiKey/" + CardUtils.hashWithApiKey(establishmentId);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
