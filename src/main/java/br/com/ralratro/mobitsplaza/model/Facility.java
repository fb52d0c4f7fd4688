/*
 * Models a facility pin: setType turns a free-form type string into a FacilityType constant, and
 * pinX/pinY hold the pin's coordinates as nullable Floats. Each FacilityType constant bundles
 * three Android resource ids, a callout drawable, a pin drawable and a label string, so code
 * holding a Facility can pick its images and text from getType() alone. When the string matches no
 * constant, getType() returns null while getTypeName() still keeps the lowercased input, so
 * callers must check for a null type before asking it for resources.
 */
package br.com.ralratro.mobitsplaza.model;

import br.com.ralratro.mobitsplaza.R;

public class Facility{

    private String typeName;
    private FacilityType type;
    private Float pinX, pinY;

    /**
     * Matching is case-insensitive because both the input and each constant name are lowercased
     * before comparison; for example "Banheiro_Feminino" becomes "banheiro_feminino" and selects
     * BANHEIRO_FEMININO. A string with spaces, such as "banheiro feminino", matches nothing and
     * leaves type null. Constant names are unique, so the early return stops at the only possible
     * match.
     */
    public void setType(String type) {
        if (type==null){
            this.type = null;
        } else {
        	FacilityType[] types = FacilityType.values();
            // typeName keeps the lowercased text whether or not a constant matches.
            this.typeName = type.toLowerCase();
            for (int i = 0; i < types.length; i++){
            	if (typeName.equals(types[i].toString().toLowerCase())){
            		this.type = types[i];
            		return;
            	}
            }
            // Reached only after every constant has been compared without a match.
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
	 * Constant names double as the accepted type strings in setType, so renaming a constant
	 * changes which input strings map to it.
	 */
	public enum FacilityType{
        ACHADOS_E_PERDIDOS(R.drawable.planta_callout_achados_e_perdidos, R.drawable.planta_pin_achados_e_perdidos, R.string.planta_achados_e_perdidos),
        AMBULATORIO(R.drawable.planta_callout_ambulatorio, R.drawable.planta_pin_ambulatorio, R.string.planta_ambulatorio),
        BANHEIRO(R.drawable.planta_callout_banheiro_unisex, R.drawable.planta_pin_banheiro_unisex, R.string.planta_banheiro),
        BANHEIRO_DEFICIENTE(R.drawable.planta_callout_banheiro_cadeirante, R.drawable.planta_pin_banheiro_cadeirante, R.string.planta_banheiro_deficiente),
        BANHEIRO_FEMININO(R.drawable.planta_callout_banheiro_feminino, R.drawable.planta_pin_banheiro_feminino, R.string.planta_banheiro_feminino),
        BANHEIRO_MASCULINO(R.drawable.planta_callout_banheiro_masculino, R.drawable.planta_pin_banheiro_masculino, R.string.planta_banheiro_masculino),
        BICICLETARIO(R.drawable.planta_callout_bicicletario, R.drawable.planta_pin_bicicletario, R.string.planta_bicicletario),
        CAIXA_ELETRONICO(R.drawable.planta_callout_caixa_eletronico, R.drawable.planta_pin_caixa_eletronico, R.string.planta_caixa_eletronico),
        ELEVADOR(R.drawable.planta_callout_elevador, R.drawable.planta_pin_elevador, R.string.planta_elevador),
        ESCADA(R.drawable.planta_callout_escada, R.drawable.planta_pin_escada , R.string.planta_escada),
        ESCADA_DE_EMERGENCIA(R.drawable.planta_callout_escada_de_emergencia, R.drawable.planta_pin_escada_de_emergencia, R.string.planta_escada_de_emergencia),
        ESCADA_ROLANTE(R.drawable.planta_callout_escada_rolante_subindo_e_descendo, R.drawable.planta_pin_escada_rolante_subindo_e_descendo, R.string.planta_escada_rolante),
        ESCADA_ROLANTE_DESCENDO(R.drawable.planta_callout_escada_rolante_descendo, R.drawable.planta_pin_escada_rolante_descendo, R.string.planta_escada_rolante_descendo),
        ESCADA_ROLANTE_SUBINDO(R.drawable.planta_callout_escada_rolante_subindo, R.drawable.planta_pin_escada_rolante_subindo, R.string.planta_escada_rolante_subindo),
        ESTACIONAMENTO_VIP(R.drawable.planta_callout_estacionamento_vip, R.drawable.planta_pin_estacionamento_vip, R.string.planta_estacionamento_vip),
        FRALDARIO(R.drawable.planta_callout_fraldario, R.drawable.planta_pin_fraldario, R.string.planta_fraldario),
        GUICHE_ESTACIONAMENTO(R.drawable.planta_callout_guiche_estacionamento, R.drawable.planta_pin_guiche_estacionamento, R.string.planta_guiche_estacionamento),
        PONTO_DE_TAXI(R.drawable.planta_callout_taxi, R.drawable.planta_pin_taxi, R.string.planta_ponto_de_taxi),
        PRACA_DE_ALIMENTACAO(R.drawable.planta_callout_praca_de_alimentacao, R.drawable.planta_pin_praca_de_alimentacao, R.string.planta_praca_de_alimentacao),
        SAC(R.drawable.planta_callout_atendimento_cliente, R.drawable.planta_pin_atendimento_ao_cliente, R.string.planta_sac),
        SAIDA(R.drawable.planta_callout_saida, R.drawable.planta_pin_saida, R.string.planta_saida),
        SAIDA_DE_EMERGENCIA(R.drawable.planta_callout_saida_de_emergencia, R.drawable.planta_pin_saida_de_emergencia, R.string.planta_saida_de_emergencia),
        VISTA_PANORAMICA(R.drawable.planta_callout_vista_panoramica, R.drawable.planta_pin_vista_panoramica, R.string.planta_vista_panoramica);
        
   		/**
   		 * calloutRes and pinRes are drawable ids and planRes is a string id, given in that order
   		 * by every constant above.
   		 */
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
    
	/**
	 * The parameter is accepted but the body stores nothing.
	 */
	public  void setIndex(int index) {
	}
}
