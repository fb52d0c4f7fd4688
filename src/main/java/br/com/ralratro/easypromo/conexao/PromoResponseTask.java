/*
 * Posts the user's answer for a promotion as a single form field to its resposta_status endpoint,
 * with the session token as the Cookie header. parseResponse returns null, so a successful task
 * has no result object. A 400 response becomes -400 with the server's error strings, or a bare
 * -400 when the body cannot be parsed.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.UserData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoResponseTask extends ApiTask {
	
	private static final String TAG = PromoResponseTask.class.getSimpleName();
	
	/**
	 * Held weakly here, while ApiTask keeps its own strong reference to the same context for the
	 * lifetime of the task.
	 */
	private final WeakReference<Context> contextRef;
	private final Participation promo;
	private final String response;

	public PromoResponseTask(Context context, Listener listener, Participation promo, String response) {
		super(context, listener);
		this.contextRef = new WeakReference<Context>(context);
		this.promo = promo;
		this.response = response;
	}
	
	/**
	 * The "errors" array must exist, otherwise JSONException is thrown. Entries are joined with
	 * '\n' and no trailing separator, so ["a","b"] gives "a\nb".
	 */
	private String parseErrors(String content) throws JSONException {
    	JSONObject jsonObject = new JSONObject(content);
		JSONArray jsonArray = jsonObject.getJSONArray("errors");
		StringBuilder sb = new StringBuilder();
		for (int i = 0, l = jsonArray.length(); i < l; i++) {
			sb.append(jsonArray.getString(i));
			if (i < l - 1) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
	
	@Override
    protected void checkResponseCode(int responseCode, String response) throws ErroConexaoException, JSONException {
    	if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
    		String logMessage = "trataErro: " + response;
    		// If parseErrors fails, the JSONException is logged as a warning and replaced by a
    		// bare -400, so callers never see -1001 for a 400 here.
    		try {
    			throw new ErroConexaoException(-400, parseErrors(response));
    		} catch (JSONException e) {
    			Log.w(TAG, "trataErro", e);
    			throw new ErroConexaoException(-400);
    		}
    	} else {
    		super.checkResponseCode(responseCode, response);
    	}
    }
    
    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        Map.Entry<String, String> cookie = new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(contextRef.get()).getToken());
        return new Map.Entry[] { cookie };
    }

	@Override
	protected String getBody() throws UnsupportedEncodingException {
		// A null answer makes URLEncoder.encode throw NullPointerException, which doInBackground
		// maps to -500.
		return String.format("resposta=%s", URLEncoder.encode(response, "UTF-8"));
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPath() {
		return "/promos/" + promo.getId() + "/resposta_status.json";
	}

	@Override
	protected Object parseResponse(String response) {
		// Success carries no data; listeners only learn that the status was 2xx.
		return null;
	}
}
