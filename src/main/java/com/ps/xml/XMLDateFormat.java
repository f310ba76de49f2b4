package com.ps.xml;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.TimeZone;

/**
 * xs:dateTime texts. Dates are written in UTC with a trailing "Z", so texts of one form sort in
 * time order.
 */
public class XMLDateFormat {

	private static final String DATETIME = "yyyy-MM-dd'T'HH:mm:ss'Z'"; //$NON-NLS-1$
	private static final String DATETIME_MILLI = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; //$NON-NLS-1$

	/**
	 * E.g. "2026-12-17T05:45:31Z".
	 */
	public static String formatDateTime(Date date) {
		return createFormat(DATETIME).format(date);
	}

	/**
	 * E.g. "2026-12-17T05:45:31.250Z".
	 */
	public static String formatDateTimeWithMilli(Date date) {
		return createFormat(DATETIME_MILLI).format(date);
	}

	/**
	 * Reads an xs:dateTime with or without fraction of a second. Without a zone the text is taken
	 * as local time.
	 */
	public static Date parseDateTime(String text) throws ParseException {
		if (text == null)
			throw new ParseException("null", 0); //$NON-NLS-1$
		try {
			TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parse(text.trim());
			if (t.isSupported(ChronoField.OFFSET_SECONDS))
				return Date.from(Instant.from(t));
			return Date.from(LocalDateTime.from(t).atZone(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			throw new ParseException(e.getMessage(), e.getErrorIndex());
		}
	}

	/**
	 * The xs:dateTime text as a date and time of the default locale and time zone.
	 */
	public static String toLocalDateTime(String text) throws ParseException {
		return DateFormat.getDateTimeInstance().format(parseDateTime(text));
	}

	private static SimpleDateFormat createFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		return format;
	}
}
