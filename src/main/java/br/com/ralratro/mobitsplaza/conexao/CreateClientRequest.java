/*
 * Registers a new client account by POSTing the collected sign-up data as a UTF-8 form, and builds
 * a Cliente from the "cliente" object of the reply. Callers fill the fields through setters before
 * the body is built. Six core fields are always sent, and every other field only when it was set
 * to a non-null value. Statuses 401, 409, 422 and 423 become connection errors with the negated
 * status as code. Only 422 also carries a message, built from the server's complaints for each
 * field, with labels taken from string resources when they exist.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.Consts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.StringUtils;

public class CreateClientRequest extends SessionRequest {

    /**
     * Needed only to look up the field-label string resources while formatting 422 messages.
     */
    private Context context;
    private String name;
    private String email;
    private String cpf;
    private String gender;
    private String birthDate;
    /**
     * Sent as the form's "token" field; it is set through setToken and is separate from the token
     * given to the constructor, which goes to the superclass.
     */
    private String token;
    private String zipCode;
    private String facebookId;
    private String ntkCode;
    private String ntkToken;
    private String ntkKey;
    private String ddd;
    private String phone;
    private String mobilicityCode;
    private String mobilicityToken;
    private String mobilicityRefreshToken;
    private String neposCode;
    private String neposToken;
    private String neposKey;
    private String password;

    public CreateClientRequest(Context context, ConnectionListener connectionListener, String token) {
        super(connectionListener, token);
        this.context = context;
    }

    /**
     * Produces one line per complaint for every non-null key in the 422 body, in the order the
     * JSONObject yields its keys, each as "<label>: <complaint>". For example {"email":["taken"]}
     * gives the validacao_email resource text followed by ": taken" when that resource exists. A
     * body that is not JSON, or a key whose value is not an array, prints the stack trace and
     * returns the lines built so far.
     */
    private String parseErrorMessages(String response) {
        // A null body gives an empty message rather than being parsed.
        if (response == null)
            return "";

        JSONObject json;
        String errorMessage = "";

        try {
            json = new JSONObject(response);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!json.isNull(key)) {
                    JSONArray jsonMsgSenha = json.getJSONArray(key);
                    for (int i = 0; i < jsonMsgSenha.length(); i++) {
                        if (!errorMessage.equalsIgnoreCase(""))
                            errorMessage += "\n";

                        String message = "";

                        // Field label from a "validacao_<key>" string resource, else the key itself
                        int resourceId = context.getResources().getIdentifier("validacao_" + key, "string", context.getPackageName());
                        // getIdentifier returns 0 when no such resource exists, which sends the
                        // key to the fallback; for example "data_nascimento" becomes "data
                        // nascimento" before StringUtils.capitalizeFirstLetter is applied.
                        if (resourceId > 0)
                            message = context.getString(resourceId);
                        else
                            message = StringUtils.capitalizeFirstLetter(key.replace("_", " "));
                        message += ": " + jsonMsgSenha.getString(i);
                        errorMessage += message;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorMessage;
    }

    @Override
    protected Object parseResponse(String string) throws ErroConexaoException, JSONException {
        // A missing or null "cliente" is reported as error -1001 rather than a JSONException; the
        // body is then parsed again to read the object.
        if (new JSONObject(string).isNull("cliente"))
            throw new ErroConexaoException(-1001);

        JSONObject json = new JSONObject(string).getJSONObject("cliente");

        Cliente cliente = new Cliente(json);
        return cliente;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected HttpEntity getEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // These six pairs are added even when their field is still null.
        params.add(new BasicNameValuePair("cpf", cpf));
        params.add(new BasicNameValuePair("nome", name));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("sexo", gender));
        params.add(new BasicNameValuePair("data_nascimento", birthDate));
        params.add(new BasicNameValuePair("token", token));
        // Every remaining field is optional and is left out of the form entirely while it is null,
        // so a setter that was never called adds nothing to the body.
        if (password != null)
            params.add(new BasicNameValuePair("senha", password));
        if (facebookId != null)
            params.add(new BasicNameValuePair("fb_id", facebookId));
        if (ntkCode != null)
            params.add(new BasicNameValuePair("ntk_codigo", ntkCode));
        if (ntkToken != null)
            params.add(new BasicNameValuePair("ntk_token", ntkToken));
        if (ntkKey != null)
            params.add(new BasicNameValuePair("ntk_chave", ntkKey));
        if (ddd != null)
            params.add(new BasicNameValuePair("ddd", ddd));
        if (phone != null)
            params.add(new BasicNameValuePair("telefone", phone));
        if (zipCode != null)
            params.add(new BasicNameValuePair("cep", zipCode));
        if (mobilicityCode != null)
            params.add(new BasicNameValuePair("mobilicidade_codigo", mobilicityCode));
        if (mobilicityToken != null)
            params.add(new BasicNameValuePair("mobilicidade_token", mobilicityToken));
        if (mobilicityRefreshToken != null)
            params.add(new BasicNameValuePair("mobilicidade_refresh_token", mobilicityRefreshToken));
        if (neposCode != null)
            params.add(new BasicNameValuePair("nepos_codigo", neposCode));
        if (neposToken != null)
            params.add(new BasicNameValuePair("nepos_token", neposToken));
        if (neposKey != null)
            params.add(new BasicNameValuePair("nepos_chave", neposKey));

        return new UrlEncodedFormEntity(params, Consts.UTF_8);
    }

    public void setMobilicityCode(String mobilicityCode) {
        this.mobilicityCode = mobilicityCode;
    }

    public void setMobilicityRefreshToken(String mobilicityRefreshToken) {
        this.mobilicityRefreshToken = mobilicityRefreshToken;
    }

    public void setMobilicityToken(String mobilicityToken) {
        this.mobilicityToken = mobilicityToken;
    }

    public void setNeposKey(String neposKey) {
        this.neposKey = neposKey;
    }

    public void setNeposCode(String neposCode) {
        this.neposCode = neposCode;
    }

    public void setNeposToken(String neposToken) {
        this.neposToken = neposToken;
    }

    public void setNtkKey(String ntkKey) {
        this.ntkKey = ntkKey;
    }

    public void setNtkCode(String ntkCode) {
        this.ntkCode = ntkCode;
    }

    public void setNtkToken(String ntkToken) {
        this.ntkToken = ntkToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected void checkStatus(int status, String string) throws ErroConexaoException, JSONException {
        // 401, 409 and 423 carry only their negated status as code, with no message, so the code
        // alone distinguishes them.
        if (status == 401) {
            throw new ErroConexaoException(-401);
        } else if (status == 409) {
            throw new ErroConexaoException(-409);
        } else if (status == 422) {
            // Only this status reads the response body, through parseErrorMessages.
            throw new ErroConexaoException(-422, parseErrorMessages(string));
        } else if (status == 423) {
            throw new ErroConexaoException(-423);
        } else {
            super.checkStatus(status, string);
        }
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/conta/clientes.json";
    }
}
