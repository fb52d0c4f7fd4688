/*
 * Posts a login as a form field to request password recovery and returns the server's messages as
 * one newline-separated string. A 400 is reported with the joined "errors" messages, other
 * statuses go to the session base check, and replies are not cached.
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

public class PasswordRecoveryRequest extends SessionRequest {
    /**
     * Sent unchanged as the only form field.
     */
    private String login;

    public PasswordRecoveryRequest(ConnectionListener listener, String login, String cookie) {
        super(listener, cookie);
        this.login = login;
    }

    /**
     * Reads the "errors" array of the error reply and joins its entries with newlines; an empty
     * array gives "".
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
    protected Object parseResponse(String response) throws JSONException {
        // A successful reply must be a top-level JSON array, not an object; its entries are joined
        // with newlines, for example ["x","y"] becomes "x\ny", and an empty array gives "".
        JSONArray jsonArray = new JSONArray(response);
        String message = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            if (i != 0)
                message += "\n";
            message += jsonArray.get(i).toString();
        }
        return message;
    }

    @Override
    protected HttpEntity getEntity() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("login", login));
        return new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8);
    }

    @Override
    protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // A 400 becomes -400 with the joined messages, so the caller can show the server's text.
        if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST, parseErrors(response));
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
        return "/conta/recuperar_senha.json";
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
