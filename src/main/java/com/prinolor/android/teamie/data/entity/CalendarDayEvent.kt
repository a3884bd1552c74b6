/*
 * An event shown on a calendar day, by id and time span; eventType tells a real event from a "more
 * events" placeholder.
 */
package com.prinolor.android.teamie.data.entity

import java.io.Serializable

/**
 * 日历中某一天所显示的事件
 */
data class CalendarDayEvent(var eventId: Int, var begin: Long, var end: Long, var eventType: Int = 0, var invisibleEventCount: Int = 0) : Serializable {

    /**
     * Not a constructor property, so data-class equality and copy ignore it.
     */
    var calendarDay: CalendarDay? = null

    companion object {
        // 标识该 CalendarDayEvent是纯粹显示事件
        const val VISIBLE_EVENT = 0
        // 标识该 CalendarDayEvent只是显示 " more events "
        const val MORE_EVENT = 1
    }
}
