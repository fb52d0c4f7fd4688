/*
 * Fetches the store list from /lojas.json, filtered by a food flag and an area, and parses each
 * store together with its floors into an Establishment. Each store's map location is copied from
 * its floors during parsing. Subclasses change the filter only by overriding getQueryString, which
 * getPath appends to the fixed path.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Floor;

public class LojasRequest extends SessionRequest {

  /**
   * Sent as 1 when the food filter is on and 0 otherwise.
   */
  protected int alimentacao;
  protected String area;

  public LojasRequest( ConnectionListener listener, boolean comFiltroAlimentacao, String porFiltroArea, String xKey ) {
    super( listener, xKey );
    alimentacao = comFiltroAlimentacao ? 1 : 0;
    area = porFiltroArea;
  }

  @Override
  public Object parseResponse( String response ) throws JSONException {
    JSONArray jOuter = new JSONArray( response );
    ArrayList<Establishment> array = new ArrayList<Establishment>();
    Establishment loja;
    ArrayList<Floor> piso;
    JSONObject jLoja;
    JSONArray jPisos;
    JSONObject jPiso;
    Floor floor;
    for ( int i = 0; i < jOuter.length(); i++ ) {
      jLoja = jOuter.getJSONObject( i ).getJSONObject( "loja" );
      loja = new Establishment( jLoja );
      piso = new ArrayList<Floor>();
      jPisos = jLoja.getJSONArray( "pisos" );
      boolean locationExists = false;
      for ( int j = 0; j < jPisos.length(); j++ ) {
        jPiso = jPisos.getJSONObject( j ).getJSONObject( "piso" );
        floor = new Floor( jPiso );
        piso.add( floor );
        // apenas o primeiro piso com geolocalizacao ou url define a localizacao da loja
        if ( !locationExists ) {
          // Example: floor A has only "url" and floor B has "geolocalizacao". A sets floorUrl and
          // ends the search, so latitude, longitude and floorId are never taken from B. A single
          // floor with both keys sets all four values.
          if ( !jPiso.isNull( "geolocalizacao" ) ) {
            JSONObject jGeoloc = jPiso.getJSONObject( "geolocalizacao" );
            if ( !jGeoloc.isNull( "latitude" ) )
              loja.setLatitude( ( float ) jGeoloc.getDouble( "latitude" ) );
            if ( !jGeoloc.isNull( "longitude" ) )
              loja.setLongitude( ( float ) jGeoloc.getDouble( "longitude" ) );
            loja.setFloorId( jPiso.getInt( "id" ) );
            locationExists = true;
          }
          if ( !jPiso.isNull( "url" ) ) {
            loja.setFloorUrl( jPiso.getString( "url" ) );
            locationExists = true;
          }
        }
      }
      loja.setFloors( piso );
      array.add( loja );
    }
    return array;
  }

  @Override
  protected String getPath() {
    String param = "/lojas.json" + getQueryString();
    return param;
  }

  protected String getQueryString() {
    // Example: food filter on and area "Norte" give "?alimentacao=1&area=Norte". The area is not
    // URL-encoded, and a null area is appended as the text "null".
    String param = new StringBuffer().append( "?alimentacao=" ).append( alimentacao )
        .append("&area=").append( area ).toString();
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
