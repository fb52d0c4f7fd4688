/*
 * Fetches every floor's map data and builds a list of Floor objects, each carrying its points of
 * interest as Facility pins and its stores as Establishment entries. Facility fields and store
 * coordinates are optional in the reply. Each floor's "lojas" array and each store's name, id,
 * food flag and area are required, and a missing one throws JSONException and fails the whole
 * parse.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Facility;
import br.com.ralratro.mobitsplaza.model.Floor;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorMapsRequest extends SessionRequest {

	public FloorMapsRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
	}
	
	@Override
	public Object parseResponse(String toParse) throws JSONException {
		JSONArray jsonArray= new JSONArray(toParse);
		ArrayList<Floor> floors = new ArrayList<Floor>();
		// Floors keep the order of the reply array.
		for(int j = 0; j < jsonArray.length(); j++){
			JSONObject jsonPiso= jsonArray.getJSONObject(j);
			Floor floor = new Floor(jsonPiso);
			ArrayList<Facility> facilities= new ArrayList<Facility>();
			// A floor without points of interest still gets an empty facilities list rather than
			// none.
			if(!jsonPiso.isNull("pontos_de_interesse")){
				JSONArray jsonArrayFacilities= jsonPiso.getJSONArray("pontos_de_interesse");
				for(int i=0; i < jsonArrayFacilities.length(); i++){
					// Fields absent from the item keep the Facility's defaults.
					Facility facility = new Facility();
					JSONObject jsonFacility= jsonArrayFacilities.getJSONObject(i);
					if(!jsonFacility.isNull("tipo")){
						facility.setType(jsonFacility.getString("tipo"));
					}
					if(!jsonFacility.isNull("id")){
						facility.setIndex(jsonFacility.getInt("id"));
					}
					if(!jsonFacility.isNull("geolocalizacao")){
						JSONObject jsonGeo= jsonFacility.getJSONObject("geolocalizacao");
						if(!jsonGeo.isNull("latitude")){
							// Latitude goes to pinX and longitude to pinY, narrowed to float,
							// which keeps roughly seven significant digits.
							facility.setPinX((float)jsonGeo.getDouble("latitude"));
						}
						if(!jsonGeo.isNull("longitude")){
							facility.setPinY((float)jsonGeo.getDouble("longitude"));
						}
					}
					facilities.add(facility);
				}
			}
			floor.setFacilities(facilities);
			
			JSONArray jsonArrayLojas= jsonPiso.getJSONArray("lojas");
			ArrayList<Establishment> stores= new ArrayList<Establishment>();
			for(int i=0; i < jsonArrayLojas.length(); i++){
				JSONObject jsonLoja= jsonArrayLojas.getJSONObject(i);
				Establishment loja= new Establishment();
				loja.setName(jsonLoja.getString("nome"));
				loja.setId(jsonLoja.getInt("id"));
				loja.setFood(jsonLoja.getBoolean("alimentacao"));
				loja.setArea(jsonLoja.getString("area"));
				if(!jsonLoja.isNull("geolocalizacao")){
					JSONObject jsonGeo= jsonLoja.getJSONObject("geolocalizacao");
					if(!jsonGeo.isNull("latitude")){
						// Store latitude is stored through setLatitude and longitude through
						// setLongitude, as floats.
						loja.setLatitude((float)jsonGeo.getDouble("latitude"));
					}
					if(!jsonGeo.isNull("longitude")){
						loja.setLongitude((float)jsonGeo.getDouble("longitude"));
					}
				}
				if(!jsonLoja.isNull("luc")){
					loja.setLuc(jsonLoja.getString("luc"));
				}else{
					// A missing or null "luc" is stored as an empty string, so the store never
					// holds a null value there.
					loja.setLuc("");
				}
				stores.add(loja);
			}
			floor.setStores(stores);
			floors.add(floor);
		}
		return floors;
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
		return "/pisos/google_maps.json";
	}
}
