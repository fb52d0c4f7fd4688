/*
 * Keeps payment-card data in private SharedPreferences files, builds SHA-1-based request hashes,
 * encrypts card data with AES into hex, and classifies card numbers by prefix and length. Stored
 * cards live in one file per kind. CARTAONTK, CARTAO_LINKC and CARTAONEPOS are suffixed with a
 * user key, while CARTAO is shared by every user; each save writes the encrypted text and a mask
 * built by lastFourDigits, and each getter returns an empty string when nothing is stored. Four
 * hash helpers append the estacionamento_api_key string resource after their arguments,
 * getApiKeyHash hashes that key alone, and hashConcatenated leaves it out. The remaining methods
 * adjust card-form widgets: CVV length limits, spinner contents and brand lists read from the
 * bandeiras_ntk array.
 */
package br.com.ralratro.mobitsplaza.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.util.Log;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CardUtils {

    /**
     * Indexed by a 4-bit value from 0 to 15 in toHex, so encrypted output is always uppercase hex.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Matches only a whole string of 13 to 19 digits, because ^ and $ anchor both ends.
     */
    private static final Pattern OnlyDigits = Pattern.compile("^\\d{13,19}$");

    /**
     * Replaces the encrypted text and mask in this user's CARTAONTK file; commit writes
     * synchronously on the calling thread. ccNumber must not be null, because lastFourDigits calls
     * length() on it.
     */
    public static void saveNtkCard(Context context, String userKey, String cardCrypt, String ccNumber) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAONTK" + userKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesNtk.edit();
        editor.putString("CARTAOCRIPTOGRAFADO", cardCrypt);
        // The mask always shows three groups of XXXX whatever the number's length:
        // 4111111111111111 gives XXXX-XXXX-XXXX-1111, and a 15-digit number is masked the same
        // way.
        editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + lastFourDigits(ccNumber));
        editor.commit();
    }

    /**
     * Same fields as the NTK store plus brand and holder name, kept in this user's CARTAO_LINKC
     * file. Unlike the other savers it uses apply, so the disk write is asynchronous, though
     * getters on the same preferences see the new values at once.
     */
    public static void saveLinkedCard(Context context, String userKey, String cardCrypt, String ccNumber, String cardBrand, String cardHolderName) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAO_LINKC" + userKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesNtk.edit();
        editor.putString("CARTAOCRIPTOGRAFADO", cardCrypt);
        editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + lastFourDigits(ccNumber));
        editor.putString("BANDEIRACARTAO", cardBrand);
        editor.putString("PORTADORCARTAO", cardHolderName);
        editor.apply();
    }

    /**
     * The getters open the same file name the matching saver used; a different userKey, or a
     * cleared file, yields the empty default.
     */
    public static String getNtkMaskedCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAONTK" + userKey, Context.MODE_PRIVATE);
        return preferencesNtk.getString("CARTAOMASCARADO", "");
    }

    public static String getLinkedMaskedCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAO_LINKC" + userKey, Context.MODE_PRIVATE);
        return preferencesNtk.getString("CARTAOMASCARADO", "");
    }

    public static String getNtkEncryptedCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAONTK" + userKey, Context.MODE_PRIVATE);
        return preferencesNtk.getString("CARTAOCRIPTOGRAFADO", "");
    }

    public static String getLinkedEncryptedCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAO_LINKC" + userKey, Context.MODE_PRIVATE);
        return preferencesNtk.getString("CARTAOCRIPTOGRAFADO", "");
    }

    /**
     * EPOS cards are read from CARTAONEPOS plus the user key, the file saveEposCard writes and
     * clearEposCard empties.
     */
    public static String getEposMaskedCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAONEPOS" + userKey, Context.MODE_PRIVATE);
        return preferencesNtk.getString("CARTAOMASCARADO", "");
    }

    public static String getEposEncryptedCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAONEPOS" + userKey, Context.MODE_PRIVATE);
        return preferencesNtk.getString("CARTAOCRIPTOGRAFADO", "");
    }

    public static String getLinkedCardBrand(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAO_LINKC" + userKey, Context.MODE_PRIVATE);
        return preferencesNtk.getString("BANDEIRACARTAO", "");
    }

    public static String getLinkedCardHolder(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAO_LINKC" + userKey, Context.MODE_PRIVATE);
        return preferencesNtk.getString("PORTADORCARTAO", "");
    }

    /**
     * clear() removes every key in the file, not only the card fields. commit makes the removal
     * synchronous, so a getter called right after returns empty strings.
     */
    public static void clearNtkCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAONTK" + userKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesNtk.edit();
        editor.clear();
        editor.commit();
    }

    public static void clearLinkedCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAO_LINKC" + userKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesNtk.edit();
        editor.clear();
        editor.commit();
    }

    public static void clearEposCard(Context context, String userKey) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAONEPOS" + userKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesNtk.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * CARTAO has no user key in its name, so each call replaces the single card shared by all
     * users of the device; clearCard empties the same file.
     */
    public static void saveCard(Context context, String cardCrypt, String ccNumber, String cardBrand) {
        SharedPreferences preferences = context.getSharedPreferences("CARTAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CARTAOCRIPTOGRAFADO", cardCrypt);
        editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + lastFourDigits(ccNumber));
        editor.putString("BANDEIRACARTAO", cardBrand);
        editor.commit();
    }

    public static void clearCard(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CARTAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public static void saveEposCard(Context context, String userKey, String cardCrypt, String ccNumber) {
        SharedPreferences preferencesNtk = context.getSharedPreferences("CARTAONEPOS" + userKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesNtk.edit();
        editor.putString("CARTAOCRIPTOGRAFADO", cardCrypt);
        editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + lastFourDigits(ccNumber));
        editor.commit();
    }

    /**
     * Returns the last four characters, or the whole string when it is shorter than four:
     * "1234567890123456" gives "3456" and "12" stays "12". A null argument throws
     * NullPointerException.
     */
    public static String lastFourDigits(String ccNumber) {
        if (ccNumber.length() < 4) return ccNumber;
        return ccNumber.substring(ccNumber.length() - 4);
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getLocalIpAddress", ex.toString());
        }
        return "0.0.0.0";
    }

    /**
     * The digest input is udid, ip, card number, brand and API key joined with no separators, so
     * the order of appends fixes the result. A null argument adds the text "null", because
     * StringBuilder.append does that.
     */
    public static String hashCardData(String udid, String ipAddress, String cardNumber, String cardBrand) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(udid).append(ipAddress).append(cardNumber).append(cardBrand).append(RalratroPlazaApplication.getContext().getString(R.string.estacionamento_api_key));

        // pt-BR is passed so that lowercasing does not depend on the device's default locale.
        return StringUtils.sha1Hex(sBuilder.toString()).toLowerCase(new Locale("pt", "BR"));
    }

    /**
     * Compares ignoring case against the bandeiras_ntk array. Returns 0 when nothing matches, the
     * same value as a match on the first entry, so callers cannot tell the two apart.
     */
    public static int indexOfCardBrand(Context context, String ntkCardBrand) {
        String[] brands = context.getResources().getStringArray(R.array.bandeiras_ntk);
        for (int indexOfBandeiras = 0; indexOfBandeiras < brands.length; indexOfBandeiras++) {
            if (brands[indexOfBandeiras].equalsIgnoreCase(ntkCardBrand)) {
                return indexOfBandeiras;
            }
        }
        return 0;
    }

    /**
     * Hashes the API key alone, with the same lowercasing as the other helpers.
     */
    public static String getApiKeyHash() {
        return StringUtils.sha1Hex(RalratroPlazaApplication.getContext()
                .getString(R.string.estacionamento_api_key)).toLowerCase(new Locale("pt", "BR"));
    }

    /**
     * Appends the current epoch milliseconds and then the literal "42": udid "abc" at 1000 ms
     * gives "abc100042". The result changes on every call.
     */
    public static String appendTimestamp(String udid) {
        long ts = new Date().getTime();
        return udid + ts + "42";
    }

    /**
     * Joins the arguments in the order given, with no separator and no API key. Zero arguments
     * hash an empty string.
     */
    public static String hashConcatenated(String... concat) {
        StringBuilder sBuilder = new StringBuilder();

        for (String s : concat) {
            sBuilder.append(s);
        }

        return StringUtils.sha1Hex(sBuilder.toString()).toLowerCase(new Locale("pt", "BR"));
    }

    /**
     * The append order is ticket, udid, ip, brand, holder, transaction id, then API key. Swapping
     * any two gives a different hash.
     */
    public static String hashLinkedCardData(String ticketNumber, String udid, String ipAddress, String cardBrand, String holderName, String transactionId) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(ticketNumber).append(udid).append(ipAddress).append(cardBrand).append(holderName).append(transactionId).append(RalratroPlazaApplication.getContext().getString(R.string.estacionamento_api_key));

        return StringUtils.sha1Hex(sBuilder.toString()).toLowerCase(new Locale("pt", "BR"));
    }

    public static String hashWithSuffix(String udid, String ipAddress) {
        StringBuilder sBuilder = new StringBuilder();
        // Appends the literal "nullnull" where hashCardData puts card number and brand, so
        // hashWithSuffix(u, ip) equals hashCardData(u, ip, null, null).
        sBuilder.append(udid).append(ipAddress).append("nullnull").append(RalratroPlazaApplication.getContext().getString(R.string.estacionamento_api_key));

        return StringUtils.sha1Hex(sBuilder.toString()).toLowerCase(new Locale("pt", "BR"));
    }

    /**
     * Appends the API key directly after value, then lowercases the digest like the other helpers.
     */
    public static String hashWithApiKey(String value) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(value).append(RalratroPlazaApplication.getContext().getString(R.string.estacionamento_api_key));

        return StringUtils.sha1Hex(sBuilder.toString()).toLowerCase(new Locale("pt", "BR"));
    }

    /**
     * Encrypts cardData with an AES cipher keyed by the raw bytes of lastkey and returns the
     * ciphertext as uppercase hex through toHex. Any exception is printed and turns into a null
     * result, so callers must handle null.
     */
    public static String encryptAes(String lastkey, String cardData) {
        Key key;
        try {
            // AES accepts only 16-, 24- or 32-byte keys. Any other length fails in init and ends
            // in the catch, which returns null.
            key = new SecretKeySpec(lastkey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] ciphered = cipher.doFinal(cardData.getBytes());
            return toHex(ciphered);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks run in a fixed order and the first hit wins, so the more specific prefixes have to
     * stay above the broad ones. A number matching no rule returns "INDETERMINADA".
     */
    public static String detectCardBrand(String ccNumber) {
        String elo = "^((((636368)|(438935)|(504175)|(451416)|(636297)|(509040)|(509042)|(509043)|(509045)|(509046)|(509047)|(509048)|(509049)|(509050)|(509051)|(509052)|(509064)|(509066)|(509067)|(509068)|(509069)|(509074))\\d{0,10})|((5067)|(4576)|(4011))\\d{0,12})$";
        String hipercard = "^(606282\\d{10}(\\d{3})?)|(3841\\d{15})$";
        String discover = "^((6011\\d{12})|(64[4-9]\\d{13})|(65\\d{14}))$";

        // ELO prefixes such as 4011, 4576 and 5067 also start with 4 or 5. Testing ELO first keeps
        // 4011 followed by 12 digits from becoming VISA.
        if (Pattern.compile(elo).matcher(ccNumber).find() && ccNumber.length() == 16)
            return "ELO";
        if (Pattern.compile(hipercard).matcher(ccNumber).find() && ccNumber.length() == 16)
            return "Hipercard";
        // Each DISCOVER branch spells out exactly 16 digits: 6011 plus 12, 64[4-9] plus 13, or 65
        // plus 14.
        if (Pattern.compile(discover).matcher(ccNumber).find() && ccNumber.length() == 16)
            return "DISCOVER";
        if (ccNumber.startsWith("4") && (ccNumber.length() == 13 || ccNumber.length() == 16))
            return "VISA";
        // "50" must come before the general "5" rule, otherwise every 16-digit number starting
        // with 50 would be labelled MASTERCARD.
        if (ccNumber.startsWith("50") && ccNumber.length() == 16) return "AURA";
        if (ccNumber.startsWith("5") && ccNumber.length() == 16) return "MASTERCARD";
        if (ccNumber.startsWith("34") && ccNumber.length() == 15) return "AMEX";
        if (ccNumber.startsWith("37") && ccNumber.length() == 15) return "AMEX";
        if (ccNumber.startsWith("35") && ccNumber.length() == 16) return "JCB";
        if (ccNumber.startsWith("301") && (ccNumber.length() == 14 || ccNumber.length() == 16))
            return "DINERS";
        if (ccNumber.startsWith("305") && (ccNumber.length() == 14 || ccNumber.length() == 16))
            return "DINERS";
        if (ccNumber.startsWith("36") && (ccNumber.length() == 14 || ccNumber.length() == 16))
            return "DINERS";
        if (ccNumber.startsWith("38") && (ccNumber.length() == 14 || ccNumber.length() == 16))
            return "DINERS";

        return "INDETERMINADA";
    }

    /**
     * Each byte becomes two characters, high nibble first. The byte 0x3A gives "3A", and -1, which
     * is 0xFF after masking, gives "FF"; the output is twice as long as the input.
     */
    private static String toHex(byte[] buf) {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            // Masking with 0xFF turns negative bytes into 0..255, so the shift and the index stay
            // within the 16 digits.
            int v = buf[i] & 0xFF;
            chars[2 * i] = HEX_DIGITS[v >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[v & 0xF];
        }
        return new String(chars);
    }

    /**
     * First resets the field to a 3-character limit, then raises it to 4 for AMEX or DISCOVER, and
     * checks the current text against that exact length. AMEX with "123" returns false, and VISA
     * with "123" returns true.
     */
    public static boolean validateCvvLength(EditText cvvEditText, String selectedBrand) {
        setMaxLength(cvvEditText, 3);
        boolean invalid = false;

        if ("AMEX".equalsIgnoreCase(selectedBrand) || "DISCOVER".equalsIgnoreCase(selectedBrand)) {
            setMaxLength(cvvEditText, 4);
            if (cvvEditText.getText().length() != 4) {
                invalid = true;
            }
        } else {
            if (cvvEditText.getText().length() != 3) {
                invalid = true;
            }
        }
        return !invalid;
    }

    /**
     * Replaces every input filter on the field with a single length filter, so any other filter
     * set earlier is dropped.
     */
    public static void setMaxLength(EditText editText, int size) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(size);
        editText.setFilters(filterArray);
    }

    /**
     * Casts each adapter item to String. An adapter holding other object types throws
     * ClassCastException.
     */
    public static String[] getSpinnerItems(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        int count = adapter.getCount();
        String[] items = new String[count];

        for (int i = 0; i < count; i++) {
            items[i] = (String) adapter.getItem(i);
        }

        return items;
    }

    /**
     * Returns the first bandeiras_ntk entry, then the entries at each id in the order given,
     * skipping ids not below the array length. With brands [A, B, C] and ids {2, 5, 1} the result
     * is [A, C, B], and an id of 0 adds A a second time.
     */
    public static ArrayList<String> getBrandNames(Context context, int[] brandIds) {
        ArrayList<String> orderedTypes = new ArrayList<String>();

        // The first brand of the list always comes first
        String[] cardBrands = context.getResources().getStringArray(R.array.bandeiras_ntk);
        orderedTypes.add(cardBrands[0]);

        // Adds the brands whose index is within the list
        for (int i = 0; i < brandIds.length; i++) {
            if (brandIds[i] < cardBrands.length) {
                orderedTypes.add(cardBrands[brandIds[i]]);
            }
        }

        return orderedTypes;
    }
}
