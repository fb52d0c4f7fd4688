/*
 * Uploads a receipt image as a multipart/form-data POST with one part, recibo[imagem], holding the
 * Bitmap compressed to JPEG. writeBody streams the part itself instead of using getEntity, and
 * getHeaders advertises the same boundary string the body uses, so the two must stay in sync. 400
 * replies become ErroConexaoException with the server's errors, and a successful reply yields
 * null.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.graphics.Bitmap;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enviar imagem do recibo para o servidor
 */

public class EnviarReciboImagemRequest extends SessionRequest {

    Bitmap imagem;
    /**
     * Separates the multipart parts; it must not occur inside the JPEG bytes and is used both in
     * the Content-Type header and in writeBody.
     */
    private String boundary = "1346679i7d159c1302d0y0";

    public EnviarReciboImagemRequest(final ConnectionListener listener,
                                     Bitmap imagem,
                                     String cookie){
        super(listener, cookie);
        this.imagem = imagem;
    }

    @Override
    protected void writeBody(OutputStream outputStream) {
        try {
            // The writer is created with autoflush, but append does not trigger it, hence the
            // explicit flushes below.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, getCharset()), true);
            writer.append("--").append(boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"recibo[imagem]\"; filename=\"imagem\"\r\n");
            writer.append("Content-Type: image/jpeg\r\n"); //mime type
            writer.append("Content-Transfer-Encoding: binary\r\n");
            writer.append("\r\n");
            // Flushing here pushes the part headers out before compress writes raw bytes straight
            // to outputStream; without it the JPEG could precede its own headers.
            writer.flush();
            // Quality 100 is the highest JPEG setting the Bitmap API accepts.
            imagem.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            writer.append("\r\n");
            writer.flush();

            // The closing delimiter is the boundary followed by "--"; closing the writer also
            // closes the stream it wraps.
            writer.append("\r\n--" + boundary + "--" + "\r\n");
            writer.close();

            outputStream.close();
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow since
            // writeBody declares no exceptions.
            throw sneakyThrow(t);
        }
    }

    @Override
    protected Map<String, String> getHeaders() {

        // Starts from SessionRequest's API key, language, cache and cookie headers and adds the
        // multipart Content-Type on top.
        Map<String, String> headers = super.getHeaders();

        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put("Content-Type", "multipart/form-data;boundary=" + boundary);
        return headers;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    @Override
    protected void checkStatus(int status, String response)
        throws ErroConexaoException, JSONException {
        if (status == 400) {
            String errorIndicator = "";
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
    protected HttpEntity getEntity() {
        // No entity: the body is produced by writeBody.
        return null;
    }

    @Override
    public Object parseResponse(String response) {
        return null;
    }

    // Repassa a exceção sem precisar declará-la
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
