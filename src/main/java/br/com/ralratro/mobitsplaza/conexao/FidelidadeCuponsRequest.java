/*
 * Fetches the loyalty coupons from the fixed path /api/v1/fidelidade/cupons.json with a body-less
 * GET and parses the top-level JSON array into an ArrayList of Offer. Unlike the other coupon
 * requests, the result is the list itself rather than a Map.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;

public class FidelidadeCuponsRequest extends SessionRequest {

  public FidelidadeCuponsRequest( ConnectionListener listener, String xKey ) {
    super( listener, xKey );
  }

  @Override
  public Object parseResponse( String response ) throws JSONException {
    JSONArray jOuter = new JSONArray( response );
    JSONObject jCupom;
    ArrayList<Offer> cupons = new ArrayList<Offer>();
    Offer offer;
    JSONObject jLoja;
    for ( int i = 0; i < jOuter.length(); i++ ) {
      // Each array element must wrap its coupon in a "cupom" object, otherwise getJSONObject
      // throws JSONException.
      jCupom = jOuter.getJSONObject( i ).getJSONObject( "cupom" );
      offer = new Offer( jCupom );
      if ( !jCupom.isNull( "loja" ) ) {
        jLoja = jCupom.getJSONObject( "loja" );
        offer.setStore( new Establishment( jLoja ) );
      }
      cupons.add( offer );
    }
    return cupons;
  }

  @Override
  protected String getPath() {
    String param = "/api/v1/fidelidade/cupons.json";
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
