/*
 * Static helpers that convert dates between the app's string patterns: timestamp strings with
 * milliseconds and zone offset, yyyy-MM-dd dates, dd/MM/yyyy and month/year strings, and a
 * day-and-month text built from a string resource. Most methods parse with one SimpleDateFormat
 * and print with another. Every formatter is a local created per call, so none is shared between
 * calls. Several outputs switch between month-first and day-first order by checking whether the
 * device language is English. Parse failures surface as ParseException, except in
 * parseWithPattern, which returns null.
 */
package br.com.ralratro.mobitsplaza.support;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	/**
	 * The output keeps milliseconds and an RFC 822 zone offset in the default time zone, and
	 * parseTimestamp reads the same pattern back.
	 */
	public static String formatTimestamp(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
		return format.format(new Date(timestamp));
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	/**
	 * Parsing starts at the beginning of the string, which must hold yyyy-MM-dd; the result is
	 * printed as MM/dd/yyyy when the device language is English and dd/MM/yyyy otherwise.
	 */
	public static String formatIsoDate(String date) throws ParseException {
		DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date _date = isoFormat.parse(date);

		DateFormat format;
		// Only language codes are compared, so any English country variant also gets month-first
		// order.
		if(Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			format = new SimpleDateFormat("MM/dd/yyyy");
		} else {
			format = new SimpleDateFormat("dd/MM/yyyy");
		}

		return format.format(_date);
	}

	/**
	 * Swaps day and month, turning a dd/MM/yyyy string into MM/dd/yyyy. The parser is lenient, so
	 * an out-of-range day or month rolls into the next month or year instead of failing.
	 */
	public static String toUsDate(String date) throws ParseException {
		SimpleDateFormat format_br = new SimpleDateFormat("dd/MM/yyyy");
		Date retr_date = format_br.parse(date);

		SimpleDateFormat format_us = new SimpleDateFormat("MM/dd/yyyy");
		return format_us.format(retr_date);
	}

	/**
	 * Takes MM/yyyy and keeps only the last two digits of the year, giving MM/yy.
	 */
	public static String toMonthYearShort(String date) throws ParseException {
		SimpleDateFormat format_br = new SimpleDateFormat("MM/yyyy");
		Date retr_date = format_br.parse(date);

		SimpleDateFormat format_us = new SimpleDateFormat("MM/yy");
		return format_us.format(retr_date);
	}

	/**
	 * Takes the same MM/yyyy input and prints it as six digits with no slash, in MMyyyy order.
	 */
	public static String toMonthYearCompact(String date) throws ParseException {
		SimpleDateFormat format_br = new SimpleDateFormat("MM/yyyy");
		Date retr_date = format_br.parse(date);

		SimpleDateFormat format_us = new SimpleDateFormat("MMyyyy");
		return format_us.format(retr_date);
	}

	public static String formatDateTime(String date) throws ParseException {
		// Parsing in Locale.US keeps digits and field symbols independent of the device locale;
		// the parsed instant is then shown in the device's default time zone.
		SimpleDateFormat format_br = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
		Date retr_date = format_br.parse(date);

		SimpleDateFormat format_us = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
		return format_us.format(retr_date);
	}

	public static Date parseTimestamp(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
		return format.parse(date);
	}

	/**
	 * Reads MM/yyyy and returns only the four-digit year.
	 */
	public static String toYear(String date) throws ParseException {
		SimpleDateFormat format_br = new SimpleDateFormat("MM/yyyy");
		Date retr_date = format_br.parse(date);

		SimpleDateFormat format_us = new SimpleDateFormat("yyyy");
		return format_us.format(retr_date);
	}

	/**
	 * Reads MM/yyyy and returns the month with a leading zero, as MM prints it.
	 */
	public static String toMonth(String date) throws ParseException {
		SimpleDateFormat format_br = new SimpleDateFormat("MM/yyyy");
		Date retr_date = format_br.parse(date);

		SimpleDateFormat format_us = new SimpleDateFormat("MM");
		return format_us.format(retr_date);
	}

	/**
	 * Works like formatIsoDate but drops the year, giving MM/dd for English and dd/MM otherwise.
	 */
	public static String toDayMonth(String date) throws ParseException {
		SimpleDateFormat format_br = new SimpleDateFormat("yyyy-MM-dd");
		Date retr_date = format_br.parse(date);

		DateFormat format;
		if(Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			format = new SimpleDateFormat("MM/dd");
		} else {
			format = new SimpleDateFormat("dd/MM");
		}

		return format.format(retr_date);
	}

	/**
	 * newFormat can be any SimpleDateFormat pattern; an invalid pattern throws
	 * IllegalArgumentException from the constructor, not ParseException.
	 */
	public static String reformatDate(String date, String newFormat) throws ParseException {
		SimpleDateFormat format_br = new SimpleDateFormat("yyyy-MM-dd");
		Date retr_date = format_br.parse(date);

		SimpleDateFormat format_us = new SimpleDateFormat(newFormat);
		return format_us.format(retr_date);
	}

	public static String formatWithPattern(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseWithPattern(String dateString, String format) {

		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		// Strict parsing rejects values such as month 13 instead of rolling them over. Any parse
		// failure is logged and null is returned, so callers must check for null.
		sdf.setLenient(false);
		Date date = null;

		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String formatDateTimeMinutes(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
	}

	/**
	 * Reads yyyy-MM-dd HH:mm and hands the Date to formatDateTimeMinutes, which prints it as
	 * dd/MM/yyyy HH:mm.
	 */
	public static String reformatDateTime(String datetime) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date retr_date = format.parse(datetime);

		return formatDateTimeMinutes(retr_date);
	}

	public static String formatLongDate(Context context, Date date) {

		Calendar c = Calendar.getInstance();
		c.setTime(date);

		Locale locale;
		// An English device language picks English month names; every other language gets
		// Brazilian Portuguese ones.
		if(Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			locale = Locale.ENGLISH;
		} else {
			locale = new Locale("pt", "BR");
		}

		// The day is passed without zero padding, and day and month become the two format
		// arguments of the data_extenso string.
		int day = c.get(Calendar.DAY_OF_MONTH);
		String month = c.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
		return context.getString(R.string.data_extenso, String.valueOf(day), month);
	}
}
