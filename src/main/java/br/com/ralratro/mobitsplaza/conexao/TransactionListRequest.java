/*
 * Fetches the user's transaction list from the Nepos service. It POSTs JSON {"nepos":
 * {"parametros": {"idEc"}, "user": {"token", "idUsuario"}}} to the Nepos base URL plus
 * "/lista/transacoes" and maps "transacoes" to PaymentReceipt objects. The Cliente given at
 * construction supplies the Nepos token and user id when getEntity builds the body. A false
 * "response" flag gives code -401 for an invalid session or -422 otherwise, with the server's
 * message when one is present.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.PaymentReceipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListRequest extends HttpTask {
    Cliente user;

    public TransactionListRequest(ConnectionListener listener, Cliente user) {
        super(listener);
        this.user = user;
    }

    @Override
    public Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject root = new JSONObject(response);
        // A reply without "nepos" makes getJSONObject throw JSONException here, rather than the
        // -1001 code that NeposCaptureRequest uses.
        JSONObject neposResponse = root.getJSONObject("nepos");
        if(!neposResponse.getBoolean("response")) {
            if( !neposResponse.isNull("sessaoInvalida") && neposResponse.getBoolean("sessaoInvalida") ) {
                throw new ErroConexaoException(-401);
            }
            // An empty message string still counts as present here, so the -422 error carries "".
            if(!neposResponse.isNull("message"))  {
                throw new ErroConexaoException(-422, neposResponse.getString("message"));
            } else {
                throw new ErroConexaoException(-422);
            }
        }
        // "transacoes" is read only after the flag check and must exist on success; an empty array
        // gives an empty list.
        JSONArray transacoesJson = neposResponse.getJSONArray("transacoes");
        List<PaymentReceipt> transacao = new ArrayList<PaymentReceipt>();
        for(int i = 0; i< transacoesJson.length(); i++) {
            JSONObject  cada = transacoesJson.getJSONObject(i);
            PaymentReceipt t = new PaymentReceipt(cada);
            transacao.add(t);
        }
        return transacao;
    }

    @Override
    protected String getUrl() {
        return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_nepos) + getPath();
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/lista/transacoes";
    }

    @Override
    protected HttpEntity getEntity() {
        try {
            JSONObject raiz = new JSONObject();
            JSONObject das = new JSONObject();
            JSONObject parametros = new JSONObject();
            JSONObject user = new JSONObject();
            // idEc comes from the same integer resource that NeposCaptureRequest sends.
            parametros.put("idEc", RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
            user.put("token", this.user.getTokenNepos());
            user.put("idUsuario", this.user.getCodigoNepos());
            das.put("parametros", parametros);
            das.put("user", user);
            raiz.put("nepos", das);
            String params = raiz.toString();
            return new StringEntity(params, getCharset());
        } catch (JSONException e) {
            // A JSONException from put surfaces unchecked, because getEntity declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    protected Map<String,String> getHeaders() {
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("Content-Type", "application/json");
        return httpHeaders;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
