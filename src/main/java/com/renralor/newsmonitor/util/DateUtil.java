package com.renralor.newsmonitor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Start dates for previews, as yyyy-MM-dd.
 */
public class DateUtil {

	private static String format(int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(field, amount);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	public static String get3MonthAgoDate() {
		return format(Calendar.MONTH, -3);
	}

	public static String get1YearAgoDate() {
		return format(Calendar.YEAR, -1);
	}
}
