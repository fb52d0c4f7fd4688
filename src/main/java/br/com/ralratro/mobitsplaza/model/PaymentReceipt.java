/*
 * Holds a payment receipt as twenty-two strings plus a parsed flag, and can be filled from two
 * JSON shapes. The JSONObject constructor reads three nested objects and sets parsed to false,
 * while readJson reads one flat object and sets parsed to true. In both paths an absent or
 * JSON-null key becomes an empty string. writeToParcel and readFromParcel move the twenty-two
 * strings in one fixed order so the receipt can pass between Android components. Because parsed is
 * not written to the Parcel, a rebuilt copy reports false.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value, including amounts, dates and times, is stored as the string the source supplied;
 * nothing here converts or checks its format.
 */
public class PaymentReceipt implements Parcelable {
	private String establishmentName;
	private String establishmentAddress;
	private String cnpj;
	private String ie;
	private String ccm;
	private String authCode;
	private String tid;
	private String barcode;
	private String cardNumber;
	private String serie;
	private String rpsNumber;
	private String operator;
	private String entryDate;
	private String entryTime;
	private String paymentDate;
	private String paymentTime;
	private String period;
	private String exitUntil;
	private String amountPaid;
	private String total;
	/**
	 * Shows which path last filled the receipt: true after readJson, and false after the
	 * JSONObject, no-argument or Parcel constructor.
	 */
	private boolean parsed;
	private String gatewayName;
	private String pan;
	
	/**
	 * Leaves every string null until readJson or the setters fill it. Parcel.writeString accepts
	 * null, so such a receipt can still be parcelled.
	 */
	public PaymentReceipt() {
	}

	/**
	 * Reads the nested form. Establishment details come from "estabelecimento", the authorization
	 * code and tid from "transacoesCredito", and the remaining receipt lines from
	 * "comprovantePagamento". A parent that is absent or null is replaced by an empty JSONObject,
	 * so all of its fields fall through to empty strings instead of failing. A parent that is
	 * present but not an object makes getJSONObject throw JSONException.
	 */
	public PaymentReceipt(JSONObject json) throws JSONException {
		
		JSONObject place;
		if (!json.isNull("estabelecimento")) {
			place = json.getJSONObject("estabelecimento");
		} else {
			place = new JSONObject();
		}
		
		// The nested object uses short keys, while readJson expects "nomeEstabelecimento",
		// "enderecoEstabelecimento", "cnpjEstabelecimento" and "ieEstabelecimento"; only "ccm" is
		// the same in both. For example, {"estabelecimento":{"nome":"Loja"}} gives
		// establishmentName "Loja" and "" for address, cnpj, ccm and ie.
		if (!place.isNull("nome")) {
			setEstablishmentName(place.getString("nome"));
		} else {
			setEstablishmentName("");
		}
		
		if (!place.isNull("endereco")) {
			setEstablishmentAddress(place.getString("endereco"));
		} else {
			setEstablishmentAddress("");
		}
				
		if (!place.isNull("cnpj")) {
			setCnpj(place.getString("cnpj"));
		} else {
			setCnpj("");
		}
		
		if (!place.isNull("ccm")) {
			setCcm(place.getString("ccm"));
		} else {
			setCcm("");
		}	
		
		if (!place.isNull("ie")) {
			setIe(place.getString("ie"));
		} else {
			setIe("");
		}
				
		// Only codAutorizacao and tid are taken from this object; any other keys in it are
		// ignored.
		JSONObject ccAcquirerResponse;
		if (!json.isNull("transacoesCredito")) {
			ccAcquirerResponse = json.getJSONObject("transacoesCredito");
		} else {
			ccAcquirerResponse = new JSONObject();
		}
		
		if (!ccAcquirerResponse.isNull("codAutorizacao")) {
			setAuthCode(ccAcquirerResponse.getString("codAutorizacao"));
		} else {
			setAuthCode("");
		}
		
		if (!ccAcquirerResponse.isNull("tid")) {
			setTid(ccAcquirerResponse.getString("tid"));
		} else {
			setTid("");
		}
		
		// This object supplies the remaining fourteen strings, from the barcode through the
		// gateway name, under the same key names readJson uses at the top level.
		JSONObject paymentNote;
		if (!json.isNull("comprovantePagamento")) {
			paymentNote = json.getJSONObject("comprovantePagamento");
		} else {
			paymentNote = new JSONObject();
		}
		
		if (!paymentNote.isNull("codBarras")) {
			setBarcode(paymentNote.getString("codBarras"));
		} else {
			setBarcode("");
		}
				
		if (!paymentNote.isNull("numeroCartao")) {
			setCardNumber(paymentNote.getString("numeroCartao"));
		} else {
			setCardNumber("");
		}	
		
		if (!paymentNote.isNull("serie")) {
			setSerie(paymentNote.getString("serie"));
		} else {
			setSerie("");
		}
		
		if (!paymentNote.isNull("numeroRps")) {
			setRpsNumber(paymentNote.getString("numeroRps"));
		} else {
			setRpsNumber("");
		}
		
		if (!paymentNote.isNull("operador")) {
			setOperator(paymentNote.getString("operador"));
		} else {
			setOperator("");
		}
		
		if (!paymentNote.isNull("dataEntrada")) {
			setEntryDate(paymentNote.getString("dataEntrada"));
		} else {
			setEntryDate("");
		}
		
		if (!paymentNote.isNull("horaEntrada")) {
			setEntryTime(paymentNote.getString("horaEntrada"));
		} else {
			setEntryTime("");
		}
		
		if (!paymentNote.isNull("dataPagamento")) {
			setPaymentDate(paymentNote.getString("dataPagamento"));
		} else {
			setPaymentDate("");
		}
		
		if (!paymentNote.isNull("horaPagamento")) {
			setPaymentTime(paymentNote.getString("horaPagamento"));
		} else {
			setPaymentTime("");
		}
		
		if (!paymentNote.isNull("periodoTotal")) {
			setPeriod(paymentNote.getString("periodoTotal"));
		} else {
			setPeriod("");
		}
		
		if (!paymentNote.isNull("saidaAte")) {
			setExitUntil(paymentNote.getString("saidaAte"));
		} else {
			setExitUntil("");
		}
		
		if (!paymentNote.isNull("valorPago")) {
			setAmountPaid(paymentNote.getString("valorPago"));
		} else {
			setAmountPaid("");
		}
				
		if (!paymentNote.isNull("total")) {
			setTotal(paymentNote.getString("total"));
		} else {
			setTotal("");
		}
		
		if (!paymentNote.isNull("nomeGateway")) {
			setGatewayName(paymentNote.getString("nomeGateway"));
		} else {
			setGatewayName("");
		}
		// pan is not read in this constructor and stays null. A later readJson call assigns all
		// twenty-two strings, including pan, and sets parsed to true.
		setParsed(false);
	}
	
	/**
	 * Reads the flat form, with every key at the top level of json, and assigns all twenty-two
	 * strings, so it fully replaces what the JSONObject constructor set. For example,
	 * {"pan":"1234"} gives pan "1234" and "" for the other twenty-one strings. A present value
	 * that getString cannot read throws JSONException partway through, leaving the earlier fields
	 * changed and parsed as it was.
	 */
	public void readJson(JSONObject json) throws JSONException {
		
		if (!json.isNull("nomeEstabelecimento")) {
			setEstablishmentName(json.getString("nomeEstabelecimento"));
		} else {
			setEstablishmentName("");
		}
		
		if (!json.isNull("enderecoEstabelecimento")) {
			setEstablishmentAddress(json.getString("enderecoEstabelecimento"));
		} else {
			setEstablishmentAddress("");
		}
				
		if (!json.isNull("cnpjEstabelecimento")) {
			setCnpj(json.getString("cnpjEstabelecimento"));
		} else {
			setCnpj("");
		}
		
		if (!json.isNull("ccm")) {
			setCcm(json.getString("ccm"));
		} else {
			setCcm("");
		}	
		
		if (!json.isNull("ieEstabelecimento")) {
			setIe(json.getString("ieEstabelecimento"));
		} else {
			setIe("");
		}
		
		if (!json.isNull("codAutorizacao")) {
			setAuthCode(json.getString("codAutorizacao"));
		} else {
			setAuthCode("");
		}

		if (!json.isNull("tid")) {
			setTid(json.getString("tid"));
		} else {
			setTid("");
		}
		
		if (!json.isNull("codBarras")) {
			setBarcode(json.getString("codBarras"));
		} else {
			setBarcode("");
		}
		
		if (!json.isNull("numeroCartao")) {
			setCardNumber(json.getString("numeroCartao"));
		} else {
			setCardNumber("");
		}	
		
		if (!json.isNull("serie")) {
			setSerie(json.getString("serie"));
		} else {
			setSerie("");
		}
		
		if (!json.isNull("numeroRps")) {
			setRpsNumber(json.getString("numeroRps"));
		} else {
			setRpsNumber("");
		}
		
		if (!json.isNull("operador")) {
			setOperator(json.getString("operador"));
		} else {
			setOperator("");
		}
		
		if (!json.isNull("dataEntrada")) {
			setEntryDate(json.getString("dataEntrada"));
		} else {
			setEntryDate("");
		}
		
		if (!json.isNull("horaEntrada")) {
			setEntryTime(json.getString("horaEntrada"));
		} else {
			setEntryTime("");
		}
		
		if (!json.isNull("dataPagamento")) {
			setPaymentDate(json.getString("dataPagamento"));
		} else {
			setPaymentDate("");
		}
		
		if (!json.isNull("horaPagamento")) {
			setPaymentTime(json.getString("horaPagamento"));
		} else {
			setPaymentTime("");
		}
		
		if (!json.isNull("periodoTotal")) {
			setPeriod(json.getString("periodoTotal"));
		} else {
			setPeriod("");
		}
		
		if (!json.isNull("saidaAte")) {
			setExitUntil(json.getString("saidaAte"));
		} else {
			setExitUntil("");
		}
		
		if (!json.isNull("valorPago")) {
			setAmountPaid(json.getString("valorPago"));
		} else {
			setAmountPaid("");
		}
				
		if (!json.isNull("total")) {
			setTotal(json.getString("total"));
		} else {
			setTotal("");
		}
		
		if (!json.isNull("nomeGateway")) {
			setGatewayName(json.getString("nomeGateway"));
		} else {
			setGatewayName("");
		}
		
		if (!json.isNull("pan")) {
			setPan(json.getString("pan"));
		} else {
			setPan("");
		}

		// Set last, so it becomes true only when every key before it was read without an
		// exception.
		setParsed(true);
	}

	public String getEstablishmentName() {
		return establishmentName;
	}

	public void setEstablishmentName(String establishmentName) {
		this.establishmentName = establishmentName;
	}

	public void setEstablishmentAddress(String establishmentAddress) {
		this.establishmentAddress = establishmentAddress;
	}

	public String getCcm() {
		return ccm;
	}

	public void setCcm(String ccm) {
		this.ccm = ccm;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

	public void setEntryTime(String entryTime) {
		this.entryTime = entryTime;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setExitUntil(String exitUntil) {
		this.exitUntil = exitUntil;
	}

	public void setAmountPaid(String amountPaid) {
		this.amountPaid = amountPaid;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public boolean isParsed() {
		return parsed;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}
		
	public String getBarcode() {
		return barcode;
	}
	
	public String getIe() {
		return ie;
	}
	
	public String getRpsNumber() {
		return rpsNumber;
	}
	
	public String getEntryDate() {
		return entryDate;
	}
	
	public String getEntryTime() {
		return entryTime;
	}
	
	public String getPaymentDate() {
		return paymentDate;
	}
	
	public String getPaymentTime() {
		return paymentTime;
	}
	
	public String getPeriod() {
		return period;
	}
	
	public String getExitUntil() {
		return exitUntil;
	}
	
	public String getAmountPaid() {
		return amountPaid;
	}

	public String getTotal() {
		return total;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}
	
	public String getSerie() {
		return serie;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public void setOperator(String operator) {
		this.operator = operator;
	}
	
	public String getAuthCode() {
		return authCode;
	}
	
	public String getTid() {
		return tid;
	}

	public void setRpsNumber(String rpsNumber) {
		this.rpsNumber = rpsNumber;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}
	
	public String getCnpj() {
		return cnpj;
	}
	
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	
	public String getEstablishmentAddress() {
		return establishmentAddress;
	}
	
	/**
	 * Returns 0 because the Parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild receipts. createFromParcel
	 * delegates to the public Parcel constructor.
	 */
	public static final Parcelable.Creator<PaymentReceipt> CREATOR = new Parcelable.Creator<PaymentReceipt>() {  
        @Override
        public PaymentReceipt createFromParcel(Parcel _in_parcel) {  
            return new PaymentReceipt(_in_parcel);  
        }  
  
        @Override
		public PaymentReceipt[] newArray(int size) {
			return new PaymentReceipt[size];
		}  
  
    };
	
	/**
	 * Fills the strings through readFromParcel and leaves parsed false, since the Parcel does not
	 * carry it.
	 */
	public PaymentReceipt(Parcel source) {  
        readFromParcel(source);  
    }

	/**
	 * Must read in exactly the order writeToParcel writes, from the establishment name first to
	 * pan last. A new field has to go at the same position in both methods, or every later string
	 * shifts into the wrong field.
	 */
	private void readFromParcel(Parcel source) {
		setEstablishmentName(source.readString());
		setEstablishmentAddress(source.readString());
		setCnpj(source.readString());
		setCcm(source.readString());
		setIe(source.readString());
		setAuthCode(source.readString());
		setTid(source.readString());
		setBarcode(source.readString());
		setCardNumber(source.readString());
		setSerie(source.readString());
		setRpsNumber(source.readString());
		setOperator(source.readString());
		setEntryDate(source.readString());
		setEntryTime(source.readString());
		setPaymentDate(source.readString());
		setPaymentTime(source.readString());
		setPeriod(source.readString());
		setExitUntil(source.readString());
		setAmountPaid(source.readString());
		setTotal(source.readString());
		setGatewayName(source.readString());
		setPan(source.readString());
	}

	/**
	 * Writes through the getters in the fixed order that readFromParcel expects. flags is not
	 * used, and parsed is left out.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getEstablishmentName());
		dest.writeString(getEstablishmentAddress());
		dest.writeString(getCnpj());
		dest.writeString(getCcm());
		dest.writeString(getIe());
		dest.writeString(getAuthCode());
		dest.writeString(getTid());
		dest.writeString(getBarcode());
		dest.writeString(getCardNumber());
		dest.writeString(getSerie());
		dest.writeString(getRpsNumber());
		dest.writeString(getOperator());
		dest.writeString(getEntryDate());
		dest.writeString(getEntryTime());
		dest.writeString(getPaymentDate());
		dest.writeString(getPaymentTime());
		dest.writeString(getPeriod());
		dest.writeString(getExitUntil());
		dest.writeString(getAmountPaid());
		dest.writeString(getTotal());
		dest.writeString(getGatewayName());
		dest.writeString(getPan());
	}
}
