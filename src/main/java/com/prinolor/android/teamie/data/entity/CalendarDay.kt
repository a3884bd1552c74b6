/*
 * One day cell of a month view: the inherited date plus the day number, millisecond bounds,
 * display strings and a today flag.
 */
package com.prinolor.android.teamie.data.entity

import java.util.Date

/**
 * 描述月视图中 具体某一天 的实体类
 */
open class CalendarDay(cDate: Date, cYear: Int, cMonth: Int, cDay: Int) : CalendarDate(cDate, cYear, cMonth) {

    // 该日期所在天的开始时间的毫秒数
    var begin: Long = 0
    // 该日期所在天的结束时间的毫秒数
    var end: Long = 0
    // 日期
    var day: Int = 0
    // 日期字符串
    var dateStr: String? = null
    // 日期详细字符串
    var dateDetailStr: String? = null
    // 星期几字符串
    var dayStr: String? = null
    // 该日期是不是今天
    var today: Boolean = false

    /**
     * Only day is set here; the other fields keep their defaults until set.
     */
    init {
        day = cDay
    }

}
