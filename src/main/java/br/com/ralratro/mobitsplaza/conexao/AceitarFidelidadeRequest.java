/*
 * Asks the server to accept the customer's loyalty enrollment with a POST that has no body,
 * sending the session cookie through the SessionRequest headers, and turns the reply's cliente
 * object into a Cliente.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AceitarFidelidadeRequest extends SessionRequest {

    public AceitarFidelidadeRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        // A missing or JSON-null cliente key ends the call with ErroConexaoException code -1001
        // instead of a result, so callers never get a Cliente built from nothing.
        if (new JSONObject(response).isNull("cliente"))
            throw new ErroConexaoException(-1001);
        else {
            JSONObject jsonCustomer = new JSONObject(response).getJSONObject("cliente");
            return new Cliente(jsonCustomer);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    protected String getPath() {
        return "/fidelidade/aceitar.json";
    }

    @Override
    protected boolean useCache() {
        // Returning false means SessionRequest.getHeaders never adds the offline only-if-cached
        // Cache-Control header for this request.
        return false;
    }

}
