/*
 * Fetches one promo by id with a GET that sends the session token as its Cookie header, and parses
 * the reply's promo object into a new Participation that becomes the result. The Participation
 * given to the constructor only supplies the id for the path; its other fields are neither read
 * nor updated. Optional keys are copied only when present and non-null, so anything absent keeps
 * the new object's defaults. The nested parametros_easy_promo and status_easy_promo objects fill
 * the participation settings, the quiz, the seller question, the guess and the status items.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;

import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.easypromo.R;
import br.com.ralratro.easypromo.model.CouponItem;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.PromoOption;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.DateUtils2;

public class PromoDetailsRequest extends ApiTask {

    /**
     * Used for the token lookup in getHeaders and for the base_url string that prefixes relative
     * image paths.
     */
    private Context context;
    /**
     * Read only in getPath; parseResponse declares a local of the same name, which shadows this
     * field there.
     */
    private final Participation promo;

    public PromoDetailsRequest(Context context, Listener listener, Participation promo) {
        super(context, listener);

        this.context = context;
        this.promo = promo;
    }

    @Override
    protected Map.Entry<String, String>[] getHeaders() {
        // The token is the one AccessCodeRequest stored from its first response cookie.
        return new Map.Entry[] {
                new AbstractMap.SimpleEntry<>("Cookie",
                        UserData.getInstance(context).getToken())
                 };
    }

    @Override
    protected String getPath() {
        // For a promo with id 42 the path is "/promos/42.json".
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

    @Override
    protected Object parseResponse(String content) throws ParseException, JSONException {

        // Every access below reads the same promo object again; a reply without it throws
        // JSONException.
        JSONObject jsonObject = new JSONObject(content);
        // This is a fresh object, not the constructor's promo, so the result has no link to the
        // caller's instance.
        Participation promo = new Participation();

        //promo data
        promo.setId(jsonObject.getJSONObject("promo").getLong("id"));
        // id, nome, chamada and descricao are required, because getLong and getString throw
        // JSONException when any of them is missing.
        promo.setName(jsonObject.getJSONObject("promo").getString("nome"));
        promo.setTitle(jsonObject.getJSONObject("promo").getString("chamada"));
        promo.setDescription(jsonObject.getJSONObject("promo").getString("descricao"));

        // url, modo_url and titulo_url are kept only when non-null and non-empty. They go to
        // url, urlMode and urlTitle.
        if(!jsonObject.getJSONObject("promo").isNull("url") && !jsonObject.getJSONObject("promo").getString("url").isEmpty()) {
            promo.setUrl(jsonObject.getJSONObject("promo").getString("url"));
        }

        if(!jsonObject.getJSONObject("promo").isNull("modo_url") && !jsonObject.getJSONObject("promo").getString("modo_url").isEmpty()) {
            promo.setUrlMode(jsonObject.getJSONObject("promo").getString("modo_url"));
        }

        if(!jsonObject.getJSONObject("promo").isNull("titulo_url") && !jsonObject.getJSONObject("promo").getString("titulo_url").isEmpty()) {
            promo.setUrlTitle(jsonObject.getJSONObject("promo").getString("titulo_url"));
        }

        // validade is stored as validity, converted by DateUtils2.toDayMonthYear.
        if(!jsonObject.getJSONObject("promo").isNull("validade")) {
            promo.setValidity(DateUtils2.toDayMonthYear(jsonObject.getJSONObject("promo").getString("validade")));
        }

        // An absent or null imagem leaves imageUrl unset.
        if(!jsonObject.getJSONObject("promo").isNull("imagem")) {
            // Absolute http URLs are kept; relative paths get base_url prepended. The result is
            // stored as imageUrl.
            if(isHttpUrl(jsonObject.getJSONObject("promo").getString("imagem"))){
                promo.setImageUrl(jsonObject.getJSONObject("promo").getString("imagem"));
            }else{
                promo.setImageUrl(context.getString(R.string.base_url) + jsonObject.getJSONObject("promo").getString("imagem"));
            }
        }

        // A missing participando leaves confirmed at its default rather than false.
        if(!jsonObject.getJSONObject("promo").isNull("participando")){
            promo.setConfirmed(jsonObject.getJSONObject("promo").getBoolean("participando"));
        }

        // Mode is set by two independent checks, instantaneo first and then easy_promo. When both
        // flags are true NORMAL wins, and when neither is true the mode keeps its default.
        if(!jsonObject.getJSONObject("promo").isNull("easy_promo_instantaneo") &&
                jsonObject.getJSONObject("promo").getBoolean("easy_promo_instantaneo")){
            promo.setMode(Participation.PrizeMode.INSTANTANEO);
        }

        if(!jsonObject.getJSONObject("promo").isNull("easy_promo") &&
                jsonObject.getJSONObject("promo").getBoolean("easy_promo")){
            promo.setMode(Participation.PrizeMode.NORMAL);
        }

        // When parametros_easy_promo is absent, the type, quiz, URLs, unlock code and seller
        // question all stay at their defaults.
        if(!jsonObject.getJSONObject("promo").isNull("parametros_easy_promo")) {

            JSONObject easy_param_promo = jsonObject.getJSONObject("promo").getJSONObject("parametros_easy_promo");

            //easy_param_promo ( parametros_easy_promo ) data
            if(!easy_param_promo.isNull("envio_via")){
                 // Only "todas", "qrcode" and "foto" set a type; any other value leaves the type
                 // as it was, with no error.
                 switch (easy_param_promo.getString("envio_via")){

                     case("todas"):
                         promo.setType(Participation.ParticipationType.TODOS);
                         break;

                     case("qrcode"):
                         promo.setType(Participation.ParticipationType.QRCODE);
                         break;

                     case("foto"):
                         promo.setType(Participation.ParticipationType.FOTO);
                         break;
                 }
            }

            if(!easy_param_promo.isNull("requerer_comprovante_pagamento")){
                // requerer_comprovante_pagamento is stored as requiresPaymentProof.
                promo.setRequiresPaymentProof(easy_param_promo.getBoolean("requerer_comprovante_pagamento"));
            }

            // The regulation URL goes to rulesUrl and the questionnaire URL to surveyUrl. Empty
            // strings are skipped.
            if(!easy_param_promo.isNull("url_regulamento") && !easy_param_promo.getString("url_regulamento").equals("")){
                promo.setRulesUrl(easy_param_promo.getString("url_regulamento"));
            }

            if(!easy_param_promo.isNull("url_questionario") && !easy_param_promo.getString("url_questionario").equals("")){
                promo.setSurveyUrl(easy_param_promo.getString("url_questionario"));
            }

            if(!easy_param_promo.isNull("participacao_encerrada")){
                // participacao_encerrada is stored as participationClosed.
                promo.setParticipationClosed(easy_param_promo.getBoolean("participacao_encerrada"));
            }

            // The quiz is read only when pergunta is present; an empty alternativas array still
            // sets an empty answer list.
            if(!easy_param_promo.isNull("pergunta")){
                JSONObject questionOb = easy_param_promo.getJSONObject("pergunta");

                // The question text goes to question. Each alternative becomes a PromoOption with
                // "correta" stored as correct. texto, alternativas and each alternative's fields
                // are required.
                promo.setQuestion(questionOb.getString("texto"));

                JSONArray alternativas = questionOb.getJSONArray("alternativas");
                PromoOption question;
                ArrayList<PromoOption> questions = new ArrayList<>();
                // Alternatives keep the order of the array, so index i in answers matches
                // alternative i in the reply.
                for(int i = 0; i < alternativas.length(); ++i){
                    question = new PromoOption();
                    question.setLabel(alternativas.getJSONObject(i).getString("texto"));
                    question.setCorrect(alternativas.getJSONObject(i).getBoolean("correta"));
                    questions.add(question);
                }

                promo.setAnswers(questions);
            }

            // Only bloqueio_qrcode is read from extras; other keys there are ignored.
            if(!easy_param_promo.isNull("extras")){
                JSONObject extras = easy_param_promo.getJSONObject("extras");

                if(!extras.isNull("bloqueio_qrcode")){
                    // bloqueio_qrcode is stored as unlockCode.
                    promo.setUnlockCode(extras.getString("bloqueio_qrcode"));
                }
            }

            if(!easy_param_promo.isNull("pergunta_vendedor")){
                JSONObject askuser = easy_param_promo.getJSONObject("pergunta_vendedor");

                // ativa goes to sellerQuestionActive, titulo to sellerQuestionTitle and mensagem to
                // sellerQuestionMessage. All three keys are required once pergunta_vendedor is
                // present.
                promo.setSellerQuestionActive(askuser.getBoolean("ativa"));
                promo.setSellerQuestionTitle(askuser.getString("titulo"));
                promo.setSellerQuestionMessage(askuser.getString("mensagem"));
            }
        }

        // status_easy_promo supplies the status item list, the guess text and the print flag;
        // without it none of these is set.
        if (!jsonObject.getJSONObject("promo").isNull("status_easy_promo")) {

            JSONObject status_promo = jsonObject.getJSONObject("promo").getJSONObject("status_easy_promo");

            //status_promo ( status_easy_promo ) data
            CouponItem couponItem;
            // These items end up in statusItems, only when status_easy_promo is present.
            ArrayList<CouponItem> couponItemList = new ArrayList<>();

            // itens entries come first, in array order, and each needs nome and valor.
            if(!status_promo.isNull("itens")){
                JSONArray itens = status_promo.getJSONArray("itens");

                for(int i = 0; i < itens.length(); ++i) {
                    couponItem = new CouponItem();
                    couponItem.setName(itens.getJSONObject(i).getString("nome"));
                    couponItem.setValue(itens.getJSONObject(i).getString("valor"));
                    couponItemList.add(couponItem);
                }

            }

            // The observation is appended after the items under a fixed label, so two itens plus
            // observacao give three entries with the observation last.
            if(!status_promo.isNull("observacao")) {
                couponItem = new CouponItem();
                couponItem.setName("Observações");
                couponItem.setValue(status_promo.getString("observacao"));
                couponItemList.add(couponItem);
                }

            // When either titulo or mensagem is missing, hasGuess and the guess fields are left
            // untouched rather than cleared.
            if(!status_promo.isNull("pergunta")) {
                JSONObject pergunta = status_promo.getJSONObject("pergunta");

                // Both titulo and mensagem must be non-null. Then hasGuess is true, titulo goes to
                // guessTitle, mensagem to guessMessage, and detalhes to guessDetails (empty when
                // absent).
                if(!pergunta.isNull("titulo") && !pergunta.isNull("mensagem")) {
                    promo.setHasGuess(true);
                    promo.setGuessTitle(pergunta.getString("titulo"));
                    promo.setGuessMessage(pergunta.getString("mensagem"));

                    if(!pergunta.isNull("detalhes")) {
                        promo.setGuessDetails(pergunta.getString("detalhes"));
                    } else {
                        promo.setGuessDetails("");
                    }
                }
            }

            // disponivel is stored as appPrintAvailable. A missing object or key leaves it unchanged.
            if(!status_promo.isNull("impressao_via_app") && !status_promo.getJSONObject("impressao_via_app").isNull("disponivel")){
                promo.setAppPrintAvailable(status_promo.getJSONObject("impressao_via_app").getBoolean("disponivel"));
            }

            // Set even when neither itens nor observacao is present, giving an empty list rather
            // than none.
            promo.setStatusItems(couponItemList);
        }

        return promo;
    }

}
