/*
 * Fetches the instant results of a promotion by GET from /promos/<id>/resultados.json, sending the
 * stored token as Cookie. Each array element's resultado_instantaneo object becomes one Photo, and
 * the list keeps the server's order.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.Photo;
import br.com.ralratro.easypromo.model.UserData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultadosRequest extends ApiTask {

	private Context contexto;
	/**
	 * Only its id is used, to build the request path.
	 */
	private Participation promo;

	public ResultadosRequest(Context context, Listener listener, Participation promo) {
		super(context, listener);
		
		this.contexto = context;
		this.promo = promo;
	}
	
	@Override
	protected Object parseResponse(String response) throws JSONException {
		List<Photo> list = new ArrayList<Photo>();
		
		// A reply that is not a JSON array, or an element without resultado_instantaneo, throws
		// JSONException, and no list is returned.
		JSONArray array = new JSONArray(response);
		JSONObject obj;
		Photo photo;

		for(int i=0; i<array.length(); i++) {
			obj = array.getJSONObject(i);

			photo = new Photo();
			// "id" may be null, and then no id is set. "ganhador", "titulo" and "descricao"
			// are required and throw if absent.
			if (!obj.getJSONObject("resultado_instantaneo").isNull("id")) {
			    photo.setId(obj.getJSONObject("resultado_instantaneo").getLong("id"));
			}
			photo.setWinner(obj.getJSONObject("resultado_instantaneo").getBoolean("ganhador"));
			photo.setTitle(obj.getJSONObject("resultado_instantaneo").getString("titulo"));
			
			photo.setDescription(obj.getJSONObject("resultado_instantaneo").getString("descricao"));
			
			// The QR code URL is base_url plus /qrcode?dados= and the URL-encoded dados_qrcode, so
			// "x y" becomes x+y. Without dados_qrcode, no QR URL is set. UTF-8 is a charset every
			// Java platform must support, so the catch below is not expected to run.
			if(!obj.getJSONObject("resultado_instantaneo").isNull("dados_qrcode")) {
				try {
					photo.setQrCodeUrl(contexto.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(obj.getJSONObject("resultado_instantaneo").getString("dados_qrcode"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
                }
			}

			list.add(photo);
		}

		return list;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected Map.Entry<String, String>[] getHeaders() {
		return new Map.Entry[]{new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(contexto).getToken())};
	}
	
	@Override
	protected String getPath() {
		return "/promos/" + promo.getId() + "/resultados.json";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String getBody() {
		return null;
	}

}
