package br.com.ralratro.mobitsplaza.model;

import br.com.ralratro.mobitsplaza.DrawableRes;
import br.com.ralratro.mobitsplaza.StringRes;

/**
 * A map point of interest. pinX and pinY are nullable, and type is resolved from a free-text name
 * against FacilityType.
 */
public class Facility{

    private String typeName;
    private FacilityType type;
    private Float pinX, pinY;

    /**
     * Matches the enum constant names ignoring case, e.g. "Banheiro_Feminino" gives
     * BANHEIRO_FEMININO. An unrecognised name leaves type null but keeps the lowercased text in
     * typeName.
     */
    public void setType(String type) {
        // A null name clears type but leaves any earlier typeName unchanged.
        if (type==null){
            this.type = null;
        } else {
        	FacilityType[] types = FacilityType.values();
            this.typeName = type.toLowerCase();
            for (int i = 0; i < types.length; i++){
            	if (typeName.equals(types[i].toString().toLowerCase())){
            		this.type = types[i];
            		return;
            	}
            }
            this.type = null;
        }
    }

    public Float getPinY() {
        return pinY;
    }

    public FacilityType getType() {
        return type;
    }
    
    public String getTypeName()
    {
    	return typeName;
    }

    public void setPinY(Float pinY) {
        this.pinY = pinY;
    }

    public Float getPinX() {
        return pinX;
    }

    public void setPinX(Float pinX) {
        this.pinX = pinX;
    }
    
	/**
	 * setType matches server values against these constant names, so renaming a constant stops the
	 * matching value from resolving. Each constant carries a callout drawable, a pin drawable and
	 * a string label resource, in that order.
	 */
	public enum FacilityType{
        ACHADOS_E_PERDIDOS(DrawableRes.planta_callout_achados_e_perdidos, DrawableRes.planta_pin_achados_e_perdidos, StringRes.planta_achados_e_perdidos),
        AMBULATORIO(DrawableRes.planta_callout_ambulatorio, DrawableRes.planta_pin_ambulatorio, StringRes.planta_ambulatorio),
        BANHEIRO(DrawableRes.planta_callout_banheiro_unisex, DrawableRes.planta_pin_banheiro_unisex, StringRes.planta_banheiro),
        BANHEIRO_DEFICIENTE(DrawableRes.planta_callout_banheiro_cadeirante, DrawableRes.planta_pin_banheiro_cadeirante, StringRes.planta_banheiro_deficiente),
        BANHEIRO_FEMININO(DrawableRes.planta_callout_banheiro_feminino, DrawableRes.planta_pin_banheiro_feminino, StringRes.planta_banheiro_feminino),
        BANHEIRO_MASCULINO(DrawableRes.planta_callout_banheiro_masculino, DrawableRes.planta_pin_banheiro_masculino, StringRes.planta_banheiro_masculino),
        BICICLETARIO(DrawableRes.planta_callout_bicicletario, DrawableRes.planta_pin_bicicletario, StringRes.planta_bicicletario),
        CAIXA_ELETRONICO(DrawableRes.planta_callout_caixa_eletronico, DrawableRes.planta_pin_caixa_eletronico, StringRes.planta_caixa_eletronico),
        ELEVADOR(DrawableRes.planta_callout_elevador, DrawableRes.planta_pin_elevador, StringRes.planta_elevador),
        ESCADA(DrawableRes.planta_callout_escada, DrawableRes.planta_pin_escada , StringRes.planta_escada),
        ESCADA_DE_EMERGENCIA(DrawableRes.planta_callout_escada_de_emergencia, DrawableRes.planta_pin_escada_de_emergencia, StringRes.planta_escada_de_emergencia),
        /**
         * The plain escalator uses the up-and-down artwork. The one-way variants follow it.
         */
        ESCADA_ROLANTE(DrawableRes.planta_callout_escada_rolante_subindo_e_descendo, DrawableRes.planta_pin_escada_rolante_subindo_e_descendo, StringRes.planta_escada_rolante),
        ESCADA_ROLANTE_DESCENDO(DrawableRes.planta_callout_escada_rolante_descendo, DrawableRes.planta_pin_escada_rolante_descendo, StringRes.planta_escada_rolante_descendo),
        ESCADA_ROLANTE_SUBINDO(DrawableRes.planta_callout_escada_rolante_subindo, DrawableRes.planta_pin_escada_rolante_subindo, StringRes.planta_escada_rolante_subindo),
        ESTACIONAMENTO_VIP(DrawableRes.planta_callout_estacionamento_vip, DrawableRes.planta_pin_estacionamento_vip, StringRes.planta_estacionamento_vip),
        FRALDARIO(DrawableRes.planta_callout_fraldario, DrawableRes.planta_pin_fraldario, StringRes.planta_fraldario),
        GUICHE_ESTACIONAMENTO(DrawableRes.planta_callout_guiche_estacionamento, DrawableRes.planta_pin_guiche_estacionamento, StringRes.planta_guiche_estacionamento),
        PONTO_DE_TAXI(DrawableRes.planta_callout_taxi, DrawableRes.planta_pin_taxi, StringRes.planta_ponto_de_taxi),
        PRACA_DE_ALIMENTACAO(DrawableRes.planta_callout_praca_de_alimentacao, DrawableRes.planta_pin_praca_de_alimentacao, StringRes.planta_praca_de_alimentacao),
        SAC(DrawableRes.planta_callout_atendimento_cliente, DrawableRes.planta_pin_atendimento_ao_cliente, StringRes.planta_sac),
        SAIDA(DrawableRes.planta_callout_saida, DrawableRes.planta_pin_saida, StringRes.planta_saida),
        SAIDA_DE_EMERGENCIA(DrawableRes.planta_callout_saida_de_emergencia, DrawableRes.planta_pin_saida_de_emergencia, StringRes.planta_saida_de_emergencia),
        VISTA_PANORAMICA(DrawableRes.planta_callout_vista_panoramica, DrawableRes.planta_pin_vista_panoramica, StringRes.planta_vista_panoramica);
        
   		private int calloutRes, pinRes, planRes;
        
        private FacilityType(int calloutRes, int pinRes, int planRes) {
        	this.calloutRes = calloutRes;
        	this.pinRes = pinRes;
        	this.planRes = planRes;
		}
        
        public int getCalloutRes() {
			return calloutRes;
		}
        
        public int getPinRes() {
			return pinRes;
		}
        
        public int getPlanRes() {
			return planRes;
		}
	} 
    
	public  void setIndex(int index) {
	}
}
