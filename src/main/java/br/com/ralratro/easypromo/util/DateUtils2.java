/*
 * Converts date strings between ISO yyyy-MM-dd and dd/MM or dd/MM/yyyy text, and checks a parsed
 * date against now or a lower bound. The three converters return null for null or empty input and
 * let ParseException escape. isFutureDate and isValidDate instead catch parse errors and answer
 * false. Every call builds fresh SimpleDateFormat instances with the default locale.
 */
package br.com.ralratro.easypromo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {

	public static String toDayMonth(String str) throws ParseException {
        if (str == null) {
            return null;
        } else if (str != null && str.isEmpty()) {
            return null;
        } else {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing is lenient by default, so "2020-02-30" rolls over to 1 March and yields
            // "01/03".
            Date date = sdf1.parse(str);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM");

            return sdf2.format(date);
        }
	}
	
	public static String toDayMonthYear(String str) throws ParseException {
        if (str == null) {
            return null;
        } else if (str != null && str.isEmpty()) {
            return null;
        } else {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf1.parse(str);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");

            return sdf2.format(date);
        }
	}
	
	public static String toIsoDate(String str) throws ParseException {
		if (str == null) {
			return null;
		} else if (str != null && str.isEmpty()) {
			return null;
		} else {
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
			Date date = sdf1.parse(str);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			
			return sdf2.format(date);
		}
	}

    public static boolean isFutureDate(String date, String dateFormat){
        SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat);
        try {
            // Verifica se a data é posterior a hoje
            if(sdf2.parse(date).after(new Date())) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isValidDate(String date, String pattern){
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        // Strict parsing rejects values such as 31/02/2020 that lenient mode would roll over.
        df.setLenient(false);

        Date parsedDate = null;
        try {
            parsedDate = df.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        Calendar earliestCalendar = Calendar.getInstance();
        // The month is zero-based, so this is 1 January 1900, keeping the current time of day; a
        // date-only value of 01/01/1900 parses to midnight, which is earlier, and is rejected.
        earliestCalendar.set(1900, 0, 1);
        Date earliestDate = earliestCalendar.getTime();

        return !earliestDate.after(parsedDate);
    }
}
