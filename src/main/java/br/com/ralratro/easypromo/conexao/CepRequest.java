/*
 * Looks up an address for a postal code with a GET to /cep/ followed by the code, sending the
 * stored token as Cookie plus a fixed MP_EASYPROMO_TOTEM header, and reduces the JSON reply to a
 * map of address fields.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.easypromo.model.UserData;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CepRequest extends ApiTask {
	private Context contexto;
	private String cep;

	public CepRequest(Context context, Listener listener, String cep) {
		super(context, listener);
		
		this.cep = cep;
		this.contexto = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object parseResponse(String response) throws JSONException {
		JSONObject json;
		Map<String, String> map;
		
		Log.i(CepRequest.class.getSimpleName(), response);
		
		// Keys in the map match the JSON keys. A field that is missing or null is left out of the
		// map rather than stored as null, so callers must expect absent keys. Example: a reply
		// with only cidade and estado gives a two-entry map.
		json = new JSONObject(response);
		map = new HashMap<String, String>();
		
		if(!json.isNull("tipo_logradouro"))
			map.put("tipo_logradouro", json.getString("tipo_logradouro"));
	
		if(!json.isNull("logradouro"))
			map.put("logradouro", json.getString("logradouro"));
		
		if(!json.isNull("bairro"))
			map.put("bairro", json.getString("bairro"));
		
		if(!json.isNull("cidade"))
			map.put("cidade", json.getString("cidade"));
		
		if(!json.isNull("estado"))
			map.put("estado", json.getString("estado"));
			
		return map;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Map.Entry<String, String>[] getHeaders() {
		return new Map.Entry[]{new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(contexto).getToken()), new AbstractMap.SimpleEntry<String, String>("MP_EASYPROMO_TOTEM", "1") };
	}
	
	@Override
	protected String getPath() {
		return "/cep/" + cep;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String getBody() {
		return null;
	}
}
