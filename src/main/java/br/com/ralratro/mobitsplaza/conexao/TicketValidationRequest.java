/*
 * Validates a parking ticket with the parking service by posting the garage id, chosen promotion,
 * the notes' QR codes, ticket number and device id. The api key and the accepted promotion types
 * go in the query string. A reply whose "ticketValido" is false becomes error -422, with the
 * server's validation message when present. Otherwise the reply becomes a new ParkingTicket3
 * holding the returned notes, and statuses 401, 403, 404 and 500 are mapped to error codes.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.QrCodeResult;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketValidationRequest extends TicketRequest {

    private String[] promotionTypes;
    private ParkingTicket3 parkingTicket;

    public TicketValidationRequest(ConnectionListener listener,
                                   String[] promotionTypes,
                                   ParkingTicket3 parkingTicket,
                                   String deviceUdid) {
        super(listener);
        this.promotionTypes = promotionTypes;
        this.parkingTicket = parkingTicket;
        this.deviceUdid = deviceUdid;
        // The api key is derived from the device id once, at construction, and reused on every
        // path build.
        this.apiKey = CardUtils.hashWithApiKey(deviceUdid);
    }

    @Override
    protected Object parseResponse(String toParse) throws ErroConexaoException, JSONException {
        JSONObject jsonObject = new JSONObject(toParse);
        // A missing "ticketValido" key throws JSONException.
        boolean validTicket = jsonObject.getBoolean("ticketValido");

        if (!validTicket) {
            if (!jsonObject.isNull("mensagemValidacao")) {
                throw new ErroConexaoException(-422, jsonObject.getString("mensagemValidacao"));
            } else {
                throw new ErroConexaoException(-422);
            }
        }

        // This builds a fresh ticket from the reply; the local name shadows the field, which is
        // left unchanged.
        ParkingTicket3 parkingTicket = new ParkingTicket3(jsonObject);
        ArrayList<QrCodeResult> notes = new ArrayList<>();

        // When "notas" is absent or null, the ticket gets an empty list, never null.
        if (!jsonObject.isNull("notas")) {
            JSONArray jsonNotes = jsonObject.getJSONArray("notas");

            for (int i = 0; i < jsonNotes.length(); i++) {
                notes.add(new QrCodeResult(jsonNotes.getJSONObject(i)));
            }
        }

        parkingTicket.setNotes(notes);
        return parkingTicket;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("Content-Type", "application/json");
        return mapHeaders;
    }

    @Override
    protected HttpEntity getEntity() {
        try {
            int garageId = RalratroPlazaApplication.getContext().getResources()
                    .getInteger(R.integer.id_estabelecimento_estacionamento_wps);

            JSONObject jSonParams = new JSONObject();

            jSonParams.put("idGaragem", garageId);
            if(parkingTicket.getPromotion() != null){
                jSonParams.put("idPromocao", parkingTicket.getPromotion().getSystemId());
            }else{
                jSonParams.put("idPromocao", 0);
            }

            JSONArray notas = new JSONArray();
            // Null notes still send an empty "notas" array, so the key is present in every body.
            if(parkingTicket.getNotes() != null){
                for(QrCodeResult note : parkingTicket.getNotes()){
                    notas.put(note.getQrCode());
                }
            }
            jSonParams.put("notas", notas);
            jSonParams.put("numeroTicket", parkingTicket.getNumber());
            jSonParams.put("udid", deviceUdid);

            // org.json escapes slashes as \/ and the replace turns them back, so a QR code like
            // a/b is sent as a/b.
            return new StringEntity(jSonParams.toString().replace("\\/", "/"), getCharset());
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    protected String getPath() {
        // Example: apiKey K and types {"1","2"} give /2/ticket?apiKey=K&tiposPromocao=1,2, while
        // an empty array leaves tiposPromocao= with no value. Values are appended without URL
        // encoding.
        StringBuffer sb= new StringBuffer();
        sb.append("/2/ticket?apiKey=");
        sb.append(apiKey);
        sb.append("&tiposPromocao=");
        for (int i = 0; i < promotionTypes.length; i++) {
            if(i>0)
                sb.append(",");
            sb.append(promotionTypes[i]);
        }
        return sb.toString();
    }

    @Override
    protected String getUrl() {
        String baseUrl = RalratroPlazaApplication.getContext().getString(R.string.base_url_estacionamento);
        return  baseUrl+ getPath();
    }

    @Override
    protected void checkStatus(int status, String response) throws ErroConexaoException, JSONException {
        // A body that is not a JSON object gives no message. A 403 status maps to -422. Unlisted
        // statuses raise nothing, and the parent check is never called.
        String message = errorMessage(response);

        // Each listed status carries the message taken from the body alongside its code.
        if (status == 401) {
            throw new ErroConexaoException(-401, message);
        } else if (status == 500) {
            throw new ErroConexaoException(-500, message);
        } else if (status == 403) {
            throw new ErroConexaoException(-422, message);
        } else if (status == 404) {
            throw new ErroConexaoException(-404, message);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
