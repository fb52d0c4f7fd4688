/*
 * A session request that sends a client's profile as a UTF-8 url-encoded form by PUT to
 * /conta/clientes.json and turns the "cliente" object of the reply into a Cliente. Callers fill
 * the fields through the setters before the request runs. checkStatus turns a 422 reply into an
 * exception whose message lists every validation error, and a 401 into a session error. Other
 * codes are left to the superclass, and responses are never cached.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.StringUtils;

//Classe que edita os dados do cliente
public class ClienteUpdateRequest extends SessionRequest {

    /**
     * Each field is sent under its snake_case form name in getEntity; unset fields are sent with
     * whatever value they hold.
     */
    protected String nome;
    protected String cpf;
    protected String rg;
    protected String email;
    protected String sexo;
    protected String tipoLogradouro;
    protected String logradouro;
    protected String numero;
    protected String complemento;
    protected String bairro;
    protected String cidade;
    protected String estado;
    protected String cep;
    protected String ddd;
    protected String telefone;
    protected String dataNascimento;

    /**
     * Used only to look up localized field labels for validation messages.
     */
    private Context context;

    public ClienteUpdateRequest(Context context, ConnectionListener connectionListener, String senha) {
        super(connectionListener, senha);
        this.context = context;
    }

    @Override
    protected Object parseResponse(String jsonData) throws ErroConexaoException, JSONException {
        // A reply without a "cliente" key, or with null there, is reported as error code -1001
        // with an empty message.
        if (new JSONObject(jsonData).isNull("cliente")) {
            throw new ErroConexaoException(-1001, "");
        }

        JSONObject object = new JSONObject(jsonData).getJSONObject("cliente");

        return new Cliente(object);
    }

    @Override
    protected String getMethod() {
        return "PUT";
    }

    @Override
    protected String getPath() {
        return "/conta/clientes.json";
    }

    @Override
    protected void checkStatus(int statusCode, String errorMessage) throws ErroConexaoException, JSONException {
        if (statusCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
            // Codes are negated statuses: -422 carries the built message, and -401 uses the
            // one-argument constructor, which resolves the session-expired text.
            throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY, parseValidationErrors(errorMessage));
        }
        if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
            throw new ErroConexaoException(-HttpStatus.SC_UNAUTHORIZED);
        }
        super.checkStatus(statusCode, errorMessage);
    }

    /**
     * Each key maps to an array of messages, and each message becomes a "label: message" line,
     * joined with newlines. The label is the string resource "validacao_<key>" if one exists, else
     * the key with underscores turned into spaces and passed through
     * StringUtils.capitalizeFirstLetter. Keys with null values are skipped, and on malformed JSON
     * the lines built so far are returned.
     */
    private String parseValidationErrors(String jsonData) {
        String messageReturn = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!jsonObject.isNull(key)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(key);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!messageReturn.equalsIgnoreCase("")) {
                            messageReturn += "\n";
                        }
                        // getIdentifier returns 0 when there is no such resource, which selects
                        // the fallback label.
                        int id = context.getResources().getIdentifier("validacao_" + key, "string", context.getPackageName());

                        messageReturn += (id > 0 ? context.getString(id) : StringUtils.capitalizeFirstLetter(key.replace("_", " "))) + ": " + jsonArray.getString(i);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageReturn;
    }

    @Override
    protected HttpEntity getEntity() {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("nome", nome));
        nameValuePairs.add(new BasicNameValuePair("cpf", cpf));
        nameValuePairs.add(new BasicNameValuePair("rg", rg));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("sexo", sexo));
        nameValuePairs.add(new BasicNameValuePair("tipo_logradouro", tipoLogradouro));
        nameValuePairs.add(new BasicNameValuePair("logradouro", logradouro));
        nameValuePairs.add(new BasicNameValuePair("numero", numero));
        nameValuePairs.add(new BasicNameValuePair("complemento", complemento));
        nameValuePairs.add(new BasicNameValuePair("bairro", bairro));
        nameValuePairs.add(new BasicNameValuePair("cidade", cidade));
        nameValuePairs.add(new BasicNameValuePair("estado", estado));
        nameValuePairs.add(new BasicNameValuePair("cep", cep));
        nameValuePairs.add(new BasicNameValuePair("ddd", ddd));
        nameValuePairs.add(new BasicNameValuePair("telefone", telefone));
        nameValuePairs.add(new BasicNameValuePair("data_nascimento", dataNascimento));
        // Stays null if UTF-8 is reported unsupported; the exception is only printed.
        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpEntity;
    }

    @Override
    protected boolean useCache() {
        // A write request, so its reply is never served from cache.
        return false;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public void setTipoLogradouro(String tipoLogradouro) {
        this.tipoLogradouro = tipoLogradouro;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }
}
