/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome to a
 * ConnectionListener on the UI thread. Subclasses supply the method, path, body entity and a
 * parser. doInBackground calls doRequest, which opens an HttpURLConnection, applies headers,
 * writes a body for methods other than GET and DELETE, and reads the status, the first cookie and
 * the body, unzipping gzip bodies. parseResponse then turns the body into result. Each failure
 * becomes an ErroConexaoException stored in exception, and onPostExecute picks the success or
 * error callback from the returned 0 or -1.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.os.AsyncTask;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpTask extends AsyncTask<Void, Void, Integer> {

    // states
    private Object result;
    /**
     * Stays 0 when the request fails before a response code is read, for example on a connect
     * timeout or a cancel.
     */
    private Integer statusCode = 0;
    /**
     * Set only on the failure paths of doInBackground, so it is null after a success.
     */
    private ErroConexaoException exception;
    private String cookie;
    private String responseBody;
    private String requestBody;
    /**
     * Body of a response whose status is outside the success set, read before checkStatus runs.
     */
    private String errorBody;

    // listener
    private ConnectionListener listener;

    // constructor

    public HttpTask(ConnectionListener listener) {

        // A null listener is allowed; onPostExecute then notifies nobody.
        this.listener = listener;
    }

    public static String getBaseUrl() {

        return RalratroPlazaApplication.getBaseUrl();
    }

    protected abstract String getMethod();

    protected abstract String getPath();

    protected abstract HttpEntity getEntity();

    protected abstract Object parseResponse(String response) throws ErroConexaoException, JSONException;

    protected boolean useCache() {
        return false;
    }

    protected String getUrl() {

        return HttpTask.getBaseUrl() + getPath();
    }

    protected String getCharset() {

        return "UTF-8";
    }

    protected Map<String, String> getHeaders() {

        return null;
    }

    /**
     * The -800 exception thrown here reaches the first catch in doInBackground like any other
     * connection error.
     */
    private void checkCancelled() throws ErroConexaoException {
        if (isCancelled())
            throw new ErroConexaoException(-800);
    }

    public void cancelRequest() {

        // Dropping the listener before cancel(true) means no callback can reach it, even if the
        // background work has already finished.
        if (listener != null)
            listener = null;

        cancel(true);
    }

    // method

    public void start() {
        // AsyncTask allows execute only once per instance, so a second start on the same task
        // throws instead of repeating the request.
        execute();
    }

    public Object getResult() {

        return result;
    }

    public ErroConexaoException getException() {

        return exception;
    }

    public String getRequestBody() {

        // The body getters return "" instead of null, so callers can log them without checks.
        return requestBody == null ? "" : requestBody;
    }

    public String getResponseBody() {

        return responseBody == null ? "" : responseBody;
    }

    public String getErrorBody() {

        return errorBody == null ? "" : errorBody;
    }

    public int getStatusCode() {

        return statusCode;
    }

    public String getCookie() {

        return cookie;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // Parsing runs only after doRequest returns a success body; error statuses leave doRequest
        // by exception, so parseResponse never sees them.
        try {
            // do request
            responseBody = doRequest();
            // grab result
            result = parseResponse(responseBody);
        } catch (ErroConexaoException e) {
            e.printStackTrace();
            exception = e;
            return -1;
        } catch (JSONException e) {
            e.printStackTrace();
            exception = new ErroConexaoException(-1001);
            return -1;
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this catch must stay above
            // the IOException one to keep its own code, -1002.
            e.printStackTrace();
            exception = new ErroConexaoException(-1002);
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            // The same IOException maps to -1000 when the device reports no network and to -500
            // otherwise.
            if (!RalratroPlazaApplication.isNetworkConnected()) {
                exception = new ErroConexaoException(-1000);
            } else {
                exception = new ErroConexaoException(-500);
            }
            return -1;
        } catch (Exception e) {
            // Also catches the plain Exception that doRequest throws for statuses that checkStatus
            // does not map, turning them into -500.
            e.printStackTrace();
            exception = new ErroConexaoException(-500);
            return -1;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // notify listener

        if (listener == null)
            return;
        // 0 is returned only when both the request and the parse succeed.
        if (result == 0)
            listener.conexaoRetornouComSucesso(this);
        else
            listener.conexaoRetornouComErro(this);
    }

    /**
     * Left empty, so a cancelled task calls neither listener method.
     */
    @Override
    protected void onCancelled() {

    }

    private String doRequest() throws Exception {

        // establishing the connection
        HttpURLConnection conn = null;
        BufferedInputStream stream = null;
        try {

            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            if (conn == null)
                throw new Exception("Objeto da conexão está nulo.");

            // general properties
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(120000);
            conn.setDoInput(true);
            conn.setRequestMethod(getMethod());

            // The HTTP cache is used only when a subclass opts in through useCache and the device
            // is offline.
            if (this.useCache() && !RalratroPlazaApplication.isNetworkConnected()) {
                conn.setUseCaches(true);
            } else {
                conn.setUseCaches(false);
            }

            // Headers must be set before the body is written or the response code is read, because
            // the connection is opened by those calls.
            this.applyHeaders(conn);

            this.checkCancelled();

            // check writing part
            if (!getMethod().equals("GET") && !getMethod().equals("DELETE")) {
                conn.setDoOutput(true);
                this.checkCancelled();
                this.writeBody(conn.getOutputStream());
            } else {
                conn.setDoOutput(false);
            }

            this.checkCancelled();

            // check response
            try {
                statusCode = conn.getResponseCode();
            } catch (IOException e) {
                statusCode = conn.getResponseCode();
                if (statusCode != 401)
                    throw e;
            }

            // check cookie
            List<String> cookieList = conn.getHeaderFields().get("Set-Cookie");
            // Android matches header names in any case; the JDK's connection keeps the server's spelling.
            if (cookieList == null)
                cookieList = conn.getHeaderFields().get("Set-cookie");
            if (cookieList != null) {
                if (cookieList.size() > 0) {
                    cookie = cookieList.get(0);
                }
            }

            this.checkCancelled();

            // read response
            if (statusCode == 200 || statusCode == 203 || statusCode == 201
                    || statusCode == 208) {

                stream = new BufferedInputStream(conn.getInputStream(), 8192);

                String response = readBody(stream);
                stream.close();

                // return if success
                return response;
            } else {

                // getErrorStream can return null, for example when the response has no body, so an
                // empty stream stands in and errorBody becomes "".
                InputStream errorStream = conn.getErrorStream();
                stream = new BufferedInputStream(errorStream != null ? errorStream
                        : new ByteArrayInputStream(new byte[0]), 8192);
                errorBody = readBody(stream);
                // When checkStatus throws, the close below is skipped and the finally block closes
                // the stream instead.
                checkStatus(statusCode, errorBody);
                stream.close();
                throw new Exception();
            }
        } finally {
            // Runs on every path, so the connection is disconnected even when a cancel or status
            // check throws midway.
            if (stream != null)
                stream.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    protected void checkStatus(int statusCode, String responseString) throws ErroConexaoException, JSONException {

        // Subclasses can override this to map more statuses, using the error body they are given.
        if (statusCode == 401)
            throw new ErroConexaoException(-401);
        else if (statusCode == 404)
            throw new ErroConexaoException(-404);
        else if (statusCode == 500)
            throw new ErroConexaoException(-500);
    }

    /**
     * The "mensagem" of an error body, or "" when the body has none or is not a JSON object (an
     * empty body or an HTML error page), so the status can still be mapped.
     */
    protected static String errorMessage(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // isNull is true both for a missing key and for a JSON null, so either case yields "".
            if (!json.isNull("mensagem")) {
                return json.getString("mensagem");
            }
        } catch (JSONException e) {
        }
        return "";
    }

    protected void writeBody(OutputStream output) throws IOException {

        HttpEntity entity = getEntity();
        if (entity == null)
            return;
        // The body is kept in requestBody so getRequestBody can show what was sent; a null entity
        // sends an empty body.
        requestBody = EntityUtils.toString(entity, getCharset());
        if (requestBody == null)
            return;
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output, getCharset()));
        bw.write(requestBody);
        bw.flush();
        bw.close();
        output.close();
    }

    /**
     * Reads the whole stream into memory one byte at a time before looking at it.
     */
    protected String readBody(InputStream input) throws IOException {

        InputStream buffer = new BufferedInputStream(input, 8192);
        ByteArrayBuffer ba = new ByteArrayBuffer(1024);
        int b;
        while ((b = buffer.read()) != -1) {
            ba.append(b);
        }
        byte[] dataArray = ba.toByteArray();
        // A body shorter than two bytes cannot hold the two-byte gzip header, so it is decoded
        // as-is with the platform default charset.
        if (dataArray.length < 2 || !isGzip(dataArray))
            return new String(dataArray);

        InputStream is = new ByteArrayInputStream(dataArray);
        GZIPInputStream gzis = new GZIPInputStream(is);
        // Unzipped text is always decoded as UTF-8, whatever getCharset returns; readText gives
        // null on a read error, so this method can return null.
        String s = readText(gzis, "UTF-8");
        return s;
    }

    private String readText(InputStream input, String charset) {

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (int ch; (ch = input.read()) != -1; ) {
                stream.write(ch);
            }
            stream.close();
            return new String(stream.toByteArray(), charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isGzip(byte[] dataArray) {

        int b0 = dataArray[0] & 0xff;
        int b1 = dataArray[1] & 0xff;
        // Builds the first two bytes as a little-endian value: bytes 0x1f then 0x8b give (0x8b <<
        // 8) | 0x1f = 0x8b1f, which equals GZIP_MAGIC.
        int gzipMagic = (b1 << 8 & 0xff00) | (b0);
        return GZIPInputStream.GZIP_MAGIC == gzipMagic;
    }

    // private

    private void applyHeaders(HttpURLConnection conn) {

        if (conn == null)
            return;

        // A null map from getHeaders means no extra headers are set.
        Map<String, String> headers = getHeaders();
        if (headers == null)
            return;

        for (Map.Entry<String, String> entry : headers.entrySet())
            conn.setRequestProperty(entry.getKey(), entry.getValue());
    }
}
