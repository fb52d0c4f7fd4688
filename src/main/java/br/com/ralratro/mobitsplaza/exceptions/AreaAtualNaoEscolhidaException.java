/*
 * Unchecked exception with no message or cause; throwers need no throws clause.
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class AreaAtualNaoEscolhidaException extends RuntimeException {

	public AreaAtualNaoEscolhidaException() {
		super();
	}
}
