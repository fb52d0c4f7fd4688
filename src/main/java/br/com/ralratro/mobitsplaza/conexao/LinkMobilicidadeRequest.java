/*
 * Posts a JSON string and a token as form fields to link an account and returns the updated
 * Cliente from the reply. Both values come from setters rather than the constructor, so they must
 * be set before the request builds its body. Rejections with 400 and 409 carry the server's joined
 * error messages, 401 carries none, and other statuses go to the session base check. Replies are
 * not cached.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.Consts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Cliente;

public class LinkMobilicidadeRequest extends SessionRequest {
    private String mobilicidadeJson;
    private String token;

    public LinkMobilicidadeRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    /**
     * Joins the "errors" array with a newline between entries, for example ["a","b"] becomes
     * "a\nb". An empty array gives "", and entries that are not strings are written through
     * toString.
     */
    private String parseErrors(String response) throws JSONException {
        JSONArray errors = new JSONObject(response).getJSONArray("errors");
        String message = "";
        for (int i = 0; i < errors.length(); i++) {
            if (i != 0)
                message += "\n";
            message += errors.get(i).toString();
        }
        return message;
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        // A missing or null "cliente" is reported as -1001 instead of returning a null Cliente.
        if (new JSONObject(response).isNull("cliente")) {
            throw new ErroConexaoException(-1001);
        }
        JSONObject jCliente = new JSONObject(response).getJSONObject("cliente");
        return new Cliente(jCliente);
    }

    public void setMobilicidadeJson(String mobilicidadeJson) {
        this.mobilicidadeJson = mobilicidadeJson;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected HttpEntity getEntity() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // Null values from unset setters are passed to the form entity as they are.
        nameValuePairs.add(new BasicNameValuePair("mobilicidade_json", mobilicidadeJson));
        nameValuePairs.add(new BasicNameValuePair("token", token));
        return new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8);
    }

    @Override
    protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // Only 400 and 409 read the error list; a 401 is raised without parsing the body.
        if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST, parseErrors(response));
        } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
            throw new ErroConexaoException(-HttpStatus.SC_UNAUTHORIZED);
        } else if (statusCode == HttpStatus.SC_CONFLICT) {
            // Conflicts keep their own code, -409, so callers can tell them apart from a -400
            // validation failure.
            throw new ErroConexaoException(-HttpStatus.SC_CONFLICT, parseErrors(response));
        } else {
            super.checkStatus(statusCode, response);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/conta/mobilicidade.json";
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
