/*
 * Holds the outcome of a QR code check parsed from a server JSON object. It is Serializable, with
 * no Parcel support. The amount arrives as integer cents and is stored in currency units. Missing
 * keys default to "", false or 0.
 */
package br.com.ralratro.mobitsplaza.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeResult implements Serializable {
	private String qrCode;
	private double value;
	private boolean valid;
	private String error;
	
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getQrCode() {
		return qrCode;
	}

	// the date is built but not stored
	public void setDate(long date) {
		if (date != 0) new Date(date);
	}
	
	public void setValueCents(int value) {
		// Converts cents to currency units in double. For example, 1250
		// gives 12.5, while 1999 gives 19.99.
		this.value = value / 100d;
	}
	
	public double getValue() {
		return value;
	}
	
	public String getError() {
		return error;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public QrCodeResult() {
		
	}
	
	/**
	 * Every key is optional. "erro" and "qrCode" default to "", "valida" defaults to false, and
	 * "valor" defaults to 0 cents.
	 */
	public QrCodeResult(JSONObject json) throws JSONException {
		if (!json.isNull("erro")) {
			this.error = json.getString("erro");
		} else {
			this.error = "";
		}
		if (!json.isNull("qrCode")) {
			this.qrCode = json.getString("qrCode");
		} else {
			this.qrCode = "";
		}
		if (!json.isNull("valida")) {
			this.valid = json.getBoolean("valida");
		} else {
			this.valid = false;
		}
		if (!json.isNull("valor")) {
			this.setValueCents(json.getInt("valor"));
		} else {
			this.setValueCents(0);
		}
		if (!json.isNull("data")) {
			this.setDate(json.getLong("data"));
		} else {
			this.setDate(0);
		}
		if (!json.isNull("cnpj")) {
			// read but not stored
			json.getString("cnpj");
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (QrCodeResult.class != obj.getClass())
			return false;
		// Compares the QR code text, the valid flag and the exact double value, but not error.
		// qrCode must be non-null here, which the JSON constructor guarantees and the no-argument
		// constructor does not.
		QrCodeResult other = (QrCodeResult) obj;
		if (qrCode.equals(other.qrCode) && (valid == other.valid) && (value == other.value)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(qrCode, valid, value);
	}

}
