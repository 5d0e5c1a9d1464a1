// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatted dates.
 */
public class DateUtil {

	public static String getCurDateTimeFormat(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String afterNMinutesDate(String date, int minutes, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(format.parse(date).getTime() + minutes * 60000L));
	}
}
