/*
 * Adapts HttpTask to a second API whose base URL comes from a string resource, and signs each
 * request with a bearer token. HttpTask calls getHeaders while it prepares the connection on the
 * background thread. getHeaders reads the token from private SharedPreferences, and when none is
 * stored it calls fetchToken, which POSTs a client-credentials form to "/token" with Basic auth
 * built from the API key and clientSecret, then saves whatever comes back. lastError keeps a
 * message when the token endpoint refuses, readable through getError. Subclasses still supply the
 * method, path, body and parser.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MobilicidadeTask extends HttpTask {
	/**
	 * Used for the preferences and string resources, so it must be non-null by the time getHeaders
	 * runs.
	 */
	protected Context context;
	/**
	 * Stays null until a token request gets a non-200 status or a response without a granted
	 * token.
	 */
	private String lastError;
	private static String clientSecret = "YOUR_CLIENT_SECRET";
	
	public MobilicidadeTask(ConnectionListener connectionListener, Context context) {
		super(connectionListener);
		this.context = context;
		this.lastError = null;
	}
	
	protected String getStoredToken() {
		SharedPreferences prefs = context.getSharedPreferences(
			      context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		// Returns null when no token has been stored yet, which makes getHeaders fetch one.
		return prefs.getString(context.getString(R.string.mobilicidade_access_token), null);
	}
	
	private String basicAuthHeader(String clientId, String clientSecret) {
		String result = null;
		if (clientId != null && clientSecret != null) {
			// For id "a" and secret "b", "a:b" encodes to "YTpi", giving "Basic YTpi"; NO_WRAP
			// keeps a line break out of the header value.
			String base64 = Base64.encodeToString(String.format("%s:%s", clientId, clientSecret).getBytes(), Base64.NO_WRAP);
			result = "Basic " + base64;
		}
		return result;
	}
	
	protected String getApiKey() {
		return RalratroPlazaApplication.getContext().getResources().getString(R.string.mobilicidade_api_key);
	}
	
	private String fetchToken() {
    	String result = null;
        
        // The token endpoint is the resource base URL plus "/token", so it shares its host with
        // getUrl.
        String urlString = RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_mobilicidade) + "/token";
		
        HttpURLConnection urlConnection = null;
        Integer responseCode;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Authorization", basicAuthHeader(this.getApiKey(), clientSecret));
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoInput(true);
                // Allows up to 360000 ms (six minutes) to connect and 60000 ms to read.
                urlConnection.setConnectTimeout(360000);
                urlConnection.setReadTimeout(60000);
                urlConnection.setDoOutput(true);
                
                OutputStream os = urlConnection.getOutputStream();
                os.write("grant_type=client_credentials".getBytes());
                os.flush();
                os.close();
                
                InputStream is = null;
                // Same retry as in HttpTask: a 401 raised while reading the code is kept and any
                // other failure is rethrown.
                try {
                	responseCode = urlConnection.getResponseCode();
                }
                catch (IOException ex) {
                    responseCode = urlConnection.getResponseCode();
                    if (responseCode != 401) {
                        throw ex;
                    }
                }
                
                // Any status other than 200 records the formatted message with that code and
                // leaves result null.
                if (responseCode != 200) {
                	lastError = this.context.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, responseCode);
                }
                else {
                	if (responseCode < 400) {
                        try
                        {
                            is = urlConnection.getInputStream();
                        }
                        catch (Exception e)
                        {
                        	e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            is = urlConnection.getErrorStream();
                        }
                        catch (Exception e)
                        {
                        	e.printStackTrace();
                        }
                    }

                    if(is != null) {
                        String response = this.readBody(is);
                        
                        JSONObject obj = new JSONObject(response);
                        
                        // The token is taken from "token" only when "access_token" is true; a
                        // missing or non-boolean "access_token" throws JSONException, and this
                        // method then returns null.
                        if (obj.getBoolean("access_token")) {
                        	result = obj.getString("token");
                        	is.close();
                        }
                        else {
                        	lastError = this.context.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, responseCode);
                        }
                    }
                }
            } finally {
            	if (urlConnection != null) {
            		urlConnection.disconnect();
            	}
            }
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        } catch (ProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (JSONException e) {
        	e.printStackTrace();
        } finally {
        	if (urlConnection != null) {
        		urlConnection.disconnect();
        	}
        }
        return result;
    }
	
	private boolean saveToken(String token) {
		boolean result;
		
		SharedPreferences sharedPref = this.context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(context.getString(R.string.mobilicidade_access_token), token);
		// commit writes synchronously and reports whether the write succeeded.
		result = editor.commit();
		
		return result;
	}
	
	@Override
	protected Map<String, String> getHeaders() {
		// Runs on the background thread inside doRequest, so the token fetch does not block the UI
		// thread.
		String token = this.getStoredToken();
		if (token == null) {
			token = this.fetchToken();
			this.saveToken(token);
		}
		Map<String, String> result = new HashMap<String,String>();
		// Every request sends the bearer token and a form-urlencoded content type, whatever body
		// the subclass supplies.
		result.put("Authorization", String.format("Bearer %s", token));
		result.put("Content-Type", "application/x-www-form-urlencoded");
		return result;
	}
	
	@Override
	protected String getUrl() {
		// Replaces the HttpTask base URL so getPath is resolved against this API's resource URL
		// instead.
		return RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_mobilicidade) + this.getPath();
	}
	
	protected void throwConexaoError(int code, String message) throws ErroConexaoMobilicidadeException {
		// Always throws, giving subclasses one way to raise errors that carry both a code and a
		// server message.
		throw new ErroConexaoMobilicidadeException(code, message);
	}
	
	protected String getError() {
		return this.lastError;
	}
}
