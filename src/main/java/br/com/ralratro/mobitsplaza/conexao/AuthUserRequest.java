/*
 * Sends a form-encoded POST with the container value to /AuthUser and turns the reply into a JSON
 * string. parseResponse first fails on any stored connection error, then on an error flag inside
 * UserResponseData, and otherwise adds the caller's email to that object before returning the
 * whole response.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.Consts;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthUserRequest extends MobilicidadeTask {
    private String email;
    private String container;

    public AuthUserRequest(ConnectionListener listener, Context context, String email, String container) {
        super(listener, context);
        this.email = email;
        this.container = container;
    }

    @Override
    protected Object parseResponse(String body) throws ErroConexaoException, JSONException {
        // A stored connection error takes precedence over the body and is rethrown with code
        // 10502.
        if (getError() != null) {
            throwConexaoError(10502, getError());
        }

        JSONObject response = new JSONObject(body);
        JSONObject user = response.getJSONObject("UserResponseData");

        if (user.getBoolean("error")) {
            throwConexaoError(user.getInt("codeError"), user.getString("message"));
        }

        // user is the nested object held inside response, so the email added here appears in
        // response.toString().
        user.put("email", email);

        return response.toString();
    }

    @Override
    protected HttpEntity getEntity() {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("container", container));

        return new UrlEncodedFormEntity(pairs, Consts.UTF_8);
    }

    @Override
    protected String getMethod() {
        return HttpPost.METHOD_NAME;
    }

    @Override
    protected String getPath() {
        return "/AuthUser";
    }
}
