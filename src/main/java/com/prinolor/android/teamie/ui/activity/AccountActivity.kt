/*
 * Drives one screen that logs in, registers or links credentials, either by account and password
 * or by email and a mailed verification code, with the mode taken from the launching intent.
 * initView hides the fields the mode does not use and wires the code button and the toolbar's
 * right button. Tapping the right button runs doneAction, which validates through checkInputs and
 * then calls the matching request method. Every request reports back to handleResult, which reads
 * a Map as success and the string "exist" as a duplicate. Requesting a code stores the server's
 * code in verifyCode and starts a per-second countdown that keeps the code button disabled.
 */
package com.prinolor.android.teamie.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.jaldedex.libmodule.gson.GsonUtil
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.AppUser
import com.prinolor.android.teamie.data.entity.results.VerifyCodeResult
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.interfaces.AccountActivityType
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.ui.views.CustomCountDownTimer
import com.prinolor.android.teamie.utils.AESCipher
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.DataSyncManager
import kotlinx.android.synthetic.main.activity_account.*
import java.util.regex.Pattern

class AccountActivity : TeamieBaseActivity() {
    /**
     * Set once in initView and read by checkInputs, doneAction and handleResult to pick the
     * behaviour for each mode.
     */
    private var pageType: AccountActivityType? = null
    /**
     * Holds the code returned by the last successful code request. It stays null until one
     * succeeds, and the email modes compare the typed code against it.
     */
    private var verifyCode: String? = null

    /**
     * Seconds left on the code button. countingDown shows it, decrements it, and resets it to 60
     * once it drops below zero.
     */
    private var count = 60
    /**
     * Built with 1000 and 1000. Its onFinish override calls countingDown, which starts it again
     * while count is not negative, so the timer and countingDown form a loop.
     */
    private val countDownTimer = object : CustomCountDownTimer(1000, 1000) {
        override fun onFinish() {
            super.onFinish()
            countingDown()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_account
    }

    override fun initView() {
        // The cast is non-null, so the launching intent must carry a "pageType" extra of
        // AccountActivityType, and the let below then always runs.
        pageType = intent.getSerializableExtra("pageType") as AccountActivityType
        findViewById<TextView>(R.id.toolbar_txtRightBtn).text = getString(R.string.done)

        // Each mode hides the inputs it does not submit. Account modes hide the email and code
        // rows, email modes hide the account and password rows, and login modes also hide the
        // confirm-password row.
        pageType?.let {
            when (it) {
                AccountActivityType.LoginViaAccount -> {
                    edtEmail.visibility = View.GONE
                    edtEmailLine.visibility = View.GONE
                    layoutCode.visibility = View.GONE
                    edtConfirmPassword.visibility = View.GONE
                    edtConfirmPasswordLine.visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.login)
                }

                AccountActivityType.LoginViaEmail -> {
                    edtAccount.visibility = View.GONE
                    edtAccountLine.visibility = View.GONE
                    edtPassword.visibility = View.GONE
                    edtPasswordLine.visibility = View.GONE
                    edtConfirmPassword.visibility = View.GONE
                    edtConfirmPasswordLine.visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.login)
                    txtHint.text = getString(R.string.email_hint)

                }

                AccountActivityType.RegisterViaAccount -> {
                    edtEmail.visibility = View.GONE
                    edtEmailLine.visibility = View.GONE
                    layoutCode.visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.register)
                }

                AccountActivityType.RegisterViaEmail -> {
                    edtAccount.visibility = View.GONE
                    edtAccountLine.visibility = View.GONE
                    edtPassword.visibility = View.GONE
                    edtPasswordLine.visibility = View.GONE
                    edtConfirmPassword.visibility = View.GONE
                    edtConfirmPasswordLine.visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.register)
                    txtHint.text = getString(R.string.email_hint)
                }

                // Connect modes need a logged-in user, since AppManager.user is dereferenced with
                // !! to put the uid into the hint.
                AccountActivityType.ConnectAccount -> {
                    edtEmail.visibility = View.GONE
                    edtEmailLine.visibility = View.GONE
                    layoutCode.visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.connect)
                    val connectHint = getString(R.string.connect_hint)
                    txtHint.text = String.format(connectHint, AppManager.user!!.uid)
                }

                AccountActivityType.ConnectEmail -> {
                    edtAccount.visibility = View.GONE
                    edtAccountLine.visibility = View.GONE
                    edtEmailLine.visibility = View.GONE
                    edtPassword.visibility = View.GONE
                    edtPasswordLine.visibility = View.GONE
                    edtConfirmPassword.visibility = View.GONE
                    edtConfirmPasswordLine.visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.connect)
                    val connectHint = getString(R.string.connect_hint)
                    txtHint.text = String.format(connectHint, AppManager.user!!.uid)
                }
            }
        }
        // The right toolbar button, labelled done above, is the submit action for every mode.
        findViewById<TextView>(R.id.toolbar_txtRightBtn).visibility = View.VISIBLE
        txtLoginGetCode.setOnClickListener {
            getEmailCode()
        }
        findViewById<TextView>(R.id.toolbar_txtRightBtn).setOnClickListener {
            doneAction()
        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown loop so that no pending onFinish calls countingDown, which touches
        // txtLoginGetCode, after the activity is destroyed.
        countDownTimer.cancel()
    }

    override fun addToolBar(): Boolean {
        return true
    }

    /**
     * Returns false for an empty string before trying the pattern.
     */
    private fun checkEmail(email: String): Boolean {
        if (StringUtils.isEmpty(email)) {
            return false
        }
        val regex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"
        val p = Pattern.compile(regex)
        val m = p.matcher(email)
        return m.matches()
    }

    /**
     * Validates the typed email and sends it in encrypted form. On success it disables the button
     * and starts the countdown; on failure only a toast is shown and the button stays usable.
     */
    private fun getEmailCode() {
        if (!checkEmail(edtEmail.text.toString())) {
            showErrorToast(getString(R.string.toast_email))
            return
        }
        // The address reaches the server only as the output of AESCipher.aesEncryptString with a
        // fixed key string.
        val encryResult = AESCipher.aesEncryptString(
            edtEmail.text.toString(),
            "AES_KEY_16_BYTES"
        )
        showOperationLoading()
        NetworkManager.getEmailCode(encryResult, object : HttpRequestCallBackKT<VerifyCodeResult> {
            override fun onSuccess(result: VerifyCodeResult?) {
                hideLoading()
                showSuccessToast(getString(R.string.verification_code_sent))
                // Kept for the local comparison in checkInputs. The !! assumes a non-null result
                // whenever onSuccess fires.
                verifyCode = result!!.verifyCode
                // The button stays grey and unclickable until countingDown resets it, which blocks
                // repeat requests during the countdown.
                txtLoginGetCode.setBackgroundResource(R.drawable.round_view_gray)
                txtLoginGetCode.isClickable = false
                countingDown()
            }

            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                showErrorToast(getString(R.string.verification_code_sent_failed))
            }
        })
    }

    /**
     * Trace from count 60: the first call shows "60s", sets count to 59 and starts the timer, and
     * each finish repeats this. When "0s" is shown, count becomes -1, and the next call resets it
     * to 60, restores the icon, re-enables the button and clears the text. In all, 61 values are
     * shown.
     */
    private fun countingDown() {
        if (count < 0) {
            count = 60
            txtLoginGetCode.setBackgroundResource(R.mipmap.icon_send_code)
            txtLoginGetCode.isClickable = true
            txtLoginGetCode.text = ""
        } else {
            txtLoginGetCode.text = count.toString() + "s"
            count--
            countDownTimer.start()
        }
    }

    /**
     * Shows a toast for the first rule that fails and returns false. It returns true when every
     * rule for the mode passes, or when pageType is null.
     */
    private fun checkInputs(): Boolean {
        pageType?.let {
            when (it) {
                AccountActivityType.LoginViaAccount -> {
                    val account = edtAccount.text.toString().trim()
                    val pwd = edtPassword.text.toString().trim()
                    // Lengths are checked after trim: an account needs 6 to 15 characters and a
                    // password 6 to 20, so "abc12" fails the account rule.
                    if (account.length < 6 || account.length > 15) {
                        showErrorToast(getString(R.string.toast_account))
                        return false
                    } else if (pwd.length < 6 || pwd.length > 20) {
                        showErrorToast(getString(R.string.toast_pwd))
                        return false
                    }
                }

                AccountActivityType.RegisterViaAccount, AccountActivityType.ConnectAccount -> {
                    val account = edtAccount.text.toString().trim()
                    val pwd = edtPassword.text.toString().trim()
                    val confirmPwd = edtConfirmPassword.text.toString().trim()
                    // Uses the same length rules as login, and registering or connecting an
                    // account also needs the confirmation to equal the trimmed password exactly.
                    if (account.length < 6 || account.length > 15) {
                        showErrorToast(getString(R.string.toast_account))
                        return false
                    } else if (pwd.length < 6 || pwd.length > 20) {
                        showErrorToast(getString(R.string.toast_pwd))
                        return false
                    } else if (!StringUtils.equals(pwd, confirmPwd)) {
                        showErrorToast(getString(R.string.toast_confirm_pwd))
                        return false
                    }
                }

                AccountActivityType.LoginViaEmail, AccountActivityType.RegisterViaEmail, AccountActivityType.ConnectEmail -> {
                    // After the email pattern, the typed code must equal verifyCode. If no code
                    // was ever received, verifyCode is null and StringUtils.equals returns false
                    // for any typed text, so the user must request a code first.
                    if (!checkEmail(edtEmail.text.toString())) {
                        showErrorToast(getString(R.string.toast_email))
                        return false
                    } else if (!StringUtils.equals(verifyCode, edtCode.text.toString())) {
                        showErrorToast(getString(R.string.toast_verification_code))
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Hides the soft keyboard, then validates; nothing is sent when checkInputs fails.
     */
    private fun doneAction() {
        KeyboardUtils.hideSoftInput(this)
        if (checkInputs()) {
            pageType?.let {
                when (it) {
                    AccountActivityType.LoginViaAccount -> loginViaAccount()

                    AccountActivityType.LoginViaEmail -> loginViaEmail()

                    AccountActivityType.RegisterViaAccount -> registerViaAccount()

                    AccountActivityType.RegisterViaEmail -> registerViaEmail()

                    AccountActivityType.ConnectAccount -> connectAccount()

                    AccountActivityType.ConnectEmail -> connectEmail()
                }
            }
        }
    }

    /**
     * This method and the five after it share one pattern. Each shows a loading indicator, hides
     * it in both callbacks and sends the raw field text. Failures show a generic toast, while
     * successes go to handleResult.
     */
    private fun loginViaAccount() {
        showOperationLoading()
        NetworkManager.loginViaAccount(edtAccount.text.toString(), edtPassword.text.toString(),
            object : HttpRequestCallBackKT<Any> {
                override fun onSuccess(result: Any?) {
                    hideLoading()
                    handleResult(result)
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    showErrorToast(getString(R.string.failed))
                }
            })
    }

    /**
     * Email modes send the plain address and the typed code, whereas getEmailCode sends the
     * encrypted address.
     */
    private fun loginViaEmail() {
        showOperationLoading()
        NetworkManager.loginViaEmail(edtEmail.text.toString(), edtCode.text.toString(),
            object : HttpRequestCallBackKT<Any> {
                override fun onSuccess(result: Any?) {
                    hideLoading()
                    handleResult(result)
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    showErrorToast(getString(R.string.failed))
                }
            })
    }

    private fun registerViaAccount() {
        showOperationLoading()
        NetworkManager.registerViaAccount(edtAccount.text.toString(), edtPassword.text.toString(),
            object : HttpRequestCallBackKT<Any> {
                override fun onSuccess(result: Any?) {
                    hideLoading()
                    handleResult(result)
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    showErrorToast(getString(R.string.failed))
                }
            })
    }

    private fun registerViaEmail() {
        showOperationLoading()
        NetworkManager.registerViaEmail(edtEmail.text.toString(), edtCode.text.toString(),
            object : HttpRequestCallBackKT<Any> {
                override fun onSuccess(result: Any?) {
                    hideLoading()
                    handleResult(result)
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    showErrorToast(getString(R.string.failed))
                }
            })
    }

    private fun connectAccount() {
        showOperationLoading()
        NetworkManager.connectAccount(edtAccount.text.toString(), edtPassword.text.toString(),
            object : HttpRequestCallBackKT<Any> {
                override fun onSuccess(result: Any?) {
                    hideLoading()
                    handleResult(result)
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    showErrorToast(getString(R.string.failed))
                }
            })
    }

    private fun connectEmail() {
        showOperationLoading()
        NetworkManager.connectEmail(edtEmail.text.toString(), edtCode.text.toString(),
            object : HttpRequestCallBackKT<Any> {
                override fun onSuccess(result: Any?) {
                    hideLoading()
                    handleResult(result)
                }

                override fun onFail(e: APiExceptionKT) {
                    hideLoading()
                    showErrorToast(getString(R.string.failed))
                }
            })
    }

    /**
     * The branch is chosen by pageType: login modes first, then register modes, and otherwise the
     * two connect modes. Within each branch, a Map result means success and anything else is a
     * failure, with the string "exist" reported as a duplicate account or email.
     */
    private fun handleResult(result: Any?) {
        if (pageType == AccountActivityType.LoginViaAccount || pageType == AccountActivityType.LoginViaEmail) {
            if (result is Map<*, *>) {
                // 登录成功
                showSuccessToast(getString(R.string.toast_login_successful))
                // Login and registration success both pass the result map to
                // DataSyncManager.handleUserLogin, open MainActivity and then leave this screen.
                DataSyncManager.handleUserLogin(result)
                startActivity(Intent(mContext, MainActivity::class.java))
                onBackPressed()
            } else
                showErrorToast(getString(R.string.toast_login_failed))
        } else if (pageType == AccountActivityType.RegisterViaAccount || pageType == AccountActivityType.RegisterViaEmail) {
            if (result is Map<*, *>) {
                // 注册成功
                showSuccessToast(getString(R.string.toast_register_successful))
                DataSyncManager.handleUserLogin(result)
                startActivity(Intent(mContext, MainActivity::class.java))
                onBackPressed()
            } else {
                // A non-Map result equal to "exist" picks the account or email message by register
                // mode. Any other value gets the general registration failure toast.
                if (result == "exist") {
                    if (pageType == AccountActivityType.RegisterViaAccount)
                        showErrorToast(getString(R.string.toast_account_exist))
                    else
                        showErrorToast(getString(R.string.toast_email_exist))
                } else
                    showErrorToast(getString(R.string.toast_register_failed))
            }
        } else if (result is Map<*, *>) {
            // 绑定成功
            val newUser = GsonUtil.getInstance().gsonToObject<AppUser>(
                GsonUtil.getInstance().objectToJson(result["user"]),
                AppUser::class.java
            )
            // The map's "user" entry is turned back into JSON and parsed as AppUser, since the map
            // holds untyped values. Only account and email are copied onto the stored user, so its
            // other fields stay unchanged. The user is then saved and a refresh message is sent
            // before leaving.
            AppManager.user!!.account = newUser.account
            AppManager.user!!.email = newUser.email
            AppManager.saveUser()
            AppManager.sendRefreshUserInfoMessage()
            onBackPressed()
        } else {
            if (result == "exist") {
                if (pageType == AccountActivityType.ConnectAccount)
                    showErrorToast(getString(R.string.toast_account_exist))
                else
                    showErrorToast(getString(R.string.toast_email_exist))
            } else
                showErrorToast(getString(R.string.failed))
        }
    }

}
