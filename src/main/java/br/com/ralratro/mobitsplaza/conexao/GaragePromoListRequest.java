/*
 * Fetches the parking promotions that apply to a garage and, optionally, a ticket, as a GET
 * against the parking base URL. The constructor captures the promotion types from a string-array
 * resource and a hashed API key; getPath combines them with the garage id resource into a query
 * string. The reply, a JSON array, becomes a list of Promotion objects, and checkStatus maps four
 * HTTP error codes to negative exception codes.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Promotion;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaragePromoListRequest extends HttpTask {
    protected String ticketNumber;
    protected String apiKey;

    private String[] promoTypes;

    public GaragePromoListRequest(ConnectionListener listener, Context context, String ticket, String barcode) {
        super(listener);

        promoTypes = context.getResources().getStringArray(R.array.tipos_promocao_estacionamento_wps);
        this.ticketNumber = ticket;
        this.apiKey = CardUtils.getApiKeyHash();
    }

    @Override
    protected Object parseResponse(String body) throws JSONException {
        // An empty array yields an empty list; each element must be an object or a JSONException
        // is thrown.
        JSONArray json = new JSONArray(body);

        ArrayList<Promotion> promotions = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonPromo = json.getJSONObject(i);
            promotions.add(new Promotion(jsonPromo));
        }

        return promotions;
    }

    @Override
    protected String getPath() {
        int garageId = RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);

        StringBuffer sb = new StringBuffer("");
        sb.append("/2/promocoes");
        sb.append("?apiKey=").append(this.apiKey);
        sb.append("&idGaragem=").append(garageId);
        // numeroTicket is added only for a non-null ticket; an empty string still produces the
        // parameter.
        if (ticketNumber != null) {
        	sb.append("&numeroTicket=").append(ticketNumber);
        }
        // Types are comma-joined, so resource values X and Y give tiposPromocao=X,Y; an empty
        // array leaves the parameter with no value.
        sb.append("&tiposPromocao=");
        for (int i = 0; i < promoTypes.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(promoTypes[i]);
        }
        return sb.toString();
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    protected void checkStatus(int status, String body) throws ErroConexaoException, JSONException {
        // errorMessage is called for every status, not only for failures.
        String errorMessage = errorMessage(body);

        // Only 401, 500, 403 and 404 throw; any other status returns without delegating to the
        // base check.
        if (status == HttpStatus.SC_UNAUTHORIZED) {
            throw new ErroConexaoException(-HttpStatus.SC_UNAUTHORIZED, errorMessage);
        } else if (status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            throw new ErroConexaoException(-HttpStatus.SC_INTERNAL_SERVER_ERROR, errorMessage);
        } else if (status == HttpStatus.SC_FORBIDDEN) {
            // A 403 is reported with code -422 rather than -403.
            throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY, errorMessage);
        } else if (status == HttpStatus.SC_NOT_FOUND) {
            throw new ErroConexaoException(-HttpStatus.SC_NOT_FOUND, errorMessage);
        }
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
