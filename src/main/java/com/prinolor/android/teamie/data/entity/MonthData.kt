/*
 * Pairs one calendar day with the list of its events.
 */
package com.prinolor.android.teamie.data.entity

data class MonthData(
    var calendarDay: CalendarDay,
    var calendarDayEventList: List<CalendarDayEvent>
)
