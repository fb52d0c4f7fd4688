/*
 * Accepts the terms of use for the session's customer with a body-less POST and returns the
 * updated Cliente from the reply. A 400 reply becomes an ErroConexaoException whose message lists
 * the server's errors one per line, and other statuses go to the inherited check.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AceitarTermosUsoRequest extends SessionRequest {

    public AceitarTermosUsoRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        // Missing or null cliente raises code -1001 rather than returning null.
        if (new JSONObject(response).isNull("cliente"))
            throw new ErroConexaoException(-1001);
        else {
            JSONObject jsonCustomer = new JSONObject(response).getJSONObject("cliente");
            return new Cliente(jsonCustomer);
        }
    }

    @Override
    protected void checkStatus(int status, String response)
        throws ErroConexaoException, JSONException {
        if (status == 400) {
            try {
                JSONArray array = new JSONObject(response).getJSONArray("errors");
                StringBuilder msg = new StringBuilder();
                // All but the last error get a trailing newline and the last is appended alone, so
                // ["a","b","c"] becomes "a\nb\nc" with no newline at the end.
                for (int i = 0; i < array.length() - 1; i++) {
                    msg.append(array.getString(i));
                    msg.append("\n");
                }
                msg.append(array.getString(array.length() - 1));
                throw new ErroConexaoException(-400, msg.toString());
            } catch (JSONException e) {
                throw new ErroConexaoException(-400);
            }
        } else {
            super.checkStatus(status, response);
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
        return "/api/v1/conta/termos_de_uso/aceitar.json";
    }

    @Override
    protected boolean useCache() {
        return false;
    }

}
