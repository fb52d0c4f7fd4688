/*
 * Callbacks an HttpTask reports to: one for a successful reply and one for an error.
 */
package br.com.ralratro.mobitsplaza.conexao;

public interface ConnectionListener {
	
	public void conexaoRetornouComSucesso(HttpTask request);
	public void conexaoRetornouComErro(HttpTask request);

}
