/*
 * Sends a POST to the account-deletion path with the session cookie, and turns a 400 reply into an
 * ErroConexaoException whose message joins the server's error strings. Every other status goes to
 * the SessionRequest check.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDeletionRequest extends SessionRequest {
	public AccountDeletionRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
	}
	
	@Override
	protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
		// For {"errors":["a","b"]} the message is "a\nb". Null entries are skipped, and a missing
		// or null errors field gives an empty message.
		if (statusCode == 400) {
			JSONObject jObjectError = new JSONObject(response);
			StringBuilder stringBuilder = new StringBuilder();
			if(!jObjectError.isNull("errors")) {
				JSONArray errors = jObjectError.getJSONArray("errors");
				for (int i = 0; i < errors.length(); i++) {
					if (errors.isNull(i)) {
						continue;
					}
					stringBuilder.append(errors.getString(i));
					if(i < errors.length() - 1) {
						stringBuilder.append('\n');
					}
				}
			}
			throw new ErroConexaoException(-400, stringBuilder.toString());
			
		}
		super.checkStatus(statusCode, response);
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPath() {
		return "/conta/solicitar_exclusao.json";
	}
}
