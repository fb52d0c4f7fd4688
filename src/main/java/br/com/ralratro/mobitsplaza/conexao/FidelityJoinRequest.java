/*
 * Posts an empty-bodied request to join the loyalty program within the session, never served from
 * cache, and turns the reply's "cliente" object into a Cliente. Status 400 becomes error -400
 * carrying the server's messages joined by newlines. A 208 status passes only if the body still
 * holds a "cliente".
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidelityJoinRequest extends SessionRequest {

    public FidelityJoinRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    /**
     * Example: {"errors":["a","b"]} gives "a\nb". A missing "errors" key, or a body that is not
     * JSON, gives an empty string.
     */
    private String extractErrors(String json) {
        String errors= "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if(!jsonObject.isNull("errors")){
                JSONArray jsonArray = jsonObject.getJSONArray("errors");
                for(int i = 0; i < jsonArray.length(); i++){
                    if(!errors.equalsIgnoreCase("")){
                        errors= errors + "\n";
                    }
                    errors = errors + jsonArray.getString(i);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errors;
    }

    @Override
    protected Object parseResponse(String toParse) throws ErroConexaoException, JSONException {

        if (new JSONObject(toParse).isNull("cliente")) {
            // A reply without "cliente", or with it null, fails with -1001.
            throw new ErroConexaoException(-1001, "");
        }

        JSONObject jsonObject= new JSONObject(toParse).getJSONObject("cliente");
        Cliente cliente= new Cliente(jsonObject);
        return cliente;
    }

    @Override
    protected void checkStatus(int status, String response) throws ErroConexaoException, JSONException {
        if (status == 208) {
            // The parsed Cliente is not kept here; the call only raises -1001 when "cliente" is
            // missing.
            parseResponse(response);
        } else if (status == 400) {
            throw new ErroConexaoException(-400, extractErrors(response));
        } else {
            super.checkStatus(status, response);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    protected String getPath() {
        return "/fidelidade/participar.json";
    }
}
