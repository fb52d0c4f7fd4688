/*
 * Holds an event built from server JSON, passes it between components as a Parcelable, and turns
 * its yyyy-MM-dd start and end strings into display text. getStartDay, getPeriodText and
 * getShareText parse those strings again on each call and put "?" where parsing fails. compareTo
 * orders events by start date, while equals and hashCode look only at id. Day and month text
 * follows getDateLocale, which keeps a Portuguese default locale and uses English otherwise.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representacao das informacoes de um Evento.
 *
 */
public class Evento implements Parcelable, Comparable<Evento> {

    private int id;
    private String name;
    private String endDate;
    private String startDate;
    private String description;
    private String image;
    private String thumb;
    private String url;
    /**
     * shareUrl is not read from JSON; it stays null until setShareUrl is called, unless it comes
     * from a parcel.
     */
    private String shareUrl;
    private String urlTitle;
    private String urlMode;

    public Evento() {
    }

    public Evento(Parcel in) {
        readFromParcel(in);
    }

    public String getDescription() {
        return description;
    }

    private void readFromParcel(Parcel source) {
        // The read order, image, endDate, name, thumb, id, startDate, description, url, urlTitle,
        // urlMode and shareUrl, is the contract with writeToParcel. Changing one side without the
        // other shifts every later value.
        image = source.readString();
        endDate = source.readString();
        name = source.readString();
        thumb = source.readString();
        id = source.readInt();
        startDate = source.readString();
        description = source.readString();
        url = source.readString();
        urlTitle = source.readString();
        urlMode = source.readString();
        shareUrl = source.readString();
    }

    public String getStartDay() {
        // Two-digit day of startDate, or "?" when startDate is not yyyy-MM-dd, which includes the
        // "" stored for a missing inicia_em.
        return formatDay(startDate);
    }

    public int getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getUrlMode() {
        return urlMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getThumb() {
        return thumb;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored; the field order must stay identical to readFromParcel.
        dest.writeString(image);
        dest.writeString(endDate);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeInt(id);
        dest.writeString(startDate);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(urlTitle);
        dest.writeString(urlMode);
        dest.writeString(shareUrl);
    }

    public static final Parcelable.Creator<Evento> CREATOR = new Parcelable.Creator<Evento>() {

        public Evento createFromParcel(Parcel source) {
            return new Evento(source);
        }

        public Evento[] newArray(int size) {
            return new Evento[size];
        }

    };

    public Evento(JSONObject item) throws JSONException {
        // id, nome, termina_em and descricao are required, and getInt or getString throws
        // JSONException when one of them is missing. The other keys fall back to "" when they are
        // absent or JSON null.
        setId(item.getInt("id"));
        setName(item.getString("nome"));
        setEndDate(item.getString("termina_em"));
        // Carriage returns are stripped from the description before it is stored.
        setDescription(StringUtils.removeCarriageReturns(item.getString("descricao")));
        if (!item.isNull("imagem")) {
            setImage(item.getString("imagem"));
        } else {
            setImage("");
        }
        if (!item.isNull("thumb")) {
            setThumb(item.getString("thumb"));
        } else {
            setThumb("");
        }
        if (!item.isNull("inicia_em")) {
            setStartDate(item.getString("inicia_em"));
        } else {
            setStartDate("");
        }
        if (!item.isNull("url")) {
            setUrl(item.getString("url"));
        } else {
            setUrl("");
        }
        if (!item.isNull("titulo_url")) {
            urlTitle = item.getString("titulo_url");
        } else {
            urlTitle = "";
        }
        if (!item.isNull("modo_url")) {
            urlMode = item.getString("modo_url");
        } else {
            urlMode = "";
        }
    }

    public String getShareText(Context context) {
        // Joins the name, the period text and the hashtag string resource, with one space between
        // each.
        return String.format("%s %s %s", name, getPeriodText(context),
                context.getString(R.string.hashtagappshopping));
    }

    public String getPeriodText(Context context) {
        SimpleDateFormat dateFormatDefault = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormatToShow = new SimpleDateFormat("dd");
        Date dataInicio = new Date();
        Date dataFim = new Date();
        String diaInicio = "?";
        String diaFim = "?";
        try {
            // endDate is parsed before startDate. If only startDate fails, diaFim is already set
            // and diaInicio stays "?"; if endDate fails, startDate is not tried and both days stay
            // "?".
            dataFim = dateFormatDefault.parse(endDate);
            diaFim = dateFormatToShow.format(dataFim);
            dataInicio = dateFormatDefault.parse(startDate);
            diaInicio = dateFormatToShow.format(dataInicio);
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), "Erro ao parsear o dia.");
        }

        String mesInicio = "?";
        String mesFim = "?";
        // Months are spelled out ("MMMM") in the locale chosen by getDateLocale. The month block
        // parses both strings again, separately from the day block.
        SimpleDateFormat mesFormat = new SimpleDateFormat("MMMM", getDateLocale());

        try {
            mesFim = mesFormat.format(dateFormatDefault.parse(endDate));
            mesInicio = mesFormat.format(dateFormatDefault.parse(startDate));
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), "Erro ao parsear o mes.");
        }


        // Only month names are compared, not years. Equal names, including both being "?", use the
        // same-month template; a "?" start month uses the single-date template with the end day
        // and month; any other pair uses the two-month template. For example, start day 05 and end
        // day 12 in the same month give diaInicio "05", diaFim "12" and one month name.
        if (mesInicio.equals(mesFim)) {
            return context.getString(R.string.periodo_entre_datas_mesmo_mes, diaInicio, diaFim, mesFim);
        } else if (mesInicio.equals("?")) {
            return context.getString(R.string.data_extenso, diaFim, mesFim);
        } else {
            return context.getString(R.string.periodo_entre_datas_meses_diferentes,
                    diaInicio, mesInicio, diaFim, mesFim);
        }
    }

    @Override
    public int compareTo(Evento another) {
        SimpleDateFormat dateFormatDefault = new SimpleDateFormat("yyyy-MM-dd");
        int comparison = 0;
        try {
            Date startDate1 = dateFormatDefault.parse(startDate);
            Date startDate2 = dateFormatDefault.parse(another.startDate);
            comparison = startDate1.compareTo(startDate2);
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), "Erro ao parsear data na comparação de eventos.");
        }
        return comparison;
    }

    // Metodos para formatacao de datas.

    private String formatDay(String paramData) {
        // Formats the day of paramData as two digits, or returns "?" when the text is not
        // yyyy-MM-dd.
        SimpleDateFormat dateFormatDefault = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd", getDateLocale());

        Date date = new Date();
        String dateAsStr;

        try {
            date = dateFormatDefault.parse(paramData);
            dateAsStr = dateFormat.format(date);
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), "Erro ao parsear o dia.");
            dateAsStr = "?";
        }

        return dateAsStr;
    }

    private Locale getDateLocale() {
        // Keeps the device locale when its language is Portuguese and switches to English
        // otherwise, so month names come out in one of those two languages.
        Locale locale = Locale.getDefault();
        if (!locale.getLanguage().equals("pt")) {
            locale = new Locale("en");
        }
        return locale;
    }

    // Metodos de set.

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Two events are equal when their ids match, whatever their other fields hold.
        if (this == o) {
            return true;
        }
        if (o == null || Evento.class != o.getClass()) {
            return false;
        }

        Evento evento = (Evento) o;

        if (id != evento.id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Returns id, so events that are equal under equals share a hash code.
        return id;
    }
}
