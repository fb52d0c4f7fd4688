/*
 * Signs a user in by posting login, password and token as a UTF-8 form, never from cache. It turns
 * the reply's "cliente" into a Cliente and keeps the raw reply text for getRawResponse. Status 401
 * becomes -401, and 400 becomes -400 with the server's error list joined by newlines.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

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

public class SignInRequest extends SessionRequest {
	private String rawResponse;
	private String login, senha, token;

	public SignInRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
	}
	
	/**
	 * Unlike the loyalty requests, this version propagates JSONException when the body is not JSON
	 * or has no "errors" array, so such a 400 surfaces as a JSON error rather than -400. Entries
	 * are converted with toString, so numbers or objects are accepted too.
	 */
	private String extractErrors(String json) throws JSONException {
		JSONObject jsonObject= new JSONObject(json);
		JSONArray jsonArrayErrors= jsonObject.getJSONArray("errors");
		
		String errorString= "";
		for(int i = 0; i < jsonArrayErrors.length(); i++){
			if(i!=0){
				errorString= errorString + "\n";
			}
			errorString= errorString + jsonArrayErrors.get(i).toString();
		}
		return errorString;
	}
	
	@Override
	protected Object parseResponse(String toParse) throws ErroConexaoException, JSONException {
		// This is saved before the check, so getRawResponse also returns the reply text when the
		// reply lacks "cliente"; it stays null until parseResponse runs.
		rawResponse= toParse;
		if (new JSONObject(toParse).isNull("cliente")) {
			throw new ErroConexaoException(-1001);
		}
		JSONObject jsonObject= new JSONObject(toParse).getJSONObject("cliente");
		Cliente cliente= new Cliente(jsonObject);
		return cliente;
	}
	
	public void setToken(String token){
		this.token = token;
	}
	
	public void setLogin(String login){
		this.login= login;
	}
	
	public void setSenha(String senha){
		this.senha= senha;
	}

	@Override
	protected HttpEntity getEntity() {
		List<NameValuePair> nameValuePairList= new ArrayList<NameValuePair>();
		nameValuePairList.add(new BasicNameValuePair("login", login));
		nameValuePairList.add(new BasicNameValuePair("senha", senha));
		nameValuePairList.add(new BasicNameValuePair("token", token));
		try {
			return new UrlEncodedFormEntity(nameValuePairList,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw rethrow(e);
		}
	}
	
	public String getRawResponse(){
		return rawResponse;
	}
	
	@Override
	protected void checkStatus(int status, String response) throws ErroConexaoException, JSONException {
		if (status == 401) {
			throw new ErroConexaoException(-401);
		}else if (status == 400) {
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
		return "/conta/sign_in.json";
	}

	@Override
	protected boolean useCache() {
		return false;
	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
