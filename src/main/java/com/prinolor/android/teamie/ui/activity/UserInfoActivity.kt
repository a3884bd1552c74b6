/*
 * Shows and edits the signed-in user's profile: nickname, avatar, linked email and account, the
 * searchable flag, and logout. initView wires the listeners once, while onResume re-reads the
 * shared AppManager.user each time the screen returns, so changes made in AccountActivity show up
 * on coming back. Each edit goes through NetworkManager and, on success, copies the server's value
 * into AppManager.user and persists it with saveUser; nickname and avatar changes also broadcast a
 * refresh message. An avatar change runs in order: picker with request code 1010,
 * onActivityResult, compression to 120 by 120, upload through QiNiuManager, then updateUserHead
 * with the returned hash. Most paths dereference AppManager.user with !!, so the screen expects a
 * logged-in user.
 */
package com.prinolor.android.teamie.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.donkingliang.imageselector.utils.ImageSelector
import com.github.iielse.switchbutton.SwitchView
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.jaldedex.libmodule.image.GlideImageUtil
import com.jaldedex.uimodule.image.CircleImgView
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.AppUser
import com.prinolor.android.teamie.data.entity.results.UploadResult
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.interfaces.AccountActivityType
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.DataSyncManager
import com.prinolor.android.teamie.utils.QiNiuManager
import java.io.ByteArrayOutputStream

class UserInfoActivity : TeamieBaseActivity() {

    /**
     * Makes the search switch ignore further toggles while an updateUser call is in flight; both
     * callbacks clear it.
     */
    private  var isRequesting: Boolean = false

    override fun initView() {
        val userInfoTitle:TextView = findViewById(R.id.toolbar_txtTitle)
        userInfoTitle.text = getString(R.string.profile)
        findViewById<TextView>(R.id.toolbar_txtRightBtn).visibility = View.GONE
        // The nickname is committed only on the keyboard's Done action; other actions return false
        // so default handling still runs.
        findViewById<EditText>(R.id.edtUserInfoNickname).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val text = (v as EditText).text.trim().toString()
                // Blank input is never sent; the field reverts to the stored name instead, e.g.
                // typing "   " trims to "" and restores the current name.
                if (StringUtils.isEmpty(text)) {
                    findViewById<EditText>(R.id.edtUserInfoNickname).setText(AppManager.user!!.name)
                } else {
                    // Text that matches the stored name after trimming sends no request, e.g. "Bob
                    // " against a stored "Bob".
                    if (text != AppManager.user!!.name) {
                        updateUserNickName() // 更改昵称
                    }
                }
                // Focus is cleared and the keyboard hidden in every Done case, whether or not a
                // request was sent.
                v.clearFocus()
                KeyboardUtils.hideSoftInput(this@UserInfoActivity)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        findViewById<Button>(R.id.btnUserInfoConnectEmail).setOnClickListener {
            val intent : Intent = Intent(mContext, AccountActivity::class.java)
            // AccountActivity chooses its page from the "pageType" extra; this button and the next
            // differ only in that value.
            intent.putExtra("pageType", AccountActivityType.ConnectEmail)
            startActivity(intent)
        }
        findViewById<Button>(R.id.btnUserInfoConnectAccount).setOnClickListener {
            val intent : Intent = Intent(mContext, AccountActivity::class.java)
            intent.putExtra("pageType", AccountActivityType.ConnectAccount)
            startActivity(intent)
        }
        findViewById<CircleImgView>(R.id.headImgUserInfo).setOnClickListener {
            choicePicture()
        }
        // The switch starts from the stored flag, where 1 means searchable and any other value
        // shows it closed.
        findViewById<SwitchView>(R.id.searchSwitch).toggleSwitch(AppManager.user!!.canBeSearched == 1)
        findViewById<SwitchView>(R.id.searchSwitch).setOnClickListener {
            // 1 开放
            val canFind = if (findViewById<SwitchView>(R.id.searchSwitch).isOpened) 1 else 0
            // When the click fires the switch already shows its new state, so canFind is the
            // requested value; a request goes out only if it differs from the stored flag.
            if (canFind !=  AppManager.user?.canBeSearched && !isRequesting) {
                isRequesting = true
                NetworkManager.updateUser(canFind, object :
                    HttpRequestCallBackKT<AppUser>{
                    override fun onSuccess(result: AppUser?) {
                        isRequesting = false
                        if (result != null) {
                            // The stored flag takes the server's answer rather than canFind.
                            AppManager.user!!.canBeSearched = result.canBeSearched
                            AppManager.saveUser()
                        }
                    }

                    override fun onFail(e: APiExceptionKT) {
                        isRequesting = false
                        // Flips the switch back, undoing the user's toggle because the server did
                        // not accept it.
                        findViewById<SwitchView>(R.id.searchSwitch).setOpened(!findViewById<SwitchView>(R.id.searchSwitch).isOpened)
                    }
                })
            }

        }

        findViewById<TextView>(R.id.txtLogout).setOnClickListener { logoutAction() }

    }

    override fun onResume() {
        super.onResume()

        /* 加载图片 */
        if (!AppManager.user!!.head.isNullOrEmpty()) {
            // The avatar loads only when a head value exists; otherwise the layout's default image
            // stays.
            GlideImageUtil.getInstance().loadImage(mContext, findViewById<CircleImgView>(R.id.headImgUserInfo), AppManager.user!!.head)
        }
        /* 用户 id */
        findViewById<TextView>(R.id.txtIdUserInfo).text = AppManager.user!!.idStr()

        /* 刷新数据 */
        if (StringUtils.isEmpty(AppManager.user!!.name)) {
            // An empty name leaves the field blank instead of showing displayName().
            findViewById<EditText>(R.id.edtUserInfoNickname).setText("")
        } else {
            findViewById<EditText>(R.id.edtUserInfoNickname).setText(AppManager.user!!.displayName())
        }

        if (StringUtils.isEmpty(AppManager.user!!.email)) {
            // Without an email the connect button replaces the email text; the account block below
            // follows the same rule.
            findViewById<Button>(R.id.btnUserInfoConnectEmail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtUserInfoEmail).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btnUserInfoConnectEmail).visibility = View.GONE
            findViewById<TextView>(R.id.txtUserInfoEmail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtUserInfoEmail).text = AppManager.user!!.email
        }

        if (StringUtils.isEmpty(AppManager.user!!.account)) {
            findViewById<Button>(R.id.btnUserInfoConnectAccount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtUserInfoAccount).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btnUserInfoConnectAccount).visibility = View.GONE
            findViewById<TextView>(R.id.txtUserInfoAccount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtUserInfoAccount).text = AppManager.user!!.account
        }

    }

    /**
     * Opens the picker for one square-cropped image; the request code 1010 must match the check in
     * onActivityResult.
     */
    private fun choicePicture() {
        ImageSelector.builder()
            .useCamera(true) // 设置是否使用拍照
            .setCrop(true) // 裁剪
            .setCropRatio(1.0F)
            .setSingle(true)
            .canPreview(true) // 设置是否可以预览图片
            .start(this, 1010) // 打开相册
    }

    /*
     *  更改昵称
     */
    private fun updateUserNickName() {
        // Both callbacks hide this loading indicator; a null success result hides it without any
        // toast.
        showOperationLoading()
        NetworkManager.updateUserName(findViewById<EditText>(R.id.edtUserInfoNickname).text.trim().toString(), object : HttpRequestCallBackKT<AppUser> {
            override fun onSuccess(result: AppUser?) {
                hideLoading()
                if (result != null) {
                    showSuccessToast(R.string.update_successful)
                    // Only the name from the server response is copied into the stored user before
                    // it is saved and broadcast.
                    AppManager.user!!.name = result.name
                    AppManager.saveUser()
                    AppManager.sendRefreshUserInfoMessage()
                }
            }

            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                showErrorToast(R.string.update_failed)
            }
        })
    }

    // 回调结果 返回图片地址
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1010 && data != null) {
            // The picker returns paths under "select_result"; since it was opened single-select
            // only the first is used, and the !! throws if the extra is absent.
            val images = data.getStringArrayListExtra("select_result")!!
            if (images.isNotEmpty()) {
                // The picked image is compressed toward 120 by 120 before upload.
                GlideImageUtil.getInstance().compressionImage(mContext, images[0], 120,120, object: GlideImageUtil.CompressionCallback {
                    override fun onResult(bitmap: Bitmap?) {
                        val bos = ByteArrayOutputStream()
                        // With a bitmap, its JPEG bytes are uploaded with isPath false; without
                        // one the still-empty buffer is passed with isPath true so the upload goes
                        // by filePath.
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                            uploadImage(false, images[0],  bos.toByteArray())
                        } else {
                            uploadImage(true, images[0],  bos.toByteArray())
                        }
                    }
                })
            }
        }
    }

    /**
     * 上传图片 更新头像
     */
    private fun uploadImage(isPath: Boolean, filePath: String, data: ByteArray) {
        showOperationLoading()
        QiNiuManager.uploadFile(
            isPath, filePath, data,
            object : QiNiuManager.UploadFileListener {
                override fun uploadSuccess(uploadResult: UploadResult?) {
                    if (uploadResult != null) {
                        // updateUserHead receives the uploaded file's hash from the upload result.
                        NetworkManager.updateUserHead(uploadResult.hash, object : HttpRequestCallBackKT<AppUser> {
                            override fun onSuccess(result: AppUser?) {
                                hideLoading()
                                showSuccessToast(R.string.update_successful)
                                // 更新图片
                                GlideImageUtil.getInstance().loadImage(mContext, findViewById<CircleImgView>(R.id.headImgUserInfo), filePath)
                                AppManager.user!!.head = result?.head ?: AppManager.user!!.head
                                AppManager.saveUser()
                                AppManager.sendRefreshUserInfoMessage()
                            }

                            override fun onFail(e: APiExceptionKT) {
                                hideLoading()
                                showErrorToast(R.string.update_failed)
                            }
                        })
                    } else {
                        // A null upload result is handled like a failed upload, hiding the loading
                        // indicator and showing an error.
                        uploadFail()
                    }
                }

                override fun uploadFail() {
                    hideLoading()
                    showErrorToast(R.string.failed)
                }
            })
    }

    // 退出登录
    private fun logoutAction() {
        // Asks for confirmation; on confirm it clears the session, starts LaunchingActivity, then
        // closes the other activities.
        val alert = AlertDialog.Builder(mContext)
            .setMessage(R.string.confirm_logout)
            .setPositiveButton(R.string.logout) { _, _ ->
                DataSyncManager.handleLogout()
                startActivity(Intent(mContext, LaunchingActivity::class.java))
                // LaunchingActivity is started first so a screen exists before the rest are
                // finished.
                mApplication.finishOtherActivities()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->  }
            .create()
        alert.show()
        // Button colors are set after show(), since AlertDialog's getButton gives the buttons only
        // once the dialog has been shown.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.color_negative))
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_urgent))
    }

    /**
     * Returning true asks the base activity for a toolbar, which the toolbar_txtTitle and
     * toolbar_txtRightBtn lookups in initView use.
     */
    override fun addToolBar(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return  R.layout.activity_user_info
    }

    /**
     * Nothing to load here; onResume reads everything from AppManager.user.
     */
    override fun initData() {}
}
