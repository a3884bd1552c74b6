/*
 * A month in the calendar: the inherited date plus its week count, CalendarWeek list, display
 * strings and month-view time bounds.
 */
package com.prinolor.android.teamie.data.entity

import java.util.ArrayList
import java.util.Date

/**
 * 描述日历月的 实体类
 */
open class CalendarMonth(cDate: Date, cYear: Int, cMonth: Int, numOfWeeks: Int) : CalendarDate(cDate, cYear, cMonth) {

    // 月份缩写
    var shortMonth: String? = null
    // 2000年1月
    var yearMonthStr: String = ""
    // Jan 2000
    var yearMonthDescStr: String = ""
    // 月视图中的开始时间戳
    var beginTimeIntervalOfMonthView: Long = 0
    // 月视图中的结束时间戳
    var endTimeIntervalOfMonthView: Long = 0
    // 月中有多少周
    var weeks: Int = 0
    // 月中的周
    var weeksList: ArrayList<CalendarWeek> = ArrayList()

    /**
     * weeks comes from numOfWeeks; weeksList starts empty, so their sizes may differ.
     */
    init {
        weeks = numOfWeeks
    }
}
