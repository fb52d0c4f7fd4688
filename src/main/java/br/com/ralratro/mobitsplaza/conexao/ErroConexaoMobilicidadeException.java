package br.com.ralratro.mobitsplaza.conexao;

/**
 * Classe que modela uma exception de erro de conexão.
 */
public class ErroConexaoMobilicidadeException extends ErroConexaoException {
	
	private int errorCode2;
	private String errorMessage2;

    public ErroConexaoMobilicidadeException(int errorCode, String errorMessage) {
    	// super(errorCode) still resolves a localized message, but both getters below return the
    	// values passed here instead.
    	super(errorCode);
        this.errorCode2 = errorCode;
        this.errorMessage2 = errorMessage;            
    }

    @Override
    public String getErrorMessage() {
        return (this.errorMessage2 != null ? this.errorMessage2 : "");
    }

    @Override
    public int getErrorCode() {
        return this.errorCode2;
    }
}
