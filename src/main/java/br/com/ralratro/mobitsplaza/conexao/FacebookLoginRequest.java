/*
 * Exchanges a Facebook token and an app token for a Cliente by POSTing them as a UTF-8 form to
 * "/conta/facebook.json", with caching turned off. setFbToken and setToken have to be called
 * before the entity is built, since getEntity reads both fields at that point. Status 401 becomes
 * ErroConexaoException code -401, status 400 becomes code -400 carrying the server's error list,
 * and every other status goes on to SessionRequest's check. A successful body must contain a
 * "cliente" object, otherwise code -1001 is thrown.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.io.UnsupportedEncodingException;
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

public class FacebookLoginRequest extends SessionRequest {
	@Override
	protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
		if( statusCode == 401 )
			throw new ErroConexaoException(-401);
		else if( statusCode == 400 ) {
			// parseErrors runs only for status 400; if that body has no "errors" array, a
			// JSONException propagates instead of the -400 error.
			throw new ErroConexaoException(-400, parseErrors(response));
		} else
			super.checkStatus(statusCode, response);
	}
	/**
	 * Joins the "errors" entries with newlines and adds no trailing newline, e.g. ["a","b"] gives
	 * "a\nb" and an empty array gives "".
	 */
	private String parseErrors(String response) throws JSONException {
		JSONObject root = new JSONObject(response);
		JSONArray erros = root.getJSONArray("errors");
		StringBuilder ret = new StringBuilder();
		for( int i = 0; i < erros.length(); i++) {
			if( i != 0 ) ret.append("\n");
			// toString renders a nested object or array as its JSON text and a string as itself.
			ret.append(erros.get(i).toString());
		}
		return ret.toString();
	}

	@Override
	protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
		JSONObject root = new JSONObject(response);
		if( root.isNull("cliente") ) {
			throw new ErroConexaoException(-1001);
		}
		root = new JSONObject(response).getJSONObject("cliente");
		Cliente cliente = new Cliente(root);
		return cliente;
	}

	private String fbToken;
	private String token;
	
	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public FacebookLoginRequest(ConnectionListener listener, String caminho) {
		super(listener, caminho);
	}

	@Override
	protected HttpEntity getEntity() {
		try {
	   		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	   		pairs.add(new BasicNameValuePair("fb_token", fbToken));
	   		pairs.add(new BasicNameValuePair("token", token));

	   		return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; the exception is rethrown unchecked because getEntity declares no checked
			// exceptions.
			throw sneakyThrow(e);
		}
	}
	
	@Override
	protected String getMethod() {
		return "POST";
	}
	
	@Override
	protected String getPath() {
		return "/conta/facebook.json";
	}
	
	

	@Override
	protected boolean useCache() {
		return false;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
