/*
 * Pays a parking ticket by card. It builds a JSON body from card and transaction fields set on
 * PaymentRequest, plus the ticket's promotion, note QR codes and remaining cents, and posts it to
 * the parking base URL with a hashed apiKey in the query. start computes the apiKey before the
 * base start, so the card and transaction fields must be set before start is called. A reply with
 * ticketPago true yields a freshly filled ParkingTicket3, and any other reply raises an error.
 * getRequestBody and getResponseBody return copies with the card fields removed.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.QrCodeResult;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPaymentRequest extends PaymentRequest {
    private ParkingTicket3 ticket;

    public CardPaymentRequest(ConnectionListener listener, ParkingTicket3 ticket) {
        super(listener);
        this.ticket = ticket;
        // The IP address is captured once, at construction, and is used both in the body and in
        // the apiKey hash.
        this.ipAddress = CardUtils.getLocalIpAddress();
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject json = new JSONObject(response);
        // getBoolean throws JSONException when ticketPago is missing. An unpaid ticket is reported
        // as -422, with the server's mensagem when one is present.
        if (!json.getBoolean("ticketPago")) {
            if (!(json.isNull("mensagem"))) {
                throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY, json.getString("mensagem"));
            } else {
                throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY);
            }
        } else {
            // The result is a new ticket built from the reply; this method does not modify the
            // ticket passed to the constructor.
            ParkingTicket3 ticket = new ParkingTicket3();
            ticket.updateFromJson(json);
            return ticket;
        }
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // Declares JSON to match the StringEntity body built in getEntity.
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    protected HttpEntity getEntity() {
        try {
            int garageId = RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
            JSONObject json = new JSONObject();
            json.put("bandeira", cardBrand);
            json.put("cartaoCriptografado", encryptedCard);
            json.put("codigoDeSeguranca", cardCvv);
            json.put("cpfCnpj", cpfCnpj);
            json.put("enderecoIp", ipAddress);
            json.put("idGaragem", garageId);
            // Without a promotion the id is sent as 0.
            if (ticket.getPromotion() != null) {
                json.put("idPromocao", ticket.getPromotion().getSystemId());
            } else {
                json.put("idPromocao", 0);
            }
            json.put("idTransacao", transactionId);
            JSONArray nArray = new JSONArray();
            // A null notes list is sent as an empty array.
            if (ticket.getNotes() != null) {
                for (QrCodeResult note : ticket.getNotes()) {
                    nArray.put(note.getQrCode());
                }
            }
            json.put("notas", nArray);
            json.put("numeroTicket", ticket.getNumber());
            json.put("portador", holderName);
            json.put("udid", udid);
            // Negative remaining cents are sent as the number 0; any other value is sent as a
            // string, for example 1250 becomes "1250".
            if (ticket.getRemainingCents() < 0) {
                json.put("valor", 0);
            } else {
                json.put("valor", String.valueOf(ticket.getRemainingCents()));
            }
            // org.json writes slashes as "\/"; the replace turns them back into plain slashes in
            // the sent text.
            String jsonPayment = json.toString().replace("\\/", "/");
            return new StringEntity(jsonPayment, getCharset());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Request body without the card data.
    @Override
    public String getRequestBody() {
        String body = super.getRequestBody();
        JSONObject json = null;
        try {
            // If the body cannot be parsed, an empty string is returned instead of the raw text.
            json = new JSONObject(body);
            json.remove("bandeira");
            json.remove("cartaoCriptografado");
            json.remove("codigoDeSeguranca");
            json.remove("cpfCnpj");
            json.remove("portador");
            json.remove("validade");
        } catch (Exception ignored) {
        }

        return (json != null) ? json.toString() : "";
    }

    @Override
    public String getResponseBody() {
        String body = super.getResponseBody();
        JSONObject json = null;
        try {
            json = new JSONObject(body);
            // Only cartaoCriptografado is stripped from the reply; an unparsable body gives an
            // empty string.
            json.remove("cartaoCriptografado");
        } catch (Exception ignored) {
        }

        return (json != null) ? json.toString() : "";
    }

    @Override
    protected String getPath() {
        // Reads apiKey as last set by computeApiKey, so the path is complete only after start or a
        // direct call to computeApiKey.
        return "/2/pagamento?apiKey=" + apiKey;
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
        // The hash covers ticketNumber, udid, ipAddress, cardBrand, holderName and transactionId.
        // A later change to any of them is not reflected until computeApiKey runs again.
        apiKey = CardUtils.hashLinkedCardData(ticketNumber, udid, ipAddress, cardBrand, holderName, transactionId);
    }

    @Override
    protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // errorMessage is run on the response for every status before any branch is taken.
        String message = errorMessage(response);
        if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
            throw new ErroConexaoException(-HttpStatus.SC_UNAUTHORIZED, message);
        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            throw new ErroConexaoException(-HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
        } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
            // A 403 is reported as -422, the same code parseResponse uses for an unpaid ticket.
            throw new ErroConexaoException(-HttpStatus.SC_UNPROCESSABLE_ENTITY, message);
        } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
            // Statuses not listed throw nothing here, and super.checkStatus is not consulted.
            throw new ErroConexaoException(-HttpStatus.SC_NOT_FOUND, message);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts the throw;
        // the return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
