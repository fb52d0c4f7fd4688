/*
 * Static string helpers: capitalizing and truncating text, hex decoding, SHA-1 and SHA-256
 * hashing, accent removal, CPF and CNPJ check-digit validation, and AES decryption of hex
 * payloads. decryptAes ties several of these together. It decodes the hex with hexToBytes, splits
 * off the IV, and decrypts with a key that loadKey derives by hashing a string resource with
 * sha256Bytes. Hashing and decryption failures are logged and reported as null instead of being
 * thrown.
 */
package br.com.ralratro.mobitsplaza.support;

import android.content.Context;
import android.text.TextUtils;

import br.com.ralratro.mobitsplaza.R;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

	public static String capitalize(String input) {
		// Throws on an empty string, since substring(0, 1) needs one character; uppercasing uses
		// the default locale.
		return input.substring(0, 1).toUpperCase() + input.substring(1);
	}

	public static String truncate(String input, int length) {
		if (input == null) {
			return null;
		}
		// Clamps length to the input size, so truncate("abc", 5) returns "abc".
		length = input.length() < length ? input.length() : length;
		return input.substring(0, length);
	}

	public static byte[] hexToBytes(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		// Expects an even number of hex digits. Each pair becomes one byte; for example "1f" gives
		// (1 << 4) + 15 = 31.
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static String sha1Hex(String toEncrypt) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			digest.update(toEncrypt.getBytes());
			byte messageDigest[] = digest.digest();

			//Create Hex String
			StringBuilder hexString = new StringBuilder();
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so byte
			// 0x0a prints as "0a" and not "a".
			for (int i = 0; i < messageDigest.length; i++) {
				//it is important to set the minimum length.
				hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
			}
			return hexString.toString().toUpperCase(Locale.getDefault());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] sha256Bytes(String textToHash) {
		try {

			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(textToHash.getBytes());

			// SHA-256 always yields 32 bytes, and loadKey uses them directly as the key.
			return digest.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String[] splitCharacters(String str) {
		// Some Java versions put an empty string first when splitting on ""; the loop drops empty
		// entries so only one-character strings remain.
		String[] chars = str.split("");
		List<String> list = new ArrayList<>();

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] != null && !chars[i].isEmpty()) {
				list.add(chars[i]);
			}
		}

		return list.toArray(new String[list.size()]);
	}

	public static String removeAccents(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}

		// The two arrays are index-aligned: the accented letter at position c maps to the plain
		// letter at the same position. Letters missing from the table are left unchanged.
		final char[] acentos = {'ç', 'á', 'à', 'ã', 'â', 'ä', 'é', 'è', 'ê', 'ë', 'í', 'ì', 'î', 'ï', 'ó', 'ò', 'õ', 'ô', 'ö', 'ú', 'ù', 'û', 'ü'};
		final char[] semAcentos = {'c', 'a', 'a', 'a', 'a', 'a', 'e', 'e', 'e', 'e', 'i', 'i', 'i', 'i', 'o', 'o', 'o', 'o', 'o', 'u', 'u', 'u', 'u'};

		for (int c = 0; c < acentos.length; c++) {
			// Each pair is applied in lowercase and in uppercase, so 'Ã' also becomes 'A'.
			str = str.replace(acentos[c], semAcentos[c])
					.replace(Character.toUpperCase(acentos[c]), Character.toUpperCase(semAcentos[c]));
		}

		return str;
	}

	public static String removeCarriageReturns(String value) {
		return value.replace("\r", "");
	}

	public static boolean isValidCnpj(String value) {

		boolean cnpjvalidado = false;

		// Dots, slashes and hyphens are removed first, so both formatted and bare numbers are
		// accepted; what remains must be exactly 14 characters.
		String[] validCNPJSplit = splitCharacters(value.replaceAll("[./-]", ""));
		if (validCNPJSplit.length != 14) {
			return false;
		}
		int[] validCNPJInt = new int[14];
		int sum[] = new int[2];
		int rest[] = new int[2];
		int digit[] = new int[2];
		boolean validate[] = {false, false};

		try {
			for (int i = 0; i < 2; i++) {
				int _int = 2;
				// Weights run from 2 to 9, starting at the rightmost digit and moving left, then
				// restart at 2. For the first check digit, positions 11 down to 0 get
				// 2,3,4,5,6,7,8,9,2,3,4,5. The second pass also includes position 12.
				for (int h = (11 + i); h >= 0; h--) {
					validCNPJInt[h] = Integer.parseInt(validCNPJSplit[h]);
					sum[i] += validCNPJInt[h] * _int;

					if (_int < 9) {
						_int++;
					} else {
						_int = 2;
					}
				}
			}

			for (int i = 0; i < 2; i++) {
				// A remainder of 0 or 1 requires check digit 0; otherwise the digit must be 11
				// minus the remainder, so remainder 3 needs 8.
				rest[i] = (sum[i]) % 11;
				digit[i] = Integer.parseInt(validCNPJSplit[12 + i]);

				if (rest[i] == 0 || rest[i] == 1) {
					if (digit[i] == 0) {
						validate[i] = true;
					} else {
						validate[i] = false;
					}
				} else {
					if (digit[i] == (11 - rest[i])) {
						validate[i] = true;
					} else {
						validate[i] = false;
					}
				}
			}

			if (validate[0] && validate[1]) {
				cnpjvalidado = true;
			}

		} catch (Exception e) {
			// A non-digit character makes parseInt throw, and that exception ends here as false.
			cnpjvalidado = false;
		}

		return cnpjvalidado;
	}


	public static boolean isValidCpf(String cpf) {
		// Only dots and hyphens are stripped, unlike isValidCnpj, which also strips slashes.
		cpf = cpf.replace(".", "").replace("-", "");

		if (cpf.length() != 11) {
			return false;
		}

// Verifica se existem caracteres
		Pattern notCPFPattern = Pattern.compile("\\D");
		Matcher m = notCPFPattern.matcher(cpf);
		if (m.find()) {
			return false;
		}

// Verifica se todos os digitos sao iguais. ex.: "222.222.222.22"
		boolean thereAreDifferentDigits = false;
		for (int i = 1; i < 11 && !thereAreDifferentDigits; i++)
			if (cpf.charAt(i) != cpf.charAt(0))
				thereAreDifferentDigits = true;

		// Numbers made of one repeated digit are rejected, and so is 12345678909, even though its
		// check digits trace as correct: 210 % 11 = 1 needs 0, and 255 % 11 = 2 needs 9.
		if (!thereAreDifferentDigits || cpf.equals("12345678909")) {
			return false;
		}

		int[] cpfToIntegers = new int[11];
		for (int i = 0; i < 11; i++) {

			try {
				cpfToIntegers[i] = Integer.parseInt(String.valueOf(cpf.charAt(i)));
			} catch (NumberFormatException e) {
				return false;
			}
		}

// Verifica o primeiro dígito verificador
		int firstNumberSum = 0;
		// The first check digit uses weights 10 down to 2 over the first nine digits. The second
		// uses weights 11 down to 2 over the first ten, so it also covers the first check digit.
		for (int i = 0; i < 9; i++)
			firstNumberSum += (10 - i) * cpfToIntegers[i];

		int firstNumberModule = (firstNumberSum % 11);
		// Uses the same remainder rule as CNPJ: a remainder of 0 or 1 means the digit must be 0,
		// otherwise it must be 11 minus the remainder.
		if (firstNumberModule == 1 || firstNumberModule == 0) {
			if (cpfToIntegers[9] != 0) {
				return false;
			}
		} else {
			if (cpfToIntegers[9] != (11 - firstNumberModule)) {
				return false;
			}
		}

// Verifica o segundo dígito verificador
		int secondNumberSum = 0;
		for (int i = 0; i < 10; i++)
			secondNumberSum += (11 - i) * cpfToIntegers[i];

		int secondNumberDigit = (secondNumberSum % 11);
		if (secondNumberDigit == 1 || secondNumberDigit == 0) {
			if (cpfToIntegers[10] != 0) {
				return false;
			}
		} else {
			if (cpfToIntegers[10] != (11 - secondNumberDigit)) {
				return false;
			}
		}

		return true;
	}


	public static String decryptAes(Context context, String hexString) {
		try {

			// With NoPadding, the payload must be a whole number of 16-byte AES blocks, and any
			// filler the sender added stays in the plaintext.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			byte[] fullBytes = hexToBytes(hexString);
			// the last 16 bytes carry the IV
			byte[] iv = Arrays.copyOfRange(fullBytes, fullBytes.length - 16, fullBytes.length);
			// Everything before the trailing 16-byte IV is ciphertext.
			byte[] payload = Arrays.copyOfRange(fullBytes, 0, fullBytes.length - 16);

			cipher.init(Cipher.DECRYPT_MODE, loadKey(context), new IvParameterSpec(iv));
			byte[] decrypted = cipher.doFinal(payload);

			// trim removes leading and trailing characters at or below space, which strips
			// zero-byte and space filler. The bytes are decoded with the default charset.
			return new String(decrypted).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Key loadKey(Context context) {
		try {

			// Hashing the resource string gives 32 bytes, so the cipher runs with a 256-bit AES
			// key.
			byte[] localPassword = sha256Bytes(context.getString(R.string.server_api_key));

			return new SecretKeySpec(localPassword, "RAW");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Behaves like capitalize, including the exception on an empty string.
	 */
	public static String capitalizeFirstLetter(String string) {
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
}
