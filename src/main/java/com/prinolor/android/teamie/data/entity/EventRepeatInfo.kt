/*
 * Holds a schedule's repeat rule and its daily visible time window. resetTimeInterval turns the
 * "h:mm~h:mm" text in dayTime into millisecond offsets from midnight.
 */
package com.prinolor.android.teamie.data.entity

import com.blankj.utilcode.util.StringUtils

data class EventRepeatInfo(
    /** 1: 只做普通日程 2:每天 3:每周 4:每月 5:每年 **/
    var type: Int,
    /** 重复频率 每2周/每3天**/
    var frequency: Int,
    /** 1 星期一 ... 7 星期日**/
    var dayOfWeek: Int?,
    /** 1 ~ 31 号 -1: 最后一天**/
    var dayOfMonth: Int?,
    /** xx-xx MM-dd**/
    var dayOfYear: String?,
    /** hh:mm~hh:mm 8:00 ~19:00 一天时间段**/
    var dayTime: String?,
    /** 这周这天不显示/time 日程date时间**/
    var exceptionTimes: MutableSet<Long>,
    /** 时区描述 **/
    var timeZoneDesStr: String,
    /** 时区 Asia/Shanghai **/
    var timeZoneStr: String,
) {
    /**
     * Offsets from midnight in milliseconds. The defaults cover the whole day, ending at 86399999,
     * one millisecond before midnight.
     */
    var dayBeginTimeInterval: Long = 0
    var dayEndTimeInterval: Long = 1000 * 60 * 60 * 24 - 1

    /**
     * Does nothing when dayTime is empty or null, so earlier offsets stay. For example,
     * "8:00~19:00" sets begin to 28800000 and end to 68400000.
     */
    fun resetTimeInterval() {
        if (!StringUtils.isEmpty(dayTime)) {
            // If there is no "~", first and last are the same piece, so begin equals end.
            val timeIntervalArr =  dayTime!!.split("~")
            val beginTime = timeIntervalArr.first()
            val endTime = timeIntervalArr.last()

            val beginHour: Int
            val beginMin: Int
            var arr = beginTime.split(":")
            beginHour = arr.first().toInt()
            beginMin = arr.last().toInt()

            val endHour: Int
            val endMin: Int
            arr = endTime.split(":")
            endHour = arr.first().toInt()
            endMin = arr.last().toInt()

            dayBeginTimeInterval = (beginHour * 3600000 + beginMin * 60000).toLong()
            dayEndTimeInterval = (endHour * 3600000 + endMin * 60000).toLong()
        }
    }
}
