/*
 * Fetches the issued coupons for a session with a GET and turns the JSON reply into a list of
 * StatusGroup sections. parseResponse reads one array per status key, and parseCoupons turns each
 * entry into a Voucher with its optional Offer, store and QR code URL. checkStatus turns a 400
 * reply into an exception carrying the server's messages.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Voucher;
import br.com.ralratro.mobitsplaza.support.StatusGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssuedCouponsRequest extends SessionRequest {

    /**
     * Used only in parseCoupons to read R.string.base_url, so it must be non-null whenever a
     * coupon carries url_resgate.
     */
    private Context context;

    public IssuedCouponsRequest(Context context, ConnectionListener connectionListener, String sessionId) {
        super(connectionListener, sessionId);
        this.context = context;
    }

    @Override
    public Object parseResponse(String data) throws JSONException {

        // The reply must be a JSON object. Sections are read by fixed keys, so their order in the
        // result is always a_expirar, emitido, expirado, consumido, cancelado, whatever order the
        // keys have in the JSON.
        JSONObject issuedCoupons = new JSONObject(data);

        ArrayList<StatusGroup> status = new ArrayList<StatusGroup>();

        // A missing or JSON-null key adds no section, while an empty array still adds a section
        // with no vouchers. StatusGroup.statusSections must hold an entry for each of the five
        // keys, or intValue() throws.
        if (!issuedCoupons.isNull("a_expirar")) {
            JSONArray coupons = issuedCoupons.getJSONArray("a_expirar");
            StatusGroup statusGroup = new StatusGroup();
            statusGroup.setTitleRes(StatusGroup.statusSections.get("a_expirar").intValue());
            statusGroup.setVouchers(parseCoupons(coupons));
            status.add(statusGroup);
        }

        if (!issuedCoupons.isNull("emitido")) {
            JSONArray coupons = issuedCoupons.getJSONArray("emitido");
            StatusGroup statusGroup = new StatusGroup();
            statusGroup.setTitleRes(StatusGroup.statusSections.get("emitido").intValue());
            statusGroup.setVouchers(parseCoupons(coupons));
            status.add(statusGroup);
        }

        if (!issuedCoupons.isNull("expirado")) {
            JSONArray coupons = issuedCoupons.getJSONArray("expirado");
            StatusGroup statusGroup = new StatusGroup();
            statusGroup.setTitleRes(StatusGroup.statusSections.get("expirado").intValue());
            statusGroup.setVouchers(parseCoupons(coupons));
            status.add(statusGroup);
        }

        if (!issuedCoupons.isNull("consumido")) {
            JSONArray coupons = issuedCoupons.getJSONArray("consumido");
            StatusGroup statusGroup = new StatusGroup();
            statusGroup.setTitleRes(StatusGroup.statusSections.get("consumido").intValue());
            statusGroup.setVouchers(parseCoupons(coupons));
            status.add(statusGroup);
        }

        if (!issuedCoupons.isNull("cancelado")) {
            JSONArray coupons = issuedCoupons.getJSONArray("cancelado");
            StatusGroup statusGroup = new StatusGroup();
            statusGroup.setTitleRes(StatusGroup.statusSections.get("cancelado").intValue());
            statusGroup.setVouchers(parseCoupons(coupons));
            status.add(statusGroup);
        }
        return status;
    }

    @Override
    protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // A 400 body is read as a JSON object with an optional errors array of strings. The
        // entries are joined by newlines, so entries a and b give a, newline, b; with no errors
        // key the message is empty.
        if (statusCode == 400) {
            String errorText = "";
            JSONObject authError = new JSONObject(response);
            JSONArray authErrorArray;
            if (!authError.isNull("errors")) {
                authErrorArray = authError.getJSONArray("errors");
                for (int i = 0; i < authErrorArray.length(); i++) {
                    if (!errorText.isEmpty()) {
                        errorText += "\n";
                    }
                    errorText += authErrorArray.getString(i);
                }
            }

            // The status is negated to -400, and this status always ends in this exception.
            throw new ErroConexaoException(-400, errorText);

        } else {
            super.checkStatus(statusCode, response);
        }
    }

    private ArrayList<Voucher> parseCoupons(JSONArray couponsJSON) throws JSONException {
        ArrayList<Voucher> coupons = new ArrayList<Voucher>();
        for (int i = 0; i < couponsJSON.length(); i++) {
            JSONObject jsonCoupon = couponsJSON.getJSONObject(i);

            Voucher voucher = new Voucher(jsonCoupon);
            // The offer comes from the nested cupom object and gets a store only when that object
            // has a non-null loja.
            if (!jsonCoupon.isNull("cupom")) {
                JSONObject couponObject = jsonCoupon.getJSONObject("cupom");
                Offer offer = new Offer(couponObject);
                if (!couponObject.isNull("loja")) {
                    JSONObject storeObject = couponObject.getJSONObject("loja");
                    Establishment store = new Establishment(storeObject);
                    offer.setStore(store);
                }

                voucher.setOffer(offer);
            }
            if (!jsonCoupon.isNull("url_resgate")) {
                String encodedData = null;
                try {
                    // The redemption value is URL-encoded as a query parameter after the base URL
                    // resource, so a value of a b/c ends in /qrcode?dados=a+b%2Fc.
                    encodedData = "/qrcode?dados=" + URLEncoder.encode(jsonCoupon.getString("url_resgate"), "UTF-8");
                    String url = context.getString(R.string.base_url) + encodedData;
                    voucher.setQrCodeUrl(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            coupons.add(voucher);
        }

        return coupons;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getPath() {
        return "/api/v1/cupons_emitidos.json";
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
