/*
 * Queries the parking service for a card. getEntity nests the user token and id, card number,
 * capture type and the configured establishment id under "mob2all", and parseResponse reads the
 * "mobile2all" object of the reply. A false "response" flag becomes an ErroConexaoException: -401
 * for an invalid session, otherwise -422 with the server message when one is given. A successful
 * reply yields a ParkingQueryResult tagged with the capture type that was sent.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.ParkingQueryResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingQueryRequest extends HttpTask {

	/**
	 * captureType is 0 until setCaptureType is called; it is both sent in the body and copied onto
	 * the result.
	 */
	private int captureType;
	private String userId, token, cardNumber;
	
	public ParkingQueryRequest(ConnectionListener listener) {
		super(listener);
	}

    @Override
    protected void checkStatus(int status, String response) throws ErroConexaoException, JSONException {
        // No status handling is added here; every status goes to the parent check.
        super.checkStatus(status, response);
    }

    public void setUserId(String userId){
		this.userId= userId;
	}
	
	public void setCardNumber(String cardNumber){
		this.cardNumber= cardNumber;
	}
		
	public void setToken(String token){
		this.token= token;
	}
	
	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> mapHeaders= new HashMap<String, String>();
		
		mapHeaders.put("Content-Type", "application/json");
		return mapHeaders;
	}

	@Override
	protected HttpEntity getEntity() {
		try {
			JSONObject objParams= new JSONObject();
			JSONObject objMob2All= new JSONObject();
			JSONObject objUser= new JSONObject();
			// Unset string fields are null, and org.json leaves them out of the JSON.
			objUser.put("token", token);
			objUser.put("idUsuario", userId);
			objMob2All.put("user", objUser);
			objMob2All.put("numeroCartao", cardNumber);
			objMob2All.put("tipoCaptura", captureType);
			objMob2All.put("idEc", RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_ntk));
			objParams.put("mob2all", objMob2All);
			return new StringEntity(objParams.toString(), getCharset());
		}catch (JSONException e) {
			throw rethrow(e);
		}
	}	 
	
	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPath() {
		return "/consulta/estacionamento";
	}

	@Override
	protected String getUrl() {
		String baseUrl = RalratroPlazaApplication.getContext().getString(R.string.base_url_ntk);
		return  baseUrl+ getPath();
	}

	@Override
	protected Object parseResponse(String toParse) throws ErroConexaoException, JSONException {
		JSONObject jsonObject= new JSONObject(toParse);
		if (jsonObject.isNull("mobile2all")) {
			// A reply without "mobile2all" fails with -1001.
			throw new ErroConexaoException(-1001);
		}
		jsonObject= new JSONObject(toParse);
		JSONObject response= jsonObject.getJSONObject("mobile2all");
		
		// A missing "response" key throws JSONException rather than an ErroConexaoException.
		if (!response.getBoolean("response")) {
			if (!response.isNull("sessaoInvalida") && response.getBoolean("sessaoInvalida")) {
                throw new ErroConexaoException(-401, "sessão expirada");
            }else if(!response.isNull("message") && !response.getString("message").equalsIgnoreCase("")){
				throw new ErroConexaoException(-422, response.getString("message"));
			}else {
                throw new ErroConexaoException(-422);
            }
		}
		ParkingQueryResult parkingQueryResult= new ParkingQueryResult(response);
	 	parkingQueryResult.setCaptureType(captureType);
		return parkingQueryResult;
	}

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
