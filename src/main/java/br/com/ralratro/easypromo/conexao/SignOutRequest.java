/*
 * Signs the customer out by POSTing the device token, with the stored session token as the Cookie
 * header. The reply body is discarded and no result is produced.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.model.UserData;

import java.util.AbstractMap;
import java.util.Map;

public class SignOutRequest  extends ApiTask {

    private Context context;
    private String token;

    public SignOutRequest(Context c, Listener listener, String deviceToken) {
        super(c, listener);
        this.context = c;
        this.token = deviceToken;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // The Cookie entry is built even when UserData holds no token.
        return new Map.Entry[]{
                new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(context).getToken())
        };
    }

    @Override
    protected String getBody() {
        // The device token is appended without encoding, and a null token yields the body
        // "token=null" through string concatenation.
        return "token=" + token;
    }

    @Override
    protected Object parseResponse(String resposta) {
        return null; }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/easy_promo/clientes/sign_out.json";
    }
}
