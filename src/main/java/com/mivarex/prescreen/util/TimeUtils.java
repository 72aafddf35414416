/*
 * Converts epoch millisecond timestamps to day boundaries in the device's default time zone,
 * formats byte counts as decimal megabytes or gigabytes, and turns millisecond durations into
 * minute counts or localized usage strings read from app resources. Every method is static and
 * keeps no state, so calls can come in any order.
 */
package com.mivarex.prescreen.util;

import android.content.Context;

import com.mivarex.prescreen.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {
    /**
     * Returns local midnight of the day holding the timestamp by zeroing hour, minute, second and
     * millisecond on a default-zone Calendar.
     */
    public static  long getStartTimeOfDay(long timeStamps){
        Calendar caledr=Calendar.getInstance();
        caledr.setTimeInMillis(timeStamps);
        caledr.set(Calendar.HOUR_OF_DAY,0);
        caledr.set(Calendar.MINUTE,0);
        caledr.set(Calendar.SECOND,0);
        caledr.set(Calendar.MILLISECOND,0);
        return caledr.getTimeInMillis();
    }

    public static  long getoneWeekAgoTimestamp(long timeStamps){
        Calendar caledr=Calendar.getInstance();
        caledr.setTimeInMillis(timeStamps);
        // Steps back six days, so this midnight plus the current day spans seven calendar days;
        // the lenient Calendar carries into the prior year, so day 3 becomes day -3 and resolves
        // to late December.
        caledr.set(Calendar.DAY_OF_YEAR,caledr.get(Calendar.DAY_OF_YEAR)-6);
        caledr.set(Calendar.HOUR_OF_DAY,0);
        caledr.set(Calendar.MINUTE,0);
        caledr.set(Calendar.SECOND,0);
        caledr.set(Calendar.MILLISECOND,0);
        return caledr.getTimeInMillis();
    }

    public static String getBytesString(long bytes) {
        // Divides by one million and keeps one decimal, with Locale.CHINA fixing a dot as
        // separator, so 2,500,000 gives "2.5".
        return String.format(Locale.CHINA, "%.1f", (float) bytes / 1000000);
    }

    public static String getBytesString(Context context, long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Decimal MB and GB. GB is used only from one whole GB upward:
        // 1,500,000,000 gives "1.50GB", 999,000,000 gives "999.00MB".
        float megabytes = bytes / 1000000.0f;
        float gigabytes = megabytes / 1000;
        int wholeGigabytes = (int) gigabytes;
        String gbText = df.format(gigabytes) + "GB";
        String mbText = df.format(megabytes) + "MB";
        if (wholeGigabytes > 0) {
            return gbText;
        }
        return mbText;
    }

    public static int getFormatTime(long millis) {
        int remain = (int) (millis % 60000);
        int format = (int) (millis / 60000);
        // Rounds up to whole minutes: 60,000 gives 1, 60,001 gives 2 and 0 gives 0.
        return remain > 0 ? format+1 : format;
    }

    public static String getFormatTimeByMinute(Context context, long millis) {
        // Example: 3,900,000 ms is 3,900 s and 65 minutes, so hour is 1 and the hours string gets
        // 1 and 5.
        int second = (int) millis / 1000;
        int min = second / 60;
        int hour = min / 60;
        String format;
        if (hour > 0) {
            // minutes left over after the full hours
            min = min % 60;
            if (min == 0) {
                format = context.getResources().getString(R.string.game_statistics_use_time_hour, hour);
            } else {
                format = context.getResources().getString(R.string.game_statistics_use_time_hours, hour, min);
            }
        } else if (second > 0 && min <= 0) {
            return context.getResources().getString(R.string.game_statistics_less_then_one_minute);
        } else {
            format = context.getResources().getString(R.string.game_statistics_use_time, min);
        }
        return format;
    }

    public static String getFormatGameTime(long millis) {
        int remain = (int) (millis % 60000);
        int format = (int) (millis / 60000);
        // Truncates to whole minutes and shows "<1" below one minute, so 59,999 gives "<1" and
        // 119,999 gives "1".
        return format > 0 ? String.valueOf(format) : "<1";
    }
}
