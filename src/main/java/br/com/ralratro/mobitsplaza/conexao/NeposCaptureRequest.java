/*
 * Sends a card capture request to the Nepos service: it POSTs a JSON body {"nepos": {...}} holding
 * the user token and id, card number, capture type and establishment id, and returns a
 * CaptureResult stamped with the capture type. Callers set the four fields through the setters
 * before the request runs, because getEntity reads them only when it builds the body; captureType
 * stays 0 if it is never set. The URL is the Nepos base URL resource followed by the fixed path. A
 * reply without "nepos" gives code -1001, and a false "response" gives -401 for an invalid session
 * or -422 otherwise.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.CaptureResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NeposCaptureRequest extends HttpTask {
	private String cardNumber;
	private String userId;
	private String token;
	private int captureType;
	
	public void setCaptureType(int captureType) {
		this.captureType = captureType;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public NeposCaptureRequest(ConnectionListener listener) {
		super(listener);
	}
	
	@Override
    protected Map<String,String> getHeaders() {
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("Content-Type", "application/json");
        return httpHeaders;
    }
	
	@Override
	protected HttpEntity getEntity() {
        try {
            JSONObject raiz = new JSONObject();
            JSONObject das = new JSONObject();
            
            JSONObject user = new JSONObject();
			user.put("token", token);
			user.put("idUsuario", userId);
			das.put("user", user);
			das.put("numeroCartao", cardNumber);
			das.put("tipoCaptura", captureType);
			// idEc is read from an integer resource each time the body is built, not kept in a
			// field.
			das.put("idEc", RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
			raiz.put("nepos", das);

			String params = raiz.toString();
            return new StringEntity(params, getCharset());
        } catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	@Override
	protected String getUrl() {
		return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_nepos) + getPath();
	}
	
	@Override
	protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
		super.checkStatus(statusCode, response);
	}

	@Override
	protected Object parseResponse(String response) throws ErroConexaoException, JSONException {

        JSONObject root = new JSONObject(response);
        if(root.isNull("nepos")) {
        	throw new ErroConexaoException(-1001);
        }
        JSONObject neposResponse = new JSONObject(response).getJSONObject("nepos");
        if(!neposResponse.getBoolean("response")) {
        	// sessaoInvalida is optional; it counts only when it is present, non-null and true,
        	// and it is checked before the message.
        	if( !neposResponse.isNull("sessaoInvalida") && neposResponse.getBoolean("sessaoInvalida") ) {
            	throw new ErroConexaoException(-401, "sessão expirada");
            }
        	// An empty message string is treated like a missing one, e.g.
        	// {"response":false,"message":""} yields ErroConexaoException(-422) with no text.
        	if(!neposResponse.isNull("message") && !(neposResponse.getString("message").equalsIgnoreCase("")))  {
        		throw new ErroConexaoException(-422, neposResponse.getString("message"));
        	} else {
				throw new ErroConexaoException(-422);
			}
        }

		CaptureResult ret = new CaptureResult(neposResponse);
		// The capture type is not read from the reply, so the value that was sent is copied onto
		// the result for callers.
		ret.setCaptureType(captureType);
		return ret;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPath() {
		return "/consulta/estacionamento";
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
