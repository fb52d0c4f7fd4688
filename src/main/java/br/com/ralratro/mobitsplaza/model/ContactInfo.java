/*
 * Turns a contact JSON object into a name, description, location, icon, WhatsApp number and lists
 * of phones, emails and links. From these it builds a flat list of typed ContactItem rows for
 * display. After JSON parsing, absent text keys become empty strings and absent arrays become
 * empty lists. Links are stored as "text#url" strings and split apart again when the items are
 * built. The whole object, including the built items, travels through a Parcel, so a restored copy
 * needs no rebuild.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.support.PhoneUtils;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo implements Parcelable {

    private String location;
    private String description;
    private String whatsapp;

    private List<String> phones;
    private List<String> links;
    private List<String> emails;
    private List<ContactItem> items;
    private String icon;
    private String name;

    /**
     * Starts with empty lists and leaves every string null. Items stay empty because buildItems
     * runs only from the JSON constructor.
     */
    public ContactInfo() {
        this.phones = new ArrayList<>();
        this.links = new ArrayList<>();
        this.emails = new ArrayList<>();
        this.items = new ArrayList<>();
    }

    /**
     * Rebuilds items in a fixed order: phones as type 1, the WhatsApp number as type 2 if it is
     * non-empty, emails as type 3, then links as type 4. No setter calls this method, so items go
     * stale if the lists change later.
     */
    private void buildItems() {
        this.items = new ArrayList<>();

        for (String phone : getPhones()) {
            ContactItem ci = new ContactItem(1, R.drawable.bt_st_telefone, phone);
            items.add(ci);
        }
        if (getWhatsapp() != null && !getWhatsapp().isEmpty()) {
            ContactItem ci = new ContactItem(2, R.drawable.bt_st_whatsapp, getWhatsapp());
            items.add(ci);
        }
        for (String email : getEmails()) {
            ContactItem ci = new ContactItem(3, R.drawable.bt_st_email, email);
            items.add(ci);
        }
        for (String webSite : getLinks()) {
            // Splits at the first "#" only. "Site#u#1" gives value "Site" and subtitle "u#1", so a
            // "#" in the URL survives, but one in the link text moves the split.
            String[] aux = webSite.split("#", 2);
            ContactItem ci = new ContactItem(4, R.drawable.bt_st_site, aux[0]);
            ci.setSubtitle(aux[1]);
            items.add(ci);
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return this.description;
    }

    public List<String> getEmails() {
        return this.emails;
    }

    public List<ContactItem> getItems() {
        return this.items;
    }

    public String getLocation() {
        return this.location;
    }

    public List<String> getLinks() {
        return this.links;
    }

    public List<String> getPhones() {
        return this.phones;
    }

    public String getName() {
        return this.name;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly: name, location, description, phones,
        // links, emails, icon, whatsapp, items.
        dest.writeString(name);
        dest.writeString(location);
        dest.writeString(description);
        dest.writeStringList(phones);
        dest.writeStringList(links);
        dest.writeStringList(emails);
        dest.writeString(icon);
        dest.writeString(whatsapp);
        // The built items are written too, so the reader restores the rows as they were.
        dest.writeTypedList(items);
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    private void readFromParcel(Parcel dest) {
        name = dest.readString();
        location = dest.readString();
        description = dest.readString();

        phones = new ArrayList<>();
        // readStringList reads into the list passed in, so each list is created just before its
        // read.
        dest.readStringList(phones);

        links = new ArrayList<>();
        dest.readStringList(links);

        emails = new ArrayList<>();
        dest.readStringList(emails);

        icon = dest.readString();
        whatsapp = dest.readString();

        items = new ArrayList<>();
        // Each ContactItem is recreated through its CREATOR, so buildItems does not need to run
        // here.
        dest.readTypedList(items, ContactItem.CREATOR);
    }

    public ContactInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Missing or JSON-null keys give empty strings or lists. A JSONException reaches the caller
     * when "telefones", "links" or "emails" is not an array, or when a link lacks "texto" or
     * "url".
     */
    public ContactInfo(JSONObject jsonObject) throws JSONException {

        //NOME
        if (!jsonObject.isNull("nome"))
            setName(jsonObject.getString("nome"));
        else
            setName("");

        //DESCRICAO
        if (!jsonObject.isNull("descricao"))
            setDescription(StringUtils.removeCarriageReturns(jsonObject.getString("descricao")));
        else
            setDescription("");

        //LOCALIZACAO
        if (!jsonObject.isNull("localizacao"))
            setLocation(jsonObject.getString("localizacao"));
        else
            setLocation("");

        //TELEFONES
        ArrayList<String> phonesAux = new ArrayList<>();
        if (!jsonObject.isNull("telefones")) {
            JSONArray jsonArray = jsonObject.getJSONArray("telefones");
            for (int i = 0; i < jsonArray.length(); i++)
                phonesAux.add(jsonArray.getString(i));
        }
        setPhones(phonesAux);

        //WHATSAPP
        if (!jsonObject.isNull("whatsapp") && PhoneUtils.isValidPhone(jsonObject.getString("whatsapp"))) {
            // Only a number that PhoneUtils accepts is kept. Otherwise the field becomes "", and
            // buildItems then adds no WhatsApp row.
            setWhatsapp(jsonObject.getString("whatsapp"));
        } else {
            setWhatsapp("");
        }

        //LINKS
        ArrayList<String> linksAux = new ArrayList<>();
        if (!jsonObject.isNull("links")) {
            JSONArray jsonArray = jsonObject.getJSONArray("links");
            // Each link object becomes "texto#url". For example, texto "Site" and url "u" give
            // "Site#u", which buildItems later splits back.
            for (int i = 0; i < jsonArray.length(); i++)
                linksAux.add(jsonArray.getJSONObject(i).getString("texto") +
                        "#" + jsonArray.getJSONObject(i).getString("url"));
        }
        setLinks(linksAux);

        //EMAILS
        ArrayList<String> emailsAux = new ArrayList<>();
        if (!jsonObject.isNull("emails")) {
            JSONArray jsonArray = jsonObject.getJSONArray("emails");
            for (int i = 0; i < jsonArray.length(); i++)
                emailsAux.add(jsonArray.getString(i));
        }
        setEmails(emailsAux);

        //URL ICON
        if (!jsonObject.isNull("icone"))
            setIcon(jsonObject.getString("icone"));
        else
            setIcon("");

        // Must run last, after every list and the WhatsApp number are set, because it reads them
        // through the getters.
        buildItems();
    }

    /**
     * One display row: a type code from 1 to 4 set by buildItems, a drawable resource id held in
     * titleResId, the value to show and, for links only, the URL as subtitle.
     */
    public static class ContactItem implements Parcelable {

        private int titleResId;
        private int type;
        private String value;
        private String subtitle;

        /**
         * Leaves type and titleResId at 0 and both strings null.
         */
        ContactItem() {
        }

        ContactItem(int type, int titleResId, String value) {
            this.type = type;
            this.titleResId = titleResId;
            this.value = value;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getValue() {
            return this.value;
        }

        public int getTitleResId() {
            return this.titleResId;
        }

        public int getType() {
            return this.type;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>() {
            @Override
            public ContactItem createFromParcel(Parcel parcel) {
                return new ContactItem(parcel);
            }

            @Override
            public ContactItem[] newArray(int size) {
                return new ContactItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order titleResId, subtitle, value, type must match readFromParcel.
            dest.writeInt(titleResId);
            dest.writeString(subtitle);
            dest.writeString(value);
            dest.writeInt(type);
        }

        ContactItem(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel dest) {
            this.titleResId = dest.readInt();
            this.subtitle = dest.readString();
            this.value = dest.readString();
            this.type = dest.readInt();
        }

    }

    /**
     * Lets Android rebuild a ContactInfo from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel parcel) {
            return new ContactInfo(parcel);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

}
