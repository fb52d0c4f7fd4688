/*
 * An exception that carries a numeric error code and a text message. The one-argument constructor
 * resolves a localized message from the code: the session-expired string for -401 and the
 * unexpected-error string otherwise. The two-argument constructor keeps the message as given.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

public class ErroConexaoException extends Exception {

    private int errorCode;
    private String errorMessage;

    public ErroConexaoException(int errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = resolveMessage(errorCode);
    }

    public String getErrorMessage() {
        // A null message is reported as "".
        return (this.errorMessage != null ? this.errorMessage : "");
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    private String resolveMessage(int errorCode) {
        int messageId = (errorCode != -401 ? R.string.erro_conexao_inesperado
                : R.string.erro_sessao_expirada);
        // Reads resources through the application's static context, so it must be available when
        // the exception is built.
        return RalratroPlazaApplication.getContext().getResources().getString(messageId);
    }

    public ErroConexaoException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
