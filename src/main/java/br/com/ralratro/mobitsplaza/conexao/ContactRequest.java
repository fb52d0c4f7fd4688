/*
 * Posts a contact form (subject, message, name, email) to /api/v1/contato.json within a session,
 * optionally adding platform, device model and version fields. Callers fill the fields through the
 * setters before the request runs, because getEntity reads them when it builds the body. An empty
 * reply body means success, and a 400 reply is turned into an exception carrying the server's
 * error list.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRequest extends SessionRequest {
    private String subject;
    private String message;
    private String name;
    private String email;
    private String model;
    private String osVersion;
    private String appVersion;
    private String platform = "Android";
    private Boolean sendDeviceInfo = false;


    public ContactRequest(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected Object parseResponse(String body) {
        // Success is signalled by an empty body: "" yields true, any other text yields false.
        return body.equals("") ? true : false;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected HttpEntity getEntity() {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("assunto", subject));
        pairs.add(new BasicNameValuePair("mensagem", message));
        pairs.add(new BasicNameValuePair("nome", name));
        pairs.add(new BasicNameValuePair("email", email));
        // Device fields are added only after setSendDeviceInfo(true); the default is false.
        if (sendDeviceInfo) {
            pairs.add(new BasicNameValuePair("plataforma", platform));

            PackageInfo pinfo = null;
            // If the package lookup fails, appVersion keeps its prior value, null on the first
            // build, and is still sent.
            try {
                pinfo = RalratroPlazaApplication.getContext().getPackageManager().getPackageInfo(RalratroPlazaApplication.getContext().getPackageName(), 0);
                appVersion = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            // The model is joined with slashes, for example manufacturer X, brand Y and model Z
            // give X/Y/Z.
            model = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL;
            osVersion = Build.VERSION.RELEASE;
            pairs.add(new BasicNameValuePair("modelo", model));
            pairs.add(new BasicNameValuePair("versao_sistema", osVersion));
            pairs.add(new BasicNameValuePair("versao_aplicativo", appVersion));
        }
        // The form is encoded with the charset the base class reports.
        return new UrlEncodedFormEntity(pairs, Charset.forName(getCharset()));
    }

    @Override
    protected void checkStatus(int status, String body)
            throws ErroConexaoException, JSONException {
        // A 400 reply is read as JSON; an errors array such as ["a","b"] becomes "a\nb" and the
        // exception carries code -400. Without an errors key the message is empty. Other statuses
        // go to the base check.
        if (status == HttpStatus.SC_BAD_REQUEST) {
            String errors = "";
            JSONObject json = new JSONObject(body);
            if (!json.isNull("errors")) {
                JSONArray jarray = json.getJSONArray("errors");

                for (int i = 0; i < jarray.length(); i++) {
                    if (!errors.isEmpty()) {
                        errors += "\n";
                    }
                    errors += jarray.getString(i);
                }
            }

            throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST, errors);
        } else {
            super.checkStatus(status, body);
        }
    }

    public void setSendDeviceInfo(Boolean sendDeviceInfo) {
        this.sendDeviceInfo = sendDeviceInfo;
    }

    @Override
    protected String getMethod() {
        return HttpPost.METHOD_NAME;
    }

    @Override
    protected String getPath() {
        return "/api/v1/contato.json";
    }
}
