/*
 * Shows a group's members in a RecyclerView, one row per UserBasic with head picture, display
 * name, id text, a role badge and an option button. onCreateViewHolder inflates the row layout,
 * and GroupInfoUserViewHolder looks up the row's views once. onBindViewHolder fills those views
 * from dataList and from the group given at construction, which decides both the badge and whether
 * the current user may act on that member. Taps on the option button go to onOptClickListener with
 * the row index and the user, and reloadWith swaps in a new member list and rebinds every row.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldedex.libmodule.image.GlideImageUtil
import com.jaldedex.uimodule.image.CircleImgView
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.UserBasic
import com.prinolor.android.teamie.interfaces.OnOptClickListener

class GroupInfoUserListAdapter(private val mContext: Context,
                               private var group: Group,
                               list: List<UserBasic>,
                               private val onOptClickListener: OnOptClickListener<UserBasic>)
    : RecyclerView.Adapter<GroupInfoUserListAdapter.GroupInfoUserViewHolder>() {
    /**
     * Held by reference, not copied; reloadWith replaces it and getItemCount reads its size, so an
     * empty list shows no rows.
     */
    private var dataList: List<UserBasic> = list

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): GroupInfoUserViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_group_info_user_layout, parent, false)
        return GroupInfoUserViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: GroupInfoUserViewHolder, position: Int) {
        val userBasic = dataList[position]

        // Sets the loader's shared placeholder to the default head image before this row's load.
        GlideImageUtil.setPlaceholderResId(R.mipmap.icon_user_head_default)
        // A null or empty head skips the loader and sets the default image directly, so a recycled
        // row never keeps the previous member's picture.
        if (!userBasic.head.isNullOrEmpty()) {
            GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.userHead, userBasic.head)
        } else {
            holder.userHead
                    .setImageResource(R.mipmap.icon_user_head_default)
        }
        holder.userName.text = userBasic.displayName(mContext)
        holder.userId.text = userBasic.idStr()

        // The owner gets the owner badge and an admin the administrator badge. Any other role gets
        // no badge. The option button is never shown for the owner, shown for an admin only to the
        // owner, and shown for others to the owner or an admin. Every branch sets both
        // visibilities so recycled rows carry nothing over.
        when {
            group.roleForUid(userBasic.uid) == Group.GroupUserRoleOwner -> {
                holder.userRole.text = mContext.getString(R.string.owner)
                holder.userRole
                        .setBackgroundResource(R.drawable.shape_bg_urgent)
                holder.userRole.visibility = View.VISIBLE
                holder.userOpt.visibility = View.GONE
            }
            group.roleForUid(userBasic.uid) == Group.GroupUserRoleAdmin -> {
                holder.userRole.text = mContext
                        .getString(R.string.administrator)
                holder.userRole
                        .setBackgroundResource(R.drawable.shape_bg_urgent)
                holder.userRole.visibility = View.VISIBLE
                if (group.myRole() == Group.GroupUserRoleOwner) {
                    holder.userOpt.visibility = View.VISIBLE
                } else {
                    holder.userOpt.visibility = View.GONE
                }
            }
            else -> {
                holder.userRole.visibility = View.GONE
                if (group.myRole() == Group.GroupUserRoleOwner || group.myRole() == Group.GroupUserRoleAdmin) {
                    holder.userOpt.visibility = View.VISIBLE
                } else {
                    holder.userOpt.visibility = View.GONE
                }
            }
        }

        // A new listener is set on each bind, replacing the one left from the row's previous
        // member.
        holder.userOpt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When tapped, sends the position captured at bind time together with the entry at
                // that index in dataList.
                onOptClickListener.onOptClick(position, dataList[position])
            }
        })
    }

    /**
     * Only the member list changes; badges and option visibility still come from the group passed
     * to the constructor.
     */
    fun reloadWith(list: List<UserBasic>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    class GroupInfoUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userName: TextView = itemView
                .findViewById(R.id.gInfoUserName)
        var userId: TextView = itemView
                .findViewById(R.id.gInfoUserId)
        var userHead: CircleImgView = itemView
                .findViewById(R.id.gInfoUserHead)
        var userRole: TextView = itemView
                .findViewById(R.id.gInfoUserRole)
        var userOpt: ImageView = itemView
                .findViewById(R.id.gInfoUserOpt)
    }

}
