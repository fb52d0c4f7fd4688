/*
 * Holds a session's room, times, comments and list of session types, built from JSON and passed
 * between components as a Parcelable. The JSON constructor flattens the time and comment arrays
 * into single display strings. The parcel methods write and read the four fields in one fixed
 * order.
 */
package br.com.ralratro.mobitsplaza.gazit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessaoInfo implements Parcelable {

	private String sala;
	private String comentarios;
	private String horarios;
	private List<String> tipos;

	public SessaoInfo() {
		this.tipos = new ArrayList<String>();
	}

	public void setHorarios(String horarios) {
		this.horarios = horarios;
	}

	public void setSala(String sala) {
		this.sala = sala;
	}

	public String getComentarios() {
		return comentarios;
	}

	public String getHorarios() {
		return horarios;
	}

	public String getSala() {
		return sala;
	}

	public List<String> getTipos() {
		return tipos;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order sala, comentarios, horarios, tipos must match readFromParcel exactly,
		// since a parcel is read back by position.
		parcel.writeString(this.sala);
		parcel.writeString(this.comentarios);
		parcel.writeString(this.horarios);
		parcel.writeStringList(this.tipos);
	}

	private void readFromParcel(Parcel in) {
		this.sala = in.readString();
		this.comentarios = in.readString();
		this.horarios = in.readString();
		// readStringList fills an existing list, which is why the parcel constructor creates tipos
		// before calling this.
		in.readStringList(this.tipos);
	}

	public static final Creator<SessaoInfo> CREATOR = new Creator<SessaoInfo>() {
		@Override
		public SessaoInfo createFromParcel(Parcel in) {
			return new SessaoInfo(in);
		}

		@Override
		public SessaoInfo[] newArray(int size) {
			return new SessaoInfo[size];
		}
	};

	public SessaoInfo(Parcel in) {
		tipos = new ArrayList<String>();
		readFromParcel(in);
	}

	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}

	/**
	 * Keys that are missing or JSON null leave their field unset. sala is set to null explicitly,
	 * and tipos stays null here, unlike the empty list the other constructors start with.
	 */
	public SessaoInfo(JSONObject o) throws JSONException{
		if (!o.isNull("sala") ) {
			this.setSala(o.getString("sala"));
		}else{
			this.setSala(null);
		}
		if (!o.isNull("horarios")) {
			JSONArray j = o.getJSONArray("horarios");
			StringBuilder sb = new StringBuilder();
			// Times are joined with three spaces, so ["14:00","16:30"] becomes "14:00   16:30"; a
			// single time gets no separator.
			for (int i = 0; i < j.length(); i++) {
				sb.append(j.getString(i));
				if (i < j.length() - 1) {
					sb.append("   ");
				}
			}
			this.setHorarios(sb.toString());
		}

		if (!o.isNull("tipos")) {
			List<String> listaDeTiposDeSessao;
			JSONArray j = o.getJSONArray("tipos");
			listaDeTiposDeSessao = new ArrayList<String>();
			for (int i = 0; i < j.length(); i++) {
				listaDeTiposDeSessao.add(j.getString(i));
			}
			this.setTipos(listaDeTiposDeSessao);
		}

		if (!o.isNull("comentarios")) {
			JSONArray j = o.getJSONArray("comentarios");
			StringBuilder sb = new StringBuilder();
			// Comments are joined one per line, with no trailing newline after the last.
			for (int i = 0; i < j.length(); i++) {
				sb.append(j.getString(i));
				if (i < j.length() - 1) {
					sb.append("\n");
				}
			}
			this.setComentarios(sb.toString());
		}

	}

	public void setTipos(List<String> tipos) {
		this.tipos = tipos;
	}
}
