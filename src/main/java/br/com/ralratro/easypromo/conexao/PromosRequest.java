/*
 * Loads the promotion list by GET from /promos.json, adding the stored token as Cookie only when
 * one exists. The reply is a JSON array whose entries each wrap a promo object. Each entry becomes
 * a new Participation, filled from that object and its optional parametros_easy_promo block. Only
 * entries whose mode ends up NORMAL or INSTANTANEO are returned, in server order.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.PromoOption;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.DateUtils2;

import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromosRequest extends ApiTask {

	private Context contexto;

	public PromosRequest(Context context, Listener listener) {
		super(context, listener);
		
		this.contexto = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object parseResponse(String response) throws ParseException, JSONException {
		Participation o;
		JSONObject p;

		List<Participation> list = new ArrayList<Participation>();

		JSONArray json = new JSONArray(response);
		for (int i = 0; i < json.length(); i++) {
			p = json.getJSONObject(i);
			o = new Participation();
			// id, nome, chamada and descricao are required. A missing one throws JSONException and
			// aborts the whole list.
			o.setId(p.getJSONObject("promo").getLong("id"));
			o.setName(p.getJSONObject("promo").getString("nome"));
			o.setTitle(p.getJSONObject("promo").getString("chamada"));
			o.setDescription(p.getJSONObject("promo").getString("descricao"));

			// url, modo_url and titulo_url are only taken when non-null and non-empty, so an empty
			// string leaves the setter uncalled.
			if (!p.getJSONObject("promo").isNull("url") && !p.getJSONObject("promo").getString("url").isEmpty()) {
				o.setUrl(p.getJSONObject("promo").getString("url"));
			}

			if (!p.getJSONObject("promo").isNull("modo_url") && !p.getJSONObject("promo").getString("modo_url").isEmpty()) {
				o.setUrlMode(p.getJSONObject("promo").getString("modo_url"));
			}

			if (!p.getJSONObject("promo").isNull("titulo_url") && !p.getJSONObject("promo").getString("titulo_url").isEmpty()) {
				o.setUrlTitle(p.getJSONObject("promo").getString("titulo_url"));
			}

			if (!p.getJSONObject("promo").isNull("validade")) {
				// A date that DateUtils2.toDayMonthYear cannot parse throws ParseException and
				// aborts the whole list.
				o.setValidity(DateUtils2.toDayMonthYear(p.getJSONObject("promo").getString("validade")));
			}

			if (!p.getJSONObject("promo").isNull("imagem")) {
				// Values that isHttpUrl accepts are kept as given. Anything else is treated as a
				// path on the server, so "/img/a.png" becomes base_url followed by /img/a.png.
				if (isHttpUrl(p.getJSONObject("promo").getString("imagem"))) {
					o.setImageUrl(p.getJSONObject("promo").getString("imagem"));
				} else {
					o.setImageUrl(contexto.getString(R.string.base_url) + p.getJSONObject("promo").getString("imagem"));
				}
			}

			if (!p.getJSONObject("promo").isNull("participando")) {
				o.setConfirmed(p.getJSONObject("promo").getBoolean("participando"));
			}

			if (!p.getJSONObject("promo").isNull("easy_promo_instantaneo") && p.getJSONObject("promo").getBoolean("easy_promo_instantaneo")) {
				o.setMode(Participation.PrizeMode.INSTANTANEO);
			}

			// easy_promo is checked after easy_promo_instantaneo, so when both are true the mode
			// ends as NORMAL.
			if (!p.getJSONObject("promo").isNull("easy_promo") && p.getJSONObject("promo").getBoolean("easy_promo")) {
				o.setMode(Participation.PrizeMode.NORMAL);
			}
			
			if(!p.getJSONObject("promo").isNull("parametros_easy_promo")){
				// From here on, p holds the parameters block, not the entry, so later code in this
				// iteration cannot read the promo through p.
				p = p.getJSONObject("promo").getJSONObject("parametros_easy_promo");
				
				if(!p.isNull("envio_via")){
					// Any envio_via value other than todas, qrcode or foto leaves the type unset.
					switch (p.getString("envio_via")) {
					case "todas":
						o.setType(Participation.ParticipationType.TODOS);
						break;
					case "qrcode":
						o.setType(Participation.ParticipationType.QRCODE);
						break;
					case "foto":
						o.setType(Participation.ParticipationType.FOTO);
						break;
					}
				}
				
				if(!p.isNull("requerer_comprovante_pagamento")){
					o.setRequiresPaymentProof(p.getBoolean("requerer_comprovante_pagamento"));
				}
				
				if(!p.isNull("url_regulamento") && !p.getString("url_regulamento").equals("")){
					o.setRulesUrl(p.getString("url_regulamento"));
				}
				
				if(!p.isNull("url_questionario") && !p.getString("url_questionario").equals("")){
					o.setSurveyUrl(p.getString("url_questionario"));
				}
				
				if(!p.isNull("participacao_encerrada")){
					o.setParticipationClosed(p.getBoolean("participacao_encerrada"));
				}
				
				if(!p.isNull("pergunta")){
					JSONObject pergunta = p.getJSONObject("pergunta");
					
					// texto and alternativas are required once pergunta is present, as are texto
					// and correta on each alternative.
					o.setQuestion(pergunta.getString("texto"));
					
					JSONArray jsonAlternativas = pergunta.getJSONArray("alternativas");
					ArrayList<PromoOption> alternativas = new ArrayList<PromoOption>();
					// Options keep the server's order. The "correta" flag is stored through
					// setCorrect.
					for(int j=0; j<jsonAlternativas.length(); j++){
						PromoOption alternativa = new PromoOption();
						alternativa.setLabel(jsonAlternativas.getJSONObject(j).getString("texto"));
						alternativa.setCorrect(jsonAlternativas.getJSONObject(j).getBoolean("correta"));
						alternativas.add(alternativa);
					}
					o.setAnswers(alternativas);
				}
				if(!p.isNull("extras")){
					JSONObject extras = p.getJSONObject("extras");
					
					if(!extras.isNull("bloqueio_qrcode")){
						o.setUnlockCode(extras.getString("bloqueio_qrcode"));
					}
				}
				
                if (!p.isNull("pergunta_vendedor")) {
                    JSONObject perguntaVendedor = p.getJSONObject("pergunta_vendedor");
                    
                    // ativa, titulo and mensagem are all required once pergunta_vendedor is
                    // present.
                    o.setSellerQuestionActive(perguntaVendedor.getBoolean("ativa"));
                    o.setSellerQuestionTitle(perguntaVendedor.getString("titulo"));
                    o.setSellerQuestionMessage(perguntaVendedor.getString("mensagem"));
                }

			}

			// An entry is kept only if its mode is NORMAL or INSTANTANEO at this point. The
			// parsing above sets one of them only when easy_promo or easy_promo_instantaneo is
			// true.
			if (o.getMode() == Participation.PrizeMode.NORMAL || o.getMode() == Participation.PrizeMode.INSTANTANEO) {
				list.add(o);
			}
		}

		return list;
	}

	@Override
	protected Map.Entry<String, String>[] getHeaders() {
		// Without a token, no Cookie header is added and the headers from super.getHeaders() are
		// used instead.
		if (UserData.getInstance(contexto).getToken() != null) 
			return new Map.Entry[]{new AbstractMap.SimpleEntry<String, String>("Cookie", UserData.getInstance(contexto).getToken())};
		else 
			return super.getHeaders();
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String getBody() {
		return null;
	}

	@Override
	protected String getPath() {
		return "/promos.json";
	}

}
