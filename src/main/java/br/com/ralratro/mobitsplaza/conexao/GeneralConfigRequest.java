/*
 * Fetches the general app settings with a GET whose response body is AES-encrypted text.
 * parseResponse decrypts it through StringUtils, parses the result as JSON, applies it to the
 * ConfiguracaoApp instance and returns that instance.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.ConfiguracaoApp;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralConfigRequest extends SessionRequest {

	public GeneralConfigRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
	}

	@Override
	protected Object parseResponse(String responseBody) throws JSONException {
		Context context = RalratroPlazaApplication.getContext();
		// The application context is used because the constructor receives none. If the decrypted
		// text is not a JSON object, the JSONObject constructor throws JSONException.
		String valorDescrypt = StringUtils.decryptAes(context, responseBody);
		ConfiguracaoApp configuracaoApp = ConfiguracaoApp.getInstance(context);
		JSONObject gerais = new JSONObject(valorDescrypt);
		configuracaoApp.atualizar(gerais);
		return configuracaoApp;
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
		return "/api/v1/conf/gerais.json?plataforma=android";
	}

	@Override
	protected boolean useCache() {
		return false;
	}
}
