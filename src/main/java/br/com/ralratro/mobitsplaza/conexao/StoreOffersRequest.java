/*
 * Fetches one store's offers with a GET that has no body and returns them as an ArrayList of
 * Product. Each product is linked to the store given in its own "loja" object when the reply
 * includes one.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Product;

public class StoreOffersRequest extends SessionRequest {

    private Establishment store;

    public StoreOffersRequest(ConnectionListener connectionListener, Establishment store, String token) {
        super(connectionListener, token);
        this.store = store;
    }

    @Override
    public Object parseResponse(String string) throws JSONException {
        JSONArray json = new JSONArray(string);
        ArrayList<Product> offers = new ArrayList<Product>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject tempObject = json.getJSONObject(i);
            // Each entry wraps its data in "oferta", and a missing wrapper throws JSONException,
            // while a missing or null "loja" just leaves the product without a store.
            JSONObject offerObject = tempObject.getJSONObject("oferta");
            Product product = new Product(offerObject);

            if (!offerObject.isNull("loja")) {
                JSONObject storeObject = offerObject.getJSONObject("loja");
                product.setStore(new Establishment(storeObject));
            }

            offers.add(product);
        }

        return offers;
    }

    @Override
    protected String getPath() {
        // The store passed to the constructor must be non-null here; an id of 12 gives
        // "/lojas/12/ofertas.json".
        return "/lojas/" + store.getId() + "/ofertas.json";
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
