/*
 * Describes a named filter with an on/off flag, linked to a PlanFeature constant that supplies a
 * drawable and a label resource id. setType lowercases the name and looks up the constant whose
 * name matches. Parcelling stores only the name and the flag, and rebuilds the feature on read. As
 * a Comparator it puts "loja" first, then "alimentacao", then all other names in case-insensitive
 * alphabetical order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;

import java.util.Comparator;

public class PlanFilter implements Parcelable,Comparator<PlanFilter>{
	private String name;
	private boolean active;
	private PlanFeature feature;

	public PlanFilter(String name) {
		setType(name);
	}

	/**
	 * Lowercases and stores the name, switches the filter on, then searches the constants in
	 * order. For example, "Banheiro_Feminino" becomes "banheiro_feminino" and matches
	 * BANHEIRO_FEMININO, while an unknown name leaves feature null. A null name clears only the
	 * feature, leaving name and active unchanged.
	 */
	public void setType(String name) {
		if (name == null) {
			feature = null;
			return;
		}
		PlanFeature values[] = PlanFeature.values();
		String nameLC = name.toLowerCase();
		this.name = nameLC;
		// Every call switches the filter back on, so a caller that needs it off must call
		// setActive afterwards.
		this.active = true;

		for (int i = 0; i < values.length; ++i) {
			if (nameLC.equals(values[i].toString().toLowerCase())) {
				feature = values[i];
				return;
			}
		}

		// não encontrou
		feature = null;
	}

	public PlanFilter(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// The boolean travels as byte 1 or 0.
		dest.writeByte((byte) (active ? 1 : 0));
	}

	/**
	 * setType switches active on, so the byte read after it must set the real state. The order is
	 * the name and then the byte, as in writeToParcel.
	 */
	private void readFromParcel(Parcel source) {
		name = source.readString();
		setType(name);
		if (source.readByte() == 1)
			setActive(true);
		else
			setActive(false);
	}

	public PlanFilter() {
	}

	public static final Creator<PlanFilter> CREATOR = new Parcelable.Creator<PlanFilter>() {

		@Override
		public PlanFilter createFromParcel(Parcel source) {
			return new PlanFilter(source);
		}

		@Override
		public PlanFilter[] newArray(int size) {
			return new PlanFilter[size];
		}

	};

	public PlanFeature getFeature() {
		return feature;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Rank decides first, so "LOJA" against "Elevador" gives 0 - 2 = -2 and the shop filter sorts
	 * first. Within the same rank, names compare ignoring case. Both filters need non-null names,
	 * or rank throws NullPointerException.
	 */
	@Override
	public int compare(PlanFilter object1, PlanFilter object2) {
		if (rank(object1) != rank(object2)) {
			return rank(object1) - rank(object2);
                        
		} else if(object2.getName().equalsIgnoreCase(object1.getName())) {

			return 0;
                }else{
                    return object1.getName().compareToIgnoreCase(object2.getName());                   
                }

		
	}

	/**
	 * Matching ignores case, and every name that is neither "loja" nor "alimentacao" shares rank
	 * 2.
	 */
	private static int rank(PlanFilter filter) {
		if (filter.getName().equalsIgnoreCase("loja"))
			return 0;
		if (filter.getName().equalsIgnoreCase("alimentacao"))
			return 1;
		return 2;
	}

	/**
	 * setType finds constants by their lowercased enum names, so renaming a constant changes which
	 * input names it matches.
	 */
	public enum PlanFeature {
		ACHADOS_E_PERDIDOS(R.drawable.planta_filtro_achados_e_perdidos,
				R.string.planta_achados_e_perdidos), AMBULATORIO(
				R.drawable.planta_filtro_ambulatorio,
				R.string.planta_ambulatorio), BANHEIRO(
				R.drawable.planta_filtro_banheiro_unissex,
				R.string.planta_banheiro), BANHEIRO_DEFICIENTE(
				R.drawable.planta_filtro_banheiro_cadeirante,
				R.string.planta_banheiro_deficiente), BANHEIRO_FEMININO(
				R.drawable.planta_filtro_banheiro_feminino,
				R.string.planta_banheiro_feminino), BANHEIRO_MASCULINO(
				R.drawable.planta_filtro_banheiro_masculino,
				R.string.planta_banheiro_masculino), BICICLETARIO(
				R.drawable.planta_filtro_bicicletario,
				R.string.planta_bicicletario), CAIXA_ELETRONICO(
				R.drawable.planta_filtro_caixa_eletronico,
				R.string.planta_caixa_eletronico), ELEVADOR(
				R.drawable.planta_filtro_elevador, R.string.planta_elevador), ESCADA(
				R.drawable.planta_filtro_escada, R.string.planta_escada), ESCADA_DE_EMERGENCIA(
				R.drawable.planta_filtro_escada_de_emergencia,
				R.string.planta_escada_de_emergencia), ESCADA_ROLANTE(
				R.drawable.planta_filtro_escada_rolante_subindo_e_descendo,
				R.string.planta_escada_rolante), ESCADA_ROLANTE_DESCENDO(
				R.drawable.planta_filtro_escada_rolante_descendo,
				R.string.planta_escada_rolante_descendo), ESCADA_ROLANTE_SUBINDO(
				R.drawable.planta_filtro_escada_rolante_subindo,
				R.string.planta_escada_rolante_subindo), ESTACIONAMENTO_VIP(
				R.drawable.planta_filtro_estacionamento_vip,
				R.string.planta_estacionamento_vip), FRALDARIO(
				R.drawable.planta_filtro_fraldario, R.string.planta_fraldario), GUICHE_ESTACIONAMENTO(
				R.drawable.planta_filtro_guiche_estacionamento,
				R.string.planta_guiche_estacionamento), PONTO_DE_TAXI(
				R.drawable.planta_filtro_taxi, R.string.planta_ponto_de_taxi), PRACA_DE_ALIMENTACAO(
				R.drawable.planta_filtro_praca_de_alimentacao,
				R.string.planta_praca_de_alimentacao), SAC(
				R.drawable.planta_filtro_atendimento_ao_cliente,
				R.string.planta_sac), SAIDA(R.drawable.planta_filtro_saida,
				R.string.planta_saida), SAIDA_DE_EMERGENCIA(
				R.drawable.planta_filtro_saida_de_emergencia,
				R.string.planta_saida_de_emergencia), VISTA_PANORAMICA(
				R.drawable.planta_filtro_vista_panoramica,
				R.string.planta_vista_panoramica), LOJA(
				R.drawable.planta_filtro_lojas, R.string.planta_loja), ALIMENTACAO(
				R.drawable.planta_filtro_alimentacao,
				R.string.planta_restaurante);

		private int filterResId;
		private int labelResId;

		/**
		 * Stores a drawable resource id for the filter icon and a string resource id for the
		 * label.
		 */
		private PlanFeature(int filterDrawableResId, int labelStringResId) {
			this.filterResId = filterDrawableResId;
			this.labelResId = labelStringResId;
		}

		public int getFilterResId() {
			return filterResId;
		}

		public int getLabelResId() {
			return labelResId;
		}
	}
}
