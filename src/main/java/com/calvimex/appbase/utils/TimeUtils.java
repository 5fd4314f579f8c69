package com.calvimex.appbase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses times. Dates from the server are "yyyy-MM-dd HH:mm:ss" (shorter forms of it
 * and epoch milliseconds are read too).
 */
public class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String[] SERVER_PATTERNS = {DEFAULT_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};

    public static String getTimeWithTimeMillis(long timeMillis) {
        return getTimeWithTimeMillis(timeMillis, DEFAULT_PATTERN);
    }

    public static String getTimeWithTimeMillis(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    public static String LongToString(long timeMillis, String pattern) {
        return getTimeWithTimeMillis(timeMillis, pattern);
    }

    /**
     * 0 when the text does not match the pattern.
     */
    public static long StringToLong(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * A server date, or null when the text is none of its forms.
     */
    public static Date getDataWithTimeStr(String time) {
        if (time == null || time.trim().isEmpty()) {
            return null;
        }
        time = time.trim();
        if (time.matches("\\d{10,}")) {
            return new Date(Long.parseLong(time));
        }
        for (String pattern : SERVER_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            try {
                return format.parse(time);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * The epoch milliseconds of a server date, 0 when it cannot be read.
     */
    public static long getTimestampFromDateFormat(String time) {
        Date date = getDataWithTimeStr(time);
        return date == null ? 0 : date.getTime();
    }

    /**
     * The day as "yyyyMMdd", e.g. for storage folders.
     */
    public static String getOnlyYYMMDD(long timeMillis) {
        return getTimeWithTimeMillis(timeMillis, "yyyyMMdd");
    }
}
