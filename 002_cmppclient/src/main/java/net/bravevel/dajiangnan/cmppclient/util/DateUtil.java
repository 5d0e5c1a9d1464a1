/*
 * Formats the current time in several layouts in the default time zone, optionally shifted by
 * whole hours, and reformats a short timestamp into a longer one. Each call builds its own
 * SimpleDateFormat, which is not thread-safe, so no formatter is shared between callers.
 */
package net.bravevel.dajiangnan.cmppclient.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    public static String getCurDateTime() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    public static String getCurDateTime_yyyyMMddHHmmss() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    public static String getCurDateTime_MMddHHmmss() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        DateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * @param afterHours 当前时间加afterHours小时
     */
    public static String getCurDateTime_yyMMddHHmmss(int afterHours) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        if (afterHours != 0) {
            // Multiplying by 1000L makes the arithmetic long, so 48 hours adds 172,800,000 ms
            // without int overflow; negative values move backwards, and 0 keeps the time the
            // Calendar already holds.
            cal.setTimeInMillis(System.currentTimeMillis() + afterHours * 1000L * 60 * 60);
        }
        DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    public static String format_date_yyMMddHHmm(String yyMMddHHmm) {
        // Input that cannot be parsed returns this empty string rather than throwing; parsed input
        // always comes out with seconds 00.
        String r = "";
        try {
            Date d = new SimpleDateFormat("yyMMddHHmm").parse(yyMMddHHmm);
            r = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        } catch (ParseException e) {
        }
        return r;
    }
}
