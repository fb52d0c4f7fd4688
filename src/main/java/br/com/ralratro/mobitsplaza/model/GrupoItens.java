/*
 * Pairs a group name with a list of LabeledRecord items; getItens returns the live list, which
 * callers fill directly.
 */
package br.com.ralratro.mobitsplaza.model;

import java.util.ArrayList;

public class GrupoItens {
	
	private String nome;
	private ArrayList<LabeledRecord> itens = new ArrayList<LabeledRecord>();
	
	public String getNome() {
		return nome;
	}
	
	public ArrayList<LabeledRecord> getItens() {
		return itens;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
		
}
