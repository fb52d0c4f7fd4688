package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable model of one promotion participation, so it can travel in an Intent or Bundle. Field
 * order here does not matter, but the order in writeToParcel and the Parcel constructor does.
 */
public class Participation implements Parcelable {

    private long timestamp;
    private String name;
    private String title;
    private String imageUrl;
    private String email;
    private String document;
    private String address;
    private String zipCode;
    private Boolean confirmed;
    /**
     * Defaults apply to new instances. A parceled instance overwrites them with the written
     * ordinals.
     */
    private PrizeMode mode = PrizeMode.NENHUM;
    private ParticipationType type = ParticipationType.TODOS;
    private String subtitle;
    private List<PromoOption> items = new ArrayList<>();
    private List<CouponItem> allowedTypes = new ArrayList<>();
    private String note;
    private boolean active;
    private boolean enabled;
    private boolean finished;
    private String street;
    private String number;
    private boolean checked;
    private String city;
    private String state;
    private String neighborhood;
    private boolean requiresPhoto;
    private String cardNumber;
    private String token;
    private String barcode;
    private String password;
    private boolean accepted;
    private String cnpj;
    private String observation;

    public Boolean getAccepted() {
        return accepted;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getToken() {
        return token;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public List<CouponItem> getAllowedTypes() {
        return allowedTypes;
    }

    public void setAllowedTypes(List<CouponItem> allowedTypes) {
        this.allowedTypes = allowedTypes;
    }

    public void setItems(ArrayList<PromoOption> items) {
        this.items = items;
    }

    public List<PromoOption> getItems() {
        return items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getEmail()
    {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PrizeMode getMode() {
        return mode;
    }

    public ParticipationType getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Returns false when confirmed was never set. Use hasConfirmed() to tell "unset" apart from
     * "false".
     */
    public Boolean getConfirmed() {
        return confirmed != null ? confirmed : false;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True once confirmed holds a value, from a setter or a parcel, even if that value is false.
     */
    public boolean hasConfirmed() {
        return confirmed != null;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setType(ParticipationType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMode(PrizeMode mode) {
        this.mode = mode;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public boolean isRequiresPhoto() {
        return requiresPhoto;
    }

    public void setRequiresPhoto(boolean requiresPhoto) {
        this.requiresPhoto = requiresPhoto;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getDocument()
    {
        return document;
    }

    public void setDocument(String document)
    {
        this.document = document;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPassword() {
        return password;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getObservation() {
        return observation;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setObservation(String observation)
    {
        this.observation = observation;
    }

    public void setCnpj(String cnpj)
    {
        this.cnpj = cnpj;
    }

    public Participation() {

    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(timestamp);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(email);
        dest.writeString(document);
        dest.writeString(address);
        dest.writeString(zipCode);
        // writeValue keeps the null, so the three states of confirmed (unset, true, false) survive
        // the round trip.
        dest.writeValue(confirmed);
        // Enums travel as ordinals, so reordering or inserting constants in PrizeMode or
        // ParticipationType changes what an existing parcel decodes to. mode and type must not be
        // null here, because ordinal() is called on them.
        dest.writeInt(mode.ordinal());
        dest.writeInt(type.ordinal());
        // Booleans travel as 1/0 ints and are decoded as > 0.
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(subtitle);
        // writeList writes each element with its type, so the elements must be values Parcel can
        // write. The reader supplies class loaders for PromoOption and CouponItem.
        dest.writeList(items);
        dest.writeList(allowedTypes);
        dest.writeString(note);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(finished ? 1 : 0);
        dest.writeString(street);
        dest.writeString(number);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(neighborhood);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeInt(requiresPhoto ? 1 : 0);
        dest.writeString(cardNumber);
        dest.writeString(token);
        dest.writeString(password);
        dest.writeInt(accepted ? 1 : 0);
        dest.writeString(barcode);
        dest.writeString(cnpj);
        dest.writeString(observation);
    }

    private Participation(Parcel parcel) {
        this();

        timestamp = parcel.readLong();
        name = parcel.readString();
        title = parcel.readString();
        imageUrl = parcel.readString();
        email = parcel.readString();
        document = parcel.readString();
        address = parcel.readString();
        zipCode = parcel.readString();
        confirmed = (Boolean) parcel.readValue(null);
        // values()[ordinal] throws ArrayIndexOutOfBoundsException if the int is outside the enum's
        // range.
        mode = PrizeMode.values()[parcel.readInt()];
        type = ParticipationType.values()[parcel.readInt()];
        enabled = parcel.readInt() > 0;
        subtitle = parcel.readString();
        // readList appends into the list created by the field initializer, so items starts empty
        // and then holds exactly the parcelled elements.
        parcel.readList(items, PromoOption.class.getClassLoader());
        parcel.readList(allowedTypes, CouponItem.class.getClassLoader());
        note = parcel.readString();
        active = parcel.readInt() > 0;
        finished = parcel.readInt() > 0;
        street = parcel.readString();
        number = parcel.readString();
        checked = parcel.readInt() > 0;
        neighborhood = parcel.readString();
        city = parcel.readString();
        state = parcel.readString();
        requiresPhoto = parcel.readInt() > 0;
        cardNumber = parcel.readString();
        token = parcel.readString();
        password = parcel.readString();
        accepted = parcel.readInt() > 0;
        barcode = parcel.readString();
        cnpj = parcel.readString();
        observation = parcel.readString();
    }

    /**
     * Ordinals of these constants are part of the parcel format; see writeToParcel.
     */
    public enum PrizeMode {
        NENHUM, NORMAL, INSTANTANEO
    }

    public enum ParticipationType {
        TODOS, QRCODE, FOTO
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances.
     */
    public static final Creator<Participation> CREATOR = new Creator<Participation>() {
        @Override
        public Participation createFromParcel(Parcel parcel) {
            return new Participation(parcel);
        }

        @Override
        public Participation[] newArray(int i) {
            return new Participation[i];
        }
    };
}
