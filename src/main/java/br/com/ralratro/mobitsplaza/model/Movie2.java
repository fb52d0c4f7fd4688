/*
 * Models a movie built from a JSON object with Portuguese keys, then displayed, sorted and passed
 * between components as a Parcelable. The JSON constructor fills each field, using "", null or 0
 * when a key is missing or JSON null. compareTo orders movies by title under pt-BR collation,
 * while equals and hashCode look only at the title, so two movies with the same title count as one
 * in sets and maps. writeToParcel and readFromParcel must list the fields in exactly the same
 * order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.ralratro.mobitsplaza.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie2 implements Parcelable, Comparable<Movie2> {

	private String image;
	private Integer rating;
	private String category;
	private String originalName;
	private String title;
	private String synopsis;
	private String director;
	private String trailerUrl;
	private String trailerId;
	private String country;
	private String schedule;
	private Integer duration;
	private String cast;
	private String updateDate;
	private String shareUrl;
	private List<String> scheduleList;

	@Override
	public int compareTo(Movie2 obj) {
		// A null argument sorts before this movie. The Collator orders titles by pt-BR rules, so
		// accented letters sort next to their base letters instead of by character code.
		if (obj == null) return 1;
		Collator collator = Collator.getInstance(new Locale("pt", "BR"));
		return collator.compare(getTitle(), obj.getTitle());
	}

	public Movie2() {
		scheduleList = new ArrayList<String>();
	}
	
	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	/**
	 * Returns an empty string when the rating is null or 0. A rating of 14 gives "14 " followed by
	 * the text of the classificacao_anos string resource.
	 */
	public String getAgeLabel(Context context) {
		if (rating == null) {
			return "";
		} else {
			return getRating() == 0 ? "" : (getRating() + " " + context.getString(R.string.classificacao_anos));
		}
	}
	
	/**
	 * For category "Drama" and rating 12 it returns "Drama - 12 " plus the age text. With only one
	 * of the two present it returns that part alone, and with neither it returns "". getAgeLabel
	 * may be called up to three times, and each call gives the same result.
	 */
	public String getTitleWithAge(Context context) {
		if (!TextUtils.isEmpty(getCategory()) && !TextUtils.isEmpty(getAgeLabel(context))) {
			return getCategory() + " - " + getAgeLabel(context);
		} else if (!TextUtils.isEmpty(getCategory())) {
			return getCategory();
		} else if (!TextUtils.isEmpty(getAgeLabel(context))) {
			return getAgeLabel(context);
		}
		
		return "";
	}
	
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		}
		// Comparing getClass exactly means a subclass instance is never equal to a Movie2, even
		// with the same title.
		if (Movie2.class != obj.getClass()) {
			return false;
		}
		Movie2 other = (Movie2) obj;
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Uses the same title-only rule as equals, so equal movies share a hash code; a null title
		// hashes to 0.
		return title == null ? 0 : title.hashCode();
	}

	public void setTrailerId(String trailerId) {
		this.trailerId = trailerId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getCast() {
		return cast;
	}
	
	public String getSchedule() {
		return schedule;
	}
	
	public String getTrailerId() {
		return trailerId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getOriginalName() {
		return originalName;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getSynopsis() {
		return synopsis;
	}

	public String getShareUrl() {
		return shareUrl;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getTrailerUrl() {
		return trailerUrl;
	}
	
	public Integer getRating() {
		return rating;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public void setTrailerUrl(String trailerUrl) {
		this.trailerUrl = trailerUrl;
	}
	
	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
	public String getDirector() {
		return director;
	}
	
	public Integer getDuration() {
		return duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Covers movies built from JSON without a schedule list, so writeStringList always gets a
		// list.
		if (scheduleList == null) scheduleList = new ArrayList<String>();
		dest.writeString(image);
		// writeSerializable keeps a null rating or duration as null, and readSerializable restores
		// it at the same position.
		dest.writeSerializable(rating);
		dest.writeString(category);
		dest.writeString(originalName);
		dest.writeString(title);
		dest.writeString(synopsis);
		dest.writeString(director);
		dest.writeString(trailerUrl);
		dest.writeString(country);
		dest.writeString(schedule);
		dest.writeString(cast);
		dest.writeSerializable(duration);
		dest.writeString(updateDate);
		dest.writeStringList(scheduleList);
		dest.writeString(trailerId);
		dest.writeString(shareUrl);
	}
	
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	
	public void setDirector(String director) {
		this.director = director;
	}
	
	public void setCast(String cast) {
		this.cast = cast;
	}

	/**
	 * Reads fields in the order writeToParcel writes them. Moving or adding a field on only one
	 * side shifts every later read.
	 */
	private void readFromParcel(Parcel source) {
		if (scheduleList == null) scheduleList = new ArrayList<String>();
		this.image = source.readString();
		this.rating = (Integer) source.readSerializable();
		this.category = source.readString();
		this.originalName = source.readString();
		this.title = source.readString();
		this.synopsis = source.readString();
		this.director = source.readString();
		this.trailerUrl = source.readString();
		this.country = source.readString();
		this.schedule = source.readString();
		this.cast = source.readString();
		this.duration = (Integer) source.readSerializable();
		this.updateDate = source.readString();
		// readStringList fills an existing list in place, so scheduleList must be non-null before
		// this line; the guard above and the Parcel constructor both ensure that.
		source.readStringList(scheduleList);
		this.trailerId = source.readString();
		this.shareUrl = source.readString();
	}

	public static final Parcelable.Creator<Movie2> CREATOR = new Parcelable.Creator<Movie2>() {

		public Movie2 createFromParcel(Parcel source) {
			return new Movie2(source);

		}

		public Movie2[] newArray(int size) {
			return new Movie2[size];
		}

	};

	public Movie2(Parcel source) {
		scheduleList = new ArrayList<String>();
		readFromParcel(source);
	}
	
	/**
	 * Does not chain to the no-argument constructor, so scheduleList stays null when
	 * "lista_de_horarios" is missing. isNull is true both for an absent key and for JSON null.
	 * getString and getInt throw JSONException when a value cannot be converted.
	 */
	public Movie2(JSONObject object) throws JSONException {
		if (!object.isNull("imagem")) {
			setImage(object.getString("imagem"));
		} else {
			setImage("");
		}
		if (!object.isNull("censura")) {
			// getInt also accepts a numeric string such as "14". A missing censura leaves rating
			// null, which getAgeLabel turns into an empty label.
			setRating(object.getInt("censura"));
		} else {
			setRating(null);
		}
		if (!object.isNull("categoria")) {
			setCategory(object.getString("categoria"));
		} else {
			setCategory("");
		}
		if (!object.isNull("nome_original")) {
			setOriginalName(object.getString("nome_original"));
		} else {
			setOriginalName("");
		}
		if (!object.isNull("nome")) {
			setTitle(object.getString("nome"));
		} else {
			setTitle("");
		}
		if (!object.isNull("sinopse")) {
			setSynopsis(object.getString("sinopse"));
		} else {
			setSynopsis("");
		}
		if (!object.isNull("direcao")) {
			setDirector(object.getString("direcao"));
		} else {
			setDirector("");
		}
		if (!object.isNull("url_trailer")) {
			setTrailerUrl(object.getString("url_trailer"));
		} else {
			setTrailerUrl("");
		}
		if (!object.isNull("id_trailer")) {
			setTrailerId(object.getString("id_trailer"));
		} else {
			setTrailerId("");
		}
		if (!object.isNull("pais")) {
			setCountry(object.getString("pais"));
		} else {
			setCountry("");
		}
		if (!object.isNull("horarios")) {
			setSchedule(object.getString("horarios"));
		} else {
			setSchedule("");
		}
		if (!object.isNull("elenco")) {
			setCast(object.getString("elenco"));
		} else {
			setCast("");
		}
		if (!object.isNull("duracao")) {
			setDuration(object.getInt("duracao"));
		} else {
			// A missing duration becomes 0, not null, unlike the rating above.
			setDuration(0);
		}
		if (!object.isNull("data_atualizacao")) {
			setUpdateDate(object.getString("data_atualizacao"));
		} else {
			setUpdateDate("");
		}
		if (!object.isNull("lista_de_horarios")) {
			JSONArray scheduleArrayTemp = object.getJSONArray("lista_de_horarios");
			// This local list hides the field of the same name and is sized to the array length
			// before it is filled.
			List<String> scheduleList = new ArrayList<String>(scheduleArrayTemp.length());
			for (int i = 0; i < scheduleArrayTemp.length(); i++) {
				scheduleList.add(scheduleArrayTemp.getString(i));
			}
			setScheduleList(scheduleList);
		}
		
		// shareUrl is set only when the key is present, not null and not empty. Otherwise it stays
		// null, not "" like the other strings.
		if (object.has("url_compartilhamento")) {
			if (!object.isNull("url_compartilhamento") && !object.getString("url_compartilhamento").equals("")) {
				setShareUrl(object.getString("url_compartilhamento"));
			}
		}
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setRating(Integer rating) {
		this.rating = rating;
	}
	
	public void setScheduleList(List<String> scheduleList) {
		this.scheduleList = scheduleList;
	}
	
}
