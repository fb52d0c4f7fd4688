/*
 * Submits a parking payment as JSON to the service at the base_url_ntk resource, and returns a
 * FlatPaymentReceipt built from the reply. The request wraps its fields in a mob2all object, while
 * the reply is read from a mobile2all object. The setters must fill the card, user and payment
 * fields before getEntity builds the body. A false response flag in the reply becomes an
 * ErroConexaoException whatever the HTTP status was. getRequestBody and getResponseBody return the
 * exchanged text with document and pan removed.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.FlatPaymentReceipt;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NtkPaymentRequest extends HttpTask {
	private String numeroCartao;
	private String pan;
	private String token;
	private String idUsuario;
	private String documento;
	private String dataHoraValidar;
	private String idCardEstacionamento;
	private String idMob2all;
	private int valorPagamento;
	private int tipoCaptura;
	private boolean cript;
	
	public NtkPaymentRequest(ConnectionListener listener) {
		super(listener);
	}
	
	/**
	 * Adds no status handling of its own; every status goes to HttpTask.
	 */
	@Override
	protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
		super.checkStatus(statusCode, response);
	}
	
	@Override
	protected String getMethod() {
		return "POST";
	}
	
	public void setValorPagamento(int valorPagamento) {
		this.valorPagamento = valorPagamento;
	}

	public void setDocumento(String documento) {
		this.documento = documento;
	}

	public void setIdCardEstacionamento(String idCardEstacionamento) {
		this.idCardEstacionamento = idCardEstacionamento;
	}

	@Override
	protected Map<String, String> getHeaders() {
		// super.getHeaders is not consulted, so only the Content-Type header is in this map.
		Map<String, String> requestProperties = new HashMap<String, String>();
		requestProperties.put("Content-Type", "application/json");
		return requestProperties;
	}
	
	public void setIdUsuario(String id) {
		this.idUsuario = id;
	}
	
	public void setPan(String pan) {
		this.pan = pan;
	}
	
	@Override
	protected HttpEntity getEntity() {
		try {
			// The body is {"mob2all":{"user":{token,idUsuario,documento}, numeroCartao,
			// tipoCaptura, dataHoraValidar, idCardEstacionamento, valorPagamento, pan, cript,
			// idMob2all, idEc}}. Null String fields are dropped by put. valorPagamento,
			// tipoCaptura and cript always appear, defaulting to 0, 0 and false.
			JSONObject requestBody = new JSONObject();
			JSONObject mob2all = new JSONObject();
			JSONObject user = new JSONObject();
			
			user.put("token", token);
			user.put("idUsuario", idUsuario);
			user.put("documento", documento);
			mob2all.put("user", user);
			
			mob2all.put("numeroCartao", numeroCartao);
			mob2all.put("tipoCaptura", tipoCaptura);
			mob2all.put("dataHoraValidar", dataHoraValidar);
			mob2all.put("idCardEstacionamento", idCardEstacionamento);
			mob2all.put("valorPagamento", valorPagamento);
			mob2all.put("pan", pan);
			mob2all.put("cript", cript);
			mob2all.put("idMob2all", idMob2all);
			// idEc comes from the NTK establishment integer resource, read through the application
			// context.
			mob2all.put("idEc", RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_ntk));
			requestBody.put("mob2all", mob2all);
			
			return new StringEntity(requestBody.toString(), getCharset());
		} catch (Throwable t) {
			// JSON or encoding failures leave getEntity unchanged and undeclared.
			throw rethrow(t);
		}
	}
	
	@Override
	public String getRequestBody() {
		String requestBodyString = super.getRequestBody();
		 // documento and pan are removed under mob2all. If the text is not JSON or that path is
		 // missing, an empty string is returned.
		 try {		
			 JSONObject requestBody = new JSONObject(requestBodyString);
		     requestBody.getJSONObject("mob2all").getJSONObject("user").remove("documento");
		     requestBody.getJSONObject("mob2all").remove("pan");
		     requestBodyString = requestBody.toString();
		 } catch (Exception e) {
			 requestBodyString = null;
		 }
		  
		 return (requestBodyString != null ? requestBodyString : "");
	}
	
	@Override
	public String getResponseBody() {
		String responseBodyString = super.getResponseBody();
		 try {		
			 // The reply is read under mobile2all, the same key parseResponse uses. If that object
			 // is missing, the method returns an empty string.
			 JSONObject responseBody = new JSONObject(responseBodyString);
		     responseBody.getJSONObject("mobile2all").remove("pan");
		     responseBodyString = responseBody.toString();
		 } catch (Exception e) {
			 responseBodyString = null;
		 }
		  
		 return (responseBodyString != null ? responseBodyString : "");
	}

	@Override
	protected String getUrl() {
		// The URL is the NTK base URL plus /pagamento, not the default URL.
		return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_ntk) + getPath();
	}
	
	@Override
	protected Object parseResponse(String responseBody) throws ErroConexaoException, JSONException {
		if (new JSONObject(responseBody).isNull("mobile2all"))
			throw new ErroConexaoException(-1001);
		
		JSONObject jsonPaymentResult = new JSONObject(responseBody).getJSONObject("mobile2all");
		
		// A missing response key throws JSONException. sessaoInvalida true gives -401 "sessão
		// expirada". Otherwise a non-empty message gives -422 with that text, and anything else
		// gives a plain -422.
		if (!jsonPaymentResult.getBoolean("response")) {
			if (!jsonPaymentResult.isNull("sessaoInvalida") && jsonPaymentResult.getBoolean("sessaoInvalida")) {
				throw new ErroConexaoException(-401, "sessão expirada");
			} else if (!jsonPaymentResult.isNull("message") && !jsonPaymentResult.getString("message").equalsIgnoreCase("")) {
				throw new ErroConexaoException(-422, jsonPaymentResult.getString("message"));
			} else
				throw new ErroConexaoException(-422);
		}
		
		// The receipt receives the whole mobile2all object of a successful reply.
		FlatPaymentReceipt paymentComprovante = new FlatPaymentReceipt();
		paymentComprovante.readJson(jsonPaymentResult);
		return paymentComprovante;
	}
	
	public void setDataHoraValidar(String dataHoraValidar) {
		this.dataHoraValidar = dataHoraValidar;
	}
	
	public void setIdMob2all(String idMob2all) {
		this.idMob2all = idMob2all;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setCript(boolean cript) {
		this.cript = cript;
	}
	
	public void setTipoCaptura(int tipoCaptura) {
		this.tipoCaptura = tipoCaptura;
	}

	public void setNumeroCartao(String numero) {
		this.numeroCartao = numero;
	}

	@Override
	protected String getPath() {
		return "/pagamento";
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
