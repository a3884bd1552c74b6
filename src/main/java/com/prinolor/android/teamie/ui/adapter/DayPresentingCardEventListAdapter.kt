/*
 * Backs the inner list of one day card, where each row shows an event's times, content and group
 * colour and opens EventInfoActivity when tapped. Each CalendarDayEvent is matched to its full
 * calendar event through CalendarEventsManager. The shown times come from the day event's begin
 * and end, while the content, the group and the equal start/end check come from the matched event.
 * DayPresentingCardAdapter calls setEventList when it rebinds a card.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldedex.uimodule.utils.DrawableUtils
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.CalendarDayEvent
import com.prinolor.android.teamie.ui.activity.EventInfoActivity
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarEventsManager
import com.prinolor.android.teamie.utils.CalendarUtils

/**
 * 功能：天视图 天日程列表adapter
 */

class DayPresentingCardEventListAdapter(private val mContext: Context, dataList: List<CalendarDayEvent>?) :
	RecyclerView.Adapter<DayPresentingCardEventListAdapter.WeekDayViewHolder>() {

    private var eventList: List<CalendarDayEvent>? = dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekDayViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_day_detail_event_list, parent, false)
        return WeekDayViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Precondition: eventList must be non-null whenever the RecyclerView asks for the count.
        return eventList!!.size
    }

    override fun onBindViewHolder(holder: WeekDayViewHolder, position: Int) {
        if (eventList != null) {
            val event = eventList!![position]
            // When no calendar event matches, the text and times are cleared, so a recycled holder
            // shows nothing of its earlier event.
            val calendarEvent = CalendarEventsManager.eventWithCalendarDayEvent(event)
            if (calendarEvent != null) {
                // Shows the times of this day's occurrence (event.begin and event.end), not those
                // of the matched event.
                holder.eventStartDate.text = CalendarUtils.HH_mmDateFormat.format(event.begin)
                holder.eventEndDate.text = CalendarUtils.HH_mmDateFormat.format(event.end)
                // When the matched event starts and ends at the same instant, only the start time
                // is shown. The VISIBLE branch restores the end time on recycled rows.
                if ((calendarEvent.beginDateTime == calendarEvent.endDateTime)) {
                    holder.eventEndDate.visibility = View.GONE
                } else {
                    holder.eventEndDate.visibility = View.VISIBLE

                }
                // The matched event must have non-null content.
                holder.eventContent.text = calendarEvent.content!!

                // Needs a logged-in user and a groupId; the group colour is hex without '#', e.g.
                // "FF8800" becomes "#FF8800". An event of a group the user has left gets no colour.
                val group = AppManager.user!!.groupWithId(calendarEvent.groupId!!)
                group?.let { DrawableUtils.setDrawableColor(holder.eventLayout, Color.parseColor("#" + it.displayColorHex())) }
                holder.eventStartAndEndDateLayout.visibility = View.VISIBLE
            } else {
                holder.eventContent.text = ""
                // Hides the whole time row for events with no match.
                holder.eventStartAndEndDateLayout.visibility = View.GONE
            }
            holder.eventLayout.setOnClickListener {
                val intent = Intent(mContext, EventInfoActivity::class.java)
                // The list is read again at click time, so the extra is whatever sits at this
                // position in the list current then.
                intent.putExtra("calendarDayEvent", eventList!![position])
                mContext.startActivity(intent)
            }

        }

    }

    /**
     * Replaces the list and rebinds every row, because no finer change is reported.
     */
    fun setEventList(list: List<CalendarDayEvent>?) {
        eventList = list
        notifyDataSetChanged()
    }


    class WeekDayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var eventStartDate: TextView = itemView.findViewById(R.id.eventStartDate)
        var eventEndDate: TextView = itemView.findViewById(R.id.eventEndDate)
        var eventContent: TextView = itemView.findViewById(R.id.eventContent)
        var eventLayout: LinearLayout = itemView.findViewById(R.id.eventLayout)
        var eventStartAndEndDateLayout: LinearLayout = itemView.findViewById(R.id.eventStartAndEndDateLayout)
    }


}
