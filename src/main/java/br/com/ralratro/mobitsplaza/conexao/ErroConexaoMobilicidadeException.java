/*
 * A connection exception that reports its own code and message instead of the localized text
 * resolved by its parent.
 */
package br.com.ralratro.mobitsplaza.conexao;

/**
 * Classe que modela uma exception de erro de conexão.
 */
public class ErroConexaoMobilicidadeException extends ErroConexaoException {
	
	private int errorCode;
	private String errorMessage;

    public ErroConexaoMobilicidadeException(int errorCode, String errorMessage) {
    	// The parent still resolves a resource message into its own fields, but these shadowing
    	// fields and the overrides below mean the caller's message is returned, or "" when it is
    	// null.
    	super(errorCode);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;            
    }

    @Override
    public String getErrorMessage() {
        return (this.errorMessage != null ? this.errorMessage : "");
    }

    @Override
    public int getErrorCode() {
        return this.errorCode;
    }
}
