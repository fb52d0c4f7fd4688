/*
 * Requests the loyalty notice with a GET that has no body, and converts the reply's JSON object
 * with TitledMessage's constructor.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.text.ParseException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.TitledMessage;

/**
 * Fetches the loyalty notice as a single TitledMessage.
 */
public class LoyaltyNoticeRequest extends SessionRequest {

    public LoyaltyNoticeRequest(ConnectionListener connectionListener, String token) {
        super(connectionListener, token);
    }

    @Override
    protected TitledMessage parseResponse(String string) throws ErroConexaoException, JSONException {
        // A body that is not a JSON object throws JSONException here, before the conversion below,
        // and is not mapped to -1001.
        JSONObject json = new JSONObject(string);

        TitledMessage message = null;
        // A ParseException from TitledMessage becomes error -1001, so callers only have to handle the
        // connection-error type.
        try {
            message = new TitledMessage(json);
        } catch (ParseException e) {
            throw new ErroConexaoException(-1001);
        }

        // The message is non-null whenever this line is reached, since a failed conversion has
        // already thrown.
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
