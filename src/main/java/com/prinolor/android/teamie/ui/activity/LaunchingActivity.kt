/*
 * Launch screen that sends a user either straight to the main screen or to the login and register
 * choices. initData prepares several app-wide managers. initView wires the login and register
 * buttons to one shared selection dialog, and the dialog's choice together with the
 * actionTypeLogin flag picks the AccountActivity mode. When AppManager.user is set, the screen
 * waits one second, opens MainActivity, leaves this screen and starts a data sync; otherwise it
 * shows the action layout. Each onResume shows the privacy dialog while there is no user and no
 * recorded consent.
 */
package com.prinolor.android.teamie.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.db.DBManager
import com.prinolor.android.teamie.interfaces.AccountActivityType
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.ui.views.SelectionsDialog
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarUtils
import com.prinolor.android.teamie.utils.Constants
import com.prinolor.android.teamie.utils.DataSyncManager
import kotlinx.android.synthetic.main.activity_launching.*
import kotlin.system.exitProcess

class LaunchingActivity : TeamieBaseActivity() {

    /**
     * Set by the login or register button just before the dialog shows. The dialog callback reads
     * it to choose a login mode or a register mode.
     */
    private var actionTypeLogin: Boolean = false
    /**
     * Kept so onResume can tell whether the consent dialog is already on screen.
     */
    private var privacyDialog: AlertDialog? = null
    var selectionsDialog: SelectionsDialog? = null

    override fun initData() {
        AppManager.prepare(mContext)
        DataSyncManager.getAppConfigIfNeeded()
        DBManager.prepare(mContext)
        CalendarUtils.prepare(mContext)
    }

    override fun initView() {
        // These calls style the library's default toast maker, so later default toasts anywhere in
        // the app use these colors.
        ToastUtils.getDefaultMaker().setBgColor(mContext.getColor(R.color.color_666))
        ToastUtils.getDefaultMaker().setTextColor(mContext.getColor(R.color.color_white))
        txtContactUs.run {
            // Assigning the flags replaces all existing paint flags, so underline is the only one
            // left set.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
        }

        // One dialog serves both login and registration. Its callback maps the chosen row to an
        // AccountActivity mode.
        selectionsDialog = SelectionsDialog(
            mContext,
            getString(R.string.account_pwd),
            getString(R.string.email),
            "",
            object : OnItemClickListener<String> {
                override fun onItemClick(itemIndex: Int, item: String) {
                    // Row 0 is the account and password entry; any other index takes the email
                    // branch. For example, tapping Register and then row 1 sends RegisterViaEmail.
                    if (itemIndex == 0) {
                        val intent = Intent(mContext, AccountActivity::class.java)
                        if (actionTypeLogin) {
                            // The enum is passed as a Serializable extra under the key "pageType".
                            intent.putExtra("pageType", AccountActivityType.LoginViaAccount)
                        } else {
                            intent.putExtra("pageType", AccountActivityType.RegisterViaAccount)
                        }

                        startActivity(intent)
                    } else {
                        val intent = Intent(mContext, AccountActivity::class.java)
                        if (actionTypeLogin) {
                            intent.putExtra("pageType", AccountActivityType.LoginViaEmail)
                        } else {
                            intent.putExtra("pageType", AccountActivityType.RegisterViaEmail)
                        }

                        startActivity(intent)
                    }

                }

            }
        )

        txtLogin.setOnClickListener {
            actionTypeLogin = true
            // The non-null assertion relies on the dialog having been built earlier in initView.
            selectionsDialog!!.show()
        }

        txtRegister.setOnClickListener {
            actionTypeLogin = false
            selectionsDialog!!.show()
        }
        txtContactUs.setOnClickListener {
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("urlStr", "https://support.qq.com/product/293809")
            startActivity(intent)
        }

        //1.判断是否登录过
        if (AppManager.user == null) {
            // With no stored user, the screen stops here and waits for the user to tap login or
            // register.
            layoutLauchingAction.visibility = View.VISIBLE
        } else {
            // With a stored user, navigation runs after a 1000 ms delay, posted to the looper of
            // the thread running initView.
            Handler().postDelayed(
                {
                    // Left with back within the second: stay closed.
                    if (isFinishing) return@postDelayed
                    startActivity(Intent(mContext, MainActivity::class.java))
                    onBackPressed()
                    // The sync starts only on this stored-user path; the no-user path never calls
                    // startSync here.
                    DataSyncManager.startSync()
                },
                1000
            )
        }
    }

    override fun addToolBar(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_launching
    }

    /**
     * Only Agree stores consent, in AppManager and under AppManager.appCache. Review opens the policy page
     * without storing anything. Reject exits the process.
     */
    private fun showPrivacyDialog() {
        // A new dialog is built on each call; the reference is stored after show() so onResume can
        // check it.
        val newDialog = AlertDialog.Builder(mContext)
            .setMessage(R.string.tip_review_privacy)
            .setPositiveButton(
                R.string.agree_privacy
            ) { _, _ ->
                SPUtils.getInstance(AppManager.appCache).put(AppManager.kAgreedWithPrivacy, true)
                // Both the stored flag and the in-memory flag are set, but onResume reads only the
                // in-memory AppManager.agreedWithPrivacy.
                AppManager.agreedWithPrivacy = true
            }
            .setNegativeButton(
                R.string.review_privacy
            ) { _, _ ->
                val intent = Intent(mContext, WebViewActivity::class.java)
                intent.putExtra("urlStr", Constants.privacy_url)
                startActivity(intent)
            }
            .setNeutralButton(
                getString(R.string.reject)
            )
            { _, _ ->
                exitProcess(0)
            }
            .create()
        // Touching outside is disabled because a cancel would otherwise end the process through
        // the cancel listener below.
        newDialog.setCanceledOnTouchOutside(false)
        // Pressing back cancels the dialog, which ends the process the same way Reject does.
        newDialog.setOnCancelListener { exitProcess(0) }
        newDialog.show()
        privacyDialog = newDialog
        //修改拒绝按钮颜色
        newDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            .setTextColor(getColor(R.color.color_urgent))
        // AlertDialog creates its buttons during show(), so these color changes have to come after
        // that call. The reject button gets the urgent color; the other two get the accent color.
        newDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(getColor(R.color.color_2ab7c9))
        newDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(getColor(R.color.color_2ab7c9))
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so coming back from the policy page shows the dialog again
        // until consent is recorded; one still open is not shown twice.
        if (AppManager.user == null && !AppManager.agreedWithPrivacy && privacyDialog?.isShowing != true) {
            // The null-safe check treats a dialog that was never built as not showing. So the
            // first resume with no user and no consent always reaches this call.
            showPrivacyDialog()
        }
    }
}
