/*
 * Formats epoch milliseconds as text with a caller-supplied pattern and builds Calendars from
 * them, using Locale.CHINA and the default time zone.
 */
package com.mivarex.appupdate.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 主要功能：1. 将时间戳转化成特定格式
 *          2. 获取日历
 */

object TimeUtils {


    fun parseFormatted(millis: Long?, pattern: String): String {

        if (millis == null){
            return ""
        }

        // A new SimpleDateFormat is built per call, so no formatter instance is shared between
        // threads.
        return millis2String(millis, SimpleDateFormat(pattern, Locale.CHINA))
    }

    fun millis2String(millis: Long, format: DateFormat): String {

        return format.format(Date(millis))

    }


    fun getCalendar(millis: Long): Calendar{

        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.timeInMillis = millis

        return calendar
    }


}
