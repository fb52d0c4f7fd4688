/*
 * Loads one coupon by id with an uncached GET and returns it as an Offer, attaching the coupon's
 * store when the reply includes one. A 400 reply becomes a connection error carrying the server's
 * error texts; other statuses go to the inherited check.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;

public class CouponRequest extends SessionRequest {

    private int couponId;

    public CouponRequest(ConnectionListener connectionListener, String token, int couponId) {
        super(connectionListener, token);
        this.couponId = couponId;
    }

    @Override
    public Object parseResponse(String string) throws JSONException {
        JSONObject json = new JSONObject(string);

        JSONObject cupomObject = json.getJSONObject("cupom");
        Offer offer = new Offer(cupomObject);
        // "cupom" itself is required, and a missing one throws JSONException, but "loja" is
        // optional and leaves the store unset when it is absent or null.
        if (!cupomObject.isNull("loja")) {
            JSONObject storeObject = cupomObject.getJSONObject("loja");
            offer.setStore(new Establishment(storeObject));
        }

        return offer;
    }

    @Override
    protected String getPath() {
        return "/api/v1/cupons/" + couponId + ".json";
    }

    @Override
    protected void checkStatus(int status, String string) throws ErroConexaoException, JSONException {
        // Joins every entry of "errors" with newlines, so ["a","b"] becomes "a\nb"; without that
        // key the error still has code -400 but an empty message.
        if (status == 400) {
            String errorMessage = "";
            JSONObject json = new JSONObject(string);
            if (!json.isNull("errors")) {
                JSONArray jsonErrors = json.getJSONArray("errors");
                for (int i = 0; i < jsonErrors.length(); i++) {
                    if (!errorMessage.isEmpty())
                        errorMessage += "\n";

                    errorMessage += jsonErrors.getString(i);
                }
            }

            throw new ErroConexaoException(-400, errorMessage);
        } else {
            super.checkStatus(status, string);
        }
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
