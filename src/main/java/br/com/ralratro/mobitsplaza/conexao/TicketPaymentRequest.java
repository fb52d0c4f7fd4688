/*
 * Pays a parking ticket with a GET whose path carries every payment field as a segment, sent to
 * the parking base URL. The constructor turns recurring payment off and sets email and password to
 * the literal string "null". start computes the apiKey from udid and the IP before the base start.
 * A reply whose "pagamento" object has ticketPago true becomes a ParkingTicket3, and the log
 * variants of the request and the response leave out card data.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPaymentRequest extends PaymentRequest {

    public TicketPaymentRequest(ConnectionListener listener) {
        super(listener);
        // The IP is captured once and used both in the path and in the apiKey hash.
        this.ipAddress = CardUtils.getLocalIpAddress();
        this.recurring = "0";
        // These are the literal strings "null", not Java null, so the path contains
        // "/email/null/senha/null".
        this.email = "null";
        this.password = "null";
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        // A missing or null "pagamento" is reported as -1001.
        if (new JSONObject(response).isNull("pagamento")) {
            throw new ErroConexaoException(-1001);
        }

        JSONObject json = new JSONObject(response).getJSONObject("pagamento");
        // An unpaid ticket is reported as -422, with the server's mensagem when one is present.
        if (!json.getBoolean("ticketPago")) {
            if (!(json.isNull("mensagem"))) {
                throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY, json.getString("mensagem"));
            } else {
                throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY);
            }
        } else {
            ParkingTicket3 ticket = new ParkingTicket3();
            ticket.updateFromJson(json);
            return ticket;
        }
    }

    // Request path without the card data.
    @Override
    public String getRequestBody() {
        int garageId = RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
        // Matches getPath, including the garage query, except that the cartaoCriptografado,
        // codigoDeSeguranca, cpfCnpj and bandeira segments are dropped.
        return "/pagarTicket/codigoDeBarras/" + ticketNumber + "/udid/" + udid + "/valor/" + amount
                + "/enderecoIP/" + ipAddress + "/ativarRecorrente/" + recurring + "/email/" + email
                + "/senha/" + password + "/idTransacao/" + transactionId + transactionId + "/apiKey/" + apiKey
                + (garageId != 0 ? "?idGaragem=" + garageId : "");
    }

    @Override
    public String getResponseBody() {
        String body = super.getResponseBody();
        JSONObject json = null;
        try {
            json = new JSONObject(body);
            // Card data is stripped inside "pagamento". A body without that object, or one that
            // cannot be parsed, returns "" because json is reset to null.
            json.getJSONObject("pagamento").remove("cartaoCriptografado");
        } catch (Exception ignored) {
            json = null;
        }
        return (json != null) ? json.toString() : "";
    }

    @Override
    protected String getPath() {
        int garageId = RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
        // Values are joined into the path without URL encoding. A garage id of 0 leaves out the
        // query, while id 12 would add "?idGaragem=12".
        return "/pagarTicket/codigoDeBarras/" + ticketNumber + "/udid/" + udid + "/valor/" + amount
                + "/cartaoCriptografado/" + encryptedCard + "/codigoDeSeguranca/" + cardCvv
                + "/enderecoIP/" + ipAddress + "/cpfCnpj/" + cpfCnpj + "/ativarRecorrente/" + recurring
                + "/email/" + email + "/senha/" + password + "/bandeira/" + cardBrand
                + "/idTransacao/" + transactionId + transactionId + "/apiKey/" + apiKey
                + (garageId != 0 ? "?idGaragem=" + garageId : "");
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    public void start() {
        computeApiKey();
        super.start();
    }

    public void computeApiKey() {
        // The key depends only on udid and ipAddress; start recomputes it before each run.
        apiKey = CardUtils.hashWithSuffix(udid, ipAddress);
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HttpEntity getEntity() {
        // A GET sends no body, since all the data travels in the path.
        return null;
    }
}
