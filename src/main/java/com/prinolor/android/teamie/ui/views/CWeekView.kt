/*
 * Shows one calendar week row of seven day views. After inflation it collects the day views in a
 * fixed order and gives each one a link back to this week. setMonthView then passes the owning
 * month view down to every day. refreshWeekView pairs each day view with the week's day at the
 * same index and that day's events. It also appends each pair to the month view's data list, which
 * is skipped while no month view is set.
 */
package com.prinolor.android.teamie.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.CalendarDay
import com.prinolor.android.teamie.data.entity.CalendarDayEvent
import com.prinolor.android.teamie.data.entity.CalendarWeek
import com.prinolor.android.teamie.data.entity.MonthData
import java.util.Date

/**
 * 周线视图
 */
class CWeekView : LinearLayout {

    /**
     * Can still be null when onFinishInflate hands it to the day views; setMonthView later pushes
     * the real month view to each of them.
     */
    var cMonthView: CMonthView? = null

    var firstDateOfWeek: Date? = null

    var shown: Boolean = false

    var weekOfMonth = 0

    var weekViewHeight: Int = 0    //周高度

    var monthStr: String = ""

    var dayViews: MutableList<CDayView> = mutableListOf()

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 获取周线视图布局中的每天视图对象
        dayViews.add(findViewById(R.id.dayViewZero))
        // The add order fixes each day view's index: dayViewZero is index 0 and is paired with
        // daysList[0] in refreshWeekView.
        dayViews.add(findViewById(R.id.dayViewOne))
        dayViews.add(findViewById(R.id.dayViewTwo))
        dayViews.add(findViewById(R.id.dayViewThree))
        dayViews.add(findViewById(R.id.dayViewFour))
        dayViews.add(findViewById(R.id.dayViewFive))
        dayViews.add(findViewById(R.id.dayViewSix))

        // This gives every day view its week link now, even though the month link can still be
        // null here.
        dayViews.forEach {
            it.setMonthViewAndWeekView(cMonthView, this)
        }
    }

    /**
     * 绑定所属的月视图，并同步给每天视图
     *
     * @param monthView
     */
    fun setMonthView(monthView: CMonthView) {
        this.cMonthView = monthView
        dayViews.forEach {
            it.cMonthView = this.cMonthView
            it.cWeekView = this
        }
    }

    /**
     * 刷新周线视图
     */
    fun refreshWeekView(week: CalendarWeek, monthEventDataMap: Map<String, List<CalendarDayEvent>>?) {
        // The same index i reads both lists, so week.daysList needs at least as many entries as
        // there are day views (seven), or the lookup throws IndexOutOfBoundsException.
        val size = dayViews.size
        for (i in 0 until size) {
            val dayView = dayViews[i]
            dayView.position = i
            val daysList = week.daysList
            val day: CalendarDay = daysList[i]
            var dataList: List<CalendarDayEvent>? = null
            // If the map is null, or has no key for day.dateStr, dataList stays null and the day
            // view is refreshed with null.
            monthEventDataMap?.let {
                dataList = it[day.dateStr]  //每天的事件
            }
            dayView.weekViewHeight = weekViewHeight
            dayView.refreshDayView(day, week.getYearMonthString(), dataList)
            // One MonthData is appended per day, not replaced. A null or empty event list is
            // stored as emptyList, so MonthData never holds null.
            cMonthView?.getMonthDataList()?.add(MonthData(day, if (dataList.isNullOrEmpty()) emptyList<CalendarDayEvent>() else dataList!!))
        }

    }
}
