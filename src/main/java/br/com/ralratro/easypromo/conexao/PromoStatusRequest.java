/*
 * Fetches one promotion by GET from /promos/<id>.json and writes its status details into the
 * Participation passed to the constructor, which parseResponse then returns. The Cookie value is
 * read from UserData once, at construction, so a token set later is not sent by this instance.
 * When the reply's promo has no status_easy_promo, the Participation is returned unchanged.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.model.CouponItem;
import br.com.ralratro.easypromo.model.Participation;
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

public class PromoStatusRequest extends ApiTask {
    private final Participation promo;
    private final String cookie;
    private Context contexto;

	public PromoStatusRequest(Context context, Listener listener, Participation promo) {
		super(context, listener);
		cookie = UserData.getInstance(context).getToken();
		this.promo = promo;
		this.contexto = context;
	}

	@Override
	protected Object parseResponse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		JSONArray items;
		JSONObject obj;
		List<CouponItem> list;
		
		// A reply without a promo object throws JSONException here.
		if (!jsonObject.getJSONObject("promo").isNull("status_easy_promo")) {
			jsonObject = jsonObject.getJSONObject("promo").getJSONObject("status_easy_promo");
			// Entries from itens come first, in server order. An observacao, if present, is
			// appended as a last item named Observações.
			list = new ArrayList<CouponItem>();
			
			if (!jsonObject.isNull("itens")) {
				items = jsonObject.getJSONArray("itens");
				for (int i = 0; i < items.length(); i++) {
					CouponItem item = new CouponItem();
					item.setName(items.getJSONObject(i).getString("nome"));
					item.setValue(items.getJSONObject(i).getString("valor"));
					
					list.add(item);
				}
			}

			if (!jsonObject.isNull("observacao")) {
				CouponItem item = new CouponItem();
				item.setName("Observações");
				item.setValue(jsonObject.getString("observacao"));
				list.add(item);
			}
			
			if (!jsonObject.isNull("pergunta")) {
				obj = jsonObject.getJSONObject("pergunta");

				// A "pergunta" that lacks "titulo" or "mensagem" leaves setHasGuess untouched
				// instead of setting it to false.
				if(!obj.isNull("titulo") && !obj.isNull("mensagem")) {
					promo.setHasGuess(true);
					promo.setGuessTitle(obj.getString("titulo"));
					promo.setGuessMessage(obj.getString("mensagem"));
					
					if(!obj.isNull("detalhes")) {
						promo.setGuessDetails(obj.getString("detalhes"));
					}
					else
						promo.setGuessDetails("");
				}
			}
			else
				promo.setHasGuess(false);
				
			// The app-print flag is only changed when disponivel is present; otherwise the
			// previous value stays.
			if (!jsonObject.isNull("impressao_via_app")) {
				if (!jsonObject.getJSONObject("impressao_via_app").isNull("disponivel")) {
					promo.setAppPrintAvailable(jsonObject.getJSONObject("impressao_via_app").getBoolean("disponivel"));
				}
			}

			// This replaces whatever the promo held, even with an empty list.
			promo.setStatusItems(list);
			
			if(!jsonObject.isNull("qrcode")){
				obj = jsonObject.getJSONObject("qrcode");
				promo.setHasQrCode(true);
				// titulo and dados are required once qrcode is present. The image URL is base_url
				// plus /qrcode?dados= and the URL-encoded dados, so dados "a b&c" becomes a+b%26c.
				// A missing mensagem keeps the previous message.
				promo.setQrCodeTitle(obj.getString("titulo"));

				try {
			        promo.setQrCodeImageUrl(contexto.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(obj.getString("dados"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
                }
				
				if(!obj.isNull("mensagem")){
					promo.setQrCodeMessage(obj.getString("mensagem"));
				}
			}
			else promo.setHasQrCode(false);

		}
		
		return promo;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected Map.Entry<String, String>[] getHeaders() {
		// Uses the token captured in the constructor rather than reading UserData again.
		return new Map.Entry[]{new AbstractMap.SimpleEntry<String, String>("Cookie", cookie)};
	}
	
	@Override
	protected String getPath() {
		return "/promos/" + promo.getId() + ".json";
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
