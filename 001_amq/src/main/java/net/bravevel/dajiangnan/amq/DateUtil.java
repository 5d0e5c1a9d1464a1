/*
 * Formats epoch milliseconds as local time with millisecond precision.
 */
package net.bravevel.dajiangnan.amq;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String formatDateString(long l){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(l));
	}
}
