/*
 * Holds a title and message parsed from JSON; a missing or null "titulo" or "mensagem" becomes an
 * empty string, so both getters return non-null after JSON construction. The no-argument
 * constructor leaves both null until the setters are called.
 */
package br.com.ralratro.mobitsplaza.model;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class TitledMessage{

    private String title;
    private String message;

    public TitledMessage() {
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public TitledMessage(JSONObject jsonObject) throws JSONException, ParseException {

        if(!jsonObject.isNull( "id")) {
            this.setId(jsonObject.getInt("id"));
        } else {
            this.setId(0);
        }

        // isNull is true both for an absent key and for an explicit JSON null; both give "".
        if(!jsonObject.isNull( "titulo")) {
            this.setTitle(jsonObject.getString("titulo"));
        } else {
            this.setTitle("");
        }

        if(!jsonObject.isNull( "mensagem")) {
            this.setMessage(jsonObject.getString("mensagem"));
        } else {
            this.setMessage("");
        }
    }
    public void setId(int it) {

    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setTitle(String title) {
        this.title = title;
    }

}
