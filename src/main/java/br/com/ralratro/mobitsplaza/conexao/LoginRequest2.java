/*
 * Logs a user in by POSTing a JSON document with email and password to /login under the
 * base_url_ntk resource. checkStatus turns 401 and 409 replies into exceptions before the base
 * status check, and parseResponse accepts the reply only when its mobile2all object reports
 * response as true. The result handed on is that mobile2all object serialized as a string.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest2 extends HttpTask {

    String email;
    String password;

    public LoginRequest2(ConnectionListener listener, String email, String password) {
        super(listener);
        this.email = email;
        this.password = password;
    }

    /**
     * Joins the errors array with newlines, e.g. ["a","b"] gives "a\nb"; a body without an errors
     * array throws JSONException.
     */
    private String parseErrors(String body) throws JSONException {
        String retorno = "";
        JSONArray errors = new JSONObject(body).getJSONArray("errors");
        for (int i = 0; i < errors.length(); i++) {
            if (i != 0) {
                retorno += "\n";
            }
            retorno += errors.get(i).toString();
        }
        return retorno;
    }

    @Override
    protected void checkStatus(int status, String body)
            throws ErroConexaoException, JSONException {
        if (status == HttpStatus.SC_UNAUTHORIZED) {
            // A 401 carries no message, only code -401.
            throw new ErroConexaoException(-HttpStatus.SC_UNAUTHORIZED);
        } else if (status == HttpStatus.SC_CONFLICT) {
            // A 409 carries the server's joined error list with code -409.
            throw new ErroConexaoException(-HttpStatus.SC_CONFLICT, parseErrors(body));
        }
        // Statuses not matched above still go through the base check.
        super.checkStatus(status, body);
    }

    @Override
    protected Map<String, String> getHeaders() {
        // A new map holding only the JSON content type is returned; super.getHeaders() is not
        // consulted.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    protected HttpEntity getEntity() {
        JSONObject json = null;

        // The body nests the credentials as {"mob2all":{"user":{"email":...,"senha":...}}}; a
        // JSONException here is rethrown unchecked.
        try {
            JSONObject userJson = new JSONObject();
            userJson.put("email", email);
            userJson.put("senha", password);
            JSONObject mobile2all = new JSONObject();
            mobile2all.put("user", userJson);
            JSONObject username = new JSONObject();
            username.put("mob2all", mobile2all);

            json = username;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        StringEntity entity = new StringEntity(json.toString(),
                getCharset());

        return entity;
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_ntk) + getPath();
    }

    @Override
    protected Object parseResponse(String body) throws ErroConexaoException, JSONException {

        JSONObject response = new JSONObject(body);

        // A reply without mobile2all fails with -1001; the reply key differs from the mob2all key
        // used in the request body.
        if (response.isNull("mobile2all")) {
            throw new ErroConexaoException(-1001);
        }

        JSONObject mobile2all = response.getJSONObject("mobile2all");
        if (!mobile2all.getBoolean("response")) {

            // A rejected login throws -422, attaching the message only when it is present and
            // non-empty.
            if (mobile2all.isNull("message") || mobile2all.getString("message").equalsIgnoreCase("")) {
                throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY);
            } else {
                throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY, mobile2all.getString("message"));
            }
        }

        return mobile2all.toString();
    }

    @Override
    protected String getMethod() {
        return HttpPost.METHOD_NAME;
    }

    @Override
    protected String getPath() {
        return "/login";
    }

}
