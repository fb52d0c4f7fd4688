/*
 * Submits a parking credit-card payment as a GET whose path carries every field, against the
 * parking base URL resource. Garage key, API key and local IP are read at construction; the
 * remaining fields come from setters, which should be called before start() because start() hashes
 * the fields into the signature and a later setter would leave it stale. The reply's consulta
 * object is accepted only when pagamentoAceito is true, and is then mapped into a CardResult.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.CardResult;
import br.com.ralratro.mobitsplaza.support.CardUtils;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardPaymentRequest extends HttpTask {

    private String cardNumber;
    private String garageKey;
    private String amount;
    private String creditCard;
    private String expiry;
    private String brand;
    private String securityCode;
    private String ipAddress;
    private String cpfCnpj;
    private String transactionId;
    private String udid;
    private String holderName;
    private String apiKey;

    /**
     * Filled only by computeSignature, so it is null until start() runs.
     */
    private String signature;

    public CreditCardPaymentRequest(ConnectionListener listener, String cardNumber) {
        super(listener);
        this.cardNumber = cardNumber;
        this.apiKey = RalratroPlazaApplication.getContext().getResources().getString(R.string.estacionamento_api_key);
        this.garageKey = RalratroPlazaApplication.getContext().getResources().getString(R.string.chave_garagem);
        // The IP is captured once here, so it reflects the address at construction rather than at
        // send time.
        this.ipAddress = CardUtils.getLocalIpAddress();
    }

    // Computes the signature sent as the apiKey path segment.
    private void computeSignature() {
        // The holder name is not among the hashed inputs, although it is sent in the path.
        signature = CardUtils.hashConcatenated(cardNumber, garageKey, amount, creditCard, expiry, brand, securityCode, ipAddress, cpfCnpj, transactionId, udid, apiKey);
    }

    @Override
    protected Object parseResponse(String body)
            throws ErroConexaoException, JSONException {
        JSONObject consulta = new JSONObject(body).getJSONObject("consulta");

        // A declined payment throws code -422, with the server's mensagem when one is present.
        if (!consulta.getBoolean("pagamentoAceito")) {
            if (!consulta.isNull("mensagem")) {
                throw new ErroConexaoException(-422, consulta.getString("mensagem"));
            } else {
                throw new ErroConexaoException(-422);
            }
        }

        CardResult result = new CardResult();
        result.updateFromJson(consulta);
        return result;
    }

    public void setBrand(String brand) {
        // The brand is lowercased before it enters both the path and the signature, e.g. ABC
        // becomes abc.
        this.brand = brand.toLowerCase();
    }

    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setHolderName(String name) {
        // Spaces become plus signs, so "A B C" is stored as "A+B+C".
        this.holderName = name.replace(" ", "+");
    }

    public void setUdid(String udid) {
        this.udid = udid;
        // Setting the udid also derives transactionId from it through CardUtils.appendTimestamp.
        this.transactionId = CardUtils.appendTimestamp(this.udid);
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    protected String getPath() {
        // Fields are appended as fixed name/value segments in order, ending with the signature as
        // the apiKey segment.
        StringBuffer sb = new StringBuffer("");
        sb.append("/creditarCartao");
        sb.append("/numeroCartao/");
        sb.append(this.cardNumber);
        sb.append("/chaveGaragem/");
        sb.append(this.garageKey);
        sb.append("/valor/");
        sb.append(this.amount);
        sb.append("/cartaoDeCredito/");
        sb.append(this.creditCard);
        sb.append("/validade/");
        sb.append(this.expiry);
        sb.append("/bandeira/");
        sb.append(brand);
        sb.append("/codigoDeSeguranca/");
        sb.append(this.securityCode);
        sb.append("/enderecoIP/");
        sb.append(this.ipAddress);
        sb.append("/cpfCnpj/");
        sb.append(this.cpfCnpj);
        sb.append("/idTransacao/");
        sb.append(this.transactionId);
        sb.append("/udid/");
        sb.append(this.udid);
        sb.append("/portador/");
        sb.append(this.holderName);
        sb.append("/apiKey/");
        sb.append(this.signature);
        return sb.toString();
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    public void start() {
        // The signature is computed immediately before sending, so it covers the values set up to
        // this point.
        computeSignature();
        super.start();
    }

    @Override
    protected String getMethod() {
        return HttpGet.METHOD_NAME;
    }

    @Override
    protected HttpEntity getEntity() {
        // A GET carries no body.
        return null;
    }
}
