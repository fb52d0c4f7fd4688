package br.com.ralratro.mobitsplaza.conexao;

import java.text.ParseException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Message2;

/**
 * Fetches the loyalty notice as a single Message2.
 */
public class LoyaltyNoticeRequest extends SessionRequest {

    public LoyaltyNoticeRequest(ConnectionListener connectionListener, String token) {
        super(connectionListener, token);
    }

    @Override
    protected Message2 parseResponse(String string) throws ErroConexaoException, JSONException {
        JSONObject json = new JSONObject(string);

        Message2 message = null;
        // A ParseException from Message2 becomes error -1001, so callers only have to handle the
        // connection-error type.
        try {
            message = new Message2(json);
        } catch (ParseException e) {
            throw new ErroConexaoException(-1001);
        }

        return message;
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
        return "/fidelidade/aviso.json";
    }
}
