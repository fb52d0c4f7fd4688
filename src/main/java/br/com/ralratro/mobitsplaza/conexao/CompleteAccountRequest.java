/*
 * Posts the client's account data as a JSON body, with a token added, and returns the Cliente from
 * the reply. The request JSON comes from the constructor, and the token must be set with setToken
 * before getEntity reads it. Statuses 401, 409, 422 and 423 become ErroConexaoException with the
 * negated code. A 422 also carries field errors, labelled through localized string resources.
 * Other statuses go to SessionRequest.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.StringUtils;

/**
 * Requisição para completar a conta do cliente.
 */
public class CompleteAccountRequest extends SessionRequest {
	private String requestJson;
	private String token;
	/**
	 * Used only to look up validacao_<field> string resources when 422 errors are formatted.
	 */
	private Context context;
	
	public CompleteAccountRequest(Context context, ConnectionListener listener, String cookie, String requestJson) {
		super(listener, cookie);
		this.requestJson = requestJson;
		this.context = context;
	}
	
	/**
	 * Converte o JSON de erros retornado pelo servidor em uma String com as mensagens de erro.
	 * 
	 * @param response resposta do servidor como uma String.
	 */
	private String parseValidationErrors(String response) {
		if (response == null)
			return "";
		
		String strRet = "";
		
		// Each key is a field that holds an array of messages, and each message becomes one line.
		// For example, {"nome_completo":["vazio"]} with no validacao_nome_completo resource gives
		// "Nome completo: vazio". A value that is not an array throws JSONException, which is
		// caught, so the lines built so far are returned.
		try {
			JSONObject data = new JSONObject(response);
			Iterator<?> i = data.keys();
			while (i.hasNext()) {
				String key = (String)i.next();
				if (data.isNull(key))
					continue;
				
				JSONArray arr = data.getJSONArray(key);
				for (int j = 0; j < arr.length(); j++) {
					if (!strRet.equalsIgnoreCase("")) {
						strRet += "\n";
					}
					// Usa o nome localizado do campo, se existir o recurso "validacao_<campo>"
					int id = context.getResources().getIdentifier("validacao_" + key, "string", context.getPackageName());
					String keyLocal = "";
					if (id > 0)
						keyLocal = context.getString(id);
					else
						keyLocal = StringUtils.capitalizeFirstLetter(key.replace("_", " "));
					strRet += keyLocal + ": " + arr.getString(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return strRet;
	}
	
	@Override
	protected Object parseResponse(String responseBody) throws ErroConexaoException, JSONException {
		// A missing or null cliente key gives error code -1001 instead of a Cliente.
		if (new JSONObject(responseBody).isNull("cliente"))
			throw new ErroConexaoException(-1001);
		
		JSONObject clienteJSON = new JSONObject(responseBody).getJSONObject("cliente");
		Cliente cliente = new Cliente(clienteJSON);
		return cliente;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	@Override
	protected Map<String, String> getHeaders() {
		// Adds the JSON content type to whatever map SessionRequest supplies.
		Map<String, String> headers = super.getHeaders();
		headers.put("Content-Type", "application/json");
		return headers;
	}

	@Override
	protected HttpEntity getEntity() {
		try {
			JSONObject cliente = new JSONObject(requestJson);
			// put with a null token removes the key, so an unset token is left out of the body.
			cliente.put("token", token);
			return new StringEntity(cliente.toString(), "UTF-8");
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	@Override
	protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
		if (statusCode == 401) { // Não autorizado
			throw new ErroConexaoException(-401);
		} else if (statusCode == 409) { // Conflito
			throw new ErroConexaoException(-409);
		} else if (statusCode == 422) { // Erro de validação
			throw new ErroConexaoException(-422, parseValidationErrors(response));
		} else if(statusCode == 423) {
			throw new ErroConexaoException(-423);
		}
		
		super.checkStatus(statusCode, response);
	}

	@Override
	protected boolean useCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPath() {
		return "/conta/completar.json";
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
