/*
 * Fetches the coupons related to one coupon from /api/v3/cupons/{id}/relacionados.json and returns
 * a Map holding one ArrayList of Offer under "cupons". setCupomId must run before the path is
 * built. The reply is expected to be a top-level JSON array whose elements each wrap a "cupom"
 * object.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;

public class CuponsRelacionadosRequest extends SessionRequest {

  /**
   * Stays null until setCupomId runs; getPath would then produce
   * "/api/v3/cupons/null/relacionados.json".
   */
  private String cupomId;

  public CuponsRelacionadosRequest( ConnectionListener listener, String xKey ) {
    super( listener, xKey );
  }

  @SuppressWarnings( "unchecked" )
  @Override
  protected Object parseResponse( String response ) throws JSONException {
    JSONArray jOuter = new JSONArray( response );
    Map resp = new HashMap();
    JSONObject jCupom;
    ArrayList<Offer> cupons = new ArrayList<Offer>();
    Offer offer;
    JSONObject jLoja;
    for ( int i = 0; i < jOuter.length(); i++ ) {
      jCupom = jOuter.getJSONObject( i ).getJSONObject( "cupom" );
      offer = new Offer( jCupom );
      // A store is attached only when the coupon carries a non-null "loja" object.
      if ( !jCupom.isNull( "loja" ) ) {
        jLoja = jCupom.getJSONObject( "loja" );
        offer.setStore( new Establishment( jLoja ) );
      }
      cupons.add( offer );
    }
    resp.put( "cupons", cupons );
    return resp;
  }

  public void setCupomId( String cupomId ) {
    this.cupomId = cupomId;
  }

  @Override
  protected String getPath() {
    String param = "/api/v3/cupons/" + cupomId + "/relacionados.json";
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
