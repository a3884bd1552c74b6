/*
 * Builds and caches month grids for a calendar view, plus helpers for day bounds and month
 * offsets. prepare loads the localized year, month and day suffixes, today's date, the label order
 * chosen by language and the stored first weekday into shared state. getCalendarMonth calls
 * prepare first, then lays out whole weeks from the week containing the given date, cached in
 * calendarMonthMap by a yyyyMM key. All date math goes through the one shared mCalendar, so
 * getDate, beginOfDay, endOfDay and the grid builder each move it, and a caller must read a result
 * before the next call.
 */
package com.prinolor.android.teamie.utils

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.CalendarDay
import com.prinolor.android.teamie.data.entity.CalendarMonth
import com.prinolor.android.teamie.data.entity.CalendarWeek
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CalendarUtils {

    private lateinit var yearStr: String
    private lateinit var monthStr: String
    private lateinit var dayStr: String

    private var todayDateStr: String? = null
    var todayDayStr: String? = null
    /**
     * True only when the app language is "en"; labels then read like "Mar 2023" rather than year,
     * yearStr, month, monthStr.
     */
    private var monthAtFirstComponent = false

    val yyyyMDateFormat = SimpleDateFormat("yyyy-M")
    val yyyyMMDateFormat = SimpleDateFormat("yyyy-MM")
    val yyyy_MM_ddDateFormat = SimpleDateFormat("yyyy-MM-dd")
    val yyyy_MM_dd_HH_mmDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    val yyyyMMddHHmmDateFormat = SimpleDateFormat("yyyyMMddHHmm")
    val yyyyMMddDateFormat = SimpleDateFormat("yyyyMMdd")
    val repeatCalculator_yyyyMMddDateFormat = SimpleDateFormat("yyyyMMdd")
    val MDDateFormat = SimpleDateFormat("M-d")
    val DDateFormat = SimpleDateFormat("d")
    val HH_mmDateFormat = SimpleDateFormat("HH:mm")
    val localFullDateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())
    private val monthStrList: MutableList<String> = ArrayList()
    /**
     * Seven weekday names, ordered from the configured first day of the week.
     */
    private val weekdayStrList = mutableListOf<String>()
    /**
     * Shared by every method; prepare sets its firstDayOfWeek, which decides where each grid row
     * starts.
     */
    val mCalendar = Calendar.getInstance()
    val helperCalendar = Calendar.getInstance()

    /**
     * key: yyyyMM   如：202303
     */
    val calendarMonthMap = HashMap<String, CalendarMonth>()

    /**
     * On the first call, or when the date has changed, today's strings are reset and
     * calendarMonthMap is cleared, so cached days do not keep a stale today flag.
     */
    fun prepare(context: Context) {
        yearStr = context.getString(R.string.year_str)
        monthStr = context.getString(R.string.month_str)
        dayStr = context.getString(R.string.day_str)

        val mCurrentDate = Date()
        val today = yyyyMMddDateFormat.format(mCurrentDate)
        if (todayDateStr == null || !todayDateStr.equals(today)) {
            todayDateStr = today
            todayDayStr = DDateFormat.format(mCurrentDate)
            calendarMonthMap.clear()
        }

        // 判断当前语言是否是英文
        val currentLanguage = AppManager.appLanguage
        if (currentLanguage == "en"){
            monthAtFirstComponent = true
            // Filled once; the English names stay if the language later changes, because only
            // monthAtFirstComponent is switched.
            if (monthStrList.isEmpty()){
                monthStrList.addAll(
                    listOf(
                        "January",
                        "February",
                        "March",
                        "April",
                        "May",
                        "June",
                        "July",
                        "August",
                        "September",
                        "October",
                        "November",
                        "December"
                    )
                )
            }
        } else {
            monthAtFirstComponent = false
        }

        // The first weekday is stored as the string form of a Calendar day constant, e.g. "1" for
        // SUNDAY; an empty value means it was never set, so SUNDAY is saved as the default.
        var firstDayOfWeek = SPUtils.getInstance(AppManager.appCache).getString("firstDayOfWeek")
        if (StringUtils.isEmpty(firstDayOfWeek)){
            // 默认 weekday 的第一天是周日
            firstDayOfWeek = Calendar.SUNDAY.toString()
            SPUtils.getInstance(AppManager.appCache).put("firstDayOfWeek", firstDayOfWeek)
        }
        // 设置 week 的第一天
        mCalendar.firstDayOfWeek = firstDayOfWeek.toInt()

        // The list is rebuilt only when its first name differs from the configured first day.
        val firstWeekdayStr = weekdayStrList.getOrNull(0) ?: ""
        if (mCalendar.firstDayOfWeek == Calendar.SUNDAY){
            if (firstWeekdayStr != context.getString(R.string.sunday)){
                weekdayStrList.clear()
                weekdayStrList.add(context.getString(R.string.sunday))
                weekdayStrList.add(context.getString(R.string.monday))
                weekdayStrList.add(context.getString(R.string.tuesday))
                weekdayStrList.add(context.getString(R.string.wednesday))
                weekdayStrList.add(context.getString(R.string.thursday))
                weekdayStrList.add(context.getString(R.string.friday))
                weekdayStrList.add(context.getString(R.string.saturday))
            }
        } else {
            // Any stored value other than SUNDAY, not only MONDAY, gives a Monday-first list.
            if (firstWeekdayStr != context.getString(R.string.monday)){
                weekdayStrList.clear()
                weekdayStrList.add(context.getString(R.string.monday))
                weekdayStrList.add(context.getString(R.string.tuesday))
                weekdayStrList.add(context.getString(R.string.wednesday))
                weekdayStrList.add(context.getString(R.string.thursday))
                weekdayStrList.add(context.getString(R.string.friday))
                weekdayStrList.add(context.getString(R.string.saturday))
                weekdayStrList.add(context.getString(R.string.sunday))
            }
        }
    }

    /**
     * Counts the week rows the date's month spans under mCalendar's first-weekday and minimal-days
     * settings; e.g. with Sunday first and a one-day minimum, a 31-day month starting on Saturday
     * spans 6 rows.
     */
    private fun getWeekNumOfMonth(month: Date): Int {
        mCalendar.time = month
        return mCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
    }

    /**
     * Returns the cached month for the date's yyyyMM key and builds it only on a miss; the grid
     * has weeks × 7 consecutive days starting at the first weekday on or before the given date, so
     * days of the neighbouring months fill the edges.
     */
    private fun getCalendarMonth(context: Context, date: Date): CalendarMonth {
        prepare(context)

        // yyyy-MM pads the month, e.g. March 2023 gives "2023-03" and key "202303"; the parts are
        // turned into Int to drop that padding.
        val dateStr = yyyyMMDateFormat.format(date)
        val key = dateStr.replace("-", "")
        var calendarMonth = calendarMonthMap[key]
        if (calendarMonth == null) {
            val strArray = dateStr.split("-")
            val year = strArray[0].toInt()
            val month = strArray[1].toInt()
            val weeksOfMonth = getWeekNumOfMonth(date)
            calendarMonth = CalendarMonth(date, year, month, weeksOfMonth)
            calendarMonthMap[key] = calendarMonth
            calendarMonth.yearMonthStr = key
            if (monthAtFirstComponent){
                // Uses the first three letters, e.g. month 3 gives "Mar 2023" and shortMonth
                // "Mar".
                calendarMonth.yearMonthDescStr = "${monthStrList[strArray[1].toInt() - 1].substring(0,3)} ${strArray[0].toInt()}"
                calendarMonth.shortMonth = monthStrList[strArray[1].toInt() - 1].substring(0,3)
            } else {
                // E.g. "2023" + yearStr + "3" + monthStr, built from the localized suffixes.
                calendarMonth.yearMonthDescStr = "${strArray[0]}$yearStr${strArray[1].toInt()}$monthStr"
                calendarMonth.shortMonth = "${strArray[1].toInt()}$monthStr"
            }
            // 建立日历月集合
            mCalendar.time = date
            // Moves back to the configured first weekday of the week holding the date; this
            // becomes the grid's first cell.
            mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar.firstDayOfWeek)
            // 时分秒清零，从当天 0 点开始
            mCalendar.set(Calendar.HOUR_OF_DAY, 0)
            mCalendar.set(Calendar.MINUTE, 0)
            mCalendar.set(Calendar.SECOND, 0)
            mCalendar.set(Calendar.MILLISECOND, 0)
            var tempDate = mCalendar.time
            // Each pass builds one row, and tempDate is that row's first day at midnight.
            for (i in 0 until calendarMonth.weeks) {
                val calendarWeek = CalendarWeek(
                    tempDate,
                    strArray[0].toInt(),
                    strArray[1].toInt(),
                    i
                )
                calendarMonth.weeksList.add(calendarWeek)
                if (i == 0) {   // 按视图展示的第一天，而不是自然月原始数据的第一天
                    calendarMonth.beginTimeIntervalOfMonthView = tempDate.time

                }
                calendarWeek.firstDateOfWeek = tempDate

                for (j in 0 until 7) {  // 从一周的第一天起的 7 天
                    // Each day is offset from the row start rather than chained from the previous
                    // day, and mCalendar is reset here because computing end below moves it one
                    // day ahead.
                    mCalendar.time = tempDate
                    mCalendar.add(Calendar.DATE, j)
                    val realMomentDate = mCalendar.time
                    val arr = yyyy_MM_ddDateFormat.format(realMomentDate).split("-")
                    val calendarDay = CalendarDay(
                        realMomentDate,
                        arr[0].toInt(),
                        arr[1].toInt(),
                        arr[2].toInt()
                    )
                    // The day runs from its own midnight to the next one, so a day with a
                    // daylight-saving change is 23 or 25 hours long.
                    calendarDay.begin = realMomentDate.time // 获取开始的时间
                    mCalendar.add(Calendar.DATE, 1)
                    calendarDay.end = mCalendar.timeInMillis // 获取结束的时间
                    calendarDay.dayStr = DDateFormat.format(realMomentDate)
                    calendarDay.dateStr = arr[0] + arr[1] + arr[2]
                    // Only the day equal to the date captured by prepare is flagged as today.
                    if (calendarDay.dateStr.equals(todayDateStr)) calendarDay.today = true
                    calendarDay.dateDetailStr = localFullDateFormat.format(realMomentDate)
                    calendarWeek.daysList.add(calendarDay)
                    if (j == 6) {   // 每星期的最后一天
                        calendarWeek.lastDateOfWeek = realMomentDate
                        if (i == calendarMonth.weeks - 1) {  // 按视图展示的最后一天，而不是自然月原始数据的最后一天
                            // The view range ends at the midnight after the last cell, so this
                            // bound is exclusive.
                            calendarMonth.endTimeIntervalOfMonthView = calendarDay.end
                        }
                    }
                }
                // The next row start is recomputed from tempDate, because the inner loop left
                // mCalendar on a later day.
                mCalendar.time = tempDate
                mCalendar.add(Calendar.DATE, 7)
                tempDate = mCalendar.time
            }
        }
        return calendarMonth
    }

    /**
     * Repeat calls for the same month return the same cached instance.
     */
    fun getMonthData(context: Context, date: Date): CalendarMonth {
        return getCalendarMonth(context, date)
    }

    /**
     * Joins id, display name and raw offset in milliseconds with "/"; the raw offset ignores
     * daylight saving, e.g. "Asia/Shanghai/China Standard Time/28800000".
     */
    fun getTimeZone(): String {
        val timeZone = mCalendar.timeZone
        return timeZone.id + "/" + timeZone.displayName + "/" + timeZone.rawOffset
    }

    val currentDate: Date
        get() {
            // Cloning leaves mCalendar unchanged. The result is day 1 of this month.
            val calendar = mCalendar.clone() as Calendar
            // The current time of day is kept; only the day field is changed.
            calendar.time = Date()
            calendar[Calendar.DATE] = 1
            return calendar.time
        }

    /**
     * Shifts by num months and clamps the day where needed, e.g. Jan 31 plus 1 gives the last day
     * of February.
     */
    fun getDate(date: Date, num: Int): Date {
        mCalendar.clear()
        mCalendar.time = date
        mCalendar.add(Calendar.MONTH, num)
        return mCalendar.time
    }

    /**
     * @param dateStr yyyy-MM-dd HH:mm:ss
     */
    @Throws(ParseException::class)
    fun getOneDayStartOrEndTime(dateStr: String): Long {
        // Parsed in the default time zone, so the result is the epoch millis of that local time;
        // text in another format throws ParseException.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateStr)
        return date.time
    }

    /**
     * Local midnight that starts the day containing the given millis.
     */
    fun beginOfDay(day: Long): Long {
        mCalendar.time = Date(day)
        mCalendar[Calendar.HOUR_OF_DAY] = 0
        mCalendar[Calendar.MINUTE] = 0
        mCalendar[Calendar.SECOND] = 0
        mCalendar[Calendar.MILLISECOND] = 0
        return mCalendar.timeInMillis
    }

    /**
     * Last millisecond of the same local day; unlike CalendarDay.end, this bound is inclusive.
     */
    fun endOfDay(day: Long): Long {
        mCalendar.time = Date(day)
        mCalendar[Calendar.HOUR_OF_DAY] = 23
        mCalendar[Calendar.MINUTE] = 59
        mCalendar[Calendar.SECOND] = 59
        mCalendar[Calendar.MILLISECOND] = 999
        return mCalendar.timeInMillis
    }

}
