/*
 * Lists parking payments for a tag through an authenticated GET and maps each entry of
 * "permanencia_pagamentos" to a ParkingTicket. The tag is fixed at construction and concatenated
 * as stored into the query string, next to per_page=10000. A missing array makes getJSONArray
 * throw JSONException, while an empty array yields an empty list.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.ParkingTicket;

public class ParkingPaymentsRequest extends AuthenticatedRequest {
	private String tag;

	public ParkingPaymentsRequest(ConnectionListener listener, Application mainApp, String tag) {
		super(listener, mainApp);
		this.tag = tag;
	}

	@Override
	public Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject root = new JSONObject(response);
        JSONArray raiz = root.getJSONArray("permanencia_pagamentos");
        List<ParkingTicket> ret = new ArrayList<ParkingTicket>();
        for (int i = 0; i < raiz.length(); i++) {
            // Entries are converted in array order, so the list keeps the server's order.
            JSONObject  objeto = raiz.getJSONObject(i);
            ParkingTicket payment = new ParkingTicket(objeto);
            ret.add(payment);
        }
        return ret;
	}

	@Override
	protected String getPath() {
		return "/permanencia_pagamentos?tag=" + tag + "&per_page=10000";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}
}
