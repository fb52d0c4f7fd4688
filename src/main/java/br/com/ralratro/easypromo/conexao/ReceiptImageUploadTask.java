/*
 * Uploads a receipt photo as a multipart/form-data POST to a promotion's notas endpoint, with the
 * session token as the Cookie header. getBody returns null, and writeBody is overridden to stream
 * a seller text part and a JPEG part straight into the connection. setSeller must be called before
 * start. A 400 response becomes -400 with the server's error strings joined by newlines.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.UserData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptImageUploadTask extends ApiTask {

    private Bitmap image;
    private String seller;
    private Participation promo;
    private Context context;

    public ReceiptImageUploadTask(Context context, Listener listener, Participation promo, Bitmap image) {
        super(context, listener);
        this.context = context;
        this.promo = promo;
        this.image = image;
    }

    @Override
    protected void checkResponseCode(int responseCode, String response) throws ErroConexaoException, JSONException {
        if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            String message = "";
            JSONObject jsonError = new JSONObject(response);
            if (!jsonError.isNull("errors")) {
                JSONArray jsonErrors = jsonError.getJSONArray("errors");
                for (int i = 0; i < jsonErrors.length(); i++) {
                    if (!message.isEmpty()) {
                        message += "\n";
                    }
                    message += jsonErrors.getString(i);
                }
            }
            throw new ErroConexaoException(-400,message);
        } else {
            super.checkResponseCode(responseCode, response);
        }
    }

    /**
     * Must match the boundary declared in the Content-Type header from getHeaders, and must not
     * occur inside the part data.
     */
    private static final String BOUNDARY = "1346679i7d159c1302d0y0";

    @Override
    protected String getBody() {
        return null;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        return "/promos/" + promo.getId() + "/notas.json";
    }

    @Override
    protected Object parseResponse(String response) {
        return null;
    }

    @Override
    protected void writeBody(OutputStream os) throws IOException {
        // Auto-flush only applies to println, printf and format, so the append calls below are
        // buffered until the explicit flushes.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, getEncoding()), true);

        // Campo vendedor.
        writer.append("--");
        writer.append(BOUNDARY);
        writer.append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"nota[vendedor]\"\r\n");
        writer.append("\r\n");
        // A null seller is written as the text "null", because Writer.append(null) appends that
        // text.
        writer.append(seller);
        writer.append("\r\n");

        // Campo imagem.
        writer.append("--");
        writer.append(BOUNDARY);
        writer.append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"nota[imagem]\"; filename=\"imagem\"\r\n");
        writer.append("Content-Type: image/jpeg\r\n");
        writer.append("Content-Transfer-Encoding: binary\r\n");
        writer.append("\r\n");
        // Flushes the part headers before the JPEG bytes are written directly to os. Without this
        // flush the headers would land after the image data.
        writer.flush();
        // JPEG at quality 70 on a 0–100 scale, compressed straight into the request stream.
        image.compress(Bitmap.CompressFormat.JPEG, 70, os);
        writer.append("\r\n");
        writer.flush();

        // Ends the form with the closing delimiter, which is the boundary followed by "--".
        writer.append("\r\n--");
        writer.append(BOUNDARY);
        writer.append("--\r\n");
        // Closing the writer closes os as well, which completes the request body before ApiTask
        // asks for the response code.
        writer.close();
        os.close();
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // The boundary passed here is the same constant that writeBody uses to separate the parts.
        Map.Entry<String, String> contentType = new AbstractMap.SimpleEntry<String, String>("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        Map.Entry<String, String> cookie = new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(context).getToken());
        return new Map.Entry[] { contentType, cookie };
    }
}
