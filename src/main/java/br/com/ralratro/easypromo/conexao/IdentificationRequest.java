/*
 * Identifies a customer by CPF with a POST and reads the JSON reply into a String map of token,
 * email and contato. The token field outlives the call and can be read through getToken after a
 * success reply or a 404 reply. A 400 reply becomes an ErroConexaoException with code -400 built
 * from the server's error list. A 404 reply becomes one with code -404, and all other statuses go
 * to the base check.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentificationRequest extends ApiTask {

    private final String cpf;
    /**
     * Starts as "" and keeps its previous value whenever a reply carries no token.
     */
    private String token = "";

    public IdentificationRequest(Context context, Listener listener, String cpf) {
        super(context, listener);
        this.cpf = cpf;
    }

    @Override
    protected String getBody() {
        // The CPF is placed in the form body as given, with no URL encoding.
        return String.format("cpf=%s", cpf);
    }

    // Session token from the last response; also filled on a 404 answer.
    public String getToken() {
        return token;
    }

    @Override
    protected Map<String, String> parseResponse(final String resposta) throws JSONException {
        final Map<String, String> registro = new HashMap<String, String>();

        JSONObject jsonObject = new JSONObject(resposta);

        // Missing sessao leaves out token and email entirely, but contato is put in every case.
        if (!jsonObject.isNull("sessao")){
            final JSONObject jsonObjectSessao = jsonObject.getJSONObject("sessao");
            if (!jsonObjectSessao.isNull("token")) {
                token = jsonObjectSessao.getString("token");
                registro.put("token", token);
            }

            if (!jsonObjectSessao.isNull("email")) {
                registro.put("email", jsonObjectSessao.getString("email"));
            } else {
                registro.put("email", "");
            }
        }

        if (!jsonObject.isNull("contato")) {
            // contato is read with getString, and an absent or null value is stored as "" so the
            // key is always there.
            registro.put("contato", jsonObject.getString("contato"));
        } else {
            registro.put("contato", "");
        }

        return registro;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getResult() {
        return (Map<String, String>) super.getResult();
    }

    @Override
    protected void checkResponseCode(int responseCode, String conteudoJson) throws ErroConexaoException, JSONException {
        if (responseCode == 400) {
            JSONArray jsonArray;
            JSONObject jsonObject = new JSONObject(conteudoJson);

            StringBuilder errorMessage = new StringBuilder();

            if (!jsonObject.isNull("errors")) {
                jsonArray = jsonObject.getJSONArray("errors");
                // Entries are concatenated with no separator, so ["a", "b"] gives "ab". Null
                // entries are skipped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!jsonArray.isNull(i)) {
                        errorMessage.append(jsonArray.getString(i));
                    }
                }
            }

            throw new ErroConexaoException(-400, errorMessage.toString());
        }else if(responseCode == 404){
            // The 404 body is parsed as JSON before the throw, so a body that is not valid JSON
            // raises JSONException instead of the -404 error.
            JSONObject jsonObject = new JSONObject(conteudoJson);
            if (!jsonObject.isNull("sessao")){
                final JSONObject jsonObjectSessao = jsonObject.getJSONObject("sessao");
                if (!jsonObjectSessao.isNull("token")) {
                    token = jsonObjectSessao.getString("token");
                }
            }

            throw new ErroConexaoException(-404);
        }
        super.checkResponseCode(responseCode, conteudoJson);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/easy_promo/v2/clientes/identificacao.json";
    }

}
