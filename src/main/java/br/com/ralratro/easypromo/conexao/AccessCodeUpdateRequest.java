/*
 * Sends a customer access code to the server as a POST form field and reads the JSON reply into a
 * String map holding the session token and email. The ApiTask base runs the request and uses
 * getMethod, getPath and getBody to build it. Its results come back through parseResponse and
 * getResult. A 400 reply is turned into an ErroConexaoException carrying the server's error texts,
 * and every other status goes to the base check.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessCodeUpdateRequest extends ApiTask {

    private final String accessCode;

    public AccessCodeUpdateRequest(Context context, Listener listener, String accessCode) {
        super(context, listener);
        this.accessCode = accessCode;
    }

    @Override
    protected Object parseResponse(final String resposta) throws JSONException {
        String token = "";
        final Map<String, String> registro = new HashMap<String, String>();

        JSONObject jsonObject = new JSONObject(resposta);

        // Without a sessao object the map comes back empty, with neither a token nor an email key.
        if (!jsonObject.isNull("sessao")){
            final JSONObject sessao = jsonObject.getJSONObject("sessao");
            if (!sessao.isNull("token")) {
                token = sessao.getString("token");
                registro.put("token", token);
            }
            // email is always put once sessao exists, as "" when missing or null, while token is
            // put only when it is non-null.
            if (!sessao.isNull("email")) {
                registro.put("email", sessao.getString("email"));
            } else {
                registro.put("email", "");
            }
        }
        return registro;
    }

    @Override
    protected String getBody() {
        // Uri.encode percent-escapes the code, so characters such as & or = in it cannot split or
        // end the form field.
        return String.format("sessao=%s", Uri.encode(accessCode));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getResult() {
        // The unchecked cast holds because parseResponse here only ever returns a String-to-String
        // HashMap.
        return (Map<String, String>) super.getResult();
    }

    @Override
    protected void checkResponseCode(int responseCode, String conteudoJson) throws ErroConexaoException, JSONException {
        // A 400 always ends in the throw below, so the base check never sees it.
        if (responseCode == 400) {
            JSONArray jsonArray;
            JSONObject jsonObject = new JSONObject(conteudoJson);

            StringBuilder errorMessage = new StringBuilder();

            if (jsonObject.has("errors")) {
                if (!jsonObject.isNull("errors")) {
                    jsonArray = jsonObject.getJSONArray("errors");
                    // Null entries are skipped, and a newline goes after every entry but the last
                    // one, so errors ["a", "b"] give the message "a\nb". A missing or null errors
                    // array gives an empty message.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!jsonArray.isNull(i)) {
                            errorMessage.append(jsonArray.getString(i));
                            if (i < (jsonArray.length()-1)){
                                errorMessage.append('\n');
                            }
                        }
                    }
                }
            }

            throw new ErroConexaoException(-400, errorMessage.toString());
        }
        super.checkResponseCode(responseCode, conteudoJson);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/easy_promo/v2/clientes/codigo_de_acesso/atualizar.json";
    }
}
