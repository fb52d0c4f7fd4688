/*
 * Ends the session by POSTing the given token as a UTF-8 form field to /conta/sign_out.json; the
 * request reads nothing from the reply.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.Consts;

public class SignOutRequest extends SessionRequest {
    private String token;

    public SignOutRequest(ConnectionListener listener, String cookie, String token) {
        super(listener, cookie);
        this.token = token;
    }

    @Override
    protected boolean useCache() {
        // Returning false opts this request out of caching.
        return false;
    }

    @Override
    protected HttpEntity getEntity() {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("token", token));
        return new UrlEncodedFormEntity(pairs, Consts.UTF_8);
    }

    @Override
    protected Object parseResponse(String body) {
        // The reply body is ignored and the result is always null.
        return null;
    }

    @Override
    protected String getMethod() {
        return HttpPost.METHOD_NAME;
    }

    @Override
    protected String getPath() {
        return "/conta/sign_out.json";
    }

}
