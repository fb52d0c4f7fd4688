/*
 * Posts the time the client accepted the terms as a form field and turns the server's reply into a
 * Cliente. The session base class drives the request: it takes the body from getEntity and runs
 * checkStatus on the status and response text. Conflicts and validation failures become
 * ErroConexaoException with negative status codes, and every other status falls to the base check.
 * Replies are not cached.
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
import br.com.ralratro.mobitsplaza.support.DateFormatter;

public class AcceptTermsRequest extends SessionRequest {
    /**
     * Acceptance time handed to DateFormatter.formatTimestamp; zero or a negative value leaves the
     * field out of the body.
     */
    private final long termsAcceptedAt;

    public AcceptTermsRequest(ConnectionListener listener, String cookie, long termsAcceptedAt) {
        super(listener, cookie);
        this.termsAcceptedAt = termsAcceptedAt;
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        // A reply with no "cliente" key, or a JSON null under it, is reported as error code -1001
        // instead of returning a null Cliente.
        if (new JSONObject(response).isNull("cliente")) {
            throw new ErroConexaoException(-1001);
        }

        JSONObject jCliente = new JSONObject(response).getJSONObject("cliente");
        return new Cliente(jCliente);
    }

    @Override
    protected HttpEntity getEntity() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // Only a positive time is sent, so with 0 the body is an empty form.
        if (termsAcceptedAt > 0) {
            String timestamp = DateFormatter.formatTimestamp(termsAcceptedAt);
            nameValuePairs.add(new BasicNameValuePair("termo_aceito_em",
                    timestamp));
        }
        return new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8);
    }

    @Override
    protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // A 409 is checked before the switch and reported as -409 with no message.
        if (statusCode == HttpStatus.SC_CONFLICT) {
            throw new ErroConexaoException(-HttpStatus.SC_CONFLICT);
        }

        switch (statusCode) {
            case HttpStatus.SC_BAD_REQUEST:
            case HttpStatus.SC_UNPROCESSABLE_ENTITY:
                // Both 400 and 422 are reported as -400 with the "errors" strings as the message.
                JSONObject jResposta = new JSONObject(response);
                StringBuilder message = new StringBuilder();

                JSONArray jErros = jResposta.getJSONArray("errors");
                for (int i = 0; i < jErros.length() - 1; i++) {
                    message.append(jErros.getString(i)).append('\n');
                }
                // The last entry is appended after the loop, so there is no trailing newline; for
                // example ["a","b"] gives "a\nb".
                message.append(jErros.getString(jErros.length() - 1));

                throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST,
                        message.toString());
            default:
                super.checkStatus(statusCode, response);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/api/v1/nepos.json";
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
