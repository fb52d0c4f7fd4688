/*
 * Sends the customer's profile as a form-encoded PUT, with the stored session token as the Cookie
 * header. On success it copies the server's "cliente" object into the shared UserData instance,
 * and that instance becomes the task result. A 422 response becomes an ErroConexaoException
 * carrying one line per server validation message for each known field. 403 maps to -500, and
 * other codes fall back to ApiTask's mapping.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.DateUtils2;
import br.com.ralratro.easypromo.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteUpdateTask extends ApiTask {

    private String email;
    private String nome;
    private String dataNascimento;
    private String sexo;
    private String ddd;
    private String telefone;
    private String tipoLogradouro;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private String estado;
    private String cep;
    private String rg;
    /**
     * Kept here because ApiTask's own context field is private. It is used to reach UserData for
     * the token and for the parsed response.
     */
    private Context context;


    public ClienteUpdateTask(Context context, Listener listener, String nome, String email, String sexo, String dataNascimento, String ddd,
                             String telefone, String tipoLogradouro, String logradouro, String numero, String complemento,
                             String bairro, String cidade, String estado, String cep, String rg) {
        super(context, listener);
        this.context = context;
        this.nome = nome;
        this.email = email;
        this.sexo = sexo;
        this.dataNascimento = dataNascimento;
        this.ddd = ddd;
        this.telefone = telefone;
        this.tipoLogradouro = tipoLogradouro;
        this.logradouro = logradouro;
        this.numero = numero;
        this.complemento = complemento;
        this.bairro = bairro;
        this.cidade = cidade;
        this.estado = estado;
        this.cep = cep;
        this.rg = rg;
    }

    @Override
    protected String getBody() throws UnsupportedEncodingException {
        // Every value is URL-encoded, and null is sent as an empty value, so each of the fifteen
        // keys is always present. For example, nome "Ana Lima" is sent as nome=Ana+Lima.
        return String.format("rg=%s&nome=%s&email=%s&sexo=%s&data_nascimento=%s&ddd=%s&telefone=%s&tipo_logradouro=%s&logradouro=%s&numero=%s&complemento=%s&bairro=%s&cidade=%s&estado=%s&cep=%s",
                encodeValue(rg), encodeValue(nome), encodeValue(email), encodeValue(sexo), encodeValue(dataNascimento), encodeValue(ddd),
                encodeValue(telefone), encodeValue(tipoLogradouro), encodeValue(logradouro), encodeValue(numero), encodeValue(complemento),
                encodeValue(bairro), encodeValue(cidade), encodeValue(estado), encodeValue(cep));
    }

    /**
     * URLEncoder turns spaces into '+' and '&' or '=' into %26 and %3D, so a value cannot break
     * the key=value pairs.
     */
    private static String encodeValue(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    @Override
    protected String getMethod() {
        return "PUT";
    }

    @Override
    protected String getPath() {
        return "/easy_promo/clientes.json";
    }

    @Override
    protected Object parseResponse(String response) throws ParseException, JSONException {
        // Changes the shared UserData instance in place. nome, cpf, data_nascimento, email and
        // sexo must be present: getString throws JSONException (mapped to -1001), and fields set
        // before the throw stay changed.
        UserData userData = UserData.getInstance(context);
        JSONObject jsonResponse = new JSONObject(response);
        JSONObject jsonCliente = jsonResponse.getJSONObject("cliente");

        userData.setName(jsonCliente.getString("nome"));
        userData.setCpf(jsonCliente.getString("cpf"));
        // A ParseException from the date conversion reaches doInBackground's generic catch and
        // becomes -500.
        userData.setBirthDate(DateUtils2.toDayMonthYear(jsonCliente.getString("data_nascimento")));
        userData.setEmail(jsonCliente.getString("email"));
        userData.setGender(jsonCliente.getString("sexo"));
        // For each optional field, a missing key or JSON null leaves the value already in UserData
        // unchanged instead of clearing it.
        if (!jsonCliente.isNull("rg")) {
            userData.setRg(jsonCliente.getString("rg"));
        }
        if (!jsonCliente.isNull("ddd")) {
            userData.setAreaCode(jsonCliente.getString("ddd"));
        }
        if (!jsonCliente.isNull("telefone")) {
            userData.setPhone(jsonCliente.getString("telefone"));
        }
        if (!jsonCliente.isNull("tipo_logradouro")) {
            userData.setStreetType(jsonCliente.getString("tipo_logradouro"));
        }
        if (!jsonCliente.isNull("logradouro")) {
            userData.setStreet(jsonCliente.getString("logradouro"));
        }
        if (!jsonCliente.isNull("numero")) {
            userData.setNumber(jsonCliente.getString("numero"));
        }
        if (!jsonCliente.isNull("complemento")) {
            userData.setComplement(jsonCliente.getString("complemento"));
        }
        if (!jsonCliente.isNull("bairro")) {
            userData.setNeighborhood(jsonCliente.getString("bairro"));
        }
        if (!jsonCliente.isNull("cidade")) {
            userData.setCity(jsonCliente.getString("cidade"));
        }
        if (!jsonCliente.isNull("estado")) {
            userData.setState(jsonCliente.getString("estado"));
        }
        if (!jsonCliente.isNull("cep")) {
            userData.setZipCode(jsonCliente.getString("cep"));
        }
        return userData;
    }

    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // The stored token is sent unchanged as the whole Cookie header value.
        Map.Entry<String, String> cookie = new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(context).getToken());
        return new Map.Entry[] { cookie };
    }

    @Override
    protected void checkResponseCode(int responseCode, String response) throws ErroConexaoException, JSONException {
        // 403 is reported as -500. 422 carries the field summary as the exception text, and other
        // codes go to ApiTask.
        if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new ErroConexaoException(-500);
        } else if (responseCode == 422) { // Erros de validação por campo.
            throw new ErroConexaoException(-422, buildFieldSummary(response));
        } else {
            super.checkResponseCode(responseCode, response);
        }
    }

    /**
     * Goes through the fields in a fixed order and passes each field's text to
     * ClienteRequest.anexar. A null response gives "". A JSONException stops the loop, and
     * whatever was appended before it is returned.
     */
    private String buildFieldSummary(String response) {
        StringBuilder sb = new StringBuilder("");
        if (response == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            ClienteRequest.anexar(sb, formatField("rg", jsonObject));
            ClienteRequest.anexar(sb, formatField("nome", jsonObject));
            ClienteRequest.anexar(sb, formatField("email", jsonObject));
            ClienteRequest.anexar(sb, formatField("data_nascimento", jsonObject));
            ClienteRequest.anexar(sb, formatField("sexo", jsonObject));
            ClienteRequest.anexar(sb, formatField("ddd", jsonObject));
            ClienteRequest.anexar(sb, formatField("telefone", jsonObject));
            ClienteRequest.anexar(sb, formatField("tipo_logradouro", jsonObject));
            ClienteRequest.anexar(sb, formatField("logradouro", jsonObject));
            ClienteRequest.anexar(sb, formatField("numero", jsonObject));
            ClienteRequest.anexar(sb, formatField("complemento", jsonObject));
            ClienteRequest.anexar(sb, formatField("bairro", jsonObject));
            ClienteRequest.anexar(sb, formatField("cidade", jsonObject));
            ClienteRequest.anexar(sb, formatField("estado", jsonObject));
            ClienteRequest.anexar(sb, formatField("cep", jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Emits one "label: message" line per entry in the field's array, with the label built by
     * StringUtils.formatLabel. For example, {"email":["inválido","já usado"]} gives two lines
     * joined by a newline. A missing or null key gives "", and a non-array value throws
     * JSONException.
     */
    private String formatField(String fieldKey, JSONObject jsonObject) throws JSONException {
        StringBuilder sb = new StringBuilder();
        if (!jsonObject.isNull(fieldKey)) {
            JSONArray errors = jsonObject.getJSONArray(fieldKey);
            for (int j = 0; j < errors.length(); j++) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                sb.append(StringUtils.formatLabel(fieldKey, "ddd", "cep"));
                sb.append(": ");
                sb.append(errors.getString(j));
            }
        }
        return sb.toString();
    }
}
