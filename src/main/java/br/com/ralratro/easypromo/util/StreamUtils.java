/*
 * Reads an input stream to its end one byte at a time and decodes the bytes with the named
 * charset, returning null if reading fails.
 */
package br.com.ralratro.easypromo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static String readStream(InputStream is, String charset){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int len;
        try {
            // The input stream is not closed here; the caller keeps ownership of it.
            while ((len = is.read()) != -1) {
                byteArrayOutputStream.write(len);
            }

            byteArrayOutputStream.close();

            return new String(byteArrayOutputStream.toByteArray(), charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
