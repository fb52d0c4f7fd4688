/*
 * Fetches the client's loyalty statement with a GET that carries the session cookie, and returns
 * it as a Cliente built from the reply's cliente object. A 400 status becomes ErroConexaoException
 * -400 with the server's error strings. Other statuses go to the SessionRequest check.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Cliente;

public class LoyaltyStatementRequest extends SessionRequest {
	public LoyaltyStatementRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
	}
	
	/**
	 * Joins the errors array one entry per line, so {"errors":["a","b"]} gives "a\nb". A missing
	 * errors key gives "", and a malformed body is caught, which returns what was built so far.
	 */
	private String parseErrors(String response) {
		String strRet = "";
		try {
			JSONObject jObj = new JSONObject(response);
			if (!jObj.isNull("errors")) {
				JSONArray arr = jObj.getJSONArray("errors");
				for (int j = 0; j < arr.length(); j++) {
					if (!strRet.equalsIgnoreCase("")) {
						strRet += "\n";
					}
					strRet += arr.getString(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strRet;
	}
	
	@Override
	protected Object parseResponse(String responseBody) throws ErroConexaoException, JSONException {
		if (new JSONObject(responseBody).isNull("cliente"))
			throw new ErroConexaoException(-1001);
		
		JSONObject clienteJSON = new JSONObject(responseBody).getJSONObject("cliente");
		Cliente cliente = new Cliente(clienteJSON);
		return cliente;
	}
	
	@Override
	protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
		if (statusCode == 400) {
			throw new ErroConexaoException(-400, parseErrors(response));
		}
		
		super.checkStatus(statusCode, response);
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
		return "/fidelidade/extrato.json";
	}
	
	@Override
	protected boolean useCache() {
		return false;
	}
}
