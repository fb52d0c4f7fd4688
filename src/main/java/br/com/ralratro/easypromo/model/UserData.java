/*
 * Keeps the user's profile and session token in one process-wide object backed by
 * SharedPreferences. getInstance builds it on first use, and the constructor copies the stored
 * values into fields. Setters then change only memory until save writes all fields back under the
 * same keys. clear empties the fields and saves, and loadFromPreferences can be called again to
 * replace unsaved edits with what is stored.
 */
package br.com.ralratro.easypromo.model;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.easypromo.R;

public class UserData {

    /**
     * Created once by getInstance and reused; the Context passed on later calls is ignored.
     */
    private static UserData instance;

    /**
     * Codes a caller can pass to setGender; nothing here checks gender against them.
     */
    public static String GENDER_MALE = "M";
    public static String GENDER_FEMALE = "F";

    /**
     * The application context, so the singleton doesn't hold on to whichever Activity first called
     * getInstance.
     */
    private Context appContext;
    private String name;
    private String cpf;
    private String rg;
    private String birthDate;
    private String email;
    private String gender;
    private String areaCode;
    private String phone;
    private String streetType;
    private String street;
    private String number;
    private String complement;
    private String neighborhood;
    private String city;
    private String state;
    private String zipCode;
    private String token;

    /**
     * Private so that instances come only from getInstance. It loads at once, so each field holds
     * its stored value, or null for an absent key, from the start.
     */
    private UserData(Context context) {
        appContext = context.getApplicationContext();
        loadFromPreferences();
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getCpf() {
        return cpf;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getRg() {
        return rg;
    }

    public String getPhone() {
        return phone;
    }

    public String getStreetType() {
        return streetType;
    }

    /**
     * hasToken and save both go through this getter, so an empty stored token makes hasToken false
     * and is saved as null.
     */
    public String getToken() {
        // An empty token counts as no token
        if (token != null && token.equals("")) {
            return null;
        }

        return token;
    }

    public void loadFromPreferences() {
        // The file name comes from the shared_pref_prefix string resource, and save opens the same
        // file, so changing that resource cuts off previously stored data.
        SharedPreferences preferences = appContext.getSharedPreferences(appContext.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);

        // These keys must match those in save exactly; a missing key yields null for its field.
        setName(preferences.getString("nome", null));
        setCpf(preferences.getString("cpf", null));
        setRg(preferences.getString("rg", null));
        setBirthDate(preferences.getString("dataNascimento", null));
        setEmail(preferences.getString("email", null));
        setGender(preferences.getString("genero", null));
        setAreaCode(preferences.getString("ddd", null));
        setPhone(preferences.getString("telefone", null));
        setStreetType(preferences.getString("tipoLogradouro", null));
        setStreet(preferences.getString("logradouro", null));
        setNumber(preferences.getString("numero", null));
        setComplement(preferences.getString("complemento", null));
        setNeighborhood(preferences.getString("bairro", null));
        setCity(preferences.getString("cidade", null));
        setState(preferences.getString("estado", null));
        setZipCode(preferences.getString("cep", null));
        setToken(preferences.getString("token", null));
    }

    /**
     * Memory is cleared before saving, so a false result means the fields are already null but the
     * emptied state may not be on disk.
     */
    public boolean clear() {
        setName(null);
        setCpf(null);
        setRg(null);
        setBirthDate(null);
        setEmail(null);
        setGender(null);
        setAreaCode(null);
        setPhone(null);
        setStreetType(null);
        setStreet(null);
        setNumber(null);
        setComplement(null);
        setNeighborhood(null);
        setCity(null);
        setState(null);
        setZipCode(null);
        setToken(null);

        return save();
    }

    /**
     * Writes all seventeen fields whether they changed or not; commit finishes the write before
     * returning and reports whether it succeeded.
     */
    public boolean save() {
        SharedPreferences preferences = appContext.getSharedPreferences(appContext.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Putting a null string removes the key, so after clear each later load reads null.
        editor.putString("nome", getName());
        editor.putString("cpf", getCpf());
        editor.putString("rg", getRg());
        editor.putString("dataNascimento", getBirthDate());
        editor.putString("email", getEmail());
        editor.putString("genero", getGender());
        editor.putString("ddd", getAreaCode());
        editor.putString("telefone", getPhone());
        editor.putString("tipoLogradouro", getStreetType());
        editor.putString("logradouro", getStreet());
        editor.putString("numero", getNumber());
        editor.putString("complemento", getComplement());
        editor.putString("bairro", getNeighborhood());
        editor.putString("cidade", getCity());
        editor.putString("estado", getState());
        editor.putString("cep", getZipCode());
        // Uses getToken rather than the field, so an empty token is stored as null.
        editor.putString("token", getToken());

        return editor.commit();
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getComplement() {
        return complement;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Example: token null or empty gives false; any other string, even a single space, gives true.
     */
    public boolean hasToken() {
        return getToken() != null;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    /**
     * Lazily creates the instance with the first caller's context. Later calls return the same
     * object without reloading, so code that needs current stored values calls
     * loadFromPreferences.
     */
    public static UserData getInstance(Context context) {
        if (instance == null) {
            instance = new UserData(context);
        }

        return instance;
    }
}
