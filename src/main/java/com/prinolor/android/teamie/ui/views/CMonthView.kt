/*
 * Lays out one month as up to six week rows and opens the day dialog for tapped days.
 * refreshMonthView builds the month through CalendarUtils and asks CalendarEventsManager to fetch
 * its events. reloadMonthView then gives each row its week, its height and the month's event map,
 * and hides the rows the month does not use. The first refresh waits for layout so that the view
 * has a real height. A tapped CDayView calls showEventDialog, which reuses one dialog and points
 * it at the matching entry of monthDataList.
 */
package com.prinolor.android.teamie.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.ConvertUtils
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.CalendarDay
import com.prinolor.android.teamie.data.entity.CalendarMonth
import com.prinolor.android.teamie.data.entity.MonthData
import com.prinolor.android.teamie.utils.CalendarEventsManager
import com.prinolor.android.teamie.utils.CalendarUtils

import java.util.Date

class CMonthView: LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    var mContext: Context = context
    private val weekViews = mutableListOf<CWeekView>()
    var preferredHeight = 0
    private val monthDataList: MutableList<MonthData> = mutableListOf()
    var centerPosition = Int.MAX_VALUE / 2
    var currentPosition = Int.MAX_VALUE / 2

    var month: CalendarMonth?= null
    private var dayPresentingDialog: DayPresentingDialog?= null

    /**
     * The rows are listed in layout order, so each index given as weekOfMonth matches its week;
     * the layout must contain all six ids.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        weekViews.add(findViewById(R.id.weekViewZero))
        weekViews.add(findViewById(R.id.weekViewOne))
        weekViews.add(findViewById(R.id.weekViewTwo))
        weekViews.add(findViewById(R.id.weekViewThree))
        weekViews.add(findViewById(R.id.weekViewFour))
        weekViews.add(findViewById(R.id.weekViewFive))
        weekViews.forEachIndexed {index, weekView ->
            weekView.weekOfMonth = index
            weekView.setMonthView(this)
        }
    }

    /**
     * Returns the list itself, so additions made by callers change what the dialog shows.
     */
    fun getMonthDataList(): MutableList<MonthData> {
        return monthDataList
    }

    fun refreshMonthView(monthDate: Date) {
        monthDataList.clear()

        month = CalendarUtils.getMonthData(mContext, monthDate)
        CalendarEventsManager.fetchEventsForMonthView(month!!)

        // A zero preferredHeight means the view has not been measured yet; post runs after layout,
        // so height is set before the rows are sized.
        if (preferredHeight == 0) {
            post {
                preferredHeight = height
                reloadMonthView()
            }
        } else {
            reloadMonthView()
        }
    }

    private fun reloadMonthView() {
        val monthEvent = CalendarEventsManager.yearMonth_day_dayEvents_map[month!!.yearMonthStr]
        for ((i, weekView) in weekViews.withIndex()) {
            weekView.monthStr = month!!.getYearMonthString()
            // px2dp returns an Int, so this is whole-number division: 1500 px at density 3 gives
            // 500, and a five-week month gives each row 100.
            weekView.weekViewHeight = ConvertUtils.px2dp(height.toFloat())/month!!.weeks
            if (i < month!!.weeks) {
                weekView.refreshWeekView(week = month!!.weeksList[i], monthEventDataMap = monthEvent)
                weekView.visibility = View.VISIBLE
            } else {
                weekView.visibility = View.GONE
            }
        }
        refreshEventDialog()
    }

    /**
     * Only an open dialog is refreshed; a hidden one gets its data on the next showEventDialog.
     */
    private fun refreshEventDialog() {
        if (dayPresentingDialog != null) {
            if (dayPresentingDialog!!.isShowing) {
                dayPresentingDialog?.refreshEventData(monthDataList)
            }
        }
    }

    fun showEventDialog(monthView: CMonthView, cDayView: CDayView) {
        // The dialog and its list are built once, then reused for later taps.
        if (dayPresentingDialog == null) {
            dayPresentingDialog = DayPresentingDialog(mContext)
            dayPresentingDialog!!.initRecyclerView()
        }
        val pos = getPosition(monthView.getMonthDataList(), cDayView.calendarDay)

        dayPresentingDialog?.setEventListData(monthView.getMonthDataList(), pos)
        if (!dayPresentingDialog!!.isShowing) {
            dayPresentingDialog?.show()
        }
    }

    /**
     * Scans for the entry with the same year, month and day. Returns -1 when none matches or
     * calendarDay is null; list must not be null.
     */
    fun getPosition(list: List<MonthData>?, calendarDay: CalendarDay?): Int {
        var pos = -1
        for (i in 0 until list!!.size) {
            val monthData = list[i]
            val year = monthData.calendarDay.year
            if (calendarDay != null && year == calendarDay.year && monthData.calendarDay.month == calendarDay.month && monthData.calendarDay.day == calendarDay.day) {
                pos = i
                break
            }
        }
        return pos
    }
}
