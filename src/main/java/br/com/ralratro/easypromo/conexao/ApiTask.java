/*
 * Runs one HTTP request to the app's server on a background thread and reports the outcome to a
 * listener on the main thread. Subclasses supply the method, path, body, headers and response
 * parsing. start() calls execute; doInBackground checks connectivity and calls performRequest,
 * which stores the parsed object in result or ends in an ErroConexaoException stored in exception.
 * onPostExecute then calls onSuccess for code 0 and onFailure otherwise, so listeners read
 * getResult or getException from the task they receive. AsyncTask allows execute only once per
 * instance, so each request needs a new task.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.util.StreamUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class ApiTask extends AsyncTask<Void, Void, Integer> {

    public interface Listener {

        public void onFailure(ApiTask apiTask);
        public void onSuccess(ApiTask apiTask);

    }

    private Context context;
    private Listener listener;
    private Object result;
    private Exception exception;
    private List<String> cookies;

    public ApiTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Throws code -999 once cancellation was requested, so performRequest stops at the next check
     * between its steps; doInBackground keeps this exception as is.
     */
    private void checkCancelled() throws ErroConexaoException {
        if (isCancelled()) {
            throw new ErroConexaoException(-999);
        }
    }

    /**
     * cancel(true) may interrupt the worker thread, but the request itself only notices at the
     * checkCancelled points. A cancelled AsyncTask runs onCancelled instead of onPostExecute, so
     * the listener gets no callback.
     */
    public void cancelRequest() {
        this.cancel(true);
    }

    /**
     * No active network gives false, and doInBackground then fails with -1000 without opening any
     * connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnectedOrConnecting();
    }

    protected String getBaseUrl() {
        return context.getString(R.string.base_url);
    }

    protected abstract String getBody() throws UnsupportedEncodingException;

    protected String getEncoding() {
        return "UTF-8";
    }

    /**
     * The default null means only the API key header is sent. Entries go through
     * setRequestProperty, so a repeated key replaces the earlier value.
     */
    protected Map.Entry<String, String>[] getHeaders() {
        return null;
    }

    protected abstract  String getMethod();

    public List<String> getCookies() {
        return cookies;
    }

    protected abstract String getPath();

    public Exception getException() {
        return exception;
    }

    public Object getResult() {
        return result;
    }

    /**
     * Plain concatenation with no separator, so the path must start with "/" unless base_url ends
     * with one. For example, base_url + "/promos/7/notas.json".
     */
    protected String getUrl() {
        return getBaseUrl() + getPath();
    }

    protected abstract Object parseResponse(String response) throws ParseException, JSONException;

    /**
     * Opens the connection, applies headers and timeouts, writes the body for methods other than
     * GET, reads the status, cookies and body text, and always disconnects. It then parses success
     * codes or passes the rest to checkResponseCode. Cancellation is checked between steps.
     */
    private Object performRequest() throws Exception {
        HttpURLConnection connection = null;
        Integer responseCode = null;
        String response = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setRequestMethod(getMethod());
            if (getHeaders() != null) {
                for (Map.Entry<String, String> header : getHeaders()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The API key is set after the subclass headers, so it overrides any subclass header
            // with the same name.
            connection.setRequestProperty("MP_API_KEY", context.getString(R.string.server_api_key));
            checkCancelled();
            connection.setDoInput(true);
            connection.setConnectTimeout(1000 * 60); // 60 segundos.
            connection.setReadTimeout(1000 * 120); // 120 segundos.
            connection.setUseCaches(false);
            checkCancelled();
            // The comparison is case-sensitive. Any other method opens the output stream and
            // writes the body, which is when the request is actually sent.
            if (getMethod().equals("GET")) {
                connection.setDoOutput(false);
            } else {
                connection.setDoOutput(true);
                checkCancelled();
                writeBody(connection.getOutputStream());
            }
            checkCancelled();
            // Código de resposta HTTP.
            try {
                // getResponseCode can throw IOException for some statuses. The second call
                // recovers the code, and only 401 is allowed to continue to checkResponseCode; any
                // other code rethrows, which doInBackground maps to -500.
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw e;
                }
            }
            // Recuperação dos cookies.
            cookies = connection.getHeaderFields().get("Set-Cookie");
            // Android matches header names in any case; the JDK's connection keeps the server's spelling.
            if (cookies == null)
                cookies = connection.getHeaderFields().get("Set-cookie");
            // Leitura da resposta.
            InputStream is = null;
            // Codes below 400 are read from the input stream and others from the error stream. If
            // either call fails, or the error stream is null, is stays null and response stays
            // null.
            if (responseCode < 400) {
                try {
                    is = connection.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    is = connection.getErrorStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            checkCancelled();
            if (is != null) {
                response = StreamUtils.readStream(is, getEncoding());
                is.close();
            }
        } finally {
            // Runs on every path, including exceptions and cancellation, so the connection is
            // released before parsing starts.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Only 200, 201, 203 and 204 reach parseResponse. A body-less 204 or an unreadable stream
        // hands parseResponse a null string.
        if (responseCode == java.net.HttpURLConnection.HTTP_OK || responseCode == java.net.HttpURLConnection.HTTP_CREATED
            || responseCode == java.net.HttpURLConnection.HTTP_NOT_AUTHORITATIVE || responseCode == java.net.HttpURLConnection.HTTP_NO_CONTENT) {
            try {
                return parseResponse(response);
            } catch (Exception e) {
                throw e;
            }
        }
        // Known codes end here as ErroConexaoException. For any other code checkResponseCode
        // returns normally, and the plain Exception that follows is mapped to -500 by
        // doInBackground.
        checkResponseCode(responseCode, response);
        throw new Exception(); // Não deveria chegar aqui!!!
    }

    public void start() {
        this.execute();
    }

    @Override
    protected void onCancelled() {
        // Implementar apenas nas subclasses, se necessário.
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // -1 marks failure and 0 marks success. Exceptions map as follows: an ErroConexaoException
        // is kept, JSONException becomes -1001, IOException and anything else become -500, and no
        // network becomes -1000.
        Integer code = -1;
        if (isNetworkAvailable()) {
            try {
                result = performRequest();
                code = 0;
            } catch (ErroConexaoException e) {
                e.printStackTrace();
                exception = e;
            } catch (JSONException e) {
                e.printStackTrace();
                exception = new ErroConexaoException(-1001);
            } catch (IOException e) {
                e.printStackTrace();
                exception = new ErroConexaoException(-500);
            } catch (Exception e) {
                e.printStackTrace();
                exception = new ErroConexaoException(-500);
            }
        } else {
            exception = new ErroConexaoException(-1000);
        }
        return code;
    }

    protected boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * The result parameter is the code returned by doInBackground, not the parsed result field.
     * With a null listener the outcome is dropped.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            if (result == 0) {
                listener.onSuccess(this);
            } else {
                listener.onFailure(this);
            }
        }
    }

    /**
     * Maps 401 to -401, 404 to -404 and 500 to -500, and returns normally for every other code.
     * Subclasses test their own codes first and then delegate here.
     */
    protected void checkResponseCode(int responseCode, String response) throws ErroConexaoException, JSONException {
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new ErroConexaoException(-401);
        } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new ErroConexaoException(-404);
        } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            throw new ErroConexaoException(-500);
        }
    }

    /**
     * A null body writes nothing. Closing the writer also closes os, and the later os.close()
     * repeats that.
     */
    protected void writeBody(OutputStream os) throws IOException {
        String body = getBody();
        if (body != null) {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, getEncoding()));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();
        }
    }

}
