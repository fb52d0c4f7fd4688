/*
 * Holds one news item. It is built from a server JSON object or from a Parcel. Items sort newest
 * first through compareTo, and identity (equals/hashCode) depends only on the title. The
 * publication date is written to the Parcel as epoch milliseconds.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class News implements Parcelable, Comparable<News> {
	private String title;
	private String content;
	private String description;
	protected Date date;
	private String link;
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl2) {
		this.imageUrl = imageUrl2;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public Date getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}
	
	public String getLink() {
		return link;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setLink(String link) {
		this.link = link;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * A null date is written as 0, so it comes back as a Date at epoch 0 rather than null. After
	 * unparceling, date is never null.
	 */
	protected void readFromParcel(Parcel in) {
		title = in.readString();
		content = in.readString();
		description = in.readString();
		date = new Date(in.readLong());
		link = in.readString();
		imageUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(description);
		// Writes 0 in place of a missing date so the Parcel always carries one long in this slot.
		if (date != null) {
			dest.writeLong(date.getTime());
		} else {
			dest.writeLong(0);
		}
		dest.writeString(link);
		dest.writeString(imageUrl);
	}

	public static final Creator<News> CREATOR = new Creator<News>() {
		public News createFromParcel(Parcel source) {
			return new News(source);
		}

		public News[] newArray(int size) {
			return new News[size];
		}
	};

	public News() { }

	public News(Parcel in) {
		this.readFromParcel(in);
	}
	
	/**
	 * "titulo" and "conteudo" are required and throw JSONException when missing. Description,
	 * image URL and link default to "".
	 */
	public News(JSONObject json) throws JSONException {
		this.setTitle(json.getString("titulo"));
		this.setContent(json.getString("conteudo"));
		if (!json.isNull("descricao")) {
			this.setDescription(json.getString("descricao"));
		} else {
			this.setDescription("");
		}
		if (!json.isNull("url_imagem_titulo")) {
			this.setImageUrl(json.getString("url_imagem_titulo"));
		} else {
			this.setImageUrl("");
		}
		// The pattern's Z requires a numeric zone offset after the seconds. If parsing fails, the
		// stack trace is printed and date is set to null. If the key is absent, date is left null.
		if (!json.isNull("data_publicacao")) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			Date publishDate = null;
			try {
				publishDate = format.parse(json.getString("data_publicacao"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			this.setDate(publishDate);
		}
		if (!json.isNull("link")) {
			this.setLink(json.getString("link"));
		} else {
			this.setLink("");
		}
		
	}
	
	/**
	 * Uses the date-only resource pattern when the time is exactly midnight in the device's
	 * default time zone, down to the millisecond. Otherwise it uses the date-and-time pattern. The
	 * date must be non-null, because Calendar.setTime would fail on null.
	 */
	public String getFormattedDate(Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this.date);
		if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0 && calendar.get(Calendar.MILLISECOND) == 0) {
			return DateFormatter.formatWithPattern(this.date, context.getString(R.string.formato_data_noticia));
		} else {
			return DateFormatter.formatWithPattern(this.date, context.getString(R.string.formato_data_hora_noticia));
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (News.class != obj.getClass())
			return false;
		News other = (News) obj;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return (title == null) ? 0 : title.hashCode();
	}

	/**
	 * Orders by date descending and breaks ties by title ascending. A null argument sorts before
	 * this item. Both items need non-null dates, and tied items need non-null titles.
	 */
	@Override
	public int compareTo(News another) {
	    if (another == null) {
	    	return 1;
	    } else if (this.getDate().compareTo(another.getDate()) == 0) {
	    	return this.getTitle().compareTo(another.getTitle());
	    } else {
	    	// Negating the date comparison puts later dates first. For example, if this date is
	    	// after the other, compareTo gives a positive value, this returns a negative one, and
	    	// this item sorts ahead.
	    	return 0 - this.getDate().compareTo(another.getDate());
	    }
	}

}
