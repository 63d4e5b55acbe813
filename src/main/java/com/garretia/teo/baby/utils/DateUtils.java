/*
 * Date helpers for formatting, parsing and duration display, built on SimpleDateFormat with the
 * default locale and on Joda-Time. The SimpleDateFormat parsers log a parse failure and return the
 * current time, while parse lets the Joda exception reach the caller. The minute formatters read
 * their unit labels from string resources through the given Context.
 */
package com.garretia.teo.baby.utils;

import android.content.Context;
import android.util.Log;

import com.garretia.teo.baby.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

public class DateUtils {

    public static String format(Date date, String pattern) {
        // A new formatter is built on each call, so no formatter state is shared between callers.
        SimpleDateFormat sd = new SimpleDateFormat(pattern, java.util.Locale.getDefault());
        return sd.format(date);
    }

    public static Date getDate(String date, String pattern) {
        SimpleDateFormat sd = new SimpleDateFormat(pattern, java.util.Locale.getDefault());

        try {
            return sd.parse(date);
        } catch (ParseException e) {
            Log.e("", e.getMessage(), e);
            // On a parse failure the current time is returned instead of null.
            return new Date();
        }
    }

    public static Date getDate_yyyyMMdd(String date) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd", java.util.Locale.getDefault());
        try {
            return sd.parse(date);
        } catch (ParseException e) {
            Log.e("", e.getMessage(), e);
            return new Date();
        }
    }

    public static String getDatehhmm(Date date) {
        // The pattern gives the locale's AM/PM marker, then the unpadded 12-hour hour and
        // two-digit minutes.
        SimpleDateFormat sd = new SimpleDateFormat("a h:mm", java.util.Locale.getDefault());
        return sd.format(date);
    }

    public static DateTime parse(String date, String parttern) {
        org.joda.time.format.DateTimeFormatter dtf = org.joda.time.format.DateTimeFormat.forPattern(parttern);
        // Joda's parseDateTime throws IllegalArgumentException when the text does not match the
        // pattern.
        return dtf.parseDateTime(date);
    }

    public static String toHourMin(long min, Context context) {

        String hour = context.getString(R.string.timer_hour);
        String min_str = context.getString(R.string.timer_minute);

        // Only values strictly above 60 are split, so 60 prints as 60 minutes; 125 gives 2 hours
        // and 5 minutes, and 120 gives just 2 hours.
        if (min > 60) {
            long qu = min / 60;
            long rm = min % 60;

            if (rm == 0) {
                return String.valueOf(qu) + hour;
            }
            return String.valueOf(qu) + hour + " " + String.valueOf(rm) + min_str;

        }
        return min + min_str;
    }

    public static String toShortHourMin(long min, boolean isWord, Context context) {
        String min_str = context.getString(R.string.timer_minute_small);
        StringBuffer sb = new StringBuffer();

        if (min > 60) {
            long qu = min / 60;
            long rm = min % 60;

            // Above 60 the result is H:MM with no unit label, even when isWord is set, e.g. 125
            // gives "2:05" and 130 gives "2:10".
            if (rm < 10) {
                return String.valueOf(qu) + ":0" + String.valueOf(rm);
            }

            return String.valueOf(qu) + ":" + String.valueOf(rm);
        }

        // Zero or negative minutes are shown as 1.
        if (min <= 0) {
            min = 1;
        }

        sb.append(min);

        if (isWord) {
            sb.append(" ");
            sb.append(min_str);
        }
        return sb.toString();
    }

    public static int getMonthDuration(DateTime from, DateTime to) {

        int dur = 0;
        // Returns 0 unless to is after from. Otherwise counts whole months, so 1 year, 2 months
        // and 10 days gives 12 + 2 = 14, and weeks and days are dropped.
        if (to.isAfter(from)) {
            Interval i = new Interval(from, to);
            Period p = i.toPeriod();

            int y = p.getYears();
            int m = p.getMonths();

            if (y > 0) {
                dur = m + (12 * y);
            } else {
                dur = m;
            }
        }
        return dur;
    }
}
