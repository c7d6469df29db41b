/*
 * Formats dates in one ISO 8601 layout and reads text in any of several layouts; a new
 * SimpleDateFormat is made on each call, so nothing is shared between threads.
 */
package es.daltatra.common.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the messages carry them.
 */
public final class DateUtils {

	/**
	 * XXX writes the offset as +01:00, or as Z at zero offset.
	 */
	private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	/**
	 * Patterns tried in order by parseUnknownDateFormat; the first that reads the whole text wins.
	 */
	private static final String[] PATTERNS = { ISO8601, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy" };

	private DateUtils() {
	}

	public static String parseISO8601(Date date) {
		return new SimpleDateFormat(ISO8601).format(date);
	}

	public static Date parseUnknownDateFormat(String text) throws ParseException {
		if (text != null) {
			for (String pattern : PATTERNS) {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them over.
				format.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				Date date = format.parse(text.trim(), position);
				// The whole trimmed text must be consumed, otherwise a shorter pattern such as
				// dd/MM/yyyy could accept just the date part of a text that carries a time.
				if (date != null && position.getIndex() == text.trim().length()) {
					return date;
				}
			}
		}
		// Also reached when the text is null.
		throw new ParseException("Formato de fecha desconocido: " + text, 0);
	}
}
