/*
 * Fetches the logged-in client's account profile with an uncached GET that has no body, and builds
 * a Cliente from the "cliente" object of the reply.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Cliente;

public class ClientProfileRequest extends SessionRequest {

    public ClientProfileRequest(ConnectionListener connectionListener, String token) {
        super(connectionListener, token);
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        // A reply without "cliente", or with it set to null, fails with error -1001 instead of a
        // JSONException; the body is then parsed a second time to read the object.
        if (new JSONObject(response).isNull("cliente"))
            throw new ErroConexaoException(-1001);

        JSONObject json = new JSONObject(response).getJSONObject("cliente");

        Cliente cliente = new Cliente(json);
        return cliente;
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    protected String getPath() {
        return "/conta/me.json";
    }
}
