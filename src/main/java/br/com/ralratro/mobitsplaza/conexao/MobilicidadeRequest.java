/*
 * A SessionRequest built with a null listener whose getMethod and getPath throw
 * AbstractMethodError.
 */
package br.com.ralratro.mobitsplaza.conexao;

public class MobilicidadeRequest extends SessionRequest {
    protected String getMethod() {
        throw new AbstractMethodError();
    }

    protected String getPath() {
        throw new AbstractMethodError();
    }

    protected MobilicidadeRequest() {
        super(null);
    }
}
