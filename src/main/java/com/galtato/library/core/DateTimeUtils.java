package com.galtato.library.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is used to perform date related tasks: parsing ISO style date
 * strings and formatting timestamps.
 *
 */

public class DateTimeUtils {
    private static final String[] isoServerSendList;
    private static String DATETIME_YY_MM_DD_FORMAT = "yyyy-MM-dd";

    private static String DATETIME_HH_MM_SS = "HH:mm:ss";
    private static String DATETIME_MILISECOND = "HH:mm:ss.SSS";
    private static String DATETIME_HH_MM = "HH:mm";

    /**
     * Order matters: parse(String) stops once the pattern is satisfied and ignores trailing text,
     * so longer patterns come first, or "HH:mm" would accept "10:15:30" and drop the seconds.
     */
    private static final String[] isoFormat = {
            DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_MILISECOND + "'Z'",
            DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_HH_MM_SS + "'Z'",
            DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_HH_MM + "'Z'",
            DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_MILISECOND,
            DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_HH_MM_SS,
            DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_HH_MM,
            DATETIME_YY_MM_DD_FORMAT + " " + DATETIME_MILISECOND,
            DATETIME_YY_MM_DD_FORMAT + " " + DATETIME_HH_MM_SS,
    };


    static {
        isoServerSendList = new String[3];
        isoServerSendList[0] = DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_HH_MM_SS
                + "'Z'";
        isoServerSendList[1] = DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_HH_MM
                + "'Z'";
        isoServerSendList[2] = DATETIME_YY_MM_DD_FORMAT + "'T'" + DATETIME_MILISECOND
                + "'Z'";
    }

    // Tries each known format in turn; returns null if none matches.
    public static Date parseDateTime(String from) throws ParseException {
        Date date = null;
        int i = 0;
        while (i < isoFormat.length) {
            // A new formatter on each attempt, because SimpleDateFormat keeps mutable state and is
            // not thread-safe.
            SimpleDateFormat provider = new SimpleDateFormat(isoFormat[i]);
            // A trailing 'Z' marks the time as UTC; the other forms are read in the device's zone.
            if (isoFormat[i].endsWith("'Z'"))
                provider.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date = provider.parse(from);
                return date;
            } catch (ParseException e) {
                i++;
                continue;
            }
        }
        return date;
    }

    public static String getCurrentTimeUtc() {
        // Date and time are joined with no separator, giving the form "yyyy-MM-ddHH:mm:ss".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATETIME_YY_MM_DD_FORMAT + DATETIME_HH_MM_SS);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date dt = new Date();
        return simpleDateFormat.format(dt);
    }

    /**
     * Always formats with the seconds pattern in slot 0, in UTC as its 'Z' says; a null tmStamp
     * throws NullPointerException on unboxing.
     */
    public static String parseTimeStamp(Long tmStamp) {
        String timeStamp = null;
        if (isoServerSendList.length > 0) {
            SimpleDateFormat provider = new SimpleDateFormat(isoServerSendList[0]);
            provider.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(tmStamp);
            timeStamp = provider.format(date);
        }
        return timeStamp;
    }
}
