/*
 * Holds one film listing, built from a JSON object or rebuilt from a Parcel, and ordered and
 * compared by its name alone. The JSON constructor fills each field through its setter: text
 * fields get an empty string when the key is missing or null, censorship gets null, and the two
 * exhibition dates are parsed as yyyy-MM-dd. writeToParcel and readFromParcel must walk the fields
 * in the same order, because a Parcel carries values by position, not by key. getCategoryLabel
 * builds the display text from the category and the formatted censorship value.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Movie implements Parcelable, Comparable<Movie> {

    private String image;
    private Integer censorship;
    private String category;
    private String name;
    private String synopsis;
    private String director;
    private String showtimes;
    private String cast;
    private String duration;
    private Date startDate;
    private Date endDate;
    private String shareUrl;
    /**
     * Shared by every instance and appended after the censorship number with a single space
     * between them.
     */
    private static String ageUnit = "anos";

    /**
     * Returns an empty string both for a null censorship and for 0, so a zero rating shows
     * nothing; 14, for example, becomes "14 " followed by ageUnit.
     */
    private String formatCensorship() {
        if (censorship == null) return "";
        return getCensorship() != 0 ?
                getCensorship() + " " + ageUnit : "";
    }

    /**
     * Joins the parts with " - " only when both are non-empty, otherwise returns whichever one is
     * non-empty, or "" when neither is; e.g. category "Drama" with censorship 12 gives "Drama - 12
     * " plus ageUnit, and censorship 0 gives just "Drama".
     */
    public String getCategoryLabel() {
        if (!TextUtils.isEmpty(getCategory()) && !TextUtils.isEmpty(formatCensorship()))
            return getCategory() + " - " + formatCensorship();
        else if (!TextUtils.isEmpty(getCategory()))
            return getCategory();
        else if (!TextUtils.isEmpty(formatCensorship()))
            return formatCensorship();

        return "";
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setShowtimes(String showtimes) {
        this.showtimes = showtimes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Equality depends on name alone, so two listings with the same name but different showtimes
     * or dates are equal; hashCode uses the same rule so the two stay consistent in hash-based
     * collections.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes instead of using instanceof means an instance of a subclass
        // never equals a Movie.
        if (Movie.class != obj.getClass())
            return false;

        Movie other = (Movie) obj;

        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCensorship(Integer censorship) {
        this.censorship = censorship;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getCategory() {
        return category;
    }

    public Integer getCensorship() {
        return censorship;
    }

    public String getDirector() {
        return director;
    }

    public String getDuration() {
        return duration;
    }

    public String getCast() {
        return cast;
    }

    public String getShowtimes() {
        return showtimes;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getName() {
        return name;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImage() {
        return image;
    }

    public Movie() {
    }

    /**
     * JSONObject.isNull is true both for a missing key and for an explicit JSON null, so either
     * case produces the empty-string or null default.
     */
    public Movie(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("imagem"))
            setImage(jsonObject.getString("imagem"));
        else
            setImage("");

        // getInt throws JSONException if the value cannot be read as a number, which aborts
        // construction of the whole Movie.
        if (!jsonObject.isNull("censura"))
            setCensorship(jsonObject.getInt("censura"));
        else
            setCensorship(null);

        if (!jsonObject.isNull("categoria"))
            setCategory(jsonObject.getString("categoria"));
        else
            setCategory("");

        if (!jsonObject.isNull("nome"))
            setName(jsonObject.getString("nome"));
        else
            setName("");

        if (!jsonObject.isNull("sinopse"))
            setSynopsis(jsonObject.getString("sinopse"));
        else
            setSynopsis("");

        if (!jsonObject.isNull("direcao"))
            setDirector(jsonObject.getString("direcao"));
        else
            setDirector("");

        if (!jsonObject.isNull("horarios"))
            setShowtimes(jsonObject.getString("horarios"));
        else
            setShowtimes("");

        if (!jsonObject.isNull("elenco"))
            setCast(jsonObject.getString("elenco"));
        else
            setCast("");

        if (!jsonObject.isNull("duracao"))
            setDuration(jsonObject.getString("duracao"));
        else
            setDuration("");

        // Each date gets its own formatter in the default locale; a parse failure only prints the
        // stack trace and leaves the date null, so the rest of the object is still built.
        if (jsonObject.has("inicio_exibicao") && !jsonObject.isNull("inicio_exibicao")) {
            SimpleDateFormat sdfreplay = new SimpleDateFormat("yyyy-MM-dd");
            try {
                setStartDate(sdfreplay.parse(jsonObject.getString("inicio_exibicao")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject.has("fim_exibicao") && !jsonObject.isNull("fim_exibicao")) {
            SimpleDateFormat sdfreplay = new SimpleDateFormat("yyyy-MM-dd");
            try {
                setEndDate(sdfreplay.parse(jsonObject.getString("fim_exibicao")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Unlike the text fields above, shareUrl stays null rather than "" when the key is
        // missing, null or an empty string.
        if (jsonObject.has("url_compartilhamento") && !jsonObject.isNull("url_compartilhamento") &&
                !jsonObject.getString("url_compartilhamento").equals(""))
            setShareUrl(jsonObject.getString("url_compartilhamento"));

    }

    /**
     * A pt-BR Collator orders names by that locale's rules for accents and case rather than by raw
     * character codes; a null argument sorts before this movie.
     */
    @Override
    public int compareTo(Movie o) {
        if (o == null)
            return 1;

        Locale locale = new Locale("pt", "BR");
        Collator collator = Collator.getInstance(locale);

        return collator.compare(getName(), o.getName());
    }

    /**
     * Android uses this to rebuild a Movie from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel source) {
            return new Movie(source);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * censorship goes through writeSerializable so that a null value survives the round trip; a
     * null date is written as 0L.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(image);
        parcel.writeSerializable(censorship);
        parcel.writeString(category);
        parcel.writeString(name);
        parcel.writeString(synopsis);
        parcel.writeString(director);
        parcel.writeString(showtimes);
        parcel.writeString(cast);
        parcel.writeString(duration);
        parcel.writeLong(startDate != null ? startDate.getTime() : 0L);
        parcel.writeLong(endDate != null ? endDate.getTime() : 0L);
        parcel.writeString(shareUrl);
    }

    public Movie(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read the fields in exactly the order writeToParcel wrote them, or every field after the
     * first mismatch gets the wrong value.
     */
    private void readFromParcel(Parcel parcel) {
        image = parcel.readString();
        censorship = (Integer) parcel.readSerializable();
        category = parcel.readString();
        name = parcel.readString();
        synopsis = parcel.readString();
        director = parcel.readString();
        showtimes = parcel.readString();
        cast = parcel.readString();
        duration = parcel.readString();
        startDate = new Date(parcel.readLong());
        endDate = new Date(parcel.readLong());
        shareUrl = parcel.readString();
    }
}
