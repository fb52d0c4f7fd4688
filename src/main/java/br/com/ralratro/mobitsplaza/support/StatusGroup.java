/*
 * Holds the vouchers shown under one status heading, named by a string resource id. A shared
 * static table maps voucher status codes to those heading resources. Groups are Parcelable,
 * writing the title resource first and then the voucher list.
 */
package br.com.ralratro.mobitsplaza.support;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Voucher;

import java.util.ArrayList;
import java.util.HashMap;

public class StatusGroup implements Parcelable {

	private ArrayList<Voucher> vouchers;

	private int titleRes;

	/**
	 * The map is public and mutable, so any code can read or add mappings; get returns null for a
	 * status with no entry.
	 */
	public static final HashMap<String, Integer> statusSections = new HashMap<>();

	static {
		statusSections.put("emitido", R.string.secao_disponiveis);
		statusSections.put("consumido", R.string.secao_consumidos);
		statusSections.put("cancelado", R.string.secao_cancelados);
		statusSections.put("a_expirar", R.string.secao_prestes_a_expirar);
		statusSections.put("expirado", R.string.secao_expirados);
	}

	public StatusGroup() {
		vouchers = new ArrayList<>();
	}

	/**
	 * Reads in the order writeToParcel writes: the title resource first, then the voucher list.
	 */
	private void readFromParcel(Parcel in) {
		titleRes = in.readInt();
		// readArrayList returns a new list that replaces the current one, and it loads the
		// elements with Offer's class loader.
		vouchers = in.readArrayList(Offer.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(titleRes);
		dest.writeList(vouchers);
	}

	/**
	 * This skips the default constructor; vouchers is set by readFromParcel instead.
	 */
	public StatusGroup(Parcel in) {
		readFromParcel(in);
	}

	public ArrayList<Voucher> getVouchers() {
		return vouchers;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	public void setVouchers(ArrayList<Voucher> vouchers) {
		this.vouchers = vouchers;
	}

	public static final Parcelable.Creator<StatusGroup> CREATOR = new Parcelable.Creator<StatusGroup>() {
		public StatusGroup createFromParcel(Parcel in) {
			return new StatusGroup(in);
		}

		public StatusGroup[] newArray(int size) {
			return new StatusGroup[size];
		}
	};

}
