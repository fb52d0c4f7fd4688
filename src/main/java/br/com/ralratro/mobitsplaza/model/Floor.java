/*
 * Describes one building level built from JSON: a required name and id, an optional order, and an
 * optional map block giving a map id, a default flag, a center point and north-east/south-west
 * bounds. Establishment and Facility lists start empty or null and are filled by callers through
 * the setters. Equality and hashing use only id, so two Floor objects with the same id count as
 * the same entry in sets and maps.
 */
package br.com.ralratro.mobitsplaza.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Floor implements Serializable {

    private int id;
    private int order;
    private String name;

    private String mapId;
    private boolean defaultMap;
    private float centerLatitude, centerLongitude, neLatitude, neLongitude, swLatitude,
            swLongitude;

    private ArrayList<Establishment> stores;
    private ArrayList<Facility> facilities;
    
    /**
     * This constructor creates an empty stores list but leaves facilities null until setFacilities
     * is called.
     */
    public Floor() {
    	this.stores = new ArrayList<Establishment>();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFacilities(ArrayList<Facility> facilities) {
        this.facilities = facilities;
    }

    public float getCenterLatitude() {
        return centerLatitude;
    }

    public float getNeLatitude() {
        return neLatitude;
    }

    public float getSwLatitude() {
        return swLatitude;
    }

	/**
	 * Only id is compared; two floors with different names or maps but the same id are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Floor other = (Floor) obj;
		if (id != other.id)
			return false;
		return true;
	}

    public ArrayList<Establishment> getStores() {
        return stores;
    }

    public float getCenterLongitude() {
        return centerLongitude;
    }

    public float getNeLongitude() {
        return neLongitude;
    }

	/**
	 * Returning id keeps hashCode consistent with equals, which also compares only id.
	 */
	@Override
	public int hashCode() {
		return id;
	}

    public float getSwLongitude() {
        return swLongitude;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public ArrayList<Facility> getFacilities() {
        return facilities;
    }

    public boolean isDefaultMap() {
        return defaultMap;
    }

    public int getId() {
        return id;
    }

    public String getMapId() {
        return mapId;
    }

    public Floor(JSONObject json) throws JSONException {
        // "nome" and "id" are required; getString and getInt throw JSONException when either is
        // missing.
        setName(json.getString("nome"));
        setId(json.getInt("id"));
        if (!json.isNull("ordem")) {
            setOrder(json.getInt("ordem"));
        }
        // Inside google_maps every key read below must be present, or construction fails with
        // JSONException.
        if (!json.isNull("google_maps")) {
            JSONObject mapItem = json.getJSONObject("google_maps");
            mapId = mapItem.getString("id");
            // The value is read but not stored, so planta_id must still exist in the map block.
            mapItem.getString("planta_id");
            defaultMap = mapItem.getBoolean("padrao");
            // Doubles are narrowed to float, which keeps about seven significant digits; a
            // coordinate like -23.5505199 is stored only to roughly 1e-6 degrees.
            centerLongitude = (float) mapItem.getJSONObject("centro").getDouble("longitude");
            centerLatitude = (float) mapItem.getJSONObject("centro").getDouble("latitude");
            neLongitude = (float) mapItem.getJSONObject("limites").getDouble("ne_longitude");
            swLatitude = (float) mapItem.getJSONObject("limites").getDouble("sw_latitude");
            neLatitude = (float) mapItem.getJSONObject("limites").getDouble("ne_latitude");
            swLongitude = (float) mapItem.getJSONObject("limites").getDouble("sw_longitude");
        }

        // Lists always start empty here, whatever the JSON holds; callers attach stores and
        // facilities afterwards.
        stores = new ArrayList<Establishment>();
        facilities = new ArrayList<Facility>();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStores(ArrayList<Establishment> stores) {
        this.stores = stores;
    }
}
