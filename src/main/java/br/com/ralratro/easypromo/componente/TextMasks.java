/*
 * Reformats an EditText as the user types: the text is stripped of dots, dashes, slashes and
 * parentheses, then poured into a mask where each char with code 35 takes the next input char and
 * any other mask char is copied literally.
 */
package br.com.ralratro.easypromo.componente;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class TextMasks {

    public static String stripPunctuation(String what) {
        return what.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
    }

    public static TextWatcher createMaskWatcher(final String mask, final EditText editText) {
        return new TextWatcher() {
            boolean isInEditMode;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String newS = stripPunctuation(s.toString());

                // Skips the change raised by this watcher's own setText below, which would
                // otherwise be formatted again.
                if (isInEditMode) {
                    isInEditMode = false;
                    return;
                }

                char[] maskArray = mask.toCharArray();

                String formatted = "";
                int counter = 0;

                for (char aMaskArray : maskArray) {
                    if (aMaskArray != 35) {
                        formatted = formatted + aMaskArray;
                        continue;
                    }

                    try {
                        formatted = formatted + newS.charAt(counter);
                        counter++;
                    } catch (Exception ex) {
                        break;
                    }
                }

                // With mask "##/##" and input "12", the '/' is appended before charAt runs past
                // the input and ends the loop, giving "12/", which is trimmed here to "12"; with
                // "123" the result is "12/3".
                if (formatted.endsWith("/")) {
                    formatted = formatted.substring(0, formatted.length() - 1);
                }

                isInEditMode = true;
                editText.setText(formatted);
                editText.setSelection(formatted.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
