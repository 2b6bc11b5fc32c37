package com.telsavio.gridview.library.utilities;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SimpleDateFormat wrappers. Machine formats (e.g. "yyyyMMdd") use Locale.US so digits stay ASCII.
 */
public class DateUtils {

	private static final String TAG = "DateUtils";
	private static final String ISSUE_PATTERN = "yyyyMMdd";

	/**
	 * Now, in the given pattern.
	 */
	public static String formatDateByPattern(String pattern) {
		return formatDateByPattern(new Date(), pattern);
	}

	public static String formatDateByPattern(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * The date written in the given pattern, or null when it does not parse.
	 */
	public static Date getDateFromStringByPatter(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date);
		} catch (ParseException e) {
			Log.d(TAG, "cannot parse " + date + " as " + pattern);
			return null;
		}
	}

	/**
	 * An issue date (yyyyMMdd) for display in the paper's language: in dateFormat (a
	 * SimpleDateFormat pattern) when one is given and valid, else the language's long date; with
	 * showWeekDay the day name comes first. An issue that does not parse is returned as it is.
	 */
	public static String formatDateAndDisplay(String issue, String language, String dateFormat, boolean showWeekDay) {
		Date date = getDateFromStringByPatter(issue, ISSUE_PATTERN);
		if (date == null) {
			return issue;
		}
		Locale locale = getLocale(language);
		String text;
		try {
			text = StringUtils.isStringNullOrEmpty(dateFormat) ? DateFormat.getDateInstance(DateFormat.LONG, locale).format(date)
					: new SimpleDateFormat(dateFormat, locale).format(date);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "invalid date format " + dateFormat);
			text = DateFormat.getDateInstance(DateFormat.LONG, locale).format(date);
		}
		if (showWeekDay) {
			text = new SimpleDateFormat("EEEE", locale).format(date) + ", " + text;
		}
		return text;
	}

	/**
	 * Locale for the language names the server sends (English, Italian, German, French, Dutch,
	 * Spanish); the device's locale for any other.
	 */
	private static Locale getLocale(String language) {
		if ("English".equalsIgnoreCase(language)) {
			return Locale.ENGLISH;
		} else if ("Italian".equalsIgnoreCase(language)) {
			return Locale.ITALIAN;
		} else if ("German".equalsIgnoreCase(language)) {
			return Locale.GERMAN;
		} else if ("French".equalsIgnoreCase(language)) {
			return Locale.FRENCH;
		} else if ("Dutch".equalsIgnoreCase(language)) {
			return new Locale("nl");
		} else if ("Spanish".equalsIgnoreCase(language)) {
			return new Locale("es");
		}
		return Locale.getDefault();
	}
}
