package br.com.ralratro.mobitsplaza.support;

/**
 * Phone numbers as sent by the server, for example "(21) 99999-8888" or "+55 21 99999-8888".
 */
public class PhoneUtils {

	private static String digits(String phone) {
		return phone == null ? "" : phone.replaceAll("[^0-9]", "");
	}

	/**
	 * Area code and number (10 or 11 digits), optionally preceded by the country code 55.
	 */
	public static boolean isValidPhone(String phone) {
		String digits = digits(phone);
		return digits.length() == 10 || digits.length() == 11
				|| (digits.startsWith("55") && (digits.length() == 12 || digits.length() == 13));
	}

	/**
	 * WhatsApp click-to-chat link; numbers without the country code get Brazil's.
	 */
	public static String buildWhatsAppUrl(String phone) {
		String digits = digits(phone);
		if (digits.length() == 10 || digits.length() == 11) {
			digits = "55" + digits;
		}
		return "https://api.whatsapp.com/send?phone=" + digits;
	}
}
