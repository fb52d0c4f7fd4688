/*
 * Posts a session value and an email to the clients email endpoint as form fields, with no Cookie
 * header. It parses the "sessao" object into a string map that getResult returns already typed. A
 * 400 response becomes -400 with the server's error strings joined by newlines; other codes use
 * ApiTask's mapping.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionLoginTask extends ApiTask {

    private final String session;
    private final String email;

    public SessionLoginTask(Context context, Listener listener, String session, String email) {
        super(context, listener);
        this.session = session;
        this.email = email;
    }

    @Override
    protected String getBody() throws UnsupportedEncodingException {
        return String.format("sessao=%s&email=%s", URLEncoder.encode(session, "UTF-8"), URLEncoder.encode(email, "UTF-8"));
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/easy_promo/v2/clientes/email.json";
    }

    /**
     * A missing or null "sessao" gives an empty map. Otherwise "token" is present only when the
     * server sent one, and "email" is always present, as "" when the server's value is null.
     */
    @Override
    protected Object parseResponse(String response) throws JSONException {
        Map<String, String> data = new HashMap<String, String>();
        JSONObject jsonResponse = new JSONObject(response);
        JSONObject jsonSession = null;
        if (!jsonResponse.isNull("sessao")) {
            jsonSession = jsonResponse.getJSONObject("sessao");
            if (!jsonSession.isNull("token")) {
                data.put("token", jsonSession.getString("token"));
            }
            if (!jsonSession.isNull("email")) {
                data.put("email", jsonSession.getString("email"));
            } else {
                data.put("email", "");
            }
        }
        return data;
    }

    /**
     * The cast matches the HashMap built by parseResponse. The result is null before a successful
     * run and after a failed one.
     */
    @Override
    public Map<String, String> getResult() {
        return (Map<String,String>) super.getResult();
    }

    @Override
    protected void checkResponseCode(int responseCode, String response) throws ErroConexaoException, JSONException {
        // Null entries are skipped, but the separator depends only on the index, so ["a", null]
        // gives "a\n". A 400 body that is not JSON throws JSONException, which becomes -1001.
        if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            JSONObject jsonError = new JSONObject(response);
            StringBuilder sb = new StringBuilder();
            if (jsonError.has("errors") && !jsonError.isNull("errors")) {
                JSONArray jsonErrors = jsonError.getJSONArray("errors");
                for (int i = 0; i < jsonErrors.length(); i++) {
                    if (!jsonErrors.isNull(i)) {
                        sb.append(jsonErrors.getString(i));
                        if (i < jsonErrors.length() - 1) {
                            sb.append('\n');
                        }
                    }
                }
            }
            throw new ErroConexaoException(-400, sb.toString());
        } else {
            super.checkResponseCode(responseCode, response);
        }
    }
}
