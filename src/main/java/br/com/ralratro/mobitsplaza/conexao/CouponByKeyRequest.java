/*
 * Fetches a coupon by its key, reusing CouponRequest with 0 as the base's id and only replacing
 * the path, into which the key is inserted without URL encoding.
 */
package br.com.ralratro.mobitsplaza.conexao;

public class CouponByKeyRequest extends CouponRequest {
    private String couponKey;

    public CouponByKeyRequest(ConnectionListener listener, String cookie, String couponKey) {
        super(listener, cookie, 0);
        this.couponKey = couponKey;
    }

    @Override
    protected String getPath() {
        return "/api/v1/cupons/chave/" + couponKey + ".json";
    }
}
