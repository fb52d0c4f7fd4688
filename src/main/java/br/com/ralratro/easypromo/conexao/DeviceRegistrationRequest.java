/*
 * Registers a device token with the server by POSTing it with the platform fixed to android. The
 * stored session token goes along as a Cookie when UserData has one. The reply body is only
 * logged, and parseResponse produces no result.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.easypromo.model.UserData;

import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONException;

public class DeviceRegistrationRequest extends ApiTask {

    private Context context;
    private String token;
    public DeviceRegistrationRequest(Context c, Listener listener, String deviceToken) {
        super(c, listener);
        this.context = c;
        this.token = deviceToken;
    }

    @Override
    protected Object parseResponse(final String resposta) {
        Log.e("notificacao", "trataResposta "+ resposta);
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // When UserData holds no token, the base headers are used and no Cookie entry is built.
        if (UserData.getInstance(context).getToken() != null) {
            return new Map.Entry[]{
                    new AbstractMap.SimpleEntry<>("Cookie", UserData.getInstance(context).getToken())
            };
        }
        return super.getHeaders();
    }

    @Override
    protected String getBody() {
        // The token is inserted without URL encoding, so token abc gives the body
        // token=abc&plataforma=android.
        return String.format("token=%s" + "&plataforma=%s", token,"android");
    }


    public String getToken() {
        return token;
    }


    @Override
    protected void checkResponseCode(int responseCode, String conteudoJson) throws ErroConexaoException, JSONException {
        super.checkResponseCode(responseCode, conteudoJson);
        // This runs only after the base check returns; if the base check throws, nothing is
        // logged.
        Log.e("notificacao", "trataErro " + responseCode);

    }
    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/aparelhos.json";
    }

}
