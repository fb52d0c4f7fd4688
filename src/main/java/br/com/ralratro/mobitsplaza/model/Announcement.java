/*
 * Holds one announcement read from a JSON object, with private setters, so only the JSON
 * constructor can assign its values. The no-argument constructor leaves the strings null and
 * points at 0.0.
 */
package br.com.ralratro.mobitsplaza.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Announcement {
	
	private String title;
	private String text;
	private String image;
	private double points;
	
	public Announcement() {
		
	}
	
	/**
	 * "titulo" is required: getString throws JSONException if it is absent or null. The other
	 * three keys are skipped when absent or null, so text and image stay null and points stays
	 * 0.0.
	 */
	public Announcement(JSONObject json) throws JSONException {
		
		setTitle(json.getString("titulo"));
		if (!json.isNull("texto")) {
			setText(json.getString("texto"));
		}	
		if (!json.isNull("pontos")) {
			setPoints(json.getDouble("pontos"));
		}
		if (!json.isNull("imagem")) {
			setImage(json.getString("imagem"));
		}
	}

	public String getText() {
		return text;
	}

	private void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	private void setTitle(String title) {
		this.title = title;
	}
	
	public double getPoints() {
		return points;
	}

	private void setPoints(double points) {
		this.points = points;
	}
	
	public String getImage() {
		return image;
	}
	
	private void setImage(String image) {
		this.image = image;
	}
}
