/*
 * Posts an NTK JSON string and a token as a URL-encoded form under the session cookie, and returns
 * the Cliente found in the reply. setNtkJson and setToken must run before the body is built. A 401
 * status becomes -401, a 409 becomes -409 with the server's error list, and other statuses go to
 * SessionRequest.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Cliente;

public class NtkJsonRequest extends SessionRequest {
	private String ntkJson;
	private String token;

	public NtkJsonRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
	}
	
	/**
	 * Each element of errors is turned into text with toString and the results are joined by
	 * newlines, so ["a", 3] gives "a\n3". Unlike the other error parsers here, a missing errors
	 * array throws JSONException out of checkStatus.
	 */
	private String parseErrors(String response) throws JSONException {
		String retorno = "";
		
		JSONObject data = new JSONObject(response);
		JSONArray erroresJSON = data.getJSONArray("errors");
		for (int i = 0; i < erroresJSON.length(); i++) {
			if (i != 0)
				retorno += "\n";
			
			retorno += erroresJSON.get(i).toString();
		}
		
		return retorno; 
	}

	@Override
	protected Object parseResponse(String responseBody) throws ErroConexaoException, JSONException {
		// A missing or null cliente gives -1001.
		if (new JSONObject(responseBody).isNull("cliente"))
			throw new ErroConexaoException(-1001);

		JSONObject clienteJSON = new JSONObject(responseBody).getJSONObject("cliente");
		Cliente cliente = new Cliente(clienteJSON);
		return cliente;
	}

	public void setNtkJson(String ntkJson) {
		this.ntkJson = ntkJson;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	protected HttpEntity getEntity() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The form fields ntk_json and token are encoded as UTF-8. An encoding exception from
			// UrlEncodedFormEntity is rethrown unchanged.
			params.add(new BasicNameValuePair("ntk_json", ntkJson));
			params.add(new BasicNameValuePair("token", token));
			return new UrlEncodedFormEntity(params, "UTF-8");
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
		if (statusCode == 401) // Não autorizado
			throw new ErroConexaoException(-401);
		else if (statusCode == 409) // Conflito
			throw new ErroConexaoException(-409, parseErrors(response));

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
		return "/conta/ntk.json";
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
