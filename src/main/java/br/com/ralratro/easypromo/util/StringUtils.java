package br.com.ralratro.easypromo.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe com métodos utilitários para facilitar manipulações de strings.
 *
 */
public class StringUtils {

    /**
     * Converte um texto para que apenas a primeira letra seja maiúscula.
     *
     * @param str a String a ser convertida.
     * @return a String com certo parte do texto em maiúscula e o resto em minúscula.
     */
    public static String capitalize(String str) {
        if (str == null) {
            return null;
        }

        // Surrounding whitespace is dropped first, so a blank string returns "" rather than null.
        str = str.trim();

        if (str.length() == 0) {
            return "";
        }

        if (str.length() == 1) {
            return str.toUpperCase();
        }

        return Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase();
    }

    public static boolean isValidCnpj(String cnpj) {

        cnpj = cnpj.replace(".", "")
                .replace("/", "")
                .replace("-", "");

        if( cnpj == null || cnpj.length() != 14 ) {
            return false;
        }

        // Check-digit weights. calculaDigitoVerificadorCnpj aligns digits with the end of this
        // array, so 12 digits use weights 5..2,9..2 and 13 digits use all of them.
        int[] sequencia = {6,5,4,3,2,9,8,7,6,5,4,3,2};

        // Calcula os dois dígitos verificadores a partir dos 12 primeiros números
        Integer primeiroDV = calculaDigitoVerificadorCnpj(cnpj.substring(0, 12), sequencia);
        Integer segundoDV = calculaDigitoVerificadorCnpj(cnpj.substring(0, 12)+primeiroDV, sequencia);

        // The input must equal its first 12 digits plus both computed digits. A non-digit
        // character makes Integer.parseInt throw NumberFormatException.
        return cnpj.equals(cnpj.substring(0, 12) + primeiroDV.toString() + segundoDV.toString());
    }

    /**
     * Calcula o Dígito Verificador
     * @param cnpj o trecho do CNPJ a ser verificado
     * @param numerador a sequencia de álgarismos a ser usado na divisão do módulo 11, todos os dígitos do número selecionado devem ser usados (repetir se necessário).
     * @return um dígito decimal (0..9)
     */
    private static int calculaDigitoVerificadorCnpj(String cnpj,int[] numerador) {
        int soma = 0;

        for( int i=cnpj.length()-1; i>=0; i-- ) {
            // The rightmost digit always takes the last weight, which is 2.
            soma += Integer.parseInt( cnpj.substring(i,i+1) ) * numerador[numerador.length-cnpj.length()+i];
        }

        // Remainders 0 and 1 give 11 and 10, which map to 0. For example, sum 100 gives 100 % 11 =
        // 1, then 11 - 1 = 10, so the digit is 0.
        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }

    public static boolean isValidCpf(String cpf) {

        // Only dots and the dash are stripped. Any other separator changes the length and fails.
        cpf = cpf.replace(".", "").replace("-", "");

        if ( cpf.length() != 11) {
            return(false);
        }

        // A CPF made of one repeated digit passes the checksum, so it is rejected explicitly.
        // 12345678909 also passes the checksum and is rejected here too.
        boolean iguais = true;
        for (int i = 1; i < 11 && iguais; i++) {
            if (cpf.charAt(i) != cpf.charAt(0)) {
                iguais = false;
            }
        }
        if (iguais || cpf.equals("12345678909")) {
            return (false);
        }

        int[] numeros = new int[11];
        for (int i = 0; i < 11; i++) {
            // A non-digit character throws NumberFormatException rather than returning false.
            numeros[i] = Integer.parseInt(
                    String.valueOf(cpf.charAt(i)));
        }

        // First check digit: the first nine digits are weighted 10 down to 2. A remainder of 0 or
        // 1 requires digit 0, otherwise the digit must be 11 minus the remainder.
        int soma = 0;
        for (int i = 0; i < 9; i++) {
            soma += (10 - i) * numeros[i];
        }

        int resultado = soma % 11;

        if (resultado == 1 || resultado == 0) {
            if (numeros[9] != 0) {
                return (false);
            }
        } else if (numeros[9] != 11 - resultado) {
            return (false);
        }

        soma = 0;
        // Second check digit: the first ten digits, including the first check digit, are weighted
        // 11 down to 2, with the same remainder rule.
        for (int i = 0; i < 10; i++) {
            soma += (11 - i) * numeros[i];
        }

        resultado = soma % 11;
        if (resultado == 1 || resultado == 0) {
            if (numeros[10] != 0) {
                return (false);
            }
        } else if (numeros[10] != 11 - resultado) {
            return (false);
        }

        return (true);
    }

    public static boolean isValidEmail(String email) {
        // Null or empty returns false before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Método para transformar um valor de label para o formato correto
     * Ex.: produto -> Produto, produto_id -> Produto
     *
     * @param value   Valor a ser formatado
     * @param ignore  Palavras que devem ficar sempre maiúsculas
     * @return Valor formatado
     */
    public static String formatLabel(String value, String... ignore) {
        // Null returns null, and a blank value returns "".
        if (value == null) {
            return null;
        }

        value = value.trim();

        if (value.length() == 0) {
            return "";
        }

        value = value.replaceAll("_id$", "");        // Remove _id no final, caso exista
        value = value.replaceAll("_+", " ");             // Transforma _ em espaço

        StringBuilder formattedValue = new StringBuilder();
        Matcher words = Pattern.compile("([A-Za-z\\d]+|\\s+)").matcher(value); // Utilizo regex para facilitar

        proximaPalavra:
        while (words.find()) {
            // Primeiro verifico se deve deixar como uppercase
            if (ignore != null) {
                for (String ig : ignore) {
                    // Entries are compared with runs of letters and digits, so only an exact entry,
                    // with the same case, can match.
                    if (words.group(1).equals(ig)) {
                        formattedValue.append(words.group(1).toUpperCase());
                        // Já que está formatado corretamente, posso seguir para o próximo match
                        continue proximaPalavra;
                    }
                }
            }

            formattedValue.append(words.group(1).toLowerCase());
        }

        return capitalize(formattedValue.toString());
    }
}
