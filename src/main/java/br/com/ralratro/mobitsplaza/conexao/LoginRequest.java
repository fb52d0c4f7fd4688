/*
 * Obtains an API token by POSTing an empty JSON object to the auth login path of the service at
 * base_url_linkc. The request authenticates with basic credentials taken from string resources,
 * and returns the token with its expiry as a CachedToken. The constructor is package-private, so
 * only classes in this package can create the request.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.app.Application;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.AuthenticatedRequest.CachedToken;

public class LoginRequest extends HttpTask {

    private Application application;

    LoginRequest(ConnectionListener connectionListener, Application application) {
        super(connectionListener);
        this.application = application;
    }

    @Override
    protected Map<String, String> getHeaders() {
        String api_user = application.getString(R.string.linkc_api_usuario);
        String api_pass = application.getString(R.string.linkc_api_senha);
        // The basic auth value is the Base64 of "user:pass" without line breaks; for example "u"
        // and "p" give "dTpw".
        String auth = Base64.encodeToString((api_user + ":" + api_pass).getBytes(), Base64.NO_WRAP);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/vnd.linkc.com.br; version=1");
        headers.put("Authorization", String.format("Basic %s", auth));
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    protected HttpEntity getEntity() {
        JSONObject contentJson = new JSONObject();

        // The body is just "{}"; the credentials travel only in the headers.
        return new StringEntity(contentJson.toString(), getCharset());
    }

    @Override
    protected String getUrl() {
        return application.getString(R.string.base_url_linkc) + getPath();
    }

    @Override
    protected CachedToken parseResponse(String string) throws JSONException {
        JSONObject json = new JSONObject(string);
        // Both "token" and "exp" are required, and either one missing throws JSONException; the
        // expiry is kept as the raw string.
        String token = json.getString("token");
        String expiration = json.getString("exp");

        return new CachedToken(token, expiration);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/auth/login";
    }
}
