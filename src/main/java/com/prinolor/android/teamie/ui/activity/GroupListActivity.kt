/*
 * A screen built on TeamieBaseActivity. The overrides supply the layout and ask for a toolbar,
 * initData has nothing to load, and initView sets the title and fills a vertical list from the
 * logged-in user's group ids.
 */
package com.prinolor.android.teamie.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.ui.adapter.GroupListAdapter
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.RecyclerViewUtils

/**
 * Group picker. The "mode" extra is GroupListAdapter's: 2 offers groups where the user may add
 * events, 1 those where the user may invite. The tapped group returns as "group" with RESULT_OK.
 */
class GroupListActivity : TeamieBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_list
    }

    override fun addToolBar(): Boolean {
        return true
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.please_select_group)
        val recyclerView = findViewById<RecyclerView>(R.id.listRecyclerView)
        recyclerView.layoutManager = RecyclerViewUtils.getLinearLayoutManager(mContext, LinearLayout.VERTICAL)
        // user!! fails when nobody is logged in, so this screen must only be opened after login.
        // If the mode extra is missing, 0 is passed on.
        recyclerView.adapter = GroupListAdapter(mContext, AppManager.user!!.groupIdList, intent.getIntExtra("mode", 0),
            object : OnItemClickListener<Group> {
                override fun onItemClick(itemIndex: Int, item: Group) {
                    // If the user backs out without tapping, no result is set, so the caller
                    // receives RESULT_CANCELED and no group.
                    setResult(Activity.RESULT_OK, Intent().putExtra("group", item))
                    finish()
                }
            })
    }
}
