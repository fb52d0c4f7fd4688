package br.com.ralratro.mobitsplaza.conexao;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Floor;

/**
 * Loads one store and its floors. The store's location comes from its first floor that has a
 * geolocalizacao or a url.
 */
public class LojaDetailRequest extends SessionRequest {

  private Establishment loja;

  public LojaDetailRequest( ConnectionListener listener, Establishment aStore, String xKey ) {
    super( listener, xKey );
    loja = aStore;
  }

  @Override
  public Object parseResponse( String response ) throws JSONException {
    // The store object sits under "loja" in the response; "pisos" is required inside it.
    JSONObject jOuter = new JSONObject( response ).getJSONObject( "loja" );
    Establishment lojaAtualizada = new Establishment( jOuter );
    ArrayList<Floor> piso = new ArrayList<Floor>();
    JSONArray jPisos = jOuter.getJSONArray( "pisos" );
    JSONObject jPiso;
    Floor floor;
    boolean locationExists = false;
    for ( int i = 0; i < jPisos.length(); i++ ) {
      jPiso = jPisos.getJSONObject( i ).getJSONObject( "piso" );
      floor = new Floor( jPiso );
      piso.add( floor );
      // apenas o primeiro piso com geolocalizacao ou url define a localizacao da loja
      if ( !locationExists ) {
        // If the same floor has both geolocalizacao and url, both are applied. Later floors are
        // then ignored. Latitude goes to setLatitude and longitude to setLongitude, both narrowed
        // to float; the floor id goes to setFloorId.
        if ( !jPiso.isNull( "geolocalizacao" ) ) {
          JSONObject jGeoloc = jPiso.getJSONObject( "geolocalizacao" );
          if ( !jGeoloc.isNull( "latitude" ) )
            lojaAtualizada.setLatitude( ( float ) jGeoloc.getDouble( "latitude" ) );
          if ( !jGeoloc.isNull( "longitude" ) )
            lojaAtualizada.setLongitude( ( float ) jGeoloc.getDouble( "longitude" ) );
          lojaAtualizada.setFloorId( jPiso.getInt( "id" ) );
          locationExists = true;
        }
        if ( !jPiso.isNull( "url" ) ) {
          lojaAtualizada.setFloorUrl( jPiso.getString( "url" ) );
          locationExists = true;
        }
      }
    }
    lojaAtualizada.setFloors( piso );
    return lojaAtualizada;
  }

  @Override
  protected String getPath() {
    // The path is built from the id of the store passed to the constructor.
    String param = "/lojas/" + loja.getId() + ".json";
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
