/*
 * Shows a list of user ids as rows of head picture and display name, looking each id up through
 * DataSyncManager at bind time. The initial list is copied into the adapter's own list, while
 * setDataList adopts the caller's list as it is and rebinds all rows.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldedex.libmodule.image.GlideImageUtil
import com.jaldedex.uimodule.image.CircleImgView
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.utils.DataSyncManager

class GroupUsersAdapter(private val mContext: Context,
                        list: List<Int>,
                        isDelete: Boolean,
                        private val onItemClickListener: OnItemClickListener<Int>?)
    : RecyclerView.Adapter<GroupUsersAdapter.GroupInfoUserViewHolder>() {
    /**
     * Filled in init from the constructor list, so later changes to the caller's list don't show
     * here until setDataList is called.
     */
    private var dataList: MutableList<Int> = ArrayList()
    private val isDeleteMode: Boolean = isDelete
    private var selectedUserId: List<Int> = ArrayList()

    init {
        dataList.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): GroupInfoUserViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_event_group_user_layout, parent, false)
        return GroupInfoUserViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: GroupInfoUserViewHolder, position: Int) {
        val userId = dataList[position]
        // The lookup runs on every bind, so a row shows the user's data as DataSyncManager holds
        // it at that moment.
        val userBasic = DataSyncManager.userWithUid(userId)
        GlideImageUtil.setPlaceholderResId(R.mipmap.icon_user_head_default)
        GlideImageUtil.getInstance().loadImage(mContext, holder.userHead, userBasic.head)
        holder.userName.text = userBasic.displayName(mContext)
    }

    fun getSelectedUserIds(): List<Int> {
        return this.selectedUserId
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getDataList(): List<Int> {
        return this.dataList
    }

    /**
     * The adapter keeps this very list, so later edits by the caller change the rows once a rebind
     * happens.
     */
    fun setDataList(list: MutableList<Int>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    class GroupInfoUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userName: TextView = itemView
                .findViewById(R.id.txtEventGroupUserName)
        var userHead: CircleImgView = itemView
                .findViewById(R.id.txtEventGroupUserHead)
    }

}
