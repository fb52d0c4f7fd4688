/*
 * Builds the Intent that opens an EasyPromo promotion screen, either from an id and two mode flags
 * or from a promotion JSON object. Both paths fill a Participation and choose PromocaoActivity for
 * NORMAL mode and PromocaoInstantaneoActivity for any other mode. They then attach the
 * participation with the user's token and CPF under fixed extra keys. EasyPromoLauncher reaches
 * these methods by reflection, so their names and parameter types must stay as they are.
 */
package br.com.ralratro.mobitsplaza.integradoreasypromo;

import android.content.Context;
import android.content.Intent;

import br.com.ralratro.easypromo.PromocaoActivity;
import br.com.ralratro.easypromo.PromocaoInstantaneoActivity;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.PromoOption;
import br.com.ralratro.easypromo.util.DateUtils2;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Integrador {
    public static Intent intentIrParaPromocao(Context context, Integer id, Boolean normal, Boolean instantaneo, String token, String cpf) {
        Participation promocao = new Participation();
        promocao.setId(id.intValue());
        // The flags are applied in order, so when both are true the instant mode, set second,
        // wins.
        if(normal) promocao.setMode(Participation.PrizeMode.NORMAL);
        if(instantaneo) promocao.setMode(Participation.PrizeMode.INSTANTANEO);
        Intent i = null;

        // Any mode other than NORMAL, including whatever the Participation starts with when
        // neither flag is set, opens the instant activity.
        if (promocao.getMode() == Participation.PrizeMode.NORMAL) {
            i = new Intent(context, PromocaoActivity.class);
        } else {
            i = new Intent(context, PromocaoInstantaneoActivity.class);
        }

        // The three extra keys are the same in both overloads and should be kept identical.
        i.putExtra("promocao", promocao);
        i.putExtra("tokenUsuario", token);
        i.putExtra("cpfUsuario", cpf);

        return i;
    }

    /**
     * The JSON-to-setter pairing below is the mapping, for example url goes to setUrl and
     * titulo_url to setUrlTitle.
     */
    public static Intent intentIrParaPromocao(Context context, JSONObject promocao_json, String token, String cpf) {
        Participation promocao = new Participation();

        try {
        	// id and nome are required: if either is missing, the JSONException skips every later
        	// field, yet an Intent is still built from what was set.
        	promocao.setId(promocao_json.getLong("id"));
        	promocao.setName(promocao_json.getString("nome"));

            if (!promocao_json.isNull("chamada")) promocao.setTitle(promocao_json.getString("chamada"));
            if (!promocao_json.isNull("descricao")) promocao.setDescription(promocao_json.getString("descricao"));
            // For url, titulo_url, modo_url and url_regulamento, an empty string counts the same
            // as absent and leaves the field unset.
            if (!promocao_json.isNull("url") && !promocao_json.getString("url").isEmpty()) promocao.setUrl(promocao_json.getString("url"));
            if (!promocao_json.isNull("titulo_url") && !promocao_json.getString("titulo_url").isEmpty()) promocao.setUrlTitle(promocao_json.getString("titulo_url"));
            if (!promocao_json.isNull("modo_url") && !promocao_json.getString("modo_url").isEmpty()) promocao.setUrlMode(promocao_json.getString("modo_url"));
            // A validade that DateUtils2 cannot parse throws ParseException, which also abandons
            // every field after it.
            if (!promocao_json.isNull("validade")) promocao.setValidity(DateUtils2.toDayMonthYear(promocao_json.getString("validade")));
            // The image path from the JSON is appended to the base_url string resource to form the
            // full address.
            if (!promocao_json.isNull("imagem")) promocao.setImageUrl(context.getString(R.string.base_url) + promocao_json.getString("imagem"));
            if (!promocao_json.isNull("participando"))
                promocao.setConfirmed(promocao_json.getBoolean("participando"));

            if (!promocao_json.isNull("easy_promo_instantaneo")) if(promocao_json.getBoolean("easy_promo_instantaneo")) { promocao.setMode(Participation.PrizeMode.INSTANTANEO); }
            // easy_promo is checked after easy_promo_instantaneo, so if both are true the mode
            // ends up NORMAL; if neither is set, the mode stays as Participation starts it.
            if (!promocao_json.isNull("easy_promo")) if(promocao_json.getBoolean("easy_promo")) { promocao.setMode(Participation.PrizeMode.NORMAL); }

        	if(!promocao_json.isNull("parametros_easy_promo")) {
        		JSONObject parametros_easy_promo = promocao_json.getJSONObject("parametros_easy_promo");

                if (!parametros_easy_promo.isNull("envio_via")) {
                    // An envio_via other than qrcode, foto or todas leaves the participation type
                    // unchanged.
                    switch (parametros_easy_promo.getString("envio_via")) {
                        case "qrcode":
                            promocao.setType(Participation.ParticipationType.QRCODE);
                            break;
                        case "foto":
                            promocao.setType(Participation.ParticipationType.FOTO);
                            break;
                        case "todas":
                            promocao.setType(Participation.ParticipationType.TODOS);
                            break;
                    }
                }

                if (!parametros_easy_promo.isNull("requerer_comprovante_pagamento"))
                    promocao.setRequiresPaymentProof(parametros_easy_promo.getBoolean("requerer_comprovante_pagamento"));
                if (!parametros_easy_promo.isNull("participacao_encerrada"))
                    promocao.setParticipationClosed(parametros_easy_promo.getBoolean("participacao_encerrada"));

                if (!parametros_easy_promo.isNull("url_regulamento") && !parametros_easy_promo.getString("url_regulamento").isEmpty())
                    promocao.setRulesUrl(parametros_easy_promo.getString("url_regulamento"));
                if (!parametros_easy_promo.isNull("pergunta")) {
                    JSONObject pergunta_json = parametros_easy_promo.getJSONObject("pergunta");
                    // Inside pergunta, texto and alternativas are required; each alternative needs
                    // texto and correta, and the options keep the array's order.
                    promocao.setQuestion(pergunta_json.getString("texto"));

                    JSONArray alternativas_json = pergunta_json.getJSONArray("alternativas");
                    ArrayList<PromoOption> alternativas = new ArrayList<>();

                    for (int j = 0; j < alternativas_json.length(); j++) {
                        PromoOption alternativa = new PromoOption();
                        alternativa.setLabel(alternativas_json.getJSONObject(j).getString("texto"));
                        alternativa.setCorrect(alternativas_json.getJSONObject(j).getBoolean("correta"));
                        alternativas.add(alternativa);
                    }

                    promocao.setAnswers(alternativas);
                }

                if (!parametros_easy_promo.isNull("extras")) {
                    JSONObject extras_json = parametros_easy_promo.getJSONObject("extras");

                    // bloqueio_qrcode is the only extras key read; an empty value leaves the
                    // unlock code unset.
                    if (!extras_json.isNull("bloqueio_qrcode") && !extras_json.getString("bloqueio_qrcode").isEmpty())
                        promocao.setUnlockCode(extras_json.getString("bloqueio_qrcode"));
                }

                if (!parametros_easy_promo.isNull("pergunta_vendedor")) {
                    JSONObject pergunta_vendedor = parametros_easy_promo.getJSONObject("pergunta_vendedor");
                    // All three seller-question keys are required once pergunta_vendedor is
                    // present; a missing one throws and stops parsing there.
                    promocao.setSellerQuestionActive(pergunta_vendedor.getBoolean("ativa"));
                    promocao.setSellerQuestionTitle(pergunta_vendedor.getString("titulo"));
                    promocao.setSellerQuestionMessage(pergunta_vendedor.getString("mensagem"));
                }
            }
        } catch (ParseException e) {
            // Errors are only logged, so the caller always gets an Intent, possibly carrying a
            // partly filled Participation.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent i = null;

        if (promocao.getMode() == Participation.PrizeMode.NORMAL) {
            i = new Intent(context, PromocaoActivity.class);
        } else {
            i = new Intent(context, PromocaoInstantaneoActivity.class);
        }

        i.putExtra("promocao", promocao);
        i.putExtra("tokenUsuario", token);
        i.putExtra("cpfUsuario", cpf);

        return i;
    }
}
