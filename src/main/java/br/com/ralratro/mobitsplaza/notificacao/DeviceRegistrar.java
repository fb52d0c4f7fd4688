/*
 * Registers this device's push token with the app's server by POSTing a form to the base URL plus
 * /aparelhos.json. registerDeviceAsync runs registerDevice on a fresh background thread.
 * registerDevice joins the favourite store ids into a comma list and sends the form through
 * postForm. On success it stores the token through RalratroPlazaApplication.saveGcmToken, and on
 * failure it stores null. postForm URL-encodes the body and adds the server API key header and the
 * account cookie.
 */
package br.com.ralratro.mobitsplaza.notificacao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.database.Favorito;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceRegistrar {
  /**
   * Returns true when the post got a 200 or 204 and false when it threw IOException, so the saved
   * token always reflects the outcome of the last attempt.
   */
  private static boolean registerDevice(String registrationId, List<Favorito> favoritas, String cookie) {
    final String serverUrl = HttpTask.getBaseUrl() + "/aparelhos.json";

    // Post registration values to web server
    Map<String, String> params = new HashMap<String, String>();
    params.put("token", registrationId);
    params.put("plataforma", "android");
    String favoritasIds = joinFavoriteIds(favoritas);
    params.put("favoritas", favoritasIds);

    try {
      postForm(serverUrl, params, cookie);
      RalratroPlazaApplication.saveGcmToken(registrationId);
      return true;
    } catch (IOException e) {
      RalratroPlazaApplication.saveGcmToken(null);
      return false;
    }
  }

  public static void registerDeviceAsync(String token, List<Favorito> favoritas, String cookie){
      // Each call creates its own single-thread executor. Calling shutdown right after execute
      // still lets the queued task run, and the thread then ends instead of staying pooled.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(() -> {
        // A null or empty token is dropped here on the background thread, so no request is made.
        if(token != null && !token.isEmpty())
          registerDevice(token, favoritas, cookie);
      });
      executor.shutdown();
  }

  private static void postForm(String endpoint, Map<String, String> params, String cookie) throws IOException {
    URL url;
    try {
      url = new URL(endpoint);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("invalid url: " + endpoint);
    }
    StringBuilder bodyBuilder = new StringBuilder();
    // Parameters come out in HashMap order, which is unspecified. Keys are written raw and values
    // URL-encoded as UTF-8, so favourites 3 and 7 give favoritas=3%2C7, and a null value gives
    // just key=.
    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
    // constructs the POST body using the parameters
    while (iterator.hasNext()) {
      Map.Entry<String, String> param = iterator.next();
      String paramValue = param.getValue();
      bodyBuilder.append(param.getKey()).append('=').append(paramValue == null ? "" : URLEncoder.encode(paramValue, "UTF-8"));
      if (iterator.hasNext()) {
        bodyBuilder.append('&');
      }
    }
    String body = bodyBuilder.toString();
    byte[] bytes = body.getBytes();
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) url.openConnection();
      conn.setUseCaches(false);
      // Fixed-length streaming needs the exact byte count before any write, which is why the whole
      // body is built first.
      conn.setFixedLengthStreamingMode(bytes.length);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty(RalratroPlazaApplication.getApiKeyName(), RalratroPlazaApplication.getServerApiKey());
      conn.setRequestProperty("Cookie", cookie);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      // post the request
      OutputStream out = conn.getOutputStream();
      out.write(bytes);
      out.close();
      // handle the response
      int status = conn.getResponseCode();
      // Only 200 and 204 count as success; any other status becomes an IOException, which
      // registerDevice turns into false.
      if (status != 200 && status != 204) {
        throw new IOException("Post failed with error code " + status);
      }
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * The favourites' store ids: for stores 3, 7 and 12 this gives "3,7,12". A null or empty list gives "".
   */
  private static String joinFavoriteIds(List<Favorito> favoritos) {
    if (favoritos == null || favoritos.size() == 0){
      return "";
    }
    StringBuilder builder = new StringBuilder(favoritos.size());
    int i = 0;
    // All but the last id get a trailing comma. For a one-element list the loop does not run and i
    // stays 0, so the final append adds the only id.
    for (; i < favoritos.size() - 1; i++){
      builder.append(favoritos.get(i).getStoreId() + ",");
    }
    builder.append(favoritos.get(i).getStoreId());
    return builder.toString();
  }
}
