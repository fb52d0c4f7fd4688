/*
 * Runs a text search for a session: getPath URL-encodes the term into the search path, and
 * parseResponse turns the returned array of groups into GrupoItens lists of LabeledRecord items.
 * Each item's nested objeto goes into the shared currentObject field, and buildGroupContent then
 * picks a builder by group name that reads that field. currentObject must therefore be set before
 * any builder runs, and one instance must not parse two replies at once. Group names are shown
 * through sectionNames, built in the constructor from application string resources.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Floor;
import br.com.ralratro.mobitsplaza.model.GrupoItens;
import br.com.ralratro.mobitsplaza.model.LabeledRecord;
import br.com.ralratro.mobitsplaza.model.Movie;
import br.com.ralratro.mobitsplaza.model.Movie2;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Product;
import br.com.ralratro.mobitsplaza.model.Promotion2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest extends SessionRequest {

    private String term;
    private HashMap<String, String> sectionNames;
    /**
     * The objeto of the item being parsed, read by every builder method.
     */
    private JSONObject currentObject;

    public SearchRequest(ConnectionListener connectionListener, String term, String sessionId) {
        super(connectionListener, sessionId);
        this.term = term;

        // Maps the server's group names to display titles; the last two keys are themselves read
        // from string resources and match the names buildGroupContent compares with equals.
        sectionNames = new HashMap<String, String>();
        sectionNames.put("eventos", RalratroPlazaApplication.getContext().getString(R.string.secao_eventos));
        sectionNames.put("servicos", RalratroPlazaApplication.getContext().getString(R.string.secao_servicos_do_shopping));
        sectionNames.put("filmes", RalratroPlazaApplication.getContext().getString(R.string.secao_cinema));
        sectionNames.put("lojas", RalratroPlazaApplication.getContext().getString(R.string.secao_lojas));
        sectionNames.put("alimentacao", RalratroPlazaApplication.getContext().getString(R.string.secao_alimentacao));
        sectionNames.put("ofertas", RalratroPlazaApplication.getContext().getString(R.string.secao_vitrine));
        sectionNames.put("promos", RalratroPlazaApplication.getContext().getString(R.string.secao_promocoes));
        sectionNames.put("espetaculos", RalratroPlazaApplication.getContext().getString(R.string.secao_teatro));
        sectionNames.put("cupom", RalratroPlazaApplication.getContext().getString(R.string.secao_cupons));
        sectionNames.put(RalratroPlazaApplication.getContext().getString(R.string.area_alimentacao_expansao), RalratroPlazaApplication.getContext().getString(R.string.secao_area_alimentacao_expansao));
        sectionNames.put(RalratroPlazaApplication.getContext().getString(R.string.area_loja_expansao), RalratroPlazaApplication.getContext().getString(R.string.secao_area_lojas_expansao));
    }

    /**
     * Fixed group names are compared ignoring case, while the two expansion-area names from
     * resources must match exactly. A cupom group yields an Offer only while coupons are enabled
     * in the application; otherwise, like servicos or any unknown group, it yields null, and
     * parseResponse drops the item unless the group is servicos.
     */
    private Object buildGroupContent(String group) throws JSONException {
        if(group.equalsIgnoreCase("eventos")){
            return new Evento(currentObject);
        } else if (group.equalsIgnoreCase("filmes")) {
            return new Movie2(currentObject);
        } else if (group.equalsIgnoreCase("lojas") || group.equalsIgnoreCase("alimentacao")) {
            return buildStoreItem();
        } else if (group.equalsIgnoreCase("ofertas")) {
            return buildOfferItem();
        } else if (group.equalsIgnoreCase("promos")) {
            return buildPromoItem();
        } else if (group.equalsIgnoreCase("espetaculos")) {
            return new Movie(currentObject);
        } else if (group.equalsIgnoreCase("cupom") && RalratroPlazaApplication.isCouponEnabled()) {
            return buildCouponItem();
        } else if (group.equals(RalratroPlazaApplication.getContext().getString(R.string.area_loja_expansao)) || group.equals(RalratroPlazaApplication.getContext().getString(R.string.area_alimentacao_expansao))) {
            return buildStoreItem();
        } else {
            return null;
        }
    }

    /**
     * Same shape as buildOfferItem and buildPromoItem: the item object itself, plus an
     * Establishment from its loja when that is non-null.
     */
    private Offer buildCouponItem() throws JSONException {
        Offer offer = new Offer(currentObject);
        if (!currentObject.isNull("loja")) {
            JSONObject storeObject = currentObject.getJSONObject("loja");
            Establishment store = new Establishment(storeObject);
            offer.setStore(store);
        }
        return offer;
    }

    /**
     * The object must carry a pisos array whose entries each hold a piso object, or a
     * JSONException is thrown. Every floor is added; for floor A without geolocation and
     * geolocated floors with ids 3 then 4, the floor id set is 3, and with no geolocated floor
     * none of latitude, longitude or floor id is set.
     */
    private Establishment buildStoreItem() throws JSONException {
        Establishment store = new Establishment(currentObject);
        ArrayList<Floor> floors = new ArrayList<Floor>();
        JSONArray floorsJson = currentObject.getJSONArray("pisos");
        boolean primeiro = true;
        for (int j = 0; j < floorsJson.length(); j++) {
            JSONObject floorEstablishment = floorsJson.getJSONObject(j);
            JSONObject floorJson = floorEstablishment.getJSONObject("piso");
            Floor floor = new Floor(floorJson);
            floors.add(floor);
            // Location and floor id come from the first floor that has a geolocation
            if (primeiro && !floorJson.isNull("geolocalizacao")) {
                primeiro = false;
                JSONObject geo = floorJson.getJSONObject("geolocalizacao");
                // Each coordinate is set only if present, narrowed from double to float.
                if (!geo.isNull("latitude"))
                    store.setLatitude((float) geo.getDouble("latitude"));
                if (!geo.isNull("longitude"))
                    store.setLongitude((float) geo.getDouble("longitude"));
                // The id is read even when the geolocation has neither coordinate.
                store.setFloorId(floorJson.getInt("id"));
            }
        }

        store.setFloors(floors);
        return store;
    }

    private Product buildOfferItem() throws JSONException {
        Product product = new Product(currentObject);
        if (!currentObject.isNull("loja")) {
            JSONObject storeObject = currentObject.getJSONObject("loja");
            Establishment store = new Establishment(storeObject);
            product.setStore(store);
        }
        return product;
    }

    private Promotion2 buildPromoItem() throws JSONException {
        Promotion2 promotion = new Promotion2(currentObject);
        if (!currentObject.isNull("loja")) {
            JSONObject storeObject = currentObject.getJSONObject("loja");
            Establishment store = new Establishment(storeObject);
            promotion.setStore(store);
        }
        return promotion;
    }

    @Override
    protected Object parseResponse(String responseString) throws JSONException {

        // The reply must be a JSON array of group objects, each with a grupo name and a resultados
        // array.
        JSONArray groups = new JSONArray(responseString);

        ArrayList<GrupoItens> items = new ArrayList<GrupoItens>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject groupJson = groups.getJSONObject(i);
            GrupoItens grupoItens = new GrupoItens();
            JSONArray itemsJson = groupJson.getJSONArray("resultados");
            for (int j = 0; j < itemsJson.length(); j++) {
                LabeledRecord item = new LabeledRecord();

                JSONObject itemJson = itemsJson.getJSONObject(j);
                // Cleared before each item so an item without objeto gets no payload instead of
                // the previous item's object.
                currentObject = null;
                if (!itemJson.isNull("objeto"))
                    currentObject = itemJson.getJSONObject("objeto");

                // titulo, subtitulo and id are required; a missing one throws and fails the whole
                // parse.
                item.setTitle(itemJson.getString("titulo"));
                item.setSubtitle(itemJson.getString("subtitulo"));
                item.setId(itemJson.getString("id"));
                // The label is the mapped section title, or the raw group name when it is not in
                // sectionNames.
                String groupName = groupJson.getString("grupo");
                if(sectionNames.get(groupName) != null){
                    groupName = sectionNames.get(groupJson.getString("grupo"));
                }
                item.setLabel(groupName);
                // Items without objeto get no payload, so outside servicos groups they are dropped
                // below.
                if (currentObject != null) {
                    item.setPayload(buildGroupContent(groupJson.getString("grupo")));
                }

                // An item is kept only when its payload is non-null, except in "servicos" groups,
                // where every item is kept.
                if (item.getPayload() != null || groupJson.getString("grupo").equalsIgnoreCase("servicos")) {
                    grupoItens.getItens().add(item);
                }

            }

            // Groups left with no kept items are omitted. The group name uses sectionNames
            // directly, so an unmapped group gets a null name while its items keep the raw name as
            // label.
            if (grupoItens.getItens() != null && grupoItens.getItens().size() > 0) {
                grupoItens.setNome(sectionNames.get(groupJson.getString("grupo")));
                items.add(grupoItens);
            }
        }
        return items;
    }

    @Override
    protected String getPath() {
        // The term is URL-encoded as UTF-8, so cafe bar gives /busca.json?termo=cafe+bar; if
        // encoding failed, the path would carry an empty term.
        String encodedTerm = "";
        try {
            encodedTerm = URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format("/busca.json?termo=%s", encodedTerm);
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
