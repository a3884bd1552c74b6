/*
 * Renders one day cell of the calendar grid: the day number, up to seven event rows and a "+n"
 * label for events that do not fit. A caller sets weekViewHeight and, optionally, the month and
 * week views. It then calls refreshDayView, and the cell keeps that day and its events so that a
 * later tap can be handed to the month view, which opens the day dialog. Each event row is filled
 * by looking the event up in CalendarEventsManager and colouring it by the user's group.
 */
package com.prinolor.android.teamie.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.jaldedex.uimodule.utils.DrawableUtils
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.CalendarDay
import com.prinolor.android.teamie.data.entity.CalendarDayEvent
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarEventsManager
import kotlin.math.ceil

class CDayView : LinearLayout, View.OnClickListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        setOnClickListener(this)
    }

    /**
     * A click does nothing until both views have been set through setMonthViewAndWeekView, and
     * only cMonthView is then called.
     */
    var cMonthView: CMonthView?= null
    var cWeekView: CWeekView?= null

    fun setMonthViewAndWeekView(monthView: CMonthView?, weekView: CWeekView) {
        cMonthView = monthView
        cWeekView = weekView
    }

    /**
     * Kept from the last refreshDayView so that onClick can find this day in the month view's
     * list.
     */
    var calendarDay: CalendarDay? = null
    var eventDataList: List<CalendarDayEvent>? = null
    /**
     * Height used to fit the event rows. At the default 0 no row fits, so every event goes into
     * the "+n" count.
     */
    var weekViewHeight: Int = 0
    var position: Int = -1

    fun refreshDayView(day: CalendarDay, yearMonthStr: String, dayEventDataList: List<CalendarDayEvent>?) {
        calendarDay = day
        eventDataList = dayEventDataList

        // Today gets white text on the theme point. Any other day has its background cleared, so a
        // highlight from an earlier refresh of this cell does not remain, and days outside
        // yearMonthStr are greyed.
        if (day.today) {
            findViewById<TextView>(R.id.txtDayName).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.txtDayName).background = context.getDrawable(R.drawable.theme_color_point)
        } else {
            findViewById<TextView>(R.id.txtDayName).background = null
            if (day.getYearMonthString() != yearMonthStr) {
                findViewById<TextView>(R.id.txtDayName).setTextColor(context.getColor(R.color.color_ccc))
            } else {
                findViewById<TextView>(R.id.txtDayName).setTextColor(context.getColor(R.color.color_333))
            }
        }

        // how many event rows fit into the height of the week row
        val monthEventCount = (weekViewHeight - 50)/15.0
        findViewById<TextView>(R.id.txtDayName).text = day.dayStr
        // Every row is hidden first so that rows from an earlier refresh disappear; the "+n" label
        // uses INVISIBLE, so it keeps its space.
        findViewById<TextView>(R.id.txtWDayView1).visibility = GONE
        findViewById<TextView>(R.id.txtWDayView2).visibility = GONE
        findViewById<TextView>(R.id.txtWDayView3).visibility = GONE
        findViewById<TextView>(R.id.txtWDayView4).visibility = GONE
        findViewById<TextView>(R.id.txtWDayView5).visibility = GONE
        findViewById<TextView>(R.id.txtWDayView6).visibility = GONE
        findViewById<TextView>(R.id.txtWDayView7).visibility = GONE
        findViewById<TextView>(R.id.txtMore).visibility = INVISIBLE

        // With no event list, the cell shows only its day number.
        if (eventDataList == null) {
            return
        }

        // For example, a weekViewHeight of 110 gives (110 - 50) / 15.0 = 4.0, so rows 1 to 3 pass
        // these checks; 100 gives 3.33 and also three rows.
        if (monthEventCount > 1) {
            if (eventDataList!!.isNotEmpty()) {
                showTxtWDayView(findViewById<TextView>(R.id.txtWDayView1), eventDataList!![0])
            }
        }
        if (monthEventCount > 2) {
            if (eventDataList!!.size >= 2) {
                showTxtWDayView(findViewById<TextView>(R.id.txtWDayView2), eventDataList!![1])
            }
        }
        if (monthEventCount > 3) {
            if (eventDataList!!.size >= 3) {
                showTxtWDayView(findViewById<TextView>(R.id.txtWDayView3), eventDataList!![2])
            }
        }
        if (monthEventCount > 4) {
            if (eventDataList!!.size >= 4) {
                showTxtWDayView(findViewById<TextView>(R.id.txtWDayView4), eventDataList!![3])
            }
        }
        if (monthEventCount > 5) {
            if (eventDataList!!.size >= 5) {
                showTxtWDayView(findViewById<TextView>(R.id.txtWDayView5), eventDataList!![4])
            }
        }
        if (monthEventCount > 6) {
            if (eventDataList!!.size >= 6) {
                showTxtWDayView(findViewById<TextView>(R.id.txtWDayView6), eventDataList!![5])
            }
        }
        if (monthEventCount > 7) {
            if (eventDataList!!.size >= 7) {
                showTxtWDayView(findViewById<TextView>(R.id.txtWDayView7), eventDataList!![6])
            }
        }
        // Row n shows while n < monthEventCount, so the label counts the events past those rows.
        val shownCount = (ceil(monthEventCount).toInt() - 1).coerceIn(0, 7)
        // With 4.0, ceil gives 4 and shownCount 3, so five events show "+2". A negative count is
        // coerced to 0.
        if (eventDataList!!.size > shownCount) {
            val moreCount = eventDataList!!.size - shownCount
            findViewById<TextView>(R.id.txtMore).text = "+$moreCount"
            findViewById<TextView>(R.id.txtMore).visibility = VISIBLE
        }
    }

    /**
     * Requires a logged-in user and a non-null groupId, or the !! throws. If the event is not
     * found, the row is still shown, with blank text.
     */
    private fun showTxtWDayView(txtView: TextView, dayEvent: CalendarDayEvent) {
        val event = CalendarEventsManager.eventWithCalendarDayEvent(dayEvent)
        if (event != null) {
            txtView.text = event.content
            val group = AppManager.user!!.groupWithId(event.groupId!!)
            // An event of a group the user has left gets no colour.
            group?.let { DrawableUtils.setDrawableColor(txtView, Color.parseColor("#" + it.displayColorHex())) }
        } else {
            txtView.text = ""
        }
        txtView.visibility = VISIBLE
    }

    /**
     * Once both views are set, the month view opens the dialog, or updates it, for this day.
     */
    override fun onClick(v: View?) {
        if (cMonthView==null||cWeekView==null) return

        cMonthView?.let { cMonthView?.showEventDialog(it,this) }
    }
}
