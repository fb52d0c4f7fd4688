/*
 * Posts a purchase receipt to a promotion's notas endpoint, with the session token as the Cookie
 * header. The receipt is sent either as CNPJ, invoice, date and value fields or as an encoded QR
 * code URL. The server's "resultado_instantaneo" object is parsed into a Photo that becomes the
 * task result. A 400 response becomes -400 with the server's error strings joined by newlines;
 * other codes use ApiTask's mapping.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.model.Event;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.Photo;
import br.com.ralratro.easypromo.model.UserData;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantPrizeTask extends ApiTask {

    private Participation promo;
    private Event receipt;
    private Context context;

    public InstantPrizeTask(Context context, Listener listener, Participation promo, Event receipt) {
        super(context, listener);
        this.context = context;
        this.promo = promo;
        this.receipt = receipt;
    }

    /**
     * The CNPJ-form values are inserted without URL encoding, while the QR code URL is encoded.
     * The value goes through Double.valueOf, so it is sent in Double's text form, for example 10
     * as 10.0.
     */
    @Override
    protected String getBody() throws UnsupportedEncodingException {
        // A type of 0 selects the CNPJ form. Any other type sends the QR code URL. In the CNPJ
        // form, cnpj goes to cnpj, invoiceNumber to nota_fiscal, date to data_compra, and value to
        // valor.
        if (receipt.getType() == 0) {
            // Resposta via CNPJ.
            return String.format("nota[cnpj]=%s&nota[nota_fiscal]=%s&nota[data_compra]=%s&nota[valor]=%s",
                    receipt.getCnpj(), receipt.getInvoiceNumber(), receipt.getDate(), Double.valueOf(receipt.getValue()));
        } else {
            // Respostas via QR code.
            return String.format("nota[url_nfe]=%s", URLEncoder.encode(receipt.getNfeUrl(), "UTF-8"));
        }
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
    protected Object parseResponse(String response) throws JSONException {
        // Photo fields hold the result: id holds id, winner holds ganhador, title holds titulo
        // and description holds descricao. ganhador, titulo and descricao must be present.
        Photo photo = new Photo();
        // A missing "resultado_instantaneo" object, or a missing ganhador, titulo or descricao,
        // throws JSONException, which doInBackground maps to -1001.
        JSONObject jsonData = new JSONObject(response);
        JSONObject jsonResult = jsonData.getJSONObject("resultado_instantaneo");
        // Without an id the Photo keeps its default id.
        if (!jsonResult.isNull("id")) {
            photo.setId(jsonResult.getLong("id"));
        }
        photo.setWinner(jsonResult.getBoolean("ganhador"));
        photo.setTitle(jsonResult.getString("titulo"));
        photo.setDescription(jsonResult.getString("descricao"));
        // The QR code link is built from base_url directly, not from getUrl, and the server's
        // dados_qrcode is encoded as a query value.
        if (!jsonResult.isNull("dados_qrcode")) {
            try {
                photo.setQrCodeUrl(context.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(jsonResult.getString("dados_qrcode"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace(); // Nunca ocorre!!!
            }
        }
        return photo;
    }

    @Override
    protected void checkResponseCode(int responseCode, String response) throws ErroConexaoException, JSONException {
        // The 400 body must be JSON, otherwise JSONException replaces the -400 and becomes -1001.
        // A missing or null "errors" key gives -400 with an empty message.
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

            throw new ErroConexaoException(-400, message);
        } else {
            super.checkResponseCode(responseCode, response);
        }
    }

    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        Map.Entry<String, String> cookie = new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(context).getToken());
        return new Map.Entry[] { cookie };
    }
}
