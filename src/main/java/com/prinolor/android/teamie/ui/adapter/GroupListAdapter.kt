/*
 * Lists groups by id, resolving each id to a Group through the logged-in user held by AppManager,
 * and changes what a row does according to the mode number. In modes 1 and 2 a row tap reaches
 * onItemClickListener only if the group allows inviting users or handling events, and a group that
 * doesn't has its name struck through. In mode 3 a row tap toggles the group in the user's
 * currentGroupIdSet, a hook marks selected groups, and only the right-hand area reports to the
 * listener. With any other mode value, taps do nothing.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.utils.AppManager

class GroupListAdapter(private val mContext: Context,
                       list: List<Int>,
                       type: Int,
                       private val onItemClickListener: OnItemClickListener<Group>)
    : RecyclerView.Adapter<GroupListAdapter.GroupViewHolder>() {

    private var dataList: List<Int> = list
    private val mode = type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_list_group_layout, parent, false)
        return GroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val groupId = dataList[position]
        // Requires a logged-in user and that every id in dataList names one of that user's groups;
        // otherwise a !! throws a NullPointerException.
        val group = AppManager.user!!.groupWithId(groupId)!!
        holder.txtGroupName.text = group.name
        // The member icon and count appear only for shared groups: a userCount of 1 hides them and
        // 2 shows them. INVISIBLE keeps their space in the layout.
        if (group.userCount > 1) {
            holder.imgGroupMember.visibility = View.VISIBLE
            holder.txtGroupMemberNum.visibility = View.VISIBLE
        } else {
            holder.imgGroupMember.visibility = View.INVISIBLE
            holder.txtGroupMemberNum.visibility = View.INVISIBLE
        }
        holder.txtGroupMemberNum.text = group.userCount.toString()
        holder.layoutGroupItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mode == 3) {
                    clickGroup(group)
                } else if (mode == 2) {
                    if (group.canDealEvent()) {
                        onItemClickListener.onItemClick(position, group)
                    }
                } else if (mode == 1) {
                    if (group.canInviteUser()) {
                        onItemClickListener.onItemClick(position, group)
                    }
                }
            }

        })
        // Both branches set the flags so a recycled row drops an earlier strike-through; mode 3
        // leaves the flags unset.
        if (mode == 2) {
            if (group.canDealEvent()) {
                holder.txtGroupName.paint.flags = 0
            } else {
                holder.txtGroupName.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else if (mode == 1) {
            if (group.canInviteUser()) {
                holder.txtGroupName.paint.flags = 0
            } else {
                holder.txtGroupName.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
        }

        if (mode == 3) {
            holder.layoutRightArea.setOnClickListener { onItemClickListener.onItemClick(position, group) }
        }

        // The row background must be a GradientDrawable or the cast throws. It gets a 1dp stroke
        // and a fill from displayColorHex, which must be six or eight hex digits without the
        // leading # or parseColor throws.
        val groupDrawable = holder.groupHeadLayout.background as GradientDrawable
        groupDrawable.setStroke(ConvertUtils.dp2px(1f), mContext.getColor(R.color.color_333))
        groupDrawable.setColor(Color.parseColor("#" + group.displayColorHex()))

        if (mode == 3) {
            // The hook reflects mode-3 selection; every other case clears the image so recycled
            // rows carry no hook.
            if (AppManager.user!!.currentGroupIdSet.contains(group.groupId)) {
                holder.imgHook.setImageResource(R.mipmap.icon_group_selected)
            } else {
                holder.imgHook.setImageDrawable(null)
            }
        } else {
            holder.imgHook.setImageDrawable(null)
        }

        // The last row hides its divider line.
        if (position == dataList.size - 1) {
            holder.bottomLine.visibility = View.INVISIBLE
        } else {
            holder.bottomLine.visibility = View.VISIBLE
        }
    }

    /**
     * Adds the group id if it is absent or removes it if present, then rebinds every row so the
     * hooks match and persists the user through AppManager.saveUser.
     */
    private fun clickGroup(group: Group) {
        if (AppManager.user!!.currentGroupIdSet.contains(group.groupId)) {
            AppManager.user!!.currentGroupIdSet.remove(group.groupId)
        } else {
            AppManager.user!!.currentGroupIdSet.add(group.groupId)
        }
        notifyDataSetChanged()
        AppManager.saveUser()
    }

    /**
     * Replaces the list reference and rebinds all rows.
     */
    fun setDataList(list: List<Int>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtGroupName: TextView = itemView.findViewById(R.id.txtGroupName)
        var groupHeadLayout: LinearLayout = itemView.findViewById(R.id.groupHeadLayout)
        var imgHook: ImageView = itemView.findViewById(R.id.imgHook)
        var layoutGroupItem: LinearLayout = itemView.findViewById(R.id.layoutGroupItem)
        var imgGroupMember: ImageView = itemView.findViewById(R.id.imgGroupMember)
        var txtGroupMemberNum: TextView = itemView.findViewById(R.id.txtGroupMemberNum)
        var imgRightArrow: ImageView = itemView.findViewById(R.id.imgRightArrow)
        var bottomLine: View = itemView.findViewById(R.id.bottomLine)
        var layoutRightArea: LinearLayout = itemView.findViewById(R.id.layoutRightArea)
    }
}
