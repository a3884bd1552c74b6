/*
 * Shows a screen for creating a group or for viewing and editing an existing one, chosen by
 * whether a "group" extra arrives in the launching intent. Edits always go into a working copy,
 * `group`, while `originGroup` keeps the last state confirmed by the server. For an existing
 * group, each edit of the name, color or permission is sent at once by comparing the two copies.
 * Member actions (role change, removal, leaving or disbanding) go through NetworkManager, and on
 * success they write the result into `originGroup`, save the user through AppManager and send
 * refresh messages so other screens update. The member list is fetched from the server, sorted by
 * role and handed to the adapter, which shares the same list object.
 */
package com.prinolor.android.teamie.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.db.DBManager
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.UserBasic
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.interfaces.OnOptClickListener
import com.prinolor.android.teamie.ui.adapter.GroupInfoUserListAdapter
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.ui.views.ColorsDialog
import com.prinolor.android.teamie.ui.views.CustomCountDownTimer
import com.prinolor.android.teamie.ui.views.SelectionsDialog
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.DataSyncManager
import kotlinx.android.synthetic.main.activity_group_info.*

class GroupInfoActivity : TeamieBaseActivity() {

    // Working copy that the screen edits. It is never null after initData, which is why the rest
    // of the class reads it with `!!`.
    var group: Group? = null

    // Last server-confirmed state of an existing group. It stays null when creating a new group,
    // and every "is this an existing group" check in the class tests it.
    private var originGroup: Group? = null

    // The adapter receives this same list object, so it is cleared and refilled in place rather
    // than replaced.
    private var groupUserList: MutableList<UserBasic> = ArrayList()

    // Runs before initView, so `group` and `originGroup` are set before any view reads them.
    override fun initData() {
        if (intent.getSerializableExtra("group") != null) {
            originGroup = intent.getSerializableExtra("group") as Group
            // Edits are made on a copy so updateGroupIfCould can diff it against the original and
            // send only the changed fields.
            group = originGroup?.copy()

            // Only existing groups have members to fetch; a new group hides the member section in
            // initView.
            loadUserListIfCould()
        } else {
            // A new group starts with the creator's uid from AppManager, which must hold a
            // logged-in user here. Its color starts as "FFFFFF", which valuesCheckPassed rejects,
            // so the user has to pick a color before saving.
            group = Group("FFFFFF", "", "", 0, 0, mutableListOf(), "", 0, Group.GroupPermissionDefault, 0, AppManager.user!!.uid, "")
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_info
    }

    // Chooses between two toolbar setups: an options menu for an existing group, or a Save button
    // for a new one. It then wires the shared name, color, permission and member controls.
    override fun initView() {
        if (originGroup != null) {
            toolbar_txtTitle.text = getString(R.string.detail)
            // Only the owner may rename the group or change who may edit; TYPE_NULL keeps the
            // keyboard from editing the name.
            if (group!!.myRole() != Group.GroupUserRoleOwner) {
                edtGroupName.inputType = InputType.TYPE_NULL
                imgPermissionRightArrow.visibility = View.GONE
            }
            // Plain members also lose the invite button; owners and administrators keep it.
            if (group!!.myRole() == Group.GroupUserRoleMember) {
                imgIntite.visibility = View.GONE
            }
            toolbar_txtRightImg.setImageResource(R.mipmap.icon_opt)
            toolbar_txtRightImg.visibility = View.VISIBLE
            toolbar_txtRightImg.setOnClickListener {
                showOptGroupDialog()
            }
        } else {
            toolbar_txtTitle.text = getString(R.string.new_)
            toolbar_txtRightBtn.text = getString(R.string.save)
            toolbar_txtRightBtn.visibility = View.VISIBLE
            memberLayout.visibility = View.GONE
            toolbar_txtRightBtn.setOnClickListener {
                saveGroup()
            }
        }
        // Pressing Done on the keyboard commits the name into the working copy. For an existing
        // group it also pushes the change at once; a new group waits for Save.
        edtGroupName.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val name: String = (v as EditText).text.toString().trim()
                    group!!.name = name
                    v.clearFocus()
                    KeyboardUtils.hideSoftInput(this@GroupInfoActivity)

                    if (originGroup != null) {
                        updateGroupIfCould()
                    }
                    return true
                }
                return false
            }
        })
        // Fills the views from the working copy after the listeners are attached, so the form
        // shows the incoming group or the blank defaults.
        edtGroupName.setText(group!!.name)
        refreshGroupColor()
        // Shows the count in brackets, e.g. a userCount of 7 displays as "(7)".
        txtMemberCount.text = ("(" + group!!.userCount + ")")
        colorLayout.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@GroupInfoActivity)
            showColorsDialog()
        }
        permissionLayout.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@GroupInfoActivity)
            showPermissionSelection()
        }
        // The invite screen receives the working copy, so it carries any unsaved local edits as
        // well.
        imgIntite.setOnClickListener {
            val intent = Intent(mContext, SearchUserActivity::class.java)
            intent.putExtra("group", group)
            mContext.startActivity(intent)
        }
        // Options on a member row open the role and removal menu for that user. The adapter also
        // gets `group` so it has the group alongside each row.
        groupMemberRecyclerView.adapter = GroupInfoUserListAdapter(mContext, group!!, groupUserList, object : OnOptClickListener<UserBasic> {
            override fun onOptClick(position: Int, user: UserBasic) {
                showOptUserDialog(user)
            }
        })

        refreshPermission()
    }

    // `groupColor`'s background must be a GradientDrawable or the cast throws. displayColorHex
    // must return hex digits without a leading '#', because one is prepended before parsing.
    private fun refreshGroupColor() {
        groupColor.visibility = View.VISIBLE
        val drawable: GradientDrawable = groupColor.background as GradientDrawable
        drawable.setColor(Color.parseColor("#" + group!!.displayColorHex()))
    }

    private fun refreshPermission() {
        if (group!!.permission == Group.GroupPermissionDefault) {
            txtPermission.text = getString(R.string.all)
        } else {
            txtPermission.text = getString(R.string.administrator)
        }
    }

    // Shows the progress overlay until handleUserList hides it. On failure the request is repeated
    // after each failed attempt, with no retry limit, until it succeeds or the activity is
    // destroyed.
    private fun loadUserListIfCould() {
        progressLayout.visibility = View.VISIBLE

        NetworkManager.getGroupUserList(group!!.groupId, object : HttpRequestCallBackKT<List<UserBasic>> {
            override fun onSuccess(userList: List<UserBasic>?) {
                if (userList != null) {
                    handleUserList(userList.toMutableList())
                }
            }

            override fun onFail(e: APiExceptionKT) {
                // Retry loading the member list after a short delay, unless the screen is gone by
                // then
                val countDownTimer: CustomCountDownTimer = object : CustomCountDownTimer(3000, 1000) {
                    override fun onFinish() {
                        super.onFinish()
                        if (!isDestroyed) loadUserListIfCould()
                    }
                }
                countDownTimer.start()
            }
        })
    }

    // Sorts by role before display. Example: [A member, B admin, C owner, D admin] gives order [C,
    // B, D] and noorder [A], so the list becomes [C, B, D, A]. Administrators keep their incoming
    // order.
    private fun handleUserList(userList: MutableList<UserBasic>) {
        progressLayout.visibility = View.GONE

        // Owner first, then administrators, then the remaining members
        val order = ArrayList<UserBasic>()
        val noorder = ArrayList<UserBasic>()
        // Called before the roleForUid loop so the role lookups below use the current
        // memberIdList.
        group!!.reloadManagerSet()
        for (user in userList) {
            if (group!!.roleForUid(user.uid) == Group.GroupUserRoleOwner) {
                order.add(0, user)
            } else if (group!!.roleForUid(user.uid) == Group.GroupUserRoleAdmin) {
                order.add(user)
            } else {
                noorder.add(user)
            }
        }
        // Clearing works even when `userList` is this same list, as in the calls from
        // updateUserRole and removeUser, because the users are already copied into `order` and
        // `noorder`.
        groupUserList.clear()
        groupUserList.addAll(order)
        groupUserList.addAll(noorder)

        (groupMemberRecyclerView.adapter as GroupInfoUserListAdapter).reloadWith(groupUserList)
    }

    // The owner's pick changes the group-wide colorHex; anyone else's pick changes only
    // customizedColorHex. For an existing group either change is pushed immediately, and
    // updateGroupIfCould decides which field to send from the caller's role.
    private fun showColorsDialog() {
        val dialog = ColorsDialog(mContext, group!!.displayColorHex(), object : OnItemClickListener<String> {
            override fun onItemClick(itemIndex: Int, item: String) {
                if (group!!.myRole() == Group.GroupUserRoleOwner) {
                    group!!.colorHex = item
                } else {
                    group!!.customizedColorHex = item
                }
                refreshGroupColor()
                if (originGroup != null) {
                    updateGroupIfCould()
                }
            }
        })
        dialog.selectedColor = group!!.displayColorHex()
        dialog.show()
    }

    // Non-owners can open the row but nothing happens. The chosen dialog index is stored as the
    // permission value unchanged, so the order of the two labels must match the values
    // refreshPermission tests against.
    private fun showPermissionSelection() {
        if (group!!.myRole() != Group.GroupUserRoleOwner) return

        SelectionsDialog(mContext, getString(R.string.all), getString(R.string.administrator), "", object : OnItemClickListener<String> {
            override fun onItemClick(itemIndex: Int, item: String) {
                group!!.permission = itemIndex
                refreshPermission()
                if (originGroup != null) {
                    updateGroupIfCould()
                }
            }
        }).show()
    }

    // Only one option is offered, leave or disband depending on role, so any click leads to the
    // same confirmation.
    private fun showOptGroupDialog() {
        var option1: String = getString(R.string.group_leave)
        if (group!!.myRole() == Group.GroupUserRoleOwner) {
            option1 = getString(R.string.group_disband)
        }
        SelectionsDialog(mContext, option1, "", "", object : OnItemClickListener<String> {
            override fun onItemClick(itemIndex: Int, item: String) {
                showLeaveDialog()
            }
        }).show()
    }

    private fun showLeaveDialog() {
        var message: String = getString(R.string.leave_confirm)
        var okTitle: String = getString(R.string.leave)
        if (group!!.myRole() == Group.GroupUserRoleOwner) {
            message = getString(R.string.disband_confirm)
            okTitle = getString(R.string.disband)
        }
        // Leaving and disbanding both use the same leaveGroup request; only the message and button
        // texts differ by role.
        val dialog: AlertDialog = AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(okTitle, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        showLoading()
                        NetworkManager.leaveGroup(group!!.groupId, object : HttpRequestCallBackKT<Any> {
                            override fun onSuccess(result: Any?) {
                                hideLoading()
                                showSuccessToast(R.string.successful)
                                // On success the group is removed from every local copy: the id
                                // list, the map, the server group cache and the current selection.
                                // Its events are then deleted from the database, the drawer and
                                // month views are told to refresh, and the screen closes.
                                AppManager.user!!.groupIdList.remove(group!!.groupId)
                                AppManager.user!!.groupMap.remove(group!!.groupId)
                                // Removing during a for-each and then breaking at once avoids a
                                // ConcurrentModificationException, because iteration does not
                                // continue after the change.
                                for (group2 in DataSyncManager.userGroupsFromServer) {
                                    if (group2.groupId == group!!.groupId) {
                                        DataSyncManager.userGroupsFromServer.remove(group2)
                                        break
                                    }
                                }
                                AppManager.user!!.currentGroupIdSet.remove(group!!.groupId)
                                AppManager.saveUser()
                                DBManager.deleteAllEventsOfGroupId(group!!.groupId)
                                AppManager.sendRefreshDrawerGroupMessage()
                                AppManager.sendRefreshMonthEventMessage()
                                onBackPressed()
                            }

                            override fun onFail(e: APiExceptionKT) {
                                hideLoading()
                                showErrorToast(getString(R.string.failed))
                            }
                        })
                    }
                })
                .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {}
                })
                .create()
        dialog.show()
        // Buttons can only be fetched after show(); before it getButton returns null.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.color_negative))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_urgent))
    }

    // Menu options depend on both roles. An owner viewing an admin gets demote and remove, an
    // owner viewing a member gets promote and remove, and an admin viewing a member gets remove.
    // Any other pairing leaves all options empty.
    private fun showOptUserDialog(user: UserBasic) {
        var option1 = ""
        var option2 = ""

        if (group!!.myRole() == Group.GroupUserRoleOwner) {
            if (group!!.roleForUid(user.uid) == Group.GroupUserRoleAdmin) {
                option1 = getString(R.string.group_set_as_normal)
                option2 = getString(R.string.remove)
            } else if (group!!.roleForUid(user.uid) == Group.GroupUserRoleMember) {
                option1 = getString(R.string.group_set_as_admin)
                option2 = getString(R.string.remove)
            }
        } else if (group!!.myRole() == Group.GroupUserRoleAdmin) {
            if (group!!.roleForUid(user.uid) == Group.GroupUserRoleMember) {
                option1 = getString(R.string.remove)
            }
        }
        SelectionsDialog(mContext, option1, option2, "", object : OnItemClickListener<String> {
            override fun onItemClick(itemIndex: Int, item: String) {
                // The click is matched by label text, so the strings compared here must be the
                // same resources used to build the options above.
                if (item == getString(R.string.group_set_as_normal)) {
                    updateUserRole(user, Group.GroupUserRoleMember)
                } else if (item == getString(R.string.group_set_as_admin)) {
                    updateUserRole(user, Group.GroupUserRoleAdmin)
                } else if (item == getString(R.string.remove)) {
                    confirmRemoveUser(user)
                }
            }
        }).show()
    }

    // Only reachable for an existing group, so `originGroup` is non-null here. The server's member
    // list replaces the list in both copies before reloadManagerSet, and the same list is then
    // re-sorted so the changed user moves between the admin and member sections.
    private fun updateUserRole(user: UserBasic, role: Int) {
        showLoading()
        NetworkManager.updateGroupUserRole(group!!.groupId, user.uid, role, object : HttpRequestCallBackKT<Group> {
            override fun onSuccess(updatedGroup: Group?) {
                hideLoading()
                originGroup!!.memberIdList.clear()
                originGroup!!.memberIdList.addAll(updatedGroup!!.memberIdList)
                originGroup!!.reloadManagerSet()
                group!!.memberIdList.clear()
                group!!.memberIdList.addAll(updatedGroup.memberIdList)
                group!!.reloadManagerSet()
                // Stores the confirmed group in the user's map and persists it, so other screens
                // read the new roles.
                AppManager.user!!.groupMap.put(originGroup!!.groupId, originGroup!!)
                AppManager.saveUser()
                handleUserList(groupUserList)
            }
            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                showErrorToast(R.string.failed)
            }
        })
    }

    // The resource string must contain one format placeholder, which receives the user's display
    // name.
    private fun confirmRemoveUser(user: UserBasic) {
        val message: String = String.format(getString(R.string.remove_confirm), user.displayName(mContext))
        val dialog: AlertDialog = AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(getString(R.string.remove), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        removeUser(user)
                    }
                })
                .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {}
                })
                .create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.color_negative))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_urgent))
    }

    // On success the user is removed from both copies and the count drops by one in each. For
    // example, userCount 5 becomes 4 and the label shows "(4)".
    private fun removeUser(user: UserBasic) {
        showLoading()
        NetworkManager.removeUserFromGroup(user.uid, group!!.groupId, object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(data: Any?) {
                hideLoading()
                originGroup!!.memberIdList.remove(user.uid)
                originGroup!!.userCount = originGroup!!.userCount - 1

                group!!.memberIdList.remove(user.uid)
                group!!.userCount = group!!.userCount - 1

                AppManager.user!!.groupMap.put(originGroup!!.groupId, originGroup!!)
                AppManager.saveUser()
                txtMemberCount.text = "(" + group!!.userCount + ")"
                AppManager.sendRefreshDrawerGroupMessage()
                // Finds the user by uid, since the list may hold a different instance than `user`.
                // It breaks right after the remove so the iterator is not advanced after the
                // change.
                for (user2 in groupUserList) {
                    if (user2.uid == user.uid) {
                        groupUserList.remove(user2)
                        break
                    }
                }
                handleUserList(groupUserList)
            }

            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                showErrorToast(R.string.failed)
            }
        })
    }

    // Validation order matters: an empty name fails first. A color that is empty or still the
    // "FFFFFF" default opens the color dialog so the user can fix it right away.
    private fun valuesCheckPassed(): Boolean {
        val groupName: String = edtGroupName.text.toString().trim()
        if (groupName.isEmpty()) {
            showErrorToast(getString(R.string.group_name_placeholder))
            return false
        }
        // Checks colorHex, the group-wide color, even for non-owners, whose own picks go into
        // customizedColorHex.
        if (StringUtils.isEmpty(group!!.colorHex) || group!!.colorHex == "FFFFFF") {
            showErrorToast(getString(R.string.group_color_placeholder))
            KeyboardUtils.hideSoftInput(this)
            showColorsDialog()
            return false
        }
        return true
    }

    // Acts only when `originGroup` is null; edits to existing groups go through updateGroupIfCould
    // instead. The name is reread from the field, so text typed without pressing Done is still
    // saved.
    private fun saveGroup() {
        if (valuesCheckPassed()) {
            showLoading()
            if (originGroup == null) {
                group!!.name = edtGroupName.text.toString().trim()
                NetworkManager.addGroup(group!!, object : HttpRequestCallBackKT<Group?> {
                    override fun onSuccess(addedGroup: Group?) {
                        hideLoading()
                        // The new group joins the current selection only when that selection
                        // already holds every group, so a filtered view stays filtered.
                        if (AppManager.user!!.currentGroupsContainsAllGroups()) {
                            AppManager.user!!.currentGroupIdSet.add(addedGroup!!.groupId)
                        }
                        AppManager.user!!.groupIdList.add(addedGroup!!.groupId)
                        AppManager.user!!.groupMap.put(addedGroup.groupId, addedGroup)
                        AppManager.saveUser()
                        AppManager.sendRefreshDrawerGroupMessage()
                        showSuccessToast(getString(R.string.create_successful))
                        onBackPressed()
                    }

                    override fun onFail(e: APiExceptionKT) {
                        hideLoading()
                        showErrorToast(getString(R.string.create_failed))
                    }
                })
            }
        }
    }

    // Sends only the fields that differ from `originGroup`, leaving the others null. Example: an
    // owner who changed only the color sends (id, null, newColor, null). A non-owner can send only
    // a personal color, passed in the colorHex slot, and nothing at all if it is unchanged.
    private fun updateGroupIfCould() {
        if (valuesCheckPassed()) {
            val groupId: Int = group!!.groupId
            var name: String? = null
            var colorHex: String? = null
            var permission: Int? = null
            if (group!!.myRole() == Group.GroupUserRoleOwner) {
                // The name is read from the text field, not from `group`, so this comparison also
                // catches text typed without pressing Done.
                if (!StringUtils.equals(originGroup!!.name, edtGroupName.text.toString().trim())) {
                    name = edtGroupName.text.toString().trim()
                }
                if (!StringUtils.equals(originGroup!!.colorHex, group!!.colorHex)) {
                    colorHex = group!!.colorHex
                }
                if (originGroup!!.permission != group!!.permission) {
                    permission = group!!.permission
                }
            } else {
                if (!StringUtils.equals(originGroup!!.customizedColorHex, group!!.customizedColorHex)) {
                    colorHex = group!!.customizedColorHex
                }
            }
            // If nothing changed, no request is sent and no loading indicator is shown.
            if (name != null || colorHex != null || permission != null) {
                showLoading()
                NetworkManager.updateGroup(groupId, name, colorHex, permission, object : HttpRequestCallBackKT<Group?> {
                    override fun onSuccess(updatedGroup: Group?) {
                        hideLoading()
                        // Copies the server's reply into `originGroup`, so the next diff is made
                        // against the confirmed state rather than the old one.
                        originGroup!!.name = updatedGroup!!.name
                        originGroup!!.colorHex = updatedGroup.colorHex
                        originGroup!!.customizedColorHex = updatedGroup.customizedColorHex
                        originGroup!!.permission = updatedGroup.permission
                        refreshGroupColor()
                        refreshPermission()
                        AppManager.user!!.groupMap.put(originGroup!!.groupId, originGroup!!)
                        AppManager.saveUser()
                        AppManager.sendRefreshDrawerGroupMessage()
                        AppManager.sendRefreshMonthEventMessage()
                    }

                    override fun onFail(e: APiExceptionKT) {
                        hideLoading()
                        showErrorToast(R.string.failed)
                    }
                })
            }
        }
    }

    override fun addToolBar(): Boolean {
        return true
    }
}
