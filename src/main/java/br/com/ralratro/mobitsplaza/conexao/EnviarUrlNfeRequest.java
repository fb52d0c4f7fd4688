/*
 * Sends a NFe URL to the receipts endpoint as a form-encoded POST with the single field
 * recibo[url_nfe]. The same body is produced two ways, streamed by writeBody and returned by
 * getEntity. 400 replies become ErroConexaoException with the server's errors, and a successful
 * reply yields null.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enviar URl da NFe para o servidor
 */

public class EnviarUrlNfeRequest extends SessionRequest {

    private String urlNfe;

    public EnviarUrlNfeRequest(final ConnectionListener listener, String urlNfe, String cookie) {
        super(listener, cookie);
        this.urlNfe = urlNfe;
    }

    @Override
    protected void writeBody(OutputStream outputStream) {
        try {
            // The URL is form-encoded as a value, so "a b&c" becomes recibo[url_nfe]=a+b%26c;
            // UTF-8 is fixed here, while getEntity encodes with getCharset().
            String formattedData = String.format("recibo[url_nfe]=%s", URLEncoder.encode(this.urlNfe, "UTF-8"));
            if (formattedData != null) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, getCharset()));
                writer.write(formattedData);
                writer.flush();
                writer.close();
                outputStream.close();
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public HttpEntity getEntity() {
        try {
            String raw = "recibo[url_nfe]=%s";

            String formattedData = String.format(raw, URLEncoder.encode(this.urlNfe, getCharset()));
            return new StringEntity(formattedData);
        } catch (Throwable t) {
            // Checked exceptions from encoding escape through sneakyThrow without being declared.
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void checkStatus(int status, String response)
        throws ErroConexaoException, JSONException {
        if (status == 400) {
            String errorIndicator = "";
            // Errors are joined by newlines, e.g. ["x","y"] gives "x\ny"; a missing or null errors
            // key leaves the message empty.
            JSONObject json = new JSONObject(response);
            if (!json.isNull("errors") ) {
                JSONArray array = json.getJSONArray("errors");
                for (int i = 0; i < array.length(); i++) {
                    if (!errorIndicator.isEmpty()) {
                        errorIndicator += "\n";
                    }
                    errorIndicator += array.getString(i);
                }
            }
            throw new ErroConexaoException(-400, errorIndicator);
        } else {
            super.checkStatus(status, response);
        }
    }


    @Override
    protected String getPath() {
        return "/fidelidade/recibos.json";
    }

    @Override
    protected Object parseResponse(String response) {
        return null;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    // Repassa a exceção sem precisar declará-la
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the original exception unchanged; the return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
