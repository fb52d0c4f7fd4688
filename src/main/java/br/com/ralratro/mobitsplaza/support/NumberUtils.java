/*
 * Static helpers for checking and cleaning digit strings and for formatting Brazilian real
 * currency.
 */
package br.com.ralratro.mobitsplaza.support;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class NumberUtils {

	public static boolean isDigitsOnly(String str) {
		if(str == null) {
			return false;
		}
		// Matches ASCII 0-9 only and needs at least one digit, so an empty string gives false.
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	public static String stripLeadingZeros(String number) {
		// The lookahead keeps the final zero: "0042" becomes "42" and "000" becomes "0".
		return number.replaceFirst("^0+(?!$)", "");
	}

	public static String keepDigits(String digits) {
		return digits.replaceAll("[^0-9]", "");
	}

	public static String formatCurrency(double value) {
		return NumberFormat.getCurrencyInstance(new Locale("pt", "br")).format(value);
	}

	public static String formatCurrency(BigDecimal value){
		return NumberFormat.getCurrencyInstance(new Locale("pt", "br")).format(value);
	}
}
