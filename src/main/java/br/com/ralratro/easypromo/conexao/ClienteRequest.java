/*
 * Sends customer data by form-encoded POST to /easy_promo/clientes.json with the stored token as
 * Cookie. On success the reply's cliente object is copied into the UserData instance, which also
 * takes the first response cookie as its new token, and that instance is returned. A 403 or 422
 * reply becomes an ErroConexaoException before the base check runs. For 422, formatarErros,
 * formatarCampo and anexar flatten the per-field validation errors in the body into one readable
 * message.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.DateUtils2;
import br.com.ralratro.easypromo.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteRequest extends ApiTask {
	private Context contexto;

	private String cpf;
	private String nome;
	private String email;
	private String telefone;
	private String sexo;
	private String dataNascimento;
	private String token;

	/**
	 * Picks the getBody branch: false sends only the identity fields, while true also sends the
	 * phone and address fields.
	 */
	private boolean completo;
	private String tipoLogradouro;
	private String logradouro;
	private String numero;
	private String complemento;
	private String bairro;
	private String cidade;
	private String estado;
	private String cep;
	private String ddd;

	public ClienteRequest(Context context, Listener listener, String cpf, String nome, String email, String sexo, String dataNascimento, String token) {
		super(context, listener);
		this.contexto = context;
		this.cpf = cpf;
		this.nome = nome;
		this.email = email;
		this.sexo = sexo;
		this.dataNascimento = dataNascimento;
		this.token = token;

		completo = false;
	}
	
	/**
	 * Fields are read in the fixed order of the calls below, not in the JSON's order, and keys not
	 * listed are ignored. Example: {"email":["invalid"],"cpf":["taken"]} gives the cpf line first,
	 * then the email line, joined by a newline. If parsing fails, the stack trace is printed and
	 * whatever lines were gathered so far are returned.
	 */
	private String formatarErros(String jsonServer) {
		StringBuilder sb = new StringBuilder("");
		JSONObject jsonObject;

		if (jsonServer == null)
			return "";

		try {
			jsonObject = new JSONObject(jsonServer);
			anexar(sb, formatarCampo("cpf", jsonObject));
			anexar(sb, formatarCampo("nome", jsonObject));
			anexar(sb, formatarCampo("email", jsonObject));
			anexar(sb, formatarCampo("data_nascimento", jsonObject));
			anexar(sb, formatarCampo("sexo", jsonObject));
			anexar(sb, formatarCampo("ddd", jsonObject));
			anexar(sb, formatarCampo("telefone", jsonObject));
			anexar(sb, formatarCampo("tipo_logradouro", jsonObject));	
			anexar(sb, formatarCampo("logradouro", jsonObject));
			anexar(sb, formatarCampo("numero", jsonObject));
			anexar(sb, formatarCampo("complemento", jsonObject));
			anexar(sb, formatarCampo("bairro", jsonObject));
			anexar(sb, formatarCampo("cidade", jsonObject));
			anexar(sb, formatarCampo("estado", jsonObject));
			anexar(sb, formatarCampo("cep", jsonObject));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/** Appends a non-empty text on a line of its own. */
	static void anexar(StringBuilder sb, String texto) {
		if (texto.isEmpty())
			return;
		if (sb.length() > 0)
			sb.append("\n");
		sb.append(texto);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object parseResponse(String response) throws ParseException, JSONException {
		UserData user = UserData.getInstance(contexto);
		JSONObject jsonObject = new JSONObject(response);

		// nome, cpf, data_nascimento, email and sexo are required and throw JSONException when
		// absent. The date is reformatted by DateUtils2.toDayMonthYear, whose ParseException
		// propagates. Optional fields are only written when present and non-null, so an absent one
		// keeps whatever the UserData instance already held.
		jsonObject = jsonObject.getJSONObject("cliente");
		user.setName(jsonObject.getString("nome"));
		user.setCpf(jsonObject.getString("cpf"));
		user.setBirthDate(DateUtils2.toDayMonthYear(jsonObject.getString("data_nascimento")));
		user.setEmail(jsonObject.getString("email"));
		user.setGender(jsonObject.getString("sexo"));
		
		if(!jsonObject.isNull("ddd"))
			user.setAreaCode(jsonObject.getString("ddd"));
		
		if(!jsonObject.isNull("telefone"))
			user.setPhone(jsonObject.getString("telefone"));
		
		if(!jsonObject.isNull("tipo_logradouro"))
			user.setStreetType(jsonObject.getString("tipo_logradouro"));
		
		if(!jsonObject.isNull("logradouro"))
			user.setStreet(jsonObject.getString("logradouro"));
		
		if(!jsonObject.isNull("numero"))
			user.setNumber(jsonObject.getString("numero"));
		
		if(!jsonObject.isNull("complemento"))
			user.setComplement(jsonObject.getString("complemento"));
		
		if(!jsonObject.isNull("bairro"))
			user.setNeighborhood(jsonObject.getString("bairro"));
		
		if(!jsonObject.isNull("cidade"))
			user.setCity(jsonObject.getString("cidade"));
		
		if(!jsonObject.isNull("estado"))
			user.setState(jsonObject.getString("estado"));
		
		if(!jsonObject.isNull("cep"))
			user.setZipCode(jsonObject.getString("cep"));
			
		// The session token is replaced with the first cookie the server returned with this reply.
		user.setToken(getCookies().get(0));

		return user;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Map.Entry<String, String>[] getHeaders() {
		return new Map.Entry[] { new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(contexto).getToken()) };
	}

	@Override
	protected String getBody() throws UnsupportedEncodingException {
		if (completo) {
			// Only email and nome pass through URLEncoder; all other values go into the body as given.
			return String.format("token=%s&cpf=%s&nome=%s&email=%s&sexo=%s&data_nascimento=%s&ddd=%s&telefone=%s&tipo_logradouro=%s&logradouro=%s&numero=%s&complemento=%s&bairro=%s&cidade=%s&estado=%s&cep=%s",
			        token, cpf, URLEncoder.encode(nome, "UTF-8"), URLEncoder.encode(email, "UTF-8"), sexo, dataNascimento, ddd, telefone, tipoLogradouro, logradouro, numero, complemento, bairro, cidade, estado, cep);
		} else {
			// Here too only nome and email are URL-encoded, while token, cpf, sexo and
			// dataNascimento are inserted unchanged.
			return String.format("token=%s&cpf=%s&nome=%s&email=%s&sexo=%s&data_nascimento=%s", token, cpf, URLEncoder.encode(nome, "UTF-8"), URLEncoder.encode(email, "UTF-8"), sexo, dataNascimento);
		}
	}
	
	@Override
	protected void checkResponseCode(int responseCode, String responseBody) throws ErroConexaoException, JSONException {
		// 403 is reported with code -500 and no message, 422 carries the flattened validation
		// errors, and every other code falls through to the base check.
		if (responseCode == 403) {
			throw new ErroConexaoException(-500);
		}
		if (responseCode == 422) {
			throw new ErroConexaoException(-422, formatarErros(responseBody));
		}

		super.checkResponseCode(responseCode, responseBody);
	}

	/**
	 * Expects the field's value to be an array of messages and writes one line per message, each
	 * prefixed with the label from StringUtils.formatLabel. Example: cpf ["a","b"] gives the two
	 * lines "<label>: a" and "<label>: b". A non-array value throws JSONException, which
	 * formatarErros catches, so the fields after it are skipped.
	 */
	private String formatarCampo(String campo, JSONObject jsonObject) throws JSONException {
		JSONArray jsonArray;
		StringBuilder sb = new StringBuilder();

		if (!jsonObject.isNull(campo)) {
			jsonArray = jsonObject.getJSONArray(campo);
			for (int i = 0; i < jsonArray.length(); i++) {
				if (!sb.toString().isEmpty()) {
					sb.append("\n");
				}
				sb.append(StringUtils.formatLabel(campo, "cpf")).append(": ").append(jsonArray.getString(i));
			}
		}

		return sb.toString();
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPath() {
		return "/easy_promo/clientes.json";
	}

}
