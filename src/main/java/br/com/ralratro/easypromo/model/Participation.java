/*
 * Data holder for one participation record: texts, links, prize mode, entry type, quiz answers,
 * coupon status items and flags for guess, QR code, seller question and closing. It moves between
 * Android components as a Parcel. Callers fill it through setters. writeToParcel and the private
 * Parcel constructor then copy all fields in one fixed sequence, and CREATOR is how the framework
 * reaches that constructor. The two sequences must stay aligned field for field, so adding or
 * moving a field means changing both together.
 */
package br.com.ralratro.easypromo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Participation implements Parcelable {

    private long id;
    private String name;
    private String title;
    private String description;
    private String validity;
    private String imageUrl;
    private String rulesUrl;
    private String surveyUrl;
    /**
     * A Boolean rather than a boolean, so it has three states; null means it was never set, which
     * hasConfirmed reports and getConfirmed maps to false.
     */
    private Boolean confirmed;
    /**
     * These defaults apply only to a freshly built object; the Parcel constructor overwrites both
     * with the parcelled ordinals.
     */
    private PrizeMode mode = PrizeMode.NENHUM;
    private ParticipationType type = ParticipationType.TODOS;
    private String question;
    /**
     * Both lists start empty rather than null, so the Parcel constructor can append into them and
     * callers can iterate them unless a setter has replaced them.
     */
    private List<PromoOption> answers = new ArrayList<>();
    private List<CouponItem> statusItems = new ArrayList<>();
    private String unlockCode;
    private boolean appPrintAvailable;
    private boolean requiresPaymentProof;
    private boolean sellerQuestionActive;
    private String sellerQuestionTitle;
    private String sellerQuestionMessage;
    private boolean participationClosed;
    private String urlTitle;
    private String urlMode;
    private String url;
    private boolean hasGuess;
    private String guessTitle;
    private String guessMessage;
    private String qrCodeTitle;
    private String guessDetails;
    private boolean hasQrCode;
    private String qrCodeMessage;
    private String qrCodeImageUrl;

    /**
     * Autoboxes the primitive field, so it never returns null, unlike a Boolean field would.
     */
    public Boolean hasQrCode() {
        return hasQrCode;
    }

    public String getGuessTitle() {
        return guessTitle;
    }

    public String getGuessMessage() {
        return guessMessage;
    }

    public String getQuestion() {
        return question;
    }

    public void setAppPrintAvailable(boolean appPrintAvailable) {
        this.appPrintAvailable = appPrintAvailable;
    }

    public boolean isAppPrintAvailable() {
        return appPrintAvailable;
    }

    public List<CouponItem> getStatusItems() {
        return statusItems;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up here and are parcelled.
     */
    public void setStatusItems(List<CouponItem> statusItems) {
        this.statusItems = statusItems;
    }

    /**
     * Like setStatusItems, this keeps the caller's list by reference.
     */
    public void setAnswers(ArrayList<PromoOption> answers) {
        this.answers = answers;
    }

    public List<PromoOption> getAnswers() {
        return answers;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getValidity()
    {
        return validity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean requiresPaymentProof() {
        return requiresPaymentProof;
    }

    public PrizeMode getMode() {
        return mode;
    }

    public ParticipationType getType() {
        return type;
    }

    public String getRulesUrl() {
        return rulesUrl;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    /**
     * Example: with confirmed null, this returns false and hasConfirmed returns false; after
     * setConfirmed(false), this still returns false but hasConfirmed returns true.
     */
    public Boolean getConfirmed() {
        return confirmed != null ? confirmed : false;
    }

    public boolean isSellerQuestionActive() {
        return sellerQuestionActive;
    }

    public boolean hasConfirmed() {
        return confirmed != null;
    }

    public void setUnlockCode(String unlockCode) {
        this.unlockCode = unlockCode;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public void setValidity(String validity)
    {
        this.validity = validity;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public void setType(ParticipationType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMode(PrizeMode mode) {
        this.mode = mode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSellerQuestionActive(boolean sellerQuestionActive) {
        this.sellerQuestionActive = sellerQuestionActive;
    }

    public void setRequiresPaymentProof(boolean requiresPaymentProof) {
        this.requiresPaymentProof = requiresPaymentProof;
    }

    /**
     * After this call, no setter can put confirmed back to null. Only a fresh object, or one
     * rebuilt from a parcel that carried null, has the unset state.
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setRulesUrl(String rulesUrl) {
        this.rulesUrl = rulesUrl;
    }

    public boolean isParticipationClosed() {
        return participationClosed;
    }

    public void setParticipationClosed(boolean participationClosed) {
        this.participationClosed = participationClosed;
    }

    public String getSellerQuestionTitle() {
        return sellerQuestionTitle;
    }

    public String getSellerQuestionMessage() {
        return sellerQuestionMessage;
    }

    public void setSellerQuestionTitle(String sellerQuestionTitle) {
        this.sellerQuestionTitle = sellerQuestionTitle;
    }

    public void setSellerQuestionMessage(String sellerQuestionMessage) {
        this.sellerQuestionMessage = sellerQuestionMessage;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }

    public void setUrlMode(String urlMode) {
        this.urlMode = urlMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean hasGuess() {
        return hasGuess;
    }

    public void setHasGuess(boolean hasGuess) {
        this.hasGuess = hasGuess;
    }

    public void setGuessTitle(String guessTitle) {
        this.guessTitle = guessTitle;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getQrCodeTitle() {
        return qrCodeTitle;
    }

    public void setQrCodeTitle(String qrCodeTitle) {
        this.qrCodeTitle = qrCodeTitle;
    }

    public String getGuessDetails() {
        return guessDetails;
    }

    public String getQrCodeMessage() {
        return qrCodeMessage;
    }

    public void setGuessMessage(String guessMessage) {
        this.guessMessage = guessMessage;
    }

    public String getQrCodeImageUrl() {
        return qrCodeImageUrl;
    }

    public void setGuessDetails(String guessDetails) {
        this.guessDetails = guessDetails;
    }

    public void setHasQrCode(boolean hasQrCode) {
        this.hasQrCode = hasQrCode;
    }

    public void setQrCodeImageUrl(String qrCodeImageUrl)
    {
        this.qrCodeImageUrl = qrCodeImageUrl;
    }

    public void setQrCodeMessage(String qrCodeMessage)
    {
        this.qrCodeMessage = qrCodeMessage;
    }

    public Participation() {

    }

    /**
     * Zero tells the framework the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(validity);
        dest.writeString(imageUrl);
        dest.writeString(rulesUrl);
        dest.writeString(surveyUrl);
        // writeValue tags the value with its type, which lets a null confirmed survive the round
        // trip.
        dest.writeValue(confirmed);
        // Enums travel as ordinals; for example INSTANTANEO is written as 2 and read back as
        // PrizeMode.values()[2].
        dest.writeInt(mode.ordinal());
        dest.writeInt(type.ordinal());
        // Booleans are written as 1 or 0 and read back with > 0.
        dest.writeInt(requiresPaymentProof ? 1 : 0);
        dest.writeString(question);
        // writeList writes the size and then each element with its type, so the reader needs a
        // class loader that can find the element classes.
        dest.writeList(answers);
        dest.writeList(statusItems);
        dest.writeString(unlockCode);
        dest.writeInt(appPrintAvailable ? 1 : 0);
        dest.writeInt(sellerQuestionActive ? 1 : 0);
        dest.writeString(sellerQuestionTitle);
        dest.writeString(sellerQuestionMessage);
        dest.writeInt(participationClosed ? 1 : 0);
        dest.writeString(url);
        dest.writeString(urlTitle);
        dest.writeString(urlMode);
        dest.writeInt(hasGuess ? 1 : 0);
        dest.writeString(guessTitle);
        dest.writeString(guessMessage);
        dest.writeString(guessDetails);
        dest.writeInt(hasQrCode ? 1 : 0);
        dest.writeString(qrCodeTitle);
        dest.writeString(qrCodeMessage);
        dest.writeString(qrCodeImageUrl);
    }

    /**
     * Private so that only CREATOR builds instances from a Parcel. Field initializers run once,
     * through this(), before the reads below.
     */
    private Participation(Parcel parcel) {
        this();

        id = parcel.readLong();
        name = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        validity = parcel.readString();
        imageUrl = parcel.readString();
        rulesUrl = parcel.readString();
        surveyUrl = parcel.readString();
        // A null class loader is enough because Boolean is a platform type; a null read here
        // restores the unset state.
        confirmed = (Boolean) parcel.readValue(null);
        // values() is indexed directly with the written ordinal, so an ordinal past the last
        // constant throws ArrayIndexOutOfBoundsException.
        mode = PrizeMode.values()[parcel.readInt()];
        type = ParticipationType.values()[parcel.readInt()];
        requiresPaymentProof = parcel.readInt() > 0;
        question = parcel.readString();
        // readList appends into the list created by the field initializer, so answers starts empty
        // and then holds exactly the parcelled elements.
        parcel.readList(answers, PromoOption.class.getClassLoader());
        // Appends into the initializer's empty list, as answers does; CouponItem's class loader
        // resolves its elements.
        parcel.readList(statusItems, CouponItem.class.getClassLoader());
        unlockCode = parcel.readString();
        appPrintAvailable = parcel.readInt() > 0;
        sellerQuestionActive = parcel.readInt() > 0;
        sellerQuestionTitle = parcel.readString();
        sellerQuestionMessage = parcel.readString();
        participationClosed = parcel.readInt() > 0;
        url = parcel.readString();
        urlTitle = parcel.readString();
        urlMode = parcel.readString();
        hasGuess = parcel.readInt() > 0;
        guessTitle = parcel.readString();
        guessMessage = parcel.readString();
        guessDetails = parcel.readString();
        hasQrCode = parcel.readInt() > 0;
        qrCodeTitle = parcel.readString();
        qrCodeMessage = parcel.readString();
        qrCodeImageUrl = parcel.readString();
    }

    /**
     * writeToParcel stores ordinals 0 to 2 of these constants, so their order is part of the
     * parcel format. NENHUM is the default for mode.
     */
    public enum PrizeMode {
        NENHUM, NORMAL, INSTANTANEO
    }

    public enum ParticipationType {
        TODOS, QRCODE, FOTO
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a Participation, so
     * its name and modifiers must stay.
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
