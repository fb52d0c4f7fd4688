/*
 * Requests issuance of a coupon by POSTing its code as the form field cupom, then builds a Voucher
 * from the reply. The Voucher is made from the whole reply, gets an Offer from cupom (with its
 * Establishment from loja when present), and gets a QR code URL that wraps url_resgate. A 400
 * reply becomes an ErroConexaoException listing the server's errors.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Voucher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Solicita a emissão de um cupom para o cliente.
 */
public class CupomEmitidoRequest extends SessionRequest {

    /**
     * Used only to read the base_url string resource when building the QR code URL.
     */
    private Context context;
    private String codigoCupom;

    public CupomEmitidoRequest(
        Context context, ConnectionListener listener, String cookie, String codigoCupom
    ) {
        super(listener, cookie);
        this.context = context;
        this.codigoCupom = codigoCupom;
    }

    @Override
    public Object parseResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Voucher voucher = new Voucher(json);
        // cupom and loja are optional; when absent, the voucher simply has no offer, or the offer
        // has no store.
        if (!json.isNull("cupom")) {
            JSONObject offerJson = json.getJSONObject("cupom");
            Offer offer = new Offer(offerJson);
            if (!offerJson.isNull("loja")) {
                JSONObject store = offerJson.getJSONObject("loja");
                offer.setStore(new Establishment(store));
            }
            voucher.setOffer(offer);
        }
        if (!json.isNull("url_resgate")) {
            try {
                // The redemption URL is encoded as a query value, so url_resgate "a b&c" gives
                // base_url + "/qrcode?dados=a+b%26c".
                String url = context.getString(R.string.base_url) + "/qrcode?dados=" +
                    URLEncoder.encode(json.getString("url_resgate"), "UTF-8");
                voucher.setQrCodeUrl(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return voucher;
    }

    @Override
    protected String getPath() {
        return "/api/v1/cupons_emitidos.json";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HttpEntity getEntity() {
        // Sent as application/x-www-form-urlencoded in UTF-8, e.g. cupom=ABC for codigoCupom ABC.
        List<BasicNameValuePair> formtoParams = new ArrayList<BasicNameValuePair>();
        formtoParams.add(new BasicNameValuePair("cupom", codigoCupom));
        try {
            return new UrlEncodedFormEntity(formtoParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void checkStatus(int status, String response)
        throws ErroConexaoException, JSONException {
        if (status == 400) {
            String errorIndicator = "";
            JSONObject json = new JSONObject(response);
            // Messages are joined with a newline between them, so ["x","y"] gives "x\ny"; a
            // missing or null errors key gives an empty message, and a non-JSON body throws
            // JSONException from the constructor above.
            if (!json.isNull("errors") ) {
                JSONArray array = json.getJSONArray("errors");
                for (int i = 0; i < array.length(); i++) {
                    if (!errorIndicator.isEmpty()) {
                        errorIndicator += "\n";
                    }
                    errorIndicator += array.getString(i);
                }
            }
            throw new ErroConexaoException(-400, errorIndicator);
        } else {
            super.checkStatus(status, response);
        }
    }

    // Não fazer cache
    @Override
    protected boolean useCache() {
        // With false, SessionRequest.getHeaders never adds only-if-cached when offline, so that
        // header never steers an issuance to a cached reply.
        return false;
    }
}
