/*
 * Sends a logged-in user's current password, new password and confirmation as a UTF-8 form POST to
 * the account password endpoint, and expects no payload back. The three setters fill fields that
 * getEntity reads when the body is built, so they must be called before that happens. A 422 reply
 * becomes a connection error whose message joins the server's complaints for each field, each
 * wrapped in a localised string resource. Every other status goes to the inherited check.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.Consts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.R;

public class ChangePasswordRequest extends SessionRequest {

    private String currentPassword;
    private String newPassword;
    private String passwordConfirmation;
    /**
     * Used only to resolve the localised error strings in parseErrorMessages.
     */
    private Context context;

    public ChangePasswordRequest(Context context, ConnectionListener connectionListener, String token) {
        super(connectionListener, token);
        this.context = context;
    }

    /**
     * Reads the 422 body and builds one message line per server complaint, always in the order
     * senha, password, password_confirmation; a key that is absent or null adds nothing. For
     * example {"senha":["a"],"password":["b","c"]} yields three lines joined by newlines. If the
     * body is not JSON, or a key holds something other than an array, the stack trace is printed
     * and the lines built so far are returned, possibly empty.
     */
    private String parseErrorMessages(String response) {
        JSONObject json;
        String errorMessage = "";
        try {
            json = new JSONObject(response);

            if (!json.isNull("senha")) {
                JSONArray jsonMsgSenha = json.getJSONArray("senha");
                for (int i = 0; i < jsonMsgSenha.length(); i++) {
                    // A newline is prefixed only once some text has been written, so the result
                    // never starts with a blank line.
                    if (!errorMessage.equalsIgnoreCase(""))
                        errorMessage += "\n";
                    errorMessage += context.getString(R.string.erro_senha_atual, jsonMsgSenha.getString(i));
                }
            }

            if (!json.isNull("password")) {
                JSONArray jsonMsgSenha = json.getJSONArray("password");
                for (int i = 0; i < jsonMsgSenha.length(); i++) {
                    if (!errorMessage.equalsIgnoreCase(""))
                        errorMessage += "\n";
                    errorMessage += context.getString(R.string.erro_nova_senha, jsonMsgSenha.getString(i));
                }
            }

            if (!json.isNull("password_confirmation")) {
                JSONArray jsonMsgSenha = json.getJSONArray("password_confirmation");
                for (int i = 0; i < jsonMsgSenha.length(); i++) {
                    if (!errorMessage.equalsIgnoreCase(""))
                        errorMessage += "\n";
                    errorMessage += context.getString(R.string.erro_confirmacao_senha, jsonMsgSenha.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorMessage;
    }

    @Override
    protected void checkStatus(int status, String string) throws ErroConexaoException, JSONException {
        if (status == 422) {
            throw new ErroConexaoException(-422, parseErrorMessages(string));
        } else {
            super.checkStatus(status, string);
        }
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        this.passwordConfirmation = passwordConfirmation;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    @Override
    protected HttpEntity getEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // These field names match the keys parseErrorMessages reads back from a 422 reply.
        params.add(new BasicNameValuePair("senha", currentPassword));
        params.add(new BasicNameValuePair("password", newPassword));
        params.add(new BasicNameValuePair("password_confirmation", passwordConfirmation));

        return new UrlEncodedFormEntity(params, Consts.UTF_8);
    }

    @Override
    protected Object parseResponse(String string) {
        // Success carries no data, so the parsed result is always null.
        return null;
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
        return "/conta/alterar_senha.json";
    }
}
