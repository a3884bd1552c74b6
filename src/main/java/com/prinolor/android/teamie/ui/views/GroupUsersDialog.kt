/*
 * Bottom dialog that lists users by id in a vertical list. setUserIdsData builds the list and
 * registers the caller's dismiss listener. getSelectedUserIds reads the selection back from that
 * adapter, and throws if setUserIdsData has not run yet.
 */
package com.prinolor.android.teamie.ui.views

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.widget.LinearLayout
import com.jaldedex.uimodule.dialog.BaseDialog
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.ui.adapter.GroupUsersAdapter
import com.prinolor.android.teamie.utils.RecyclerViewUtils
import kotlinx.android.synthetic.main.dialog_group_users.*

class GroupUsersDialog(context: Context): BaseDialog(context) {

    init {
        setWrapWidth(false)
    }

    private fun initRecyclerView() {
        dialogRecyclerView.layoutManager = RecyclerViewUtils.getLinearLayoutManager(mContext, LinearLayout.VERTICAL)
    }

    // Each call replaces the layout manager, the adapter and the dismiss listener, so only the
    // listener from the latest call fires.
    fun setUserIdsData(userIdList: List<Int>,  listener: DialogInterface.OnDismissListener) {
        initRecyclerView()
        dialogRecyclerView.adapter = GroupUsersAdapter(mContext, userIdList, false, null)
        setOnDismissListener(listener)
    }

    fun getSelectedUserIds(): List<Int> {
        return (dialogRecyclerView.adapter as GroupUsersAdapter).getSelectedUserIds()
    }

    // Height wraps its content, width is full, and the dialog is anchored to the bottom.
    override fun heightIsWrapContent(): Boolean {
        return true
    }

    override fun getHeightProportion(): Float {
        return 0.6f
    }

    override fun getWidthProportion(): Float {
        return 1.0f
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getCancelable(): Boolean {
        return true
    }

    override fun getDialogContentLayoutId(): Int {
        return R.layout.dialog_group_users
    }


}
