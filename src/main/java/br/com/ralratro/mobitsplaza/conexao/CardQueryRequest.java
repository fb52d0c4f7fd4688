/*
 * Queries a parking card against the parking service with a GET whose path carries the card
 * number, garage key, device id and a derived key, then turns the "consulta" JSON object into a
 * CardResult. The constructor reads the key resources from the application context and computes
 * the derived key once, so the path is fixed from construction on. parseResponse throws
 * ErroConexaoException code -1001 when "consulta" is absent, and code -422 when "cartaoValido" is
 * false, with "mensagem" attached if the reply has it.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.CardResult;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CardQueryRequest extends HttpTask {
    private String cardNumber;
    private String udid;
    private String parkingApiKey;
    private String apiKeyPlaza;
    private String garageKey;

    public CardQueryRequest(ConnectionListener listener, String cardNumber, String udid) {
        super(listener);
        this.cardNumber = cardNumber;
        this.udid = udid;
        Context ctxt = RalratroPlazaApplication.getContext();
        parkingApiKey = ctxt.getResources().getString(R.string.estacionamento_api_key);
        garageKey = "" + ctxt.getResources().getString(R.string.chave_garagem);
        // The hash input order is card number, garage key, udid, API key; any change to that order
        // changes the value sent as the last path segment.
        apiKeyPlaza = CardUtils.hashConcatenated(new String[]{cardNumber, garageKey, udid, parkingApiKey});
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject root = new JSONObject(response);
        // isNull is true both for a missing key and for a JSON null, so either case yields -1001.
        if (root.isNull("consulta")) {
            throw new ErroConexaoException(-1001);
        }
        // The response text is parsed a second time here; root already holds the same object.
        JSONObject cardResult = new JSONObject(response).getJSONObject("consulta");
        if (!cardResult.getBoolean("cartaoValido")) {
            if(!cardResult.isNull("mensagem"))
                throw new ErroConexaoException(-422, cardResult.getString("mensagem"));
            else
                throw new ErroConexaoException(-422);
        }
        CardResult ret = new CardResult(cardResult);
        return ret;
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    protected String getPath() {
        // Each value is concatenated as stored, in the fixed order cartao, chaveGaragem, udid,
        // apiKey.
        return "/consultarCartao"
                + "/cartao/" + cardNumber
                + "/chaveGaragem/" + garageKey
                + "/udid/" + udid
                + "/apiKey/" + apiKeyPlaza;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
