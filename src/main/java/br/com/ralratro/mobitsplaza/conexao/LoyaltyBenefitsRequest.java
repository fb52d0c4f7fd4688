/*
 * Fetches loyalty benefits grouped by category with a GET and returns a list of NamedList, one per
 * category, each holding its benefits as Announcement objects in the order of the reply.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Announcement;
import br.com.ralratro.mobitsplaza.support.NamedList;

public class LoyaltyBenefitsRequest extends SessionRequest {

    public LoyaltyBenefitsRequest(ConnectionListener connectionListener, String token) {
        super(connectionListener, token);
    }

    @Override
    protected Object parseResponse(String string) throws JSONException {
        // The reply must be a top-level array. Each entry needs a "categoria" name and a
        // "beneficios" array, and a missing one throws JSONException.
        JSONArray json = new JSONArray(string);

        List<NamedList> categories = new ArrayList<NamedList>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject category = json.getJSONObject(i);
            NamedList categoryList = new NamedList(category.getString("categoria"));

            JSONArray benefits = category.getJSONArray("beneficios");
            for (int j = 0; j < benefits.length(); j++) {
                JSONObject jsonBenefit = benefits.getJSONObject(j);
                Announcement benefit = new Announcement(jsonBenefit);
                // Items are added straight into the list returned by getItems, so the code relies
                // on that list accepting additions.
                categoryList.getItems().add(benefit);
            }

            categories.add(categoryList);
        }

        return categories;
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
    protected String getPath() {
        return "/fidelidade/beneficios.json";
    }
}
