/*
 * One week row of a month: the inherited date plus its place in the month, first and last dates
 * and timestamps, and its CalendarDay list.
 */
package com.prinolor.android.teamie.data.entity

import java.util.ArrayList
import java.util.Date

/**
 * 描述日历月中每周的实体类
 */
open class CalendarWeek(cDate: Date, cYear: Int, cMonth: Int, num: Int) : CalendarDate(cDate, cYear, cMonth) {

    // 该周是月中的第几周
    var weekOfMonth: Int = 0
    // 该周的第一天
    var firstDateOfWeek: Date? = null
    // 该周的最后一天
    var lastDateOfWeek: Date? = null
    // 该周的第一天时间戳
    var firstTimeIntervalOfWeek: Long? = null
    // 该周的最后一天时间戳
    var lastTimeIntervalOfWeek: Long? = null
    // 该周的Day
    var daysList: ArrayList<CalendarDay> = ArrayList()

    /**
     * weekOfMonth comes from num; the bounds stay null and daysList empty until set.
     */
    init {
        weekOfMonth = num
    }
}
