/*
 * Pays a parking ticket, with an optional promotion and QR code notes, by POSTing a JSON body to
 * "/2/pagamento" on the parking service with a hashed key in the query. start computes that key
 * from the ticket number, udid, IP, brand, holder name and transaction id before handing off to
 * HttpTask, so every setter those values depend on must run first. checkStatus maps HTTP 401, 500,
 * 403 and 404 to error codes. parseResponse reads "ticketPago" at the top level and returns a
 * ParkingTicket3 on success or throws -422. getRequestBody and getResponseBody rebuild the bodies
 * without the card fields.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.QrCodeResult;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WpsTicketPaymentRequest extends PaymentRequest2 {
    private ParkingTicket3 payment;

    public WpsTicketPaymentRequest(ConnectionListener listener, ParkingTicket3 payment) {
        super(listener);
        // The payment object is kept by reference, so its promotion, notes and remaining amount
        // are read when the body is built, not at construction.
        this.payment = payment;
        this.ipAddress = CardUtils.getLocalIpAddress();
    }

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {

        JSONObject paymentResult = new JSONObject(response);
        // The flag is at the top level here, not inside a "pagamento" wrapper as in
        // TicketPaymentRequest2.
        if (!paymentResult.getBoolean("ticketPago")) {
            if(!paymentResult.isNull("mensagem"))
                throw new ErroConexaoException(-422, paymentResult.getString("mensagem"));
            else
                throw new ErroConexaoException(-422);
        }
        ParkingTicket3 ret = new ParkingTicket3();
        ret.updateFromJson(paymentResult);
        return ret;
    }

    @Override
    protected Map<String,String> getHeaders() {
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("Content-Type", "application/json");
        return httpHeaders;
    }

    // Returns the request body without the card holder's data
    @Override
    public String getRequestBody() {
        String ret = super.getRequestBody();
        JSONObject jsonRet = null;
        try {
            // If the inherited body does not parse as JSON, the empty catch leaves jsonRet null
            // and an empty string is returned.
            jsonRet = new JSONObject(ret);
            // These are exactly the card and holder keys that getEntity writes;
            // criptografarCartao, enderecoIp, idTransacao, udid, valor and the other keys stay.
            jsonRet.remove("bandeira");
            jsonRet.remove("cartaoDeCredito");
            jsonRet.remove("codigoDeSeguranca");
            jsonRet.remove("cpfCnpj");
            jsonRet.remove("portador");
            jsonRet.remove("validade");
        } catch (Exception e) {
        }
        return jsonRet != null? jsonRet.toString() : "";
    }

    @Override
    public String getResponseBody() {
        String retorno = super.getResponseBody();
        JSONObject retornoJson = null;
        try {
            retornoJson = new JSONObject(retorno);
            // As in getRequestBody, a reply that does not parse leaves retornoJson null and yields
            // "".
            retornoJson.remove("cartaoCriptografado");
        } catch (Exception e) {
        }
        return retornoJson != null? retornoJson.toString() : "";
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    protected String getPath() {
        // apiKey is read when the path is built; start computes it just before calling
        // HttpTask.start.
        return "/2/pagamento?apiKey=" + apiKey;
    }

    @Override
    protected HttpEntity getEntity() {
        try {
            int idGaragem = RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
            JSONObject raiz = new JSONObject();
            raiz.put("bandeira", cardBrand);
            raiz.put("cartaoDeCredito", cardNumber);
            raiz.put("codigoDeSeguranca", cardCvv);
            raiz.put("cpfCnpj", cpfCnpj);
            raiz.put("criptografarCartao", encryptCard);
            raiz.put("enderecoIp", ipAddress);
            raiz.put("idGaragem", idGaragem);
            // idPromocao falls back to 0 when the ticket has no promotion.
            if(payment.getPromotion() != null) {
                raiz.put("idPromocao", payment.getPromotion().getSystemId());
            } else
                raiz.put("idPromocao", 0);
            raiz.put("idTransacao", transactionId);
            JSONArray notes = new JSONArray();
            // Null notes still produce an empty "notas" array, so the key is never missing; each
            // note contributes only its QR code string.
            if(payment.getNotes() != null)
                for(QrCodeResult note : payment.getNotes()) {
                    notes.put(note.getQrCode());
                }
            raiz.put("notas", notes);
            raiz.put("numeroTicket", payment.getNumber());
            raiz.put("portador", holderName);
            raiz.put("udid", udid);
            raiz.put("validade", cardExpiry);
            // A negative remainder is sent as the number 0, otherwise the cents are sent as a
            // string, e.g. 1250 becomes "1250" and -300 becomes 0.
            if(payment.getRemainingCents() < 0) {
                raiz.put("valor", 0);
            } else
                raiz.put("valor", String.valueOf(payment.getRemainingCents()));
            // The org.json serializer escapes "/" as "\/" inside strings; this replace undoes
            // that, so a value containing "a/b" is sent as "a/b".
            String params = raiz.toString().replace("\\/", "/");
            return new StringEntity(params, getCharset());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void start() {
        computeApiKey();
        super.start();
    }

    public void computeApiKey() {
        // The hash includes transactionId and holderName, so setUdid and setHolderName must both
        // run before start, and a later setUdid call changes the transaction id and therefore the
        // key.
        this.apiKey = CardUtils.hashLinkedCardData(payment.getNumber(), udid, this.ipAddress, this.cardBrand, this.holderName, this.transactionId);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // errorMessage is called for every status, including successful ones, before any status is
        // compared.
        String mensagem = errorMessage(response);

        // Statuses not listed here, including 2xx, return without an error and without calling
        // HttpTask's check; 403 is reported as code -422.
        if (statusCode == 401)
            throw new ErroConexaoException(-401, mensagem);
        else if (statusCode == 500)
            throw new ErroConexaoException(-500, mensagem);
        else if (statusCode == 403)
            throw new ErroConexaoException(-422, mensagem);
        else if (statusCode == 404)
            throw new ErroConexaoException(-404, mensagem);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
