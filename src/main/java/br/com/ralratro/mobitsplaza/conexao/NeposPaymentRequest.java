/*
 * Submits a parking payment as JSON to a separate service whose base URL comes from the
 * base_url_nepos resource, and returns a PaymentReceipt read from the reply. Callers fill the
 * card, user and payment fields through the setters before the task runs, because getEntity reads
 * all of them when it builds the body. The reply's nepos object decides the outcome: a false
 * response flag becomes an ErroConexaoException whatever the HTTP status was. getRequestBody and
 * getResponseBody return the exchanged text with document and pan removed.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.PaymentReceipt;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NeposPaymentRequest extends HttpTask {
	private String numeroCartao;
	private String pan;
	private String token;
	private String idUsuario;
	private String documento;
	private String dataHoraValidar;
	private String idCardEstacionamento;
	private String idNepos;
	private int valorPagamento;
	private int tipoCaptura;
	private boolean cript;
	
	public NeposPaymentRequest(ConnectionListener listener) {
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
		// super.getHeaders is not consulted, so this map holds just the Content-Type header.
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
			// The body is {"nepos":{"user":{token,idUsuario,documento}, numeroCartao, tipoCaptura,
			// dataHoraValidar, idCardEstacionamento, valorPagamento, pan, cript, idNepos, idEc}}.
			// Unset String fields are null and put drops them. The int and boolean fields always
			// appear, defaulting to 0 and false.
			JSONObject requestBody = new JSONObject();
			JSONObject nepos = new JSONObject();
			JSONObject user = new JSONObject();
			
			user.put("token", token);
			user.put("idUsuario", idUsuario);
			user.put("documento", documento);
			nepos.put("user", user);
			
			nepos.put("numeroCartao", numeroCartao);
			nepos.put("tipoCaptura", tipoCaptura);
			nepos.put("dataHoraValidar", dataHoraValidar);
			nepos.put("idCardEstacionamento", idCardEstacionamento);
			nepos.put("valorPagamento", valorPagamento);
			nepos.put("pan", pan);
			nepos.put("cript", cript);
			nepos.put("idNepos", idNepos);
			// idEc is the establishment id from an integer resource, read through the application
			// context.
			nepos.put("idEc", RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
			requestBody.put("nepos", nepos);
			
			return new StringEntity(requestBody.toString(), getCharset());
		} catch (Throwable t) {
			// A JSONException or encoding failure reaches the caller of getEntity unchanged.
			throw rethrow(t);
		}
	}
	
	@Override
	public String getRequestBody() {
		String requestBodyString = super.getRequestBody();
		 // documento and pan are removed from a reparsed copy of the sent body. If the body is not
		 // JSON or lacks nepos.user, an empty string is returned instead.
		 try {		
			 JSONObject requestBody = new JSONObject(requestBodyString);
		     requestBody.getJSONObject("nepos").getJSONObject("user").remove("documento");
		     requestBody.getJSONObject("nepos").remove("pan");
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
			 // Only nepos.pan is removed. A reply without a nepos object makes getJSONObject
			 // throw, and the method then returns an empty string.
			 JSONObject responseBody = new JSONObject(responseBodyString);
		     responseBody.getJSONObject("nepos").remove("pan");
		     responseBodyString = responseBody.toString();
		 } catch (Exception e) {
			 responseBodyString = null;
		 }
		  
		 return (responseBodyString != null ? responseBodyString : "");
	}

	@Override
	protected String getUrl() {
		// Replaces the default URL, so this request goes to the nepos base URL plus /pagamento.
		return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_nepos) + getPath();
	}
	
	@Override
	protected Object parseResponse(String responseBody) throws ErroConexaoException, JSONException {
		if (new JSONObject(responseBody).isNull("nepos"))
			throw new ErroConexaoException(-1001);
		
		JSONObject jsonPaymentResult = new JSONObject(responseBody).getJSONObject("nepos");
		
		// getBoolean throws JSONException if response is missing. The checks run in this order:
		// sessaoInvalida true gives -401 "sessão expirada"; otherwise a non-empty message gives
		// -422 with that text; otherwise a plain -422.
		if (!jsonPaymentResult.getBoolean("response")) {
			if (!jsonPaymentResult.isNull("sessaoInvalida") && jsonPaymentResult.getBoolean("sessaoInvalida")) {
				throw new ErroConexaoException(-401, "sessão expirada");
			} else if (!jsonPaymentResult.isNull("message") && !jsonPaymentResult.getString("message").equalsIgnoreCase("")) {
				throw new ErroConexaoException(-422, jsonPaymentResult.getString("message"));
			} else
				throw new ErroConexaoException(-422);
		}
		
		PaymentReceipt paymentComprovante = new PaymentReceipt();
		paymentComprovante.readJson(jsonPaymentResult);
		return paymentComprovante;
	}
	
	public void setDataHoraValidar(String dataHoraValidar) {
		this.dataHoraValidar = dataHoraValidar;
	}
	
	public void setIdNepos(String idNepos) {
		this.idNepos = idNepos;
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
