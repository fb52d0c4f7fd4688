/*
 * Adds the UserData session token as a Cookie and maps 400 and 422 replies to exceptions with the
 * matching negative codes. Every other status is passed to the base check.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.UserData;

import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the user to the promo named by its id in the path. It sends no form body and
 * returns no result.
 */
public class PromoParticipationRequest extends ApiTask {

    private Context context;
    private Participation promo;

    public PromoParticipationRequest(Context c, Listener listeners, Participation promo) {
        super(c, listeners);
        this.context = c;
        this.promo = promo;
    }


    @Override
    protected void checkResponseCode(int responseCode, String conteudoJson) throws ErroConexaoException, JSONException {
        // Both statuses share one parse, joining errors with newlines. For example, ["a", "b"]
        // gives "a\nb", and a missing or null errors array gives an empty message. Only the
        // exception code differs: -400 or -422.
        if (responseCode == 400 || responseCode == 422) {
            JSONArray jsonArray;
            String errorMessage = "";
            JSONObject jsonObject = new JSONObject(conteudoJson);
            if (!jsonObject.isNull("errors")) {
                jsonArray = jsonObject.getJSONArray("errors");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!errorMessage.isEmpty()) {
                        errorMessage += "\n";
                    }
                    errorMessage += jsonArray.getString(i);
                }
            }
            if (responseCode == 400) {
                throw new ErroConexaoException(-400, errorMessage);
            } else {
                throw new ErroConexaoException(-422, errorMessage);
            }
        } else {
            super.checkResponseCode(responseCode, conteudoJson);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // The Cookie is always sent, using whatever token UserData holds.
        return new Map.Entry[]{new AbstractMap.SimpleEntry<>("Cookie", UserData.getInstance(context).getToken())};
    }

    @Override
    protected String getPath() {
        // promo must not be null; a promo with id 12 gives /promos/12/participar.json.
        return "/promos/" + promo.getId() + "/participar.json";
    }

    @Override
    protected Object parseResponse(final String resposta) {
        return null;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getBody() {
        return null;
    }
}
