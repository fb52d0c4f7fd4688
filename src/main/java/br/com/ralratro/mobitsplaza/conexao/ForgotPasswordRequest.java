/*
 * Posts a password-reset request for one email address to the service whose base URL comes from
 * the base_url_ntk resource. The email is wrapped in a nested JSON body sent with a JSON content
 * type. The reply's fields decide between success, which yields null, and a connection error.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest extends HttpTask {

    private String email;

    public ForgotPasswordRequest(ConnectionListener connectionListener, String email) {
        super(connectionListener);
        this.email = email;
    }

    @Override
    protected void checkStatus(int status, String string) throws ErroConexaoException, JSONException {
        super.checkStatus(status, string);
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    protected HttpEntity getEntity() {
        try {
            JSONObject contentJson = new JSONObject();
            JSONObject jsonMob2all = new JSONObject();
            JSONObject jsonUser = new JSONObject();

            jsonUser.put("email", email);
            // The resulting body is {"mob2all":{"user":{"email":...}}}.
            jsonMob2all.put("user", jsonUser);
            contentJson.put("mob2all", jsonMob2all);

            return new StringEntity(contentJson.toString(), getCharset());
        } catch (JSONException e) {
            // rethrow always throws the JSONException itself, which the compiler treats as
            // unchecked here; the throw keyword only lets this branch end without a return value.
            throw rethrow(e);
        }
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_ntk) + getPath();
    }

    @Override
    protected Object parseResponse(String string) throws ErroConexaoException, JSONException {
        JSONObject json = new JSONObject(string);

        // A missing or null "mobile2all" key gives error -1001. Otherwise a false "response" gives
        // -422, carrying "message" only when it is present and not empty. A missing "response"
        // throws JSONException.
        if (json.isNull("mobile2all")) {
            throw new ErroConexaoException(-1001);
        } else if (!json.getBoolean("response")) {
            if ((!json.isNull("message")) && (!json.getString("message").equalsIgnoreCase("")))
                throw new ErroConexaoException(-422, json.getString("message"));
            else
                throw new ErroConexaoException(-422);
        }

        // A true "response" means success and carries no data.
        return null;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/esquecisenha";
    }

    // Lets a checked exception pass through a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
