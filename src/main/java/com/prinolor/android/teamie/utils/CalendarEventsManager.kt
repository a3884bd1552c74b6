/*
 * Builds a per-month cache of calendar event slices for the month view. fetchEventsForMonthView
 * loads the events in the view's time range and keeps those in the user's current groups. It files
 * CalendarDayEvent entries in yearMonth_day_dayEvents_map, keyed first by yearMonthStr and then by
 * dateStr. Each kept Event is also stored by id in eventId_event_map, which
 * eventWithCalendarDayEvent reads to get the full event back from a slice.
 */
package com.prinolor.android.teamie.utils

import com.blankj.utilcode.util.CollectionUtils
import com.prinolor.android.teamie.data.db.DBManager
import com.prinolor.android.teamie.data.entity.CalendarDayEvent
import com.prinolor.android.teamie.data.entity.CalendarMonth
import com.prinolor.android.teamie.data.entity.Event

object CalendarEventsManager {
    var yearMonth_day_dayEvents_map: MutableMap<String, MutableMap<String, MutableList<CalendarDayEvent>>> = LinkedHashMap()
    var eventId_event_map: MutableMap<Int, Event> = LinkedHashMap()

    /**
     * Returns null for an id that was never fetched. Entries in eventId_event_map are added or
     * replaced but never removed here.
     */
    fun eventWithCalendarDayEvent(dayEvent: CalendarDayEvent): Event? {
        return eventId_event_map[dayEvent.eventId]
    }

    /**
     * The old month entry is dropped first. If the query returns nothing, the month ends up with
     * no entry rather than stale data; with no user set the month is still stored, but as an empty
     * map.
     */
    fun fetchEventsForMonthView(month: CalendarMonth) {
        yearMonth_day_dayEvents_map.remove(month.yearMonthStr)

        val events = DBManager.getEventsWithRange(month.beginTimeIntervalOfMonthView, month.endTimeIntervalOfMonthView)
        if (events.isNotEmpty()) {
            val day_dayEvents_Map: MutableMap<String, MutableList<CalendarDayEvent>> = LinkedHashMap()
            for (e in events) {
                // An empty currentGroupIdSet means events from every group are shown.
                if (AppManager.user != null && (AppManager.user!!.currentGroupIdSet.contains(e.groupId) || CollectionUtils.isEmpty(AppManager.user!!.currentGroupIdSet))) {
                    e.prepare()
                    eventId_event_map[e.eventId!!] = e

                    if (e.continuous) {
                        for (w in month.weeksList) for (d in w.daysList) {
                            // A continuous event counts on a day when the day ends after the event
                            // starts and begins at or before the event ends. Each slice is clipped
                            // to its day. For example, an event from day 1 10:00 to day 3 12:00
                            // gives a day-2 slice running from d.begin to d.end - 1, so no slice
                            // reaches into the next day.
                            if (d.end > e.beginDateTime && d.begin <= e.endDateTime) {
                                var dayEvents = day_dayEvents_Map[d.dateStr]
                                if (dayEvents == null) {
                                    dayEvents = ArrayList()
                                    day_dayEvents_Map[d.dateStr!!] = dayEvents
                                }

                                val dayEvent = CalendarDayEvent(e.eventId, e.beginDateTime, e.endDateTime)
                                if (e.beginDateTime < d.begin)
                                    dayEvent.begin = d.begin
                                if (e.endDateTime >= d.end)
                                    dayEvent.end = d.end - 1
                                // Duplicate slices are skipped according to CalendarDayEvent's
                                // equals.
                                if (!dayEvents.contains(dayEvent))
                                    dayEvents.add(dayEvent)
                            }
                        }
                    } else {
                        // A non-continuous event is filed unclipped under its own dateStr.
                        var dayEvents = day_dayEvents_Map[e.dateStr]
                        if (dayEvents == null) {
                            dayEvents = ArrayList()
                            day_dayEvents_Map[e.dateStr!!] = dayEvents
                        }

                        val dayEvent = CalendarDayEvent(e.eventId, e.beginDateTime, e.endDateTime)
                        if (!dayEvents.contains(dayEvent))
                            dayEvents.add(dayEvent)
                    }
                }
            }
            yearMonth_day_dayEvents_map[month.yearMonthStr] = day_dayEvents_Map
        }
    }
}
