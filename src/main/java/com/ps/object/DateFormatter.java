package com.ps.object;

import com.ps.xml.XMLDateFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates given as text, e.g. a licence expiry: an xs:dateTime ("2027-01-31T00:00:00Z") or an xs:date
 * ("2027-01-31", midnight local time).
 */
public class DateFormatter {

	/**
	 * False for null, "" and texts that are no such date.
	 */
	public static boolean isDate(String text) {
		return parse(text) != null;
	}

	/**
	 * @return the date, or null if the text is no date
	 */
	public static Calendar getCalendar(String text) {
		Date date = parse(text);
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * The date in the default style of the default locale; a text that is no date is returned
	 * unchanged.
	 */
	public static String format(String text) {
		return format(DateFormat.DEFAULT, text);
	}

	/**
	 * @param style a java.text.DateFormat style, e.g. DateFormat.LONG (1)
	 */
	public static String format(int style, String text) {
		Date date = parse(text);
		if (date == null)
			return text;
		return DateFormat.getDateInstance(style).format(date);
	}

	private static Date parse(String text) {
		if (text == null)
			return null;
		text = text.trim();
		if (text.length() == 0)
			return null;
		try {
			return XMLDateFormat.parseDateTime(text);
		} catch (ParseException e) {
			// not a date and time; try a plain date
		}
		try {
			return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
