/*
 * Pays a parking ticket with a GET whose path carries the ticket, amount, card data and a hashed
 * key, and turns the "pagamento" reply into a ParkingTicket3. start computes the key from udid,
 * IP, card number and brand before handing off to HttpTask, so the setters for those values must
 * run before start. getRequestBody and getResponseBody give versions with card data left out: the
 * request drops the card segments and the response drops "cartaoCriptografado". A missing
 * "pagamento" gives code -1001, and a false "ticketPago" gives -422.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPaymentRequest2 extends PaymentRequest2 {

    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject root = new JSONObject(response);
        if (root.isNull("pagamento")) {
            throw new ErroConexaoException(-1001);
        }
        JSONObject paymentResult = new JSONObject(response).getJSONObject("pagamento");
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

    // Same as the request path, but without the card holder's data
    @Override
    public String getRequestBody() {
        // The idGaragem query is appended only when the resource is non-zero, the same rule that
        // getPath applies.
        int idGaragem = RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
        String path = "/pagarTicket"
                + "/codigoDeBarras/" + ticketNumber
                + "/udid/" + udid
                + "/valor/" + amount
                + "/enderecoIP/" + ipAddress
                + "/criptografarCC/" + encryptCard
                + "/idTransacao/" + transactionId
                + "/apiKey/" + apiKey
                + (idGaragem != 0? "?idGaragem=" + idGaragem : "");
        return path;
    }

    @Override
    public String getResponseBody() {
        String retorno = super.getResponseBody();
        JSONObject retornoJson = null;
        try {
            // Any failure here, such as a body that is not JSON or one with no "pagamento", makes
            // the method return an empty string instead of the raw body.
            retornoJson = new JSONObject(retorno);
            JSONObject retornoPagamento = retornoJson.getJSONObject("pagamento");
            // retornoPagamento is the nested object itself, so removing the key from it also
            // changes retornoJson.
            retornoPagamento.remove("cartaoCriptografado");
        } catch (Exception e) {
            retornoJson = null;
        }
        return retornoJson != null? retornoJson.toString() : "";
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    protected String getPath() {
        String path = "/pagarTicket"
                + "/codigoDeBarras/" + ticketNumber
                + "/udid/" + udid
                + "/valor/" + amount
                + "/cartaoDeCredito/" + cardNumber
                + "/validade/" + cardExpiry
                + "/codigoDeSeguranca/" + cardCvv
                + "/enderecoIP/" + ipAddress
                + "/cpfCnpj/" + cpfCnpj
                + "/criptografarCC/" + encryptCard
                + "/bandeira/" + cardBrand
                + "/idTransacao/" + transactionId;
        // The portador segment is added only if setHolderName was called, and create calls it only
        // when its holderName flag is true.
        path = (holderName != null) ? path + "/portador/" + holderName : path;
        // Example: with the resource at 0 the path ends in "/apiKey/<key>", and with 12 it ends in
        // "/apiKey/<key>?idGaragem=12".
        int idGaragem = RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
        return path
                + "/apiKey/" + apiKey
                + (idGaragem != 0? "?idGaragem=" + idGaragem : "");
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    public TicketPaymentRequest2(ConnectionListener listener) {
        super(listener);
        // The IP address is captured once here and is later used by both the path and
        // computeApiKey.
        this.ipAddress = CardUtils.getLocalIpAddress();
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    public void start() {
        // The key is computed here rather than in the constructor, so it reflects card data set
        // after construction.
        computeApiKey();
        super.start();
    }

    public void computeApiKey() {
        this.apiKey = CardUtils.hashCardData(udid, this.ipAddress, this.cardNumber, this.cardBrand);
    }
}
