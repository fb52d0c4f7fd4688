/*
 * Posts a receipt's NF-e URL and the seller to a promotion's notas endpoint as form fields, with
 * the session token as the Cookie header. Success carries no result object. setSeller must be
 * called before start, because a null seller makes URLEncoder.encode throw, which doInBackground
 * maps to -500.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.UserData;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptUrlUploadTask extends ApiTask {

    private String receiptUrl;
    private String seller;
    private Participation promo;
    private Context context;

    public ReceiptUrlUploadTask(Context context, Listener listener, Participation promo, String receiptUrl) {
        super(context, listener);
        this.context = context;
        this.promo = promo;
        this.receiptUrl = receiptUrl;
    }

    @Override
    protected void checkResponseCode(int responseCode, String response) throws ErroConexaoException, JSONException {
        // The 400 body must be JSON, otherwise JSONException becomes -1001. A missing "errors" key
        // gives -400 with an empty message.
        if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            String message = "";
            JSONObject jsonError = new JSONObject(response);
            if (!jsonError.isNull("errors")) {
                JSONArray jsonErrors = jsonError.getJSONArray("errors");
                for (int i = 0; i < jsonErrors.length(); i++) {
                    if (!message.isEmpty()) {
                        message += "\n";
                    }
                    message += jsonErrors.getString(i);
                }
            }
            throw new ErroConexaoException(-400,message);
        } else {
            super.checkResponseCode(responseCode, response);
        }
    }

    @Override
    protected String getBody() throws UnsupportedEncodingException {
        List<Object> params = new ArrayList<Object>();
        String format = "nota[url_nfe]=%s";
        params.add(URLEncoder.encode(receiptUrl, "UTF-8"));
        format += "&nota[vendedor]=%s";
        params.add(URLEncoder.encode(seller, "UTF-8"));
        return String.format(format, params.toArray());
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/promos/" + promo.getId() + "/notas.json";
    }

    @Override
    protected Object parseResponse(String response) {
        return null;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // The stored token is sent unchanged as the Cookie header value.
        Map.Entry<String, String> cookie = new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(context).getToken());
        return new Map.Entry[] { cookie };
    }
}
