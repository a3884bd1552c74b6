/*
 * Backs the outer list of the day view, with one card per MonthData showing the date text, a
 * nested vertical list of that day's events and an add button. Each card's nested RecyclerView
 * keeps one DayPresentingCardEventListAdapter across rebinds and only swaps its event list.
 * setEventDataList replaces all cards, while reload rebinds the current ones without new data. The
 * add button opens CreateEventActivity for that card's day.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.MonthData
import com.prinolor.android.teamie.ui.activity.CreateEventActivity
import com.prinolor.android.teamie.ui.views.LoadStateView
import com.prinolor.android.teamie.utils.RecyclerViewUtils

/**
 * 功能：日视图卡片 主RecyclerView的adapter
 */

class DayPresentingCardAdapter(private val mContext: Context, dataList: List<MonthData>?) :
	RecyclerView.Adapter<DayPresentingCardAdapter.DayEventViewHolder>() {

    private var eventList: List<MonthData>? = dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayEventViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_day_detail_card, parent, false)
        return DayEventViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list shows no cards.
        return if (eventList != null) eventList!!.size else 0
    }

    override fun onBindViewHolder(holder: DayEventViewHolder, position: Int) {
        val dayData = eventList?.get(position)
        val calendarDayEventList = dayData?.calendarDayEventList
        // A null or empty event list hides the inner list. Both branches hide the loading view.
        if (calendarDayEventList==null || calendarDayEventList.isEmpty()) {
            holder.loadStateView.hideLoadingView()
            holder.dayEventListRecyclerView.visibility = View.GONE
        } else {
            holder.dayEventListRecyclerView.visibility = View.VISIBLE
            holder.loadStateView.hideLoadingView()
            // The layout manager is set again on every bind, including when the holder is
            // recycled.
            holder.dayEventListRecyclerView
                    .layoutManager = RecyclerViewUtils.getLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL)
            // The inner adapter is created only on this holder's first bind of a day that has
            // events. Later binds hand the new list to that same adapter through setEventList.
            if (holder.dayEventListRecyclerView.adapter == null) {
                holder.dayEventListRecyclerView.adapter = DayPresentingCardEventListAdapter(mContext,
                        dayData.calendarDayEventList)
            } else {
                (holder.dayEventListRecyclerView.adapter as DayPresentingCardEventListAdapter).setEventList(dayData.calendarDayEventList)
            }
        }
        // A null dayData or calendarDay sets the date text to null, which clears it.
        holder.dayTxtDateInfo.text = dayData?.calendarDay?.dateDetailStr
        holder.dayAddEvent.setOnClickListener {
            val intent = Intent(mContext, CreateEventActivity::class.java)
            // dayData is captured at bind time, so the click opens CreateEventActivity with the
            // calendarDay of the day this card last showed, which may be null.
            intent.putExtra("calendarDay", dayData?.calendarDay)
            mContext.startActivity(intent)
        }

    }

    fun setEventDataList(dataList: List<MonthData>?) {
        eventList = dataList
        notifyDataSetChanged()
    }

    fun reload() {
        notifyDataSetChanged()
    }

    class DayEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dayEventListRecyclerView: RecyclerView = itemView.findViewById(R.id.dayEventListRecyclerView)
        var dayAddEvent: ImageView = itemView.findViewById(R.id.dayAddEvent)
        var dayTxtDateInfo: TextView = itemView.findViewById(R.id.dayTxtDateInfo)
        /**
         * This id comes from the calendar module's R class, not from this app's R.
         */
        var loadStateView: LoadStateView = itemView.findViewById(com.prinolor.android.calendar.R.id.loadStateView)

    }


}
