/*
 * Asks the server to print coupons for one promo by POSTing the device MAC address with the stored
 * session token as a Cookie. The reply becomes a Participation whose status items are a list of
 * name/value CouponItems. That list holds the optional mensagem first, then one item per entry of
 * status_easy_promo.itens, then an optional observacao labelled Observações. A 400 reply is turned
 * into an exception carrying the server's errors joined by newlines.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.model.CouponItem;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.UserData;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintCouponsRequest extends ApiTask {


    /**
     * promo must not be null, since getPath reads its id for every request.
     */
    public PrintCouponsRequest(Context context, ApiTask.Listener listeners, Participation promo, String macAdress) {
        super(context, listeners);
        this.promo = promo;
        this.context = context;
        this.macAddress = macAdress;
    }

    private Participation promo;
    private Context context;
    private String macAddress;

    @Override
    protected Object parseResponse(final String resposta) throws JSONException {
        JSONObject jsonObject = new JSONObject(resposta);
        // An empty JSON object returns a Participation whose status items were never set.
        Participation participation = new Participation();

        if (jsonObject.length() > 0) {
            // getJSONObject throws JSONException when status_easy_promo is absent or null, so
            // every non-empty reply must carry it.
            JSONObject status = jsonObject.getJSONObject("status_easy_promo");


            ArrayList<CouponItem> lstItens = new ArrayList<>();

            if(jsonObject.has("mensagem")){
                CouponItem cpItem = new  CouponItem();
                cpItem.setName("Mensagem");
                cpItem.setValue(jsonObject.getString("mensagem"));
                lstItens.add(cpItem);
            }
            if (status != null) {
                // itens is required inside status, and each entry must have nome and valor, or
                // JSONException is thrown.
                final JSONArray arrayItens = status.getJSONArray("itens");
                if (arrayItens.length() > 0) {
                    for (int i = 0; i < arrayItens.length(); i++) {

                        CouponItem cpItem = new  CouponItem();
                        cpItem.setName(arrayItens.getJSONObject(i).getString("nome"));
                        cpItem.setValue(arrayItens.getJSONObject(i).getString("valor"));
                        lstItens.add(cpItem);

                    }
                }
                // The order of adds sets the display order. For example, a reply with mensagem,
                // two itens and an observacao yields four items: Mensagem, the two items, then
                // Observações.
                if (!status.isNull("observacao")) {
                    CouponItem cpItem = new  CouponItem();
                    cpItem.setName("Observações");
                    cpItem.setValue(status.getString("observacao"));
                    lstItens.add(cpItem);
                }
            }
            participation.setStatusItems(lstItens);

        }

        return participation;


    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // The Cookie header is always sent, carrying whatever token UserData holds at call time.
        return new Map.Entry[]{new AbstractMap.SimpleEntry<>("Cookie", UserData.getInstance(context).getToken())};
    }

    @Override
    protected String getBody() {
        // The MAC address goes into the body without URL encoding.
        return String.format("mac_address=%s", macAddress);
    }

    @Override
    protected String getPath() {
        // A promo with id 7 gives /promos/7/imprimir_cupons.json.
        return "/promos/"+promo.getId()+"/imprimir_cupons.json";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected void checkResponseCode(int responseCode, String conteudoJson) throws ErroConexaoException, JSONException {
        if (responseCode == 400) {
            final JSONArray jsonArray;
            String errorMessage = "";
            JSONObject jsonObject = new JSONObject(conteudoJson);
            if (!jsonObject.isNull("errors")) {
                jsonArray = jsonObject.getJSONArray("errors");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A newline goes before every entry except the first, so errors ["a", "b"]
                    // give "a\nb". A missing or null errors array gives an empty message.
                    if (!errorMessage.isEmpty()) {
                        errorMessage += "\n";
                    }
                    errorMessage += jsonArray.getString(i);
                }
            }
            throw new ErroConexaoException(-400, errorMessage);
        }
        super.checkResponseCode(responseCode, conteudoJson);
    }
}
