/*
 * Looks up a parking ticket by barcode and device udid with a GET against the parking base URL,
 * signing the request with a key hashed from the udid. A reply whose consulta object is missing
 * fails with -1001, and one marked ticketValido false fails with -422; otherwise consulta becomes
 * a ParkingTicket3. The request-body and response-body accessors are overridden to report the path
 * and a card-free copy of the reply.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketQueryRequest extends TicketRequest {

    public TicketQueryRequest(ConnectionListener listener, String barcode, String udid) {
        super(listener);
        this.ticketNumber = barcode;
        this.deviceUdid = udid;
        // The key depends on the udid, so it is computed after the udid is stored.
        this.apiKey = CardUtils.hashWithApiKey(this.deviceUdid);
    }

    @Override
    protected Object parseResponse(String body) throws ErroConexaoException, JSONException {
        // isNull also covers a missing key, so both an absent and a null consulta give -1001.
        if (new JSONObject(body).isNull("consulta")) {
            throw new ErroConexaoException(-1001);
        }
        JSONObject consulta = new JSONObject(body).getJSONObject("consulta");

        if (!consulta.getBoolean("ticketValido")) {
            // The validation message is attached only when present.
            if (!consulta.isNull("mensagemValidacao")) {
                throw new ErroConexaoException(-422, consulta.getString("mensagemValidacao"));
            } else {
                throw new ErroConexaoException(-422);
            }
        }

        ParkingTicket3 ticket = new ParkingTicket3(consulta);
        return ticket;
    }

    @Override
    public String getRequestBody() {
        // A GET has no body, so the path, which carries all parameters, is reported instead.
        return getPath();
    }

    // Strips the card data from the response before returning it.
    @Override
    public String getResponseBody() {
        JSONObject jsonResponse;
        String response = super.getResponseBody();
        // Any failure, such as an unparseable body or no consulta object, yields an empty string
        // rather than the raw reply.
        try {
            jsonResponse = new JSONObject(response);
            jsonResponse.getJSONObject("consulta").remove("cartaoMascarado");
            jsonResponse.getJSONObject("consulta").remove("cartaoCriptografado");
        } catch (Exception ignored) {
            jsonResponse = null;
        }
        return jsonResponse != null ? jsonResponse.toString() : "";
    }

    @Override
    protected String getPath() {
        int garageId = RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);

        StringBuffer sb = new StringBuffer("");
        sb.append("/consultarTicket/codigoDeBarras/");
        sb.append(ticketNumber);
        sb.append("/udid/");
        sb.append(deviceUdid);
        sb.append("/apiKey/");
        sb.append(apiKey);
        // idGaragem is appended only for a non-zero resource value; with 0 the path ends at the
        // apiKey segment.
        sb.append(garageId != 0 ? "?idGaragem=" + garageId : "");
        return sb.toString();
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    protected String getMethod() {
        return HttpGet.METHOD_NAME;
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
