package br.com.ralratro.mobitsplaza.crypto;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the "container" payload sent to the Mobilicidade API. AES-256/CBC with the SHA-256 of
 * the app's Mobilicidade key; the result is hex of the cipher text followed by the 16-byte IV,
 * the same layout StringUtils.decryptAes reads.
 */
public class EncryptionUtils {

    public static Key getKey(Context context) {
        return new SecretKeySpec(StringUtils.sha256Bytes(context.getString(R.string.mobilicidade_api_key)), "AES");
    }

    public static String encrypt(String plainText, Key key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            hex.append(String.format("%02x", b));
        }
        for (byte b : iv) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
