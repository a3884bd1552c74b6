/*
 * Acts as the base for the app's activities. onCreateInit sets up the toolbar and registers the
 * activity with the application's list, the event bus and the app status callbacks, then runs
 * initData before initView. onDestroy undoes those registrations. Subclasses decide whether a
 * toolbar is built and whether the bus is used, and may supply a LoadStateView for the load-state
 * hooks to drive. Group-invite and upgrade messages from the bus are acted on only by the activity
 * the application reports as current.
 */
package com.prinolor.android.teamie.ui.base

import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.jaldedex.libmodule.event.EventUtil
import com.jaldedex.libmodule.event.MessageEvent
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.jaldedex.libmodule.utils.DownloadReceiver
import com.jaldedex.uimodule.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.TeamieApplication
import com.prinolor.android.teamie.ui.activity.MainActivity
import com.prinolor.android.teamie.ui.activity.MessageActivity
import com.prinolor.android.teamie.ui.activity.WebViewActivity
import com.prinolor.android.teamie.ui.views.LoadStateView
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.DataSyncManager
import com.prinolor.android.teamie.utils.EventMessageType

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("DEPRECATION")
abstract class TeamieBaseActivity: BaseActivity(), Utils.OnAppStatusChangedListener {

    /**
     * This is assigned first in onCreateInit. Reading it before that throws, and onDestroy and
     * onBaseMessage both depend on that order.
     */
    lateinit var mApplication: TeamieApplication

    override fun onCreateInit() {
        mApplication = application as TeamieApplication
        if (addToolBar()) {
            addToolbarToThisActivity()
        }
        mApplication.addActivity(this)
        // onDestroy checks registerEventBus again. Its answer must stay the same for the
        // activity's life, or register and unregister will not pair up.
        if (registerEventBus()) {
            EventUtil.getInstance().register(this)
        }
        AppUtils.registerAppStatusChangedListener(this)
        initData()
        initView()
    }

    /**
     * With the default null, every load-state method below does nothing. Subclasses override this
     * to opt in.
     */
    open fun getLoadStateView(): LoadStateView? {
        return null
    }

    override fun showLoadStateView() {
        getLoadStateView()?.showLoading("")
    }

    override fun showLoadStateView(toast: String?) {
        // A null or empty message shows the loading spinner. Any other text is shown as a result
        // together with the no-data image.
        if (toast.isNullOrEmpty()) {
            getLoadStateView()?.showLoading("")
        } else {
            getLoadStateView()?.showLoadResult(toast, R.mipmap.no_data)
        }
    }

    override fun hideLoadStateView() {
        getLoadStateView()?.hideLoadingView()
    }

    override fun loadFail(e: APiExceptionKT?) {
    }

    abstract fun addToolBar(): Boolean

    private fun addToolbarToThisActivity() {
        // AppCompat activities use the support toolbar, and other activities use the platform
        // toolbar on API 21 and up. Below API 21 without AppCompat, no action bar is set, but the
        // title and buttons below are still wired.
        if (this is AppCompatActivity) {
            val toolbar = findViewById<Toolbar>(R.id.toolBar)
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val toolbar = findViewById<Toolbar>(R.id.toolBar)
            setActionBar(toolbar as android.widget.Toolbar)
            actionBar?.setDisplayShowTitleEnabled(false)
        }
        // The safe calls let layouts that lack these views skip them. The title text is the
        // activity's own title.
        findViewById<TextView>(R.id.toolbar_txtTitle)?.text = title
        findViewById<TextView>(R.id.toolbar_txtCancel)?.setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.toolbar_imgDismiss)?.setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mApplication.removeActivity(this)
        KeyboardUtils.hideSoftInput(this)
        if (registerEventBus()) {
            EventUtil.getInstance().unRegister(this)
        }
        AppUtils.unregisterAppStatusChangedListener(this)
        // Only the activity that owns the shared invite dialog dismisses and clears it. Destroying
        // any other activity leaves the dialog in place.
        if (AppManager.groupInviteDialog?.ownerActivity == this) {
            AppManager.groupInviteDialog!!.dismiss()
            AppManager.groupInviteDialog = null
        }
    }

    // Only the foreground activity handles these events
    @Subscribe (threadMode = ThreadMode.MAIN)
    fun onBaseMessage(msg : MessageEvent<Int>) {
        // When no activity is current, nothing reacts. Every other live subscriber returns early,
        // so one event leads to at most one prompt.
        if (mApplication.currentActivity == null) return
        if (mApplication.currentActivity != this) return
        when(msg.code) {
            EventMessageType.TYPE_GROUP_INVITE -> {
                LogUtils.d("收到群邀请消息")
                // On the message screen the invite list is reloaded in place instead of showing a
                // prompt.
                if (mApplication.currentActivity is MessageActivity) {
                    initData()
                } else {
                    // Kept in AppManager so one instance is reused while the activity that built
                    // it lives; onDestroy drops it with that activity. The isShowing check keeps
                    // it from being shown again while visible. It is not cancelable, so only the
                    // positive button dismisses it.
                    if (AppManager.groupInviteDialog == null) {
                        AppManager.groupInviteDialog = AlertDialog.Builder(mContext)
                            .setMessage(getString(R.string.toast_pending_invitation))
                            .setPositiveButton(getString(R.string.toast_action_handle_now)) { _, _ ->
                                startActivity(Intent(mContext, MessageActivity::class.java))
                            }
                            .setCancelable(false)
                            .create().apply { setOwnerActivity(this@TeamieBaseActivity) }
                    }
                    if (!AppManager.groupInviteDialog!!.isShowing) {
                        AppManager.groupInviteDialog?.show()
                        // The button is coloured after show because the dialog builds its button
                        // views when first shown.
                        AppManager.groupInviteDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
                            ?.setTextColor(getColor(R.color.color_2ab7c9))
                    }
                }
            }

            EventMessageType.TYPE_APP_UPGRADE -> {
                // Upgrade prompts appear only on the main screen. On any other current activity
                // the event is dropped.
                if (mApplication.currentActivity is MainActivity) {
                    LogUtils.d("收到消息,APP升级提醒")
                    showUpgradeDialog()
                }
            }

            EventMessageType.TYPE_APP_SHARE -> {
                LogUtils.d("需要分享")
            }
        }
    }

    private fun showUpgradeDialog() {
        // Unlike the invite dialog, a new cancelable dialog is built for each event and is not
        // tracked.
        val dialog = AlertDialog.Builder(mContext)
            .setMessage(getString(R.string.new_version))
            .setPositiveButton(getString(R.string.update)) { _, _ ->
                try {
                    val intent = Intent(mContext, WebViewActivity::class.java)
                    // A null appConfig from the !! and a failed start both land in the catch, so
                    // the error is printed instead of crashing.
                    intent.putExtra("urlStr", AppManager.appConfig!!.update)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .setCancelable(true).create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_2ab7c9))
    }

    private fun registerDownloadReceiver() {
        val receiver = DownloadReceiver()
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(receiver, filter)
    }

    /**
     * Returning false skips both the register call in onCreateInit and the unregister call in
     * onDestroy.
     */
    open fun registerEventBus(): Boolean {
        return true
    }

    override fun onBackground(activity: Activity?) {
        // Every live activity is registered for these callbacks, so each one writes the same value
        // to the shared flag.
        DataSyncManager.appIsBackground = true
    }

    override fun onForeground(activity: Activity?) {
        DataSyncManager.appIsBackground = false
    }

    /**
     * Success and error toasts differ only in the colour passed to showToast.
     */
    fun showSuccessToast(msg: String) {
        showToast(msg, getColor(R.color.color_2ab7c9))
    }

    fun showSuccessToast(msg: Int) {
        showToast(msg, getColor(R.color.color_2ab7c9))
    }

    fun showErrorToast(msg: String) {
        showToast(msg, getColor(R.color.color_urgent))
    }

    fun showErrorToast(msg: Int) {
        showToast(msg, getColor(R.color.color_urgent))
    }
}
