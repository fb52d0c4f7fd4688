/*
 * Unchecked exception with no message or cause; throwers need no throws clause.
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class ErroAoSalvarEntidadeException extends RuntimeException {

	public ErroAoSalvarEntidadeException() {
		super();
	}
}
