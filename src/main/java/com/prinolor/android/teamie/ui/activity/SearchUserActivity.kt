/*
 * Lets the signed-in user look up another user by numeric ID and invite them into a group. A
 * search starts from the search icon or the keyboard action and goes through searchUser, which
 * turns away the user's own ID and asks NetworkManager for a match. A hit is stored in user and
 * drawn into the result layout, while blanking the ID field clears user and hides that layout
 * again. The invite button uses the group passed in under the "group" extra; without one it opens
 * GroupListActivity and takes the chosen group back in onActivityResult. Both invite paths go
 * through showInviteDialog and then inviteUser, and the toolbar button shares a plain-text link
 * through a chooser.
 */
package com.prinolor.android.teamie.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.jaldedex.libmodule.image.GlideImageUtil
import com.jaldedex.uimodule.image.CircleImgView
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.UserBasic
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.utils.AppManager

/**
 * 搜索用户
 */

class SearchUserActivity : TeamieBaseActivity() {
    /**
     * Last user found by searchUser, or null after the ID field is blanked; both invite paths read
     * its uid, and the invite button sits inside the result layout, which is shown only after a
     * successful search.
     */
    var user: UserBasic? = null
    /**
     * When set, invites go straight to this group and the group picker is skipped.
     */
    var originGroup : Group? = null
    private var inviteDialog: AlertDialog? =null

    override fun initData() {
        // The extra is read only once, at setup, and cast to Group.
        if (intent.getSerializableExtra("group") != null) {
            originGroup = intent.getSerializableExtra("group") as Group
        }
    }

    override fun initView() {
        hideLoadStateView()
        findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.invite)
        findViewById<TextView>(R.id.toolbar_txtRightBtn).visibility =View.VISIBLE
        findViewById<TextView>(R.id.toolbar_txtRightBtn).text = getString(R.string.settings_share)
        findViewById<TextView>(R.id.toolbar_txtRightBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // An ACTION_SEND of plain text wrapped in createChooser, so the app picker is
                // shown each time rather than a remembered default.
                val intent = Intent()
                intent.action=Intent.ACTION_SEND
                intent.type="text/plain"
                intent.putExtra(Intent.EXTRA_TEXT,"http://www.app.example/teamie/index.html")
                startActivity(Intent.createChooser(intent,getString(R.string.settings_share)))
            }
        })
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val  edtUserID = findViewById<EditText>(R.id.edtUserID)
                // An empty field gives a hint toast; text that is not a plain number, such as
                // "12a", parses to null and nothing happens.
                if (StringUtils.isEmpty(edtUserID.text.toString())) {
                    showErrorToast(getString(R.string.invite_partner_id))
                } else {
                    // An ID too long for an Int matches nobody and is ignored, as on the keyboard.
                    findViewById<EditText>(R.id.edtUserID).text.toString().toIntOrNull()?.let { searchUser(it) }
                }

            }

        })
        findViewById<EditText>(R.id.edtUserID).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Checking ACTION_DOWN keeps a hardware Enter press from searching twice (down and
                // up).
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
                    //点击搜索按钮
                    val searchUid = findViewById<EditText>(R.id.edtUserID).text.toString().trim().toIntOrNull()
                    if (searchUid != null) {
                        searchUser(searchUid)
                    }
                }
                // Returning false leaves the event unconsumed, so the editor still runs its own
                // handling of the action.
                return false
            }
        })
        findViewById<EditText>(R.id.edtUserID).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            // Only blank text resets the view; changing one non-blank ID into another keeps the
            // old result and user until the next search replaces them.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isBlank()) {
                    user = null
                    findViewById<TextView>(R.id.txtFriendsSearchDesc).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layoutResult).visibility = View.GONE
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
        findViewById<Button>(R.id.btnResultInvite).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if ( null!=originGroup) {
                    showInviteDialog(originGroup!!,user!!.uid)
                } else {
                    //先选择群组
                    val intent = Intent(mContext, GroupListActivity::class.java)
                    intent.putExtra("mode",1)
                    startActivityForResult(intent, 1002)
                }
            }

        } )
    }

    /**
     * Clearing the field with setText("") below fires the text watcher, which also nulls user and
     * hides the result layout.
     */
    private fun searchUser(searchUid: Int){
        if (findViewById<EditText>(R.id.edtUserID).text.isNullOrBlank()) {
            return
        }
        // Searching for your own ID, for example 42 while signed in as 42, gives a toast and never
        // reaches the network.
        if (searchUid == AppManager.user!!.uid) {
            showErrorToast(getString(R.string.invite_it_is_you))
            findViewById<EditText>(R.id.edtUserID).setText("")
            return
        }
        // The loading view stays up until one of the two callbacks hides it.
        showOperationLoading()
        NetworkManager.searchUser(searchUid, object : HttpRequestCallBackKT<UserBasic> {
            override fun onSuccess(t: UserBasic?) {
                hideLoading()
                // A successful reply with no body counts as no match.
                if (null == t) {
                    showErrorToast(getString(R.string.invite_nobody_found))
                    findViewById<EditText>(R.id.edtUserID).setText("")
                } else {
                    user = t
                    // The keyboard is hidden so the result card is not covered.
                    KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edtUserID))
                    findViewById<TextView>(R.id.txtFriendsSearchDesc).visibility = View.GONE
                    findViewById<TextView>(R.id.txtResultUserName).text = user!!.displayName(mContext)
                    findViewById<TextView>(R.id.txtResultUserId).text = user!!.idStr()
                    // Both a null and an empty head fall back to the default avatar.
                    if (user!!.head.isNullOrEmpty()) {
                        findViewById<CircleImgView>(R.id.imgResultUserHead).setImageResource(R.mipmap.icon_user_head_default)
                    } else {
                        GlideImageUtil.getInstance()
                            .loadImage(
                                mContext,
                                findViewById<CircleImgView>(R.id.imgResultUserHead),
                                user!!.head
                            )
                    }
                    findViewById<LinearLayout>(R.id.layoutResult).visibility = View.VISIBLE
                }
            }

            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                // The typed ID is kept on failure, so the user can search again without retyping.
                showErrorToast(R.string.failed)
            }
        })
    }

    private fun showInviteDialog(group: Group, uid: Int) {
        // The group name fills the invite_to format string for the title; each call builds a new
        // dialog and overwrites the field.
        inviteDialog = AlertDialog.Builder(mContext)
            .setTitle(String.format(getString(R.string.invite_to), group.name))
            .setPositiveButton(getString(R.string.invite)) { _, _ ->
                inviteUser(group,uid)
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .create()
        inviteDialog?.show()
        // The buttons are recolored after show() because AlertDialog returns null from getButton
        // until the dialog has been shown.
        inviteDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(getColor(R.color.color_2ab7c9))
        inviteDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(getColor(R.color.color_red))
    }

    private fun inviteUser(group: Group, uid: Int) {
        // The confirm button's listener runs this, so the request starts only after the user
        // agrees.
        showLoading()
        NetworkManager.inviteUser(uid,group.groupId,object :
            HttpRequestCallBackKT<String> {
            override fun onSuccess(t: String?) {
                hideLoading()
                showSuccessToast(getString(R.string.invite_successful))
                // This clear also fires the text watcher, which nulls user; the two visibility
                // lines below set the same state the watcher does.
                findViewById<EditText>(R.id.edtUserID).setText("")
                findViewById<TextView>(R.id.txtFriendsSearchDesc).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutResult).visibility = View.GONE
            }

            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                showErrorToast(getString(R.string.failed))
            }

        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or any other request code, leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            // The picker must return the chosen group under the same "group" key that initData
            // reads.
            if (data!=null && data.getSerializableExtra("group")!=null) {
                showInviteDialog(data.getSerializableExtra("group") as Group,user!!.uid)
            }
        }
    }

    /**
     * Returning true tells the base activity to add the toolbar whose views initView configures.
     */
    override fun addToolBar(): Boolean {
        return true
    }


    /**
     * This layout must contain every view ID looked up in this class.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_search_user
    }
}
