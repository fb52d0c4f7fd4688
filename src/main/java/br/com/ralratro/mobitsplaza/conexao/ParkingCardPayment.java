/*
 * Pays for parking time with a credit card through an authenticated POST, and returns a
 * ParkingTicket loaded from the reply. The caller sets the transaction, the card data or a card
 * token, the consumer id and an optional document before the body is built. getEntity nests these
 * under permanencia_pagamento and adds invoice data (rps) only when a document is set. Errors come
 * from two places: statuses 422 and 502 are read from the error body, and a reply that reaches
 * parseResponse can still be rejected by its retorno_codigo. getRequestBody and getResponseBody
 * return the exchange with card, rps and card-token data removed.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.app.Application;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.ParkingTicket;
import br.com.ralratro.mobitsplaza.support.StringUtils;

public class ParkingCardPayment extends AuthenticatedRequest {
	private String transacao;
	private String token;
	private String consumerId;
	private String numero;
	private String portador;
	private String validade;
	private String codigoSeguranca;
	private String bandeira;
	/**
	 * When this is true and no token is set, the card is sent for tokenization together with a
	 * consumidor block.
	 */
	private boolean tokeniza;
	private String documento;

	public ParkingCardPayment(ConnectionListener listener, Application context) {
		super(listener, context);
	}

	@Override
	protected Object parseResponse(String responseBody) throws ErroConexaoException, JSONException {
		JSONObject response = new JSONObject(responseBody);
		// Only codes 4 and 6 are accepted; any other, such as "5", becomes -422 with
		// retorno_mensagem. A reply without retorno_codigo goes straight to the ticket, and a
		// non-numeric code throws NumberFormatException.
		if (!response.isNull("retorno_codigo")) {
			int statusCode = Integer.parseInt(response.getString("retorno_codigo"));
			if (statusCode != 4 && statusCode != 6)
				throw new ErroConexaoException(-422, response.getString("retorno_mensagem"));
		}

		ParkingTicket parkingTicket = new ParkingTicket();
		parkingTicket.loadFromJson(response);
		return parkingTicket;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public void setCodigoSeguranca(String codigoSeguranca) {
		this.codigoSeguranca = codigoSeguranca;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public void setPortador(String portador) {
		this.portador = portador;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setValidade(String validade) {
		this.validade = validade;
	}

	@Override
	protected HttpEntity getEntity() {
		try {
			JSONObject body = new JSONObject();
			body.put("transacao", transacao);
			JSONObject cartao = new JSONObject();
			// A null or empty token means the raw card data are sent. With a token, only the token
			// and the consumer (id and holder name) are sent in place of number, holder, expiry,
			// brand and the tokeniza flag.
			if (token == null || token.equals("")) {
				cartao.put("numero", numero);
				cartao.put("portador", portador);
				cartao.put("validade", validade);
				cartao.put("bandeira", bandeira);
				cartao.put("tokeniza", tokeniza);
				if (tokeniza) {
					JSONObject consumidor = new JSONObject();
					consumidor.put("id", consumerId);
					consumidor.put("nome", portador);
					cartao.put("consumidor", consumidor);
				}
			} else {
				cartao.put("token", token);
				JSONObject consumidor = new JSONObject();
				consumidor.put("id", consumerId);
				consumidor.put("nome", portador);
				cartao.put("consumidor", consumidor);
			}
			// The security code is sent in both branches.
			cartao.put("codigo_seguranca", codigoSeguranca);
			body.put("cartao_credito", cartao);
			// The rps block is built only for a non-empty document. All its other person and
			// address fields are sent as empty strings.
			if (documento != null && !documento.isEmpty()) {
				JSONObject logradouro = new JSONObject();
				logradouro.put("tipo", "");
				logradouro.put("nome", "");
				logradouro.put("numero", "");
				logradouro.put("complemento", "");
				logradouro.put("bairro", "");
				logradouro.put("cidade", "");
				logradouro.put("uf", "");
				logradouro.put("cep", "");
				JSONObject pessoa = new JSONObject();
				pessoa.put("email", "");
				pessoa.put("logradouro", logradouro);
				JSONObject rps = new JSONObject();
				// CNPJ is checked before CPF. A document that passes neither check throws
				// IllegalArgumentException, which rethrow passes out of getEntity unchanged.
				if (StringUtils.isValidCnpj(documento)) {
					pessoa.put("cnpj", documento);
					pessoa.put("razao_social", "");
					pessoa.put("inscricao_municipal", "");
					pessoa.put("inscricao_estadual", "");
					rps.put("pessoa_juridica", pessoa);
				} else if (StringUtils.isValidCpf(documento)) {
					pessoa.put("cpf", documento);
					pessoa.put("nome", "");
					rps.put("pessoa_fisica", pessoa);
				} else
					throw new IllegalArgumentException("CPF ou CNPJ inválido");
				body.put("rps", rps);
			}
			// The consumer id is also sent as the payment tag.
			body.put("tag", consumerId);
			JSONObject request = new JSONObject();
			request.put("permanencia_pagamento", body);
			return new StringEntity(request.toString(), getCharset());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public String getRequestBody() {
		String requestBodyString = super.getRequestBody();
		JSONObject requestBodyJSON = null;
		try {
			// Returns the request text without cartao_credito and rps. If the text cannot be
			// parsed or lacks permanencia_pagamento, an empty string is returned.
			requestBodyJSON = new JSONObject(requestBodyString);
			JSONObject permanenciaPagamentoJSON = requestBodyJSON.getJSONObject("permanencia_pagamento");
			permanenciaPagamentoJSON.remove("cartao_credito");
			permanenciaPagamentoJSON.remove("rps");
		} catch (Exception exc) {
			requestBodyJSON = null;
		}
		return (requestBodyJSON != null ? requestBodyJSON.toString() : "");
	}

	@Override
	public String getResponseBody() {
		String responseBodyString = super.getResponseBody();
		JSONObject responseBodyJSON = null;
		try {
			// Removes cartao_credito_token from the reply text, with the same empty-string
			// fallback.
			responseBodyJSON = new JSONObject(responseBodyString);
			JSONObject permanenciaPagamentoJSON = responseBodyJSON.getJSONObject("permanencia_pagamento");
			permanenciaPagamentoJSON.remove("cartao_credito_token");
		} catch (Exception exc) {
			responseBodyJSON = null;
		}
		return (responseBodyJSON != null ? responseBodyJSON.toString() : "");
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}

	@Override
	protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
		// A 422 reply carries its text under error.retorno_mensagem, and a 502 reply carries it as
		// a plain error string. A body of any other shape throws JSONException from here instead.
		if (statusCode == 422) {
			JSONObject jsonResponse = new JSONObject(response);
			String message = jsonResponse.getJSONObject("error").getString("retorno_mensagem");
			throw new ErroConexaoException(-422, message);
		} else if (statusCode == 502) {
			JSONObject jsonResponse = new JSONObject(response);
			throw new ErroConexaoException(-502, jsonResponse.getString("error"));
		}
		super.checkStatus(statusCode, response);
	}

	public void setTransacao(String transacao) {
		this.transacao = transacao;
	}

	public void setTokeniza(boolean tokeniza) {
		this.tokeniza = tokeniza;
	}

	public void setDocumento(String doc) {
		this.documento = doc;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPath() {
		return "/permanencia_pagamentos";
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
