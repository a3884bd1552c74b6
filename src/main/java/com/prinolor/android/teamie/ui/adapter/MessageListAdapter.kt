/*
 * Shows one row per pending group invitation held in a GroupInviteData. Each row names the group
 * its invite points to and passes agree or refuse taps to the supplied listener. Rows follow
 * inviteUserList by position. The group is looked up again on every bind through
 * getGroupByGroupId, so the adapter keeps no per-row state of its own.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.results.GroupInviteData
import com.prinolor.android.teamie.interfaces.OnItemClickListener

class MessageListAdapter(private val mContext: Context, private var groupInviteData: GroupInviteData,
                         private val onItemClickListener: OnItemClickListener<Int>): RecyclerView.Adapter<MessageListAdapter.MessageViewHolder>() {

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtMessageContent: TextView = itemView.findViewById(R.id.txtMessageContent)
        var btnAgree: ImageButton = itemView.findViewById(R.id.btnAgree)
        var btnRefuse: ImageButton = itemView.findViewById(R.id.btnRefuse)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_message_layout, parent, false)
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groupInviteData.inviteUserList.size
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // position always lies in 0 until inviteUserList.size, because getItemCount reports that
        // size.
        val inviteUser = groupInviteData.inviteUserList[position]
        val group = groupInviteData.getGroupByGroupId(inviteUser.groupId)
        // A group that the lookup does not find passes null as the format argument instead of
        // failing here.
        holder.txtMessageContent.text = String.format(mContext.getString(R.string.messages_invite_join), group?.name)
        // 1 = accept, 2 = refuse
        holder.btnAgree.setOnClickListener {
            // Listeners are set again on every bind, so a recycled holder reports the invite it
            // currently shows. The listener receives the invite's id, not the row position.
            onItemClickListener.onItemClick(inviteUser.id, 1)
        }
        holder.btnRefuse.setOnClickListener {
            onItemClickListener.onItemClick(inviteUser.id, 2)
        }
    }
}
