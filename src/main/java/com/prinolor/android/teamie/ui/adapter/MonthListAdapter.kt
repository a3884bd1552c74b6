/*
 * Backs an endless list of month pages. Each position maps to a month offset from currentDate.
 * Binding works out the offset against the view's centerPosition and asks CMonthView to redraw for
 * the resulting date. refreshMonthData forces every bound page to rebind, so visible months redraw
 * for the same dates.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.ui.views.CMonthView
import com.prinolor.android.teamie.utils.CalendarUtils

import java.util.Date

class MonthListAdapter(private val mContext: Context, private val currentDate: Date)
    : RecyclerView.Adapter<MonthListAdapter.MonthViewHolder>() {

    class MonthViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var monthView: CMonthView = itemView.findViewById(R.id.cMonthView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val layoutView = LayoutInflater.from(mContext).inflate(R.layout.layout_month_view, parent, false)
        return MonthViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        // Month offset relative to the center position of the month view
        val offset = position - holder.monthView.centerPosition
        // For example, if centerPosition were 1000 and position were 1002, the offset would be 2.
        // An offset of 0 always passes currentDate's own position unchanged to
        // CalendarUtils.getDate.
        val targetDate = CalendarUtils.getDate(this.currentDate, offset)
        holder.monthView.refreshMonthView(targetDate)
    }

    fun refreshMonthData() {
        this.notifyDataSetChanged()
    }

    // Effectively endless paging in both directions
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }
}
