/*
 * Describes a GET with no body to the pixel path of one coupon, built from its id (id 7 gives
 * /api/v1/pixel/cupons/7.json); parseResponse always returns null, so nothing is read back.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.apache.http.HttpEntity;

public class CouponPixelRequest extends SessionRequest {

    private int couponId;

    public CouponPixelRequest(ConnectionListener connectionListener, String sessionId, int couponId) {
        super(connectionListener, sessionId);
        this.couponId = couponId;
    }

    @Override
    protected String getPath() {
        return "/api/v1/pixel/cupons/"+couponId+".json";
    }

    @Override
    public Object parseResponse(String responseString) {
        return null;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
