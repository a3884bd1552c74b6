/*
 * Runs a screen that either creates a new calendar event or edits an existing one. initData
 * chooses the mode by checking for a "calendarDayEvent" extra, then builds a working Event: from
 * defaults for a new event, or as a copy of the stored event for an edit. initView wires up the
 * pickers and dialogs, which change that working event and refresh the labels. Saving validates
 * the input, moves the text and Date fields into content, beginDateTime and endDateTime, and sends
 * the event through NetworkManager. On success it notifies DataSyncManager and closes. The shared
 * helperCalendar carries the value being edited from each click handler into the picker callback,
 * so the callback's set calls keep the fields they do not touch.
 */
package com.prinolor.android.teamie.ui.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.CalendarDay
import com.prinolor.android.teamie.data.entity.CalendarDayEvent
import com.prinolor.android.teamie.data.entity.Event
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.ui.views.SelectionsDialog
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarEventsManager
import com.prinolor.android.teamie.utils.CalendarUtils.helperCalendar
import com.prinolor.android.teamie.utils.DataSyncManager

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CreateEventActivity : TeamieBaseActivity() {

    /**
     * The two values pageType can hold; the save button and the group row branch on it.
     */
    companion object {
        const val PAGE_TYPE_CREATE = 0
        const val PAGE_TYPE_EDIT = 1
    }

    /**
     * Starts in create mode and switches to edit only in initData, when a day event is passed in.
     */
    private var pageType = PAGE_TYPE_CREATE

    /**
     * The working event that every handler changes; the many !! assume initData has set it before
     * initView runs.
     */
    var event: Event? = null
    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    private var localDateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
    private var localTimeFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
    /**
     * The unchanged stored event, kept so edited() can tell whether an update request is needed.
     */
    private var originEvent: Event? = null

    private var originDayEvent: CalendarDayEvent? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_event
    }

    override fun addToolBar(): Boolean {
        return true
    }

    override fun initData() {
        val transDayEvent = intent.getSerializableExtra("calendarDayEvent")
        if (transDayEvent == null) {
            findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.new_)
            // current time truncated to whole seconds
            var transBegin = Date().time / 1000L * 1000L
            // With no calendarDay extra, begin and end are the same instant, so the default event
            // has zero length.
            var transEnd = transBegin

            val calendarDay = intent.getSerializableExtra("calendarDay")
            if (calendarDay != null) {
                val day = calendarDay as CalendarDay
                transBegin = day.begin
                // Subtracting one millisecond keeps the end inside the given day; for example, if
                // day.end were the next day's first millisecond, the end lands on the last
                // millisecond of this day.
                transEnd = day.end - 1
            }
            var groupId: Int? = null
            // A group is picked automatically only when the user has exactly one current group;
            // otherwise it stays null until updateGroup turns it into 0.
            if (AppManager.user!!.currentGroupIdSet.size == 1) {
                groupId = AppManager.user!!.currentGroupIdSet.first()
            }
            event = Event(null, null, AppManager.user!!.uid, groupId, null, false, transBegin, transEnd, null, Event.Event_Comment_Mode_Default, null, null, null, 0)
            event!!.prepare()
        } else {
            pageType = PAGE_TYPE_EDIT
            findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.edit)
            originDayEvent = transDayEvent as CalendarDayEvent
            originEvent = CalendarEventsManager.eventWithCalendarDayEvent(originDayEvent!!)
            // Edits go to the copy, so originEvent keeps the stored values for the comparison in
            // edited().
            event = originEvent!!.copy()
            event!!.prepare()

            findViewById<TextView>(R.id.toolbar_txtTitle).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtEventContent).setText(event!!.content)
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_txtRightBtn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_txtRightBtn).text = getString(R.string.save)
        // One button serves both modes and dispatches on pageType.
        findViewById<TextView>(R.id.toolbar_txtRightBtn).setOnClickListener {
            if (pageType == PAGE_TYPE_CREATE)
                createEvent()
            else
                updateEvent()
        }

        findViewById<TextView>(R.id.txtStartDate).setOnClickListener {
            // Loading the begin date into helperCalendar before showing the picker means the
            // callback's year/month/day set keeps the existing hour and minute.
            helperCalendar.time = event!!.beginDate!!
            showDatePicker(true, helperCalendar.get(Calendar.YEAR), helperCalendar.get(Calendar.MONTH), helperCalendar.get(Calendar.DAY_OF_MONTH))
        }

        findViewById<TextView>(R.id.txtStartTime).setOnClickListener {
            helperCalendar.time = event!!.beginDate!!
            showTimePicker(true, helperCalendar.get(Calendar.HOUR_OF_DAY), helperCalendar.get(Calendar.MINUTE))
        }

        findViewById<TextView>(R.id.txtEndDate).setOnClickListener {
            helperCalendar.time = event!!.endDate!!
            showDatePicker(false, helperCalendar.get(Calendar.YEAR), helperCalendar.get(Calendar.MONTH), helperCalendar.get(Calendar.DAY_OF_MONTH))
        }

        findViewById<TextView>(R.id.txtEndTime).setOnClickListener {
            helperCalendar.time = event!!.endDate!!
            showTimePicker(false, helperCalendar.get(Calendar.HOUR_OF_DAY), helperCalendar.get(Calendar.MINUTE))
        }

        // The group can only be changed while creating; in edit mode this click does nothing.
        // Request code 1001 is matched in onActivityResult.
        findViewById<LinearLayout>(R.id.layoutSelectGroup).setOnClickListener {
            if (pageType == PAGE_TYPE_CREATE) {
                val intent = Intent(mContext, GroupListActivity::class.java)
                intent.putExtra("mode", 2)
                this@CreateEventActivity.startActivityForResult(intent, 1001)
            }
        }

        findViewById<LinearLayout>(R.id.layoutWhoCanComment).setOnClickListener {
            // The chosen itemIndex is stored directly as commentMode, so the order of these
            // options must match the comment mode values.
            SelectionsDialog(mContext, getString(R.string.all), getString(R.string.administrator), "",
                    object : OnItemClickListener<String> {
                        override fun onItemClick(itemIndex: Int, item: String) {
                            event!!.commentMode = itemIndex
                            updateWhoCanComment()
                        }
                    }
            ).show()
        }


        // Fills every label once from the working event before any user input.
        updateStartAndEndDateTime()
        updateGroup()
        updateWhoCanComment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 1001 that carries a "group" extra changes the group; a
        // cancel leaves it as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data != null && data.getSerializableExtra("group") != null) {
                val group = data.getSerializableExtra("group") as Group
                event!!.groupId = group.groupId
                updateGroup()
            }
        }
    }

    private fun showDatePicker(isStart: Boolean, year: Int, month: Int, day: Int) {
        // Stops a second dialog from stacking on top of one that is already showing.
        if (datePickerDialog != null && datePickerDialog!!.isShowing) return

        // The listener's year/month/day parameters shadow the function's own, so the values the
        // user picked are the ones written into helperCalendar.
        datePickerDialog = DatePickerDialog(mContext, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            helperCalendar.set(Calendar.YEAR, year)
            helperCalendar.set(Calendar.MONTH, month)
            helperCalendar.set(Calendar.DAY_OF_MONTH, day)

            if (isStart)
                event!!.beginDate = helperCalendar.time
            else
                event!!.endDate = helperCalendar.time
            updateStartAndEndDateTime()
        }, year, month, day)

        // The end date picker cannot go before the start's date. An earlier end time on the same
        // day is still possible, and checkInputs catches it.
        if (!isStart) {
            if (datePickerDialog!!.datePicker != null)
                datePickerDialog!!.datePicker!!.minDate = event!!.beginDate!!.time
        }

        datePickerDialog?.show()
    }

    private fun showTimePicker(isStart: Boolean, hour: Int, minute: Int) {
        if (timePickerDialog != null && timePickerDialog!!.isShowing) return

        // The trailing true shows the time picker in 24-hour mode.
        timePickerDialog = TimePickerDialog(mContext, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            helperCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            helperCalendar.set(Calendar.MINUTE, minute)

            if (isStart)
                event!!.beginDate = helperCalendar.time
            else
                event!!.endDate = helperCalendar.time
            updateStartAndEndDateTime()
        }, hour, minute, true)

        timePickerDialog?.show()
    }

    private fun updateStartAndEndDateTime() {
        findViewById<TextView>(R.id.txtStartDate).text = localDateFormat.format(event!!.beginDate!!)
        findViewById<TextView>(R.id.txtEndDate).text = localDateFormat.format(event!!.endDate!!)
        findViewById<TextView>(R.id.txtStartTime).text = localTimeFormat.format(event!!.beginDate!!)
        findViewById<TextView>(R.id.txtEndTime).text = localTimeFormat.format(event!!.endDate!!)
    }

    private fun updateGroup() {
        // Null becomes 0 so groupWithId gets a non-null id. checkInputs treats 0 as "no group
        // selected".
        if (event!!.groupId == null)
            event!!.groupId = 0

        val selectedGroup = AppManager.user!!.groupWithId(event!!.groupId!!)
        // When no group matches the id, including 0, the label prompts for a selection in the
        // urgent color.
        if (selectedGroup != null) {
            findViewById<TextView>(R.id.txtChoiceGroupName).text = selectedGroup.name
            findViewById<TextView>(R.id.txtChoiceGroupName).setTextColor(getColor(R.color.color_ff7f7f))
        } else {
            findViewById<TextView>(R.id.txtChoiceGroupName).text = getString(R.string.please_select)
            findViewById<TextView>(R.id.txtChoiceGroupName).setTextColor(getColor(R.color.color_urgent))
        }
    }

    fun updateWhoCanComment() {
        // the default comment mode means everyone may comment
        if (event!!.commentMode != Event.Event_Comment_Mode_Default)
            // Any mode other than the default is shown as administrator-only.
            findViewById<TextView>(R.id.txtWhoCanComment).text = getString(R.string.administrator)
        else
            findViewById<TextView>(R.id.txtWhoCanComment).text = getString(R.string.all)
    }


    /**
     * Checks run in order: empty content, then end before begin, then missing group, and only the
     * first failure is reported. A missing group also opens the group list at once. For example, a
     * begin of 10:00 and an end of 09:30 on the same day fails the second check.
     */
    private fun checkInputs(): Boolean {
        if (findViewById<EditText>(R.id.edtEventContent).text.toString().isEmpty()) {
            showErrorToast(getString(R.string.event_enter_sth_placeholder))
            return false
        }

        if (event!!.endDate!!.time < event!!.beginDate!!.time) {
            showErrorToast(R.string.toast_end_time_cant_be_earlier_than_start_time)
            return false
        }

        if (event!!.groupId == null || event!!.groupId == 0) {
            showErrorToast(getString(R.string.please_select_group))
            val intent = Intent(mContext, GroupListActivity::class.java)
            intent.putExtra("mode", 2)
            this@CreateEventActivity.startActivityForResult(intent, 1001)
            return false
        }
        return true
    }

    /**
     * Compares content (null-tolerant through StringUtils.equals), both timestamps and the comment
     * mode. The group is not compared, since it cannot change in edit mode.
     */
    private fun edited(event: Event, otherEvent: Event): Boolean {
        return !StringUtils.equals(event.content, otherEvent.content) || event.beginDateTime != otherEvent.beginDateTime || event.endDateTime != otherEvent.endDateTime || event.commentMode != otherEvent.commentMode
    }

    private fun createEvent() {
        if (!checkInputs()) return

        // The text and the picker Dates are copied into the event's fields here, just before
        // sending, so the request carries the final values.
        event!!.content = findViewById<EditText>(R.id.edtEventContent).text.toString()
        event!!.beginDateTime = event!!.beginDate!!.time
        event!!.endDateTime = event!!.endDate!!.time

        showLoading()
        NetworkManager.addEvent(event!!, object : HttpRequestCallBackKT<Event> {

            override fun onSuccess(result: Event?) {
                hideLoading()
                // A successful response with a null body is still reported as a failed create.
                if (result != null) {
                    showSuccessToast(getString(R.string.create_successful))
                    // The server's returned event, not the local one, is passed on for syncing.
                    DataSyncManager.handleAddEvent(result)
                    onBackPressed()
                } else
                    showErrorToast(getString(R.string.create_failed))
            }

            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                showErrorToast(getString(R.string.create_failed))
            }
        })

    }

    private fun updateEvent() {
        if (!checkInputs()) return

        event!!.content = findViewById<EditText>(R.id.edtEventContent).text.toString()
        event!!.beginDateTime = event!!.beginDate!!.time
        event!!.endDateTime = event!!.endDate!!.time
        // If nothing changed, the screen simply closes without sending a request.
        if (edited(event!!, originEvent!!)) {
            showOperationLoading()
            NetworkManager.updateEvent(event!!, object : HttpRequestCallBackKT<Event> {
                override fun onSuccess(result: Event?) {
                    hideLoading()
                    // Unlike create, the sync uses the local edited event rather than the server's
                    // result.
                    DataSyncManager.handleUpdateEvent(event!!)
                    showSuccessToast(getString(R.string.update_successful))
                    this@CreateEventActivity.onBackPressed()
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    // On failure the screen stays open with the edits kept, so the user can try
                    // saving again.
                    showErrorToast(getString(R.string.update_failed))
                }
            })
        } else {
            onBackPressed()
        }

    }
}
