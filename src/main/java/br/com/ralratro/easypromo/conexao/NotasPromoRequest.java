/*
 * Fetches the receipts sent for one promo with a GET that carries the session token as its Cookie
 * header. It parses the reply, a JSON array, into an ArrayList of PromoDetail in array order. Each
 * element must hold a nota_promo object whose id and cliente_enviou_em are required, and an empty
 * array yields an empty list.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.PromoDetail;
import br.com.ralratro.easypromo.model.UserData;

public class NotasPromoRequest extends ApiTask {

    /**
     * Kept for the token lookup in getHeaders and the base_url string in parseResponse.
     */
    private Context context;
    private Participation promo;

    /**
     * Of promo, only the id is read, in getPath.
     */
    public NotasPromoRequest(Context context, Listener listener, Participation promo) {
        super(context, listener);
        this.context = context;
        this.promo = promo;
    }

    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // The value is the token that AccessCodeRequest stores from its first response cookie.
        return new Map.Entry[] {
                new AbstractMap.SimpleEntry<>("Cookie",
                        UserData.getInstance(context).getToken())
                 };
    }

    @Override
    protected String getPath() {
        // The id field holds the promo id, as PromoDetailsRequest stores "id" there.
        return "/promos/" + promo.getId() + "/notas.json";
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getBody() {
        return null;
    }

    @Override
    protected Object parseResponse(String content) throws ParseException, JSONException {

        PromoDetail detail;
        ArrayList<PromoDetail> detailList = new ArrayList<>();
        // The reply must be a top-level array; an object here throws JSONException.
        JSONArray details = new JSONArray(content);

        // One PromoDetail per element; a failure on any element throws, and no partial list is
        // returned.
        for(int i = 0; i < details.length(); ++i){

            JSONObject detailObject = details.getJSONObject(i);
            detail = new PromoDetail();

            //notapromo data
            detail.setId(detailObject.getJSONObject("nota_promo").getLong("id"));
            detail.setSentAt(detailObject.getJSONObject("nota_promo").getString("cliente_enviou_em"));

            // With url_nfe present, type is 1 and the URL is the receiptUrl. Otherwise type
            // is 0 and "imagem" (then required) is used. A relative path gets base_url prepended,
            // so "/a.jpg" becomes base_url + "/a.jpg".
            if(!detailObject.getJSONObject("nota_promo").isNull("url_nfe")) {
                detail.setType(1);
                detail.setReceiptUrl(detailObject.getJSONObject("nota_promo").getString("url_nfe"));
            } else {
                detail.setType(0);
                if(isHttpUrl(detailObject.getJSONObject("nota_promo").getString("imagem"))){
                    detail.setReceiptUrl(detailObject.getJSONObject("nota_promo").getString("imagem"));
                }else{
                    detail.setReceiptUrl(context.getString(R.string.base_url) + detailObject.getJSONObject("nota_promo").getString("imagem"));
                }
            }

            // The rejection reason is stored as rejectionReason.
            if(!detailObject.getJSONObject("nota_promo").isNull("motivo_reprovacao")) {
                detail.setRejectionReason(detailObject.getJSONObject("nota_promo").getString("motivo_reprovacao"));
            }

            // avaliada_em is copied only when present; otherwise the PromoDetail keeps its own
            // default.
            if(!detailObject.getJSONObject("nota_promo").isNull("avaliada_em")) {
                detail.setEvaluatedAt(detailObject.getJSONObject("nota_promo").getString("avaliada_em"));
            }

            // A missing or null aprovada is stored as false, the same value as an explicit false.
            if(!detailObject.getJSONObject("nota_promo").isNull("aprovada")) {
                detail.setApproved(detailObject.getJSONObject("nota_promo").getBoolean("aprovada"));
            } else {
                detail.setApproved(false);
            }

            detailList.add(detail);
        }

        return detailList;
    }

}
