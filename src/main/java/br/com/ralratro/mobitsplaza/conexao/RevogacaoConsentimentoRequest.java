/*
 * POSTs a consent revocation to a path chosen by the caller and returns the Cliente from the
 * reply's cliente object. The form body carries termo_revogado_em, formatted by DateFormatter,
 * only when a positive timestamp was given. Both 400 and 422 replies become ErroConexaoException
 * code -400 with the server's errors joined by newlines.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevogacaoConsentimentoRequest extends SessionRequest {

    /**
     * Returned as is by getPath, so the caller supplies the full endpoint path.
     */
    private final String path;
    /**
     * Zero or a negative value means no termo_revogado_em field is sent, leaving the form body
     * empty.
     */
    private final long termoRevogadoEm;
    private final String motivo;

    public RevogacaoConsentimentoRequest(
        ConnectionListener listener, String cookie, String path, long termoRevogadoEm, String motivo
    ) {
        super(listener, cookie);
        this.path = path;
        this.termoRevogadoEm = termoRevogadoEm;
        this.motivo = motivo;
    }

    @Override
    protected Object parseResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // A missing or non-object cliente throws JSONException.
        return new Cliente(json.getJSONObject("cliente"));
    }

    @Override
    protected HttpEntity getEntity() {
        List<BasicNameValuePair> formtoParams = new ArrayList<BasicNameValuePair>();
        if (termoRevogadoEm > 0) {
            formtoParams.add(new BasicNameValuePair(
                "termo_revogado_em", DateFormatter.formatTimestamp(termoRevogadoEm)
            ));
        }
        try {
            return new UrlEncodedFormEntity(formtoParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getPath() {
        return this.path;
    }

    public String getMotivo() {
        return this.motivo;
    }

    @Override
    protected void checkStatus(int status, String response) throws ErroConexaoException, JSONException {
        // 422 is handled like 400 and reported with the same -400 code.
        if ((status == 400) || (status == 422)) {
            JSONObject json = new JSONObject(response);
            StringBuilder msg = new StringBuilder();
            JSONArray array = json.getJSONArray("errors");
            // All but the last message get a newline, so ["a","b"] gives "a\nb"; a missing errors
            // key or an empty array throws JSONException here.
            for (int i = 0; i < array.length() - 1; i++) {
                msg.append(array.getString(i));
                msg.append('\n');
            }
            msg.append(array.getString(array.length() - 1));
            throw new ErroConexaoException(-400, msg.toString());
        } else {
            super.checkStatus(status, response);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }
}
