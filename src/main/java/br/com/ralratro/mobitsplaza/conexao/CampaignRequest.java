/*
 * Builds a form POST that describes a detected beacon (uuid, major, minor, proximity) together
 * with the device id and, when allowed, profile data of the stored client. It sends the form to a
 * base URL taken from a resource string and returns the reply as a raw JSONObject. Profile fields
 * are added only when a data authorization has been accepted and an account cookie exists.
 * Otherwise placeholder values fill userid, name, cpf, gender and birthday.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.beacon.FullLabHelper;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

public class CampaignRequest extends HttpTask {

    /**
     * The context supplies the device id, the stored client, the preference checks and the base
     * URL, so it must stay usable until the body and URL are built.
     */
    private Context context;
    private static String logTag = "ConexaoCampanhaFullLab";

    private String uuid;
    private String major;
    private String minor;
    private String proximity;

    public CampaignRequest(ConnectionListener listener, Context context, String uuid, String major, String minor, String proximity) {
        super(listener);
        this.context = context;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.proximity = proximity;
    }

    @Override
    protected Object parseResponse(String response) throws JSONException {
        return new JSONObject(response);
    }

    @Override
    protected HttpEntity getEntity() {

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("device_id", IntentHelper.getDeviceId(context)));
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        nameValuePairs.add(new BasicNameValuePair("major", major));
        nameValuePairs.add(new BasicNameValuePair("minor", minor));
        nameValuePairs.add(new BasicNameValuePair("proximity", proximity));

        // Both checks must pass before the Cliente is loaded from the data stored through the
        // context.
        if(FullLabHelper.hasAcceptedDataAuthorization(context) && AccountStorage.hasAccountCookie(context)) {
            Cliente cliente = new Cliente(context);
            // A client without an email is sent like an anonymous one: userid "1" with an empty
            // name and cpf, the same values as the branch without authorization.
            if(cliente.getEmail() != null && !cliente.getEmail().isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("userid", cliente.getEmail()));
                nameValuePairs.add(new BasicNameValuePair("name", cliente.getNome()));
                nameValuePairs.add(new BasicNameValuePair("cpf", cliente.getCpf()));
            } else {
                nameValuePairs.add(new BasicNameValuePair("userid", "1"));
                nameValuePairs.add(new BasicNameValuePair("name", ""));
                nameValuePairs.add(new BasicNameValuePair("cpf", ""));
            }

            // The Portuguese labels are mapped to English tokens; any other value, including null,
            // adds no gender field at all in this branch.
            if("Masculino".equals(cliente.getSexo()))
                nameValuePairs.add(new BasicNameValuePair("gender", "male"));
            else if("Feminino".equals(cliente.getSexo()))
                nameValuePairs.add(new BasicNameValuePair("gender", "female"));
            else if("Prefiro n\u00e3o informar".equals(cliente.getSexo()))
                nameValuePairs.add(new BasicNameValuePair("gender", "rather_not_answer"));

            // A birth date that cannot be converted is sent as an empty string and logged, so the
            // request still goes out.
            try {
                String dataNascimento = DateFormatter.toUsDate(cliente.getDataNascimento());
                nameValuePairs.add(new BasicNameValuePair("birthday", dataNascimento));
            } catch(Exception e) {
                nameValuePairs.add(new BasicNameValuePair("birthday", ""));
                Log.e(logTag,"Erro ao converter data.", e);
            }

        } else {
            nameValuePairs.add(new BasicNameValuePair("userid", "1"));
            nameValuePairs.add(new BasicNameValuePair("name", ""));
            nameValuePairs.add(new BasicNameValuePair("cpf", ""));
            nameValuePairs.add(new BasicNameValuePair("gender", ""));
            nameValuePairs.add(new BasicNameValuePair("birthday", ""));
        }

        // If the charset is rejected, the stack trace is printed and a null entity is returned.
        try {
            return new UrlEncodedFormEntity(nameValuePairs, getCharset());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String getUrl() {
        // The host comes from its own resource string, not from the default base, and getPath is
        // appended to it.
        return context.getString(R.string.base_url_fulllab) + getPath();
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/campaigns/get";
    }
}
