/*
 * Lets the user view and change the first day of the week, start a data repair behind a timed
 * loading view, and open the store page, a support page, a share sheet or the privacy page.
 * initView sets the title, shows the current first weekday and routes taps on six rows through one
 * shared listener. A weekday choice goes from the selection dialog into selectedWeekdayIndex, then
 * to didSelectWeekday. That method updates CalendarUtils.mCalendar, refreshes the label, stores
 * the value and posts an event. The shared calendar is the value the label shows and the value a
 * new choice is compared against.
 */
package com.prinolor.android.teamie.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.SPUtils
import com.jaldedex.libmodule.event.EventUtil
import com.jaldedex.libmodule.event.MessageEvent
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.ui.views.CustomCountDownTimer
import com.prinolor.android.teamie.ui.views.SelectionsDialog
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarUtils
import com.prinolor.android.teamie.utils.Constants
import com.prinolor.android.teamie.utils.DataSyncManager
import com.prinolor.android.teamie.utils.EventMessageType

import java.util.Calendar

class SettingsActivity : TeamieBaseActivity() {

    /**
     * Holds a java.util.Calendar day constant (SUNDAY = 1, MONDAY = 2). It starts as the shared
     * calendar's current first day and is reset to that value each time the weekday dialog opens.
     */
    var selectedWeekdayIndex = CalendarUtils.mCalendar.firstDayOfWeek

    private var dialog : AlertDialog? = null

    override fun getLayoutResId(): Int = R.layout.activity_settings

    override fun initView() {

        val view  = findViewById<TextView>(R.id.toolbar_txtTitle)
        view.text = getString(R.string.settings)

        updateFirstDayOfWeek()

        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener finds out which row was tapped by comparing v with a fresh
                // findViewById lookup for each row, in order.
                if (v == findViewById<LinearLayout>(R.id.layoutFirstWeekDay)){
                    selectedWeekdayIndex = CalendarUtils.mCalendar.firstDayOfWeek
                    SelectionsDialog(mContext,getString(R.string.sunday), getString(R.string.monday),"",
                        object: OnItemClickListener<String> {
                            override fun onItemClick(itemIndex: Int, item: String) {
                                // Index 0 maps to Sunday and any other index maps to Monday, so
                                // only two outcomes are possible.
                                if (itemIndex == 0){
                                    selectedWeekdayIndex = Calendar.SUNDAY
                                }else {
                                    selectedWeekdayIndex = Calendar.MONDAY
                                }
                                // If the chosen day equals the current one, didSelectWeekday
                                // returns without saving or posting anything.
                                didSelectWeekday()
                            }
                        }).show()
                } else if (v == findViewById<LinearLayout>(R.id.layoutDataRepair)) {
                    //  data repair
                    val dialog = AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.settings_recover_data))
                        .setMessage(getString(R.string.settings_recover_data_desc))
                        .setPositiveButton(getString(R.string.settings_recover)) { _: DialogInterface, _: Int ->
                            repairData()
                        }.setNegativeButton(getString(R.string.cancel)) { _: DialogInterface, _: Int ->

                        }

                        .setCancelable(true)
                        .create()

                    // The buttons are recoloured only after show(), because AlertDialog.getButton
                    // returns null until the dialog has been shown.
                    dialog.show()
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.color_negative))
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_urgent))

                } else if (v == findViewById<LinearLayout>(R.id.layoutRateOnStore)){
                    try {
                        // The market scheme needs an app that handles it. If none does,
                        // startActivity throws, the catch below prints the trace and the tap has
                        // no visible effect.
                        val uri = Uri.parse("market://details?id=" + packageName)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (v == findViewById<LinearLayout>(R.id.layoutContactDeveloper)) {
                    // WebViewActivity reads the page address from the "urlStr" extra. The privacy
                    // row uses the same key.
                    val i = Intent(mContext,WebViewActivity::class.java)
                    i.putExtra("urlStr","https://support.qq.com/product/PRODUCT_ID")
                    startActivity(i)
                }
                else if (v == findViewById<LinearLayout>(R.id.layoutShare)){
                    val share_content = "http://www.app-site.example/teamie/index.html"
                    val share_intent = Intent()
                    share_intent.action = Intent.ACTION_SEND
                    share_intent.type = "text/plain"
                    share_intent.putExtra(Intent.EXTRA_TEXT, share_content)
                    // Wrapping the intent in createChooser shows the app picker on every share,
                    // with the settings_share string as its title.
                    share_intent.let { startActivity(Intent.createChooser(it, getString(R.string.settings_share))) }
                }
                else if (v == findViewById<LinearLayout>(R.id.layoutPrivacy)) {
                    val i = Intent(mContext,WebViewActivity::class.java)
                    i.putExtra("urlStr",Constants.privacy_url)
                    startActivity(i)
                }
            }
        }

        // All six rows share the one listener above, so any new row needs both a branch there and
        // a registration here.
        findViewById<LinearLayout>(R.id.layoutFirstWeekDay).setOnClickListener(onClickListener)
        findViewById<LinearLayout>(R.id.layoutDataRepair).setOnClickListener(onClickListener)
        findViewById<LinearLayout>(R.id.layoutRateOnStore).setOnClickListener(onClickListener)
        findViewById<LinearLayout>(R.id.layoutContactDeveloper).setOnClickListener(onClickListener)
        findViewById<LinearLayout>(R.id.layoutShare).setOnClickListener(onClickListener)
        findViewById<LinearLayout>(R.id.layoutPrivacy).setOnClickListener(onClickListener)
    }

    override fun addToolBar(): Boolean  = true

    fun didSelectWeekday(){
        // Returns early when the day is unchanged, which avoids a redundant write and a spurious
        // change event.
        if (CalendarUtils.mCalendar.firstDayOfWeek == selectedWeekdayIndex) {
            return
        }
        // The calendar must be updated before the label refresh, because updateFirstDayOfWeek
        // reads the day from the calendar and not from selectedWeekdayIndex.
        CalendarUtils.mCalendar.firstDayOfWeek = selectedWeekdayIndex
        updateFirstDayOfWeek()
        //保存
        SPUtils.getInstance(AppManager.appCache).put("firstDayOfWeek",CalendarUtils.mCalendar.firstDayOfWeek.toString())
        // The change is announced only after the new day is stored.
        EventUtil.getInstance().sendMsg(MessageEvent<Any>(EventMessageType.TYPE_FIRST_OF_WEEKDAY_CHANGED))

    }

    /**
     * Any first day other than Calendar.SUNDAY is shown as Monday.
     */
    private fun updateFirstDayOfWeek(){
        if (CalendarUtils.mCalendar.firstDayOfWeek == Calendar.SUNDAY){
            findViewById<TextView>(R.id.txtFirstWeekDayStr).text =getString(R.string.sunday)
        }else{
            findViewById<TextView>(R.id.txtFirstWeekDayStr).text =getString(R.string.monday)
        }
    }

    fun repairData(){

        // The loading view goes up before the repair call, and the timer below takes it down
        // again.
        showLoading()
        DataSyncManager.repairData()

        // The loading view stays for a fixed 10 s (10 * 1000 ms, ticking every 1 s), then the
        // screen closes, unless it is gone by then. This does not wait on any result from
        // repairData.
        object : CustomCountDownTimer(10 * 1000, 1 * 1000) {
            override fun onFinish() {
                super.onFinish()
                // If the activity was destroyed during the 10 s wait, it skips hiding the loading
                // view and navigating back.
                if (isDestroyed) return
                hideLoading()
                // Closes the settings screen through the normal back behaviour once the wait has
                // ended.
                onBackPressed()
            }
        }.start()

    }

    /**
     * Left empty, so all setup for this screen happens in initView.
     */
    override fun initData() {
    }
}
