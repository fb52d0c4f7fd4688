/*
 * Connection error carrying a numeric code and an optional detail text, with a lookup from a code
 * to a user message resource.
 */
package br.com.ralratro.easypromo.conexao;

import br.com.ralratro.easypromo.R;

public class ErroConexaoException extends Exception {

    private String detail;
    private int code;

    public ErroConexaoException(int code) {
        this.code = code;
    }


    public ErroConexaoException(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public String getDetail() {
        // Never null: a missing detail reads as an empty string.
        return detail != null ? detail : "";
    }

    public int getCode() {
        return code;
    }

    public static int messageResId(int code) {
        // Only -1000 maps to the no-internet text; every other code, listed or not, gets the
        // unexpected-error text.
        switch(code) {
            case -1001:
                return R.string.ep_erro_conexao_inesperado;
            case -1000:
                return R.string.ep_erro_sem_internet;
            case -500:
                return R.string.ep_erro_conexao_inesperado;
            case -404:
                return R.string.ep_erro_conexao_inesperado;
            case -401:
                return R.string.ep_erro_conexao_inesperado;
        }

        return R.string.ep_erro_conexao_inesperado;
    }
}
