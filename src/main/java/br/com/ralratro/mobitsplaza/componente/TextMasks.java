/*
 * Static helpers for masked input. One strips the punctuation that masks use. The other returns a
 * TextWatcher that, on every change, rebuilds the EditText content by filling the '#' slots of a
 * mask with the stripped characters.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

//Classe abstrata e estatica para manipular mascaras de texto

public abstract class TextMasks {

    /**
     * Removes dots, hyphens, slashes and both parentheses but keeps spaces, e.g. "(21) 9999-8888"
     * becomes "21 99998888".
     */
    public static String removeMaskCharacters(String text) {
        return text.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
    }

    public static TextWatcher maskTextWatcher(final String mask, final EditText textView) {
        return new TextWatcher() {
            // Set just before the watcher's own setText, so the nested onTextChanged that call
            // triggers returns at once instead of reformatting again.
            boolean ignoreChange;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = TextMasks.removeMaskCharacters(s.toString());

                if (ignoreChange) {
                    ignoreChange = false;
                    return;
                }

                String maskTemplate = "";
                int v = 0;

                // Literal mask characters are copied until the first '#' with no input left, and
                // input beyond the mask is dropped; e.g. mask "###.###.###-##" with "1234" yields
                // "123.4".
                OUTER:
                for (char c : mask.toCharArray()) {
                    if (c == '#') {
                        try {
                            maskTemplate += str.charAt(v++);
                        } catch (Exception e) {
                            break OUTER;
                        }
                    } else {
                        maskTemplate += c;
                    }
                }

                // Only a trailing slash is dropped, e.g. mask "##/##/####" with "12" gives "12/"
                // and then "12"; other trailing literals stay.
                if (maskTemplate.endsWith("/")) {
                    maskTemplate = maskTemplate.substring(0, maskTemplate.length() - 1);
                }

                ignoreChange = true;
                textView.setText(maskTemplate);
                // The cursor moves to the end after each rewrite.
                textView.setSelection(maskTemplate.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
