/*
 * Fetches the alert identified by alertaId with a GET and converts the reply into a PaymentData.
 * The reply's alerta object supplies the id and text, an optional versao_obrigatoria object
 * supplies update details, and the top-level tipo key chooses which typed payload (store,
 * promotion, coupon or event) is built from prefixed top-level keys. A reply without alerta yields
 * null.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.PaymentData;
import br.com.ralratro.mobitsplaza.model.Promotion2;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtém as informações necessárias para consulta do alerta identificado por codigo.
 */

public class ConsultarAlertaRequest extends SessionRequest {

    /**
     * Inserted verbatim into the path by getPath, giving /alertas/<alertaId>.json; it is not
     * URL-encoded here.
     */
    private String alertaId;

    public ConsultarAlertaRequest(
            ConnectionListener listener, String alertaId, String cookie
    ) {
        super(listener, cookie);
        this.alertaId = alertaId;
    }

    @Override
    protected Object parseResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.has("alerta")) {
            JSONObject alertJson = json.getJSONObject("alerta");
            PaymentData data = new PaymentData();

            // When this object is present, versao, texto and url are all required inside it; a
            // missing one throws JSONException and fails the whole parse.
            if (json.has("versao_obrigatoria")) {
                JSONObject requiredVersion = json.getJSONObject("versao_obrigatoria");
                data.setRequiredVersion(requiredVersion.getString("versao"));
                data.setUpdateText(requiredVersion.getString("texto"));
                data.setUpdateUrl(requiredVersion.getString("url"));
            }

            // Stays null for a tipo value that none of the four branches recognises.
            Object param = null;
            if (json.has("tipo")) {
                String type = json.getString("tipo");
                // Payload fields are read from the top-level object, not from alerta, using keys
                // prefixed by the type, e.g. loja_id and loja_nome for tipo loja.
                if(type.equals("loja")) {
                    Establishment store = new Establishment();
                    store.setId(json.getInt("loja_id"));
                    store.setName(json.getString("loja_nome"));
                    store.setFood(json.getBoolean("loja_alimentacao"));
                    store.setArea(json.getString("loja_area"));
                    param = store;
                } else if (type.equals("promo")) {
                    Promotion2 promotion = new Promotion2();
                    promotion.setId(json.getInt("promo_id"));
                    promotion.setName(json.getString("promo_nome"));
                    if (!json.isNull("promo_imagem"))
                        promotion.setNotificationImage(json.getString("promo_imagem"));
                    // Only a value whose string form Boolean.parseBoolean accepts
                    // (case-insensitive "true") sets the flag; a null, absent or any other value
                    // sets false.
                    if (!json.isNull("easy_promo") &&
                            Boolean.parseBoolean(json.getString("easy_promo"))) {
                        promotion.setEasyPromo(true);
                    } else {
                        promotion.setEasyPromo(false);
                    }
                    if (!json.isNull("easy_promo_instantaneo") &&
                            Boolean.parseBoolean(json.getString("easy_promo_instantaneo"))) {
                        promotion.setInstantPromo(true);
                    } else {
                        promotion.setInstantPromo(false);
                    }
                    param = promotion;
                } else if (type.equals("cupom")) {
                    // Only cupom_id is required; hours, description and notification image are
                    // each set only when their key is present and not null.
                    Offer offer = new Offer();
                    offer.setId(json.getInt("cupom_id"));

                    if (!json.isNull("cupom_funcionamento")){
                        offer.setHours(json.getString("cupom_funcionamento"));
                    }

                    if (!json.isNull("cupom_nome")){
                        offer.setDescription(json.getString("cupom_nome"));
                    }

                    if (!json.isNull("cupom_imagem")){
                        offer.setNotificationImage(json.getString("cupom_imagem"));
                    }
                    param = offer;
                } else if (type.equals("evento")) {

                    Evento event = new Evento();
                    event.setId(json.getInt("evento_id"));
                    event.setName(json.getString("evento_nome"));

                    if (!json.isNull("evento_imagem"))
                        event.setImage(json.getString("evento_imagem"));

                    param = event;

                }
                // With an unrecognised tipo this block is skipped, so the returned PaymentData
                // carries at most the version fields, with no id, text or type.
                if (null != param) {
                    data.setType(type);
                    data.onCodeIgnored(alertJson.getInt("id"));
                    data.setText(alertJson.getString("texto"));
                    data.setPayload(param);
                }
            }
            else {

                // Without tipo the alert keeps its id and text but gets no type or payload.
                data.onCodeIgnored(alertJson.getInt("id"));
                data.setText(alertJson.getString("texto"));

            }

            return data;
        }
        // A reply without an alerta key returns null rather than throwing.
        return null;
    }

    @Override
    protected String getPath() {
        return "/alertas/" + alertaId + ".json";
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
