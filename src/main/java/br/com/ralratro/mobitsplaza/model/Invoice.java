/*
 * Holds one submitted purchase invoice. It is filled from a server JSON object or from a Parcel.
 * Date setters reformat their input through DateFormatter as values arrive, so the date fields
 * hold display strings, not raw server values. The JSON constructor turns absent or null optional
 * fields into "" or false, except the evaluation date, which becomes null. readFromParcel and
 * writeToParcel must keep the same field order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.support.DateFormatter;

public class Invoice implements Parcelable {
	private int id;
	private String sentDate;
	private String evaluationDate;
	private String rejectionReason;
	private String image;
	private String nfeUrl;
	private String companyName;
	private String invoiceNumber;
	private String accessKey;
	private String value;
	private boolean approved;
	private String integrationCode;
	private String purchaseDate;
	private String purchaseTime;
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * A non-empty value is converted by DateFormatter.toDayMonth, which may throw ParseException.
	 * Null or "" is stored as "".
	 */
	public void setSentDate(String sentDate) throws ParseException {
		if (sentDate != null && !sentDate.equalsIgnoreCase(""))
			this.sentDate = DateFormatter.toDayMonth(sentDate);
		else
			this.sentDate = "";
	}
	
	/**
	 * Unlike the other date setters, null or "" stores null here. getEvaluationDate can therefore
	 * return null, even after the JSON constructor passes "" for a missing "data_avaliacao".
	 */
	public void setEvaluationDate(String evaluationDate) throws ParseException {
		if (evaluationDate != null && !evaluationDate.equalsIgnoreCase(""))
			this.evaluationDate = DateFormatter.toDayMonth(evaluationDate);
		else
			this.evaluationDate = null;
	}
	
	public void setRejectionReason(String rejectionReason) {
		this.rejectionReason = rejectionReason;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public void setApproved(boolean approved) {
		this.approved = approved;
	}
	
	public void setNfeUrl(String nfeUrl) {
		this.nfeUrl = nfeUrl;
	}
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setIntegrationCode(String integrationCode) {
		this.integrationCode = integrationCode;
	}
	
	/**
	 * A non-empty value is reformatted by DateFormatter.formatIsoDate, which may throw
	 * ParseException. Otherwise "" is stored.
	 */
	public void setPurchaseDate(String purchaseDate) throws ParseException {
		if (purchaseDate != null && !purchaseDate.equalsIgnoreCase(""))
			this.purchaseDate = DateFormatter.formatIsoDate(purchaseDate);
		else
			this.purchaseDate = "";
	}
	
	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
	
	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public String getSentDate() {
		return sentDate;
	}

	public String getEvaluationDate() {
		return evaluationDate;
	}

	public String getImage() {
		return image;
	}

	public boolean isApproved() {
		return approved;
	}

	public String getRejectionReason() {
		return rejectionReason;
	}

	public String getNfeUrl() {
		return nfeUrl;
	}
	
	/**
	 * Returns true for any non-empty URL. The JSON constructor stores "" when "url_nfe" is
	 * missing, so that case returns false. On an instance built with the no-argument constructor
	 * and never given a URL, nfeUrl is null and this call needs it set first.
	 */
	public boolean hasNfeUrl() {
		return !nfeUrl.equals("");
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public String getValue() {
		return value;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}
	
	public String getAccessKey() {
		return accessKey;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}
	
	public String getPurchaseTime() {
		return purchaseTime;
	}
	
	/**
	 * Reads in the same sequence writeToParcel writes; a change on one side only misaligns every
	 * later field.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readInt();
		rejectionReason = in.readString();
		evaluationDate = in.readString();
		sentDate = in.readString();
		image = in.readString();
		// Any non-zero byte counts as approved.
		approved = in.readByte() != 0;
		nfeUrl = in.readString();
		companyName = in.readString();
		value = in.readString();
		invoiceNumber = in.readString();
		integrationCode = in.readString();
		accessKey = in.readString();
		purchaseDate = in.readString();
		purchaseTime = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.rejectionReason);
		dest.writeString(this.evaluationDate);
		dest.writeString(this.sentDate);
		dest.writeString(this.image);
		dest.writeByte((byte) (this.approved ? 1 : 0));
		dest.writeString(this.nfeUrl);
		dest.writeString(this.companyName);
		dest.writeString(this.value);
		dest.writeString(this.invoiceNumber);
		dest.writeString(this.integrationCode);
		dest.writeString(this.accessKey);
		dest.writeString(this.purchaseDate);
		dest.writeString(this.purchaseTime);
	}

	public static final Parcelable.Creator<Invoice> CREATOR = new Parcelable.Creator<Invoice>() {
		public Invoice createFromParcel(Parcel source) {
			return new Invoice(source);
		}

		public Invoice[] newArray(int size) {
			return new Invoice[size];
		}
	};
	
	public Invoice() {
		
	}
	
	public Invoice(Parcel in) {
		this.readFromParcel(in);
	}
	
	/**
	 * "id", "data_envio" and "imagem" are required, and getInt/getString throw JSONException when
	 * they are missing. The remaining keys fall back to "" or false. Date values pass through
	 * their setters, so a malformed date throws ParseException and no Invoice is created.
	 */
	public Invoice(JSONObject json) throws ParseException, JSONException {
		this.setId(json.getInt("id"));
		this.setSentDate(json.getString("data_envio"));
		this.setImage(json.getString("imagem"));
		if (!json.isNull("motivo_reprovacao"))
			this.setRejectionReason(json.getString("motivo_reprovacao"));
		else
			this.setRejectionReason("");
		if (!json.isNull("nota_fiscal"))
			this.setInvoiceNumber(json.getString("nota_fiscal"));
		else
			this.setInvoiceNumber("");
		if (!json.isNull("valor"))
			this.setValue(json.getString("valor"));
		else
			this.setValue("");
		if (!json.isNull("url_nfe"))
			this.setNfeUrl(json.getString("url_nfe"));
		else
			this.setNfeUrl("");
		// Passing "" makes setEvaluationDate store null, not "".
		if (!json.isNull("data_avaliacao"))
			this.setEvaluationDate(json.getString("data_avaliacao"));
		else
			this.setEvaluationDate("");
		if (!json.isNull("aprovado"))
			this.setApproved(json.getBoolean("aprovado"));
		else
			this.setApproved(false);
		if (!json.isNull("nome_empresa"))
			this.setCompanyName(json.getString("nome_empresa"));
		else
			this.setCompanyName("");
		if (!json.isNull("chave_de_acesso"))
			this.setAccessKey(json.getString("chave_de_acesso"));
		else
			this.setAccessKey("");
		if (!json.isNull("codigo_integracao"))
			this.setIntegrationCode(json.getString("codigo_integracao"));
		else
			this.setIntegrationCode("");
		if (!json.isNull("data_compra"))
			this.setPurchaseDate(json.getString("data_compra"));
		else
			this.setPurchaseDate("");
		if (!json.isNull("hora_compra"))
			this.setPurchaseTime(json.getString("hora_compra"));
		else
			this.setPurchaseTime("");
	}

}
