/*
 * Serializable base of the day, week and month entities: a date plus its year and month.
 */
package com.prinolor.android.teamie.data.entity

import java.io.Serializable
import java.util.Date

/**
 * 描述日历日期的 实体类
 */
open class CalendarDate(cDate: Date, cYear: Int, cMonth: Int) : Serializable {

    // 日期
    var date: Date = cDate
    // 年
    var year: Int = cYear
    // 月
    var month: Int = cMonth

    // 获得年 + 月
    fun getYearMonthString(): String {
        // Unpadded: 2000 and 1 give "20001".
        return year.toString() + month.toString()
    }

    // 获得年 - 月
    fun getYearMonthKey(): String {
        // Month zero-padded: 2000 and 1 give "2000-01".
        return year.toString() + "-" + if (month < 10) "0$month" else "$month"
    }
}
