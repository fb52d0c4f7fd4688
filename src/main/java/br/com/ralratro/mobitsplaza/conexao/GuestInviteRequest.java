/*
 * Posts an invitation to the loyalty program under a cookie given by the caller. The cookie is
 * sent as the Cookie header on top of the headers the parent supplies, and the reply's "cliente"
 * is returned as a Cliente. Errors map as in the join request: 400 becomes -400 with
 * newline-joined messages, and a 208 only checks that "cliente" is present.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestInviteRequest extends SessionRequest {
	
	private String inviteCookie;
	
	public GuestInviteRequest(ConnectionListener listener, String cookie) {
		// The one-argument parent constructor is used; the cookie is kept here and applied in
		// getHeaders instead.
		super(listener);
		this.inviteCookie= cookie;
	}
	
	private String extractErrors(String json) {
		String errors= "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(!jsonObject.isNull("errors")){
				JSONArray jsonArray = jsonObject.getJSONArray("errors");
				for(int i = 0; i < jsonArray.length(); i++){
					if(!errors.equalsIgnoreCase("")){
						errors= errors + "\n";
					}
					errors = errors + jsonArray.getString(i);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errors;
	}
	
	@Override
	protected Object parseResponse(String toParse) throws ErroConexaoException, JSONException {
		
		if (new JSONObject(toParse).isNull("cliente")) {
			throw new ErroConexaoException(-1001, "");
		}
		
		JSONObject jsonObject= new JSONObject(toParse).getJSONObject("cliente");
		Cliente cliente= new Cliente(jsonObject);
		return cliente;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> mapHeaders= super.getHeaders();
		// A null map from the parent is replaced so the Cookie can still be added; an existing
		// Cookie entry is overwritten.
		if(mapHeaders== null)mapHeaders= new HashMap<String, String>();
			
		mapHeaders.put("Cookie", inviteCookie);
		return mapHeaders; 
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}
	
	@Override
	protected void checkStatus(int status, String response) throws ErroConexaoException, JSONException {
		if (status == 208) {
			parseResponse(response);
		} else if (status == 400) {
			throw new ErroConexaoException(-400, extractErrors(response));
		} else {
			super.checkStatus(status, response);
		}	
	}
	
	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPath() {
		return "/fidelidade/convidado.json";
	}
}
