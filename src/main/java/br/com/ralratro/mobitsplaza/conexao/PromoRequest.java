/*
 * Fetches a store's promotion from /lojas/{id}/promo.json and builds a Promotion2 with its store
 * attached.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Promotion2;

public class PromoRequest extends SessionRequest {
  private Establishment loja;

  public PromoRequest( ConnectionListener listener, Establishment aStore, String xKey ) {
    super( listener, xKey );
    loja = aStore;
  }

  @Override
  public Object parseResponse( String response ) throws JSONException {
    // Only the first array element is used. An empty array, or a "promo" without a "loja" object,
    // makes getJSONObject throw JSONException.
    JSONObject jOuter = new JSONArray( response ).getJSONObject( 0 ).getJSONObject( "promo" );
    Promotion2 promo = new Promotion2( jOuter );
    JSONObject jLoja = jOuter.getJSONObject( "loja" );
    // The store comes from the reply, not from the Establishment given to the constructor, which
    // only supplies the id for the path.
    Establishment estab = new Establishment( jLoja );
    promo.setStore( estab );
    return promo;
  }

  @Override
  protected String getPath() {
    String param = "/lojas/" + loja.getId() + "/promo.json";
    return param;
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
