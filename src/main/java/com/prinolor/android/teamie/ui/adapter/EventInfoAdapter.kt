/*
 * Displays one calendar event followed by its comments in a single RecyclerView list. Position 0
 * is always a header row for the event, and every later position shows dataList[position - 1], so
 * the list and the row count are off by one. getItemViewType picks the row type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the event,
 * the group, the current user in AppManager and user data from DataSyncManager. The options icon
 * on a comment reports taps to onOptClickListener with the comment's list index. reloadWith and
 * reload redraw every row after the data changes.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.jaldedex.libmodule.image.GlideImageUtil
import com.jaldedex.uimodule.image.CircleImgView
import com.prinolor.android.calendar.R as CalendarR
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.Event
import com.prinolor.android.teamie.data.entity.EventComment
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.interfaces.OnOptClickListener
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarUtils
import com.prinolor.android.teamie.utils.DataSyncManager

import java.text.DateFormat
import java.util.Locale

/**
 * When group is null, the options menu is only shown for the current user's own comments.
 */
class EventInfoAdapter(
    private val mContext: Context,
    private var event: Event,
    private var group: Group?,
    private var dataList: MutableList<EventComment>,
    private val onOptClickListener: OnOptClickListener<EventComment>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both formats use the device locale at the time the adapter is built, so a later locale
     * change does not reach them unless the public fields are replaced.
     */
    var localDateTimeFormat: DateFormat =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())
    /**
     * Used only for the end of a single-day event with a time range, where repeating the date
     * would be redundant.
     */
    var localTimeFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
    // 图片点击暂不处理
    private val onClickListener = View.OnClickListener { }

    /**
     * viewType 0 is the event header and any other value is a comment row, matching the values
     * from getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_event_info_main, parent, false)
            EventInfoMainViewHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_event_info_comment, parent, false)
            // These image listeners are set once when the view is created, not on each bind, so
            // recycled rows keep them.
            view.findViewById<ImageView>(R.id.imgCommentImage1).setOnClickListener(onClickListener)
            view.findViewById<ImageView>(R.id.imgCommentImage2).setOnClickListener(onClickListener)
            view.findViewById<ImageView>(R.id.imgCommentImage3).setOnClickListener(onClickListener)
            view.findViewById<ImageView>(R.id.imgCommentImage4).setOnClickListener(onClickListener)
            view.findViewById<ImageView>(R.id.imgCommentImage5).setOnClickListener(onClickListener)
            view.findViewById<ImageView>(R.id.imgCommentImage6).setOnClickListener(onClickListener)
            view.findViewById<ImageView>(R.id.imgCommentImage7).setOnClickListener(onClickListener)
            view.findViewById<ImageView>(R.id.imgCommentImage8).setOnClickListener(onClickListener)
            view.findViewById<ImageView>(R.id.imgCommentImage9).setOnClickListener(onClickListener)
            EventInfoCommentViewHolder(view)
        }

    }

    /**
     * The extra row is the event header, so an empty comment list still gives a count of 1 and the
     * header still shows.
     */
    override fun getItemCount(): Int {
        return dataList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EventInfoMainViewHolder) {
            // beginDate must be set; the !! throws if it is null.
            var date = localDateTimeFormat.format(event.beginDate!!)
            // 如果是多日事件，展示结束时间
            if (event.continuous) {
                // A multi-day range such as "begin date time~end date time" is longer, so it uses
                // 18sp instead of the single-day 20sp.
                holder.txtEventInfoDatetime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                date += "~" + localDateTimeFormat.format(event.endDate!!)
            } else {
                holder.txtEventInfoDatetime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
                // 如果开始与结束时间相同，只展示开始时间
                // 如果是同日不同时，展示开始到结束时间
                if (event.beginDateTime != event.endDateTime) {
                    // For example, a start of 10:00 and an end of 11:30 on the same day shows the
                    // full start date and time, then "~" and only the end time.
                    date += "~" + localTimeFormat.format(event.endDate!!)
                }
            }
            holder.txtEventInfoDatetime.text = date
            holder.txtEventInfoContent.text = event.content
            // Looks up the name by event.groupId among the current user's groups. If the group is
            // not found, the TextView is set to null and shows nothing. Both the user and groupId
            // must be non-null.
            holder.txtEventInfoGroupName.text =
                AppManager.user!!.groupWithId(event.groupId!!)?.name
        } else if (holder is EventInfoCommentViewHolder) {
            // Subtracts 1 to skip the header row at position 0.
            val eventComment = dataList[position - 1]
            // prepare() runs on every bind, before any comment field is read.
            eventComment.prepare()
            if (eventComment.type == EventComment.COMMENT_TYPE_STICKY) {
                // Both branches set a color because holders are recycled. Without the else, a
                // plain comment could keep the sticky color.
                holder.layoutCommentContent.setBackgroundColor(mContext.getColor(R.color.color_blug_bg))
            } else {
                holder.layoutCommentContent.setBackgroundColor(mContext.getColor(R.color.white))
            }
            // uid must be non-null; it is used both for the author lookup and for the menu check
            // below.
            val userBasic = DataSyncManager.userWithUid(eventComment.uid!!)
            // The placeholder is set right before the avatar load and set again before the image
            // loads, so each group of loads gets its own placeholder.
            GlideImageUtil.setPlaceholderResId(R.mipmap.icon_user_head_default)
            GlideImageUtil.getInstance().loadImage(mContext, holder.imgHead, userBasic.head)
            holder.txtName.text = userBasic.displayName(mContext)
            holder.txtId.text = userBasic.idStr()
            if (StringUtils.isEmpty(eventComment.content)) {
                // Visibility is set in both branches so that a recycled row that hid its text
                // shows it again for the next comment.
                holder.txtContent.visibility = View.GONE
            } else {
                holder.txtContent.text = eventComment.content
                holder.txtContent.visibility = View.VISIBLE
            }
            // The menu shows for the comment's author, or for the owner or an admin. With no group,
            // only the author sees it.
            if (eventComment.uid == AppManager.user!!.uid) {
                holder.imgCommentOpt.visibility = View.VISIBLE
            } else if (group?.myRole() == Group.GroupUserRoleOwner) {
                holder.imgCommentOpt.visibility = View.VISIBLE
            } else if (group?.myRole() == Group.GroupUserRoleAdmin) {
                holder.imgCommentOpt.visibility = View.VISIBLE
            } else {
                holder.imgCommentOpt.visibility = View.GONE
            }
            // A new listener replaces the old one on each bind. It captures this bind's position,
            // so the index it reports is only correct until the list is rebound.
            holder.imgCommentOpt.findViewById<ImageView>(R.id.imgCommentOpt)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Passes the index into dataList, not the adapter position, together with
                        // the comment itself.
                        onOptClickListener.onOptClick(position - 1, eventComment)
                    }
                })
            // createTime must be non-null; it is formatted with the shared full-date format from
            // CalendarUtils.
            holder.txtCommentDate.text = CalendarUtils.localFullDateFormat.format(eventComment.createTime!!)

            GlideImageUtil.setPlaceholderResId(R.mipmap.icon_image_placeholder)
            // Each of the nine slots shows image n only when imageArray has more than n entries,
            // and hides it otherwise. With 3 images, slots 1 to 3 are visible and 4 to 9 are gone.
            // Entries past the ninth are not shown. imageArray must be non-null and its elements
            // must be Strings.
            if (eventComment.imageArray!!.size > 0) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment1, eventComment.imageArray!![0] as String)
                holder.imgComment1.visibility = View.VISIBLE
            } else {
                holder.imgComment1.visibility = View.GONE
            }
            // Slot 2 follows the same pattern as slot 1, using the second entry of imageArray.
            if (eventComment.imageArray!!.size > 1) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment2, eventComment.imageArray!![1] as String)
                holder.imgComment2.visibility = View.VISIBLE
            } else {
                holder.imgComment2.visibility = View.GONE
            }
            if (eventComment.imageArray!!.size > 2) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment3, eventComment.imageArray!![2] as String)
                holder.imgComment3.visibility = View.VISIBLE
            } else {
                holder.imgComment3.visibility = View.GONE
            }
            if (eventComment.imageArray!!.size > 3) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment4, eventComment.imageArray!![3] as String)
                holder.imgComment4.visibility = View.VISIBLE
            } else {
                holder.imgComment4.visibility = View.GONE
            }
            if (eventComment.imageArray!!.size > 4) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment5, eventComment.imageArray!![4] as String)
                holder.imgComment5.visibility = View.VISIBLE
            } else {
                holder.imgComment5.visibility = View.GONE
            }
            if (eventComment.imageArray!!.size > 5) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment6, eventComment.imageArray!![5] as String)
                holder.imgComment6.visibility = View.VISIBLE
            } else {
                holder.imgComment6.visibility = View.GONE
            }
            if (eventComment.imageArray!!.size > 6) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment7, eventComment.imageArray!![6] as String)
                holder.imgComment7.visibility = View.VISIBLE
            } else {
                holder.imgComment7.visibility = View.GONE
            }
            if (eventComment.imageArray!!.size > 7) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment8, eventComment.imageArray!![7] as String)
                holder.imgComment8.visibility = View.VISIBLE
            } else {
                holder.imgComment8.visibility = View.GONE
            }
            // Slot 9 is the last slot, so a tenth entry or later in imageArray is never loaded.
            if (eventComment.imageArray!!.size > 8) {
                GlideImageUtil.getInstance()
                    .loadImage(mContext, holder.imgComment9, eventComment.imageArray!![8] as String)
                holder.imgComment9.visibility = View.VISIBLE
            } else {
                holder.imgComment9.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * appear after reload().
     */
    fun reloadWith(list: MutableList<EventComment>) {
        dataList = list
        notifyDataSetChanged()
    }

    /**
     * Redraws every row without replacing any data. Use it after the comment list or the event
     * object has been changed in place.
     */
    fun reload() {
        notifyDataSetChanged()
    }

    /**
     * Holds the three text views of the event header row.
     */
    class EventInfoMainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtEventInfoDatetime: TextView = itemView.findViewById(R.id.txtEventInfoDatetime)
        val txtEventInfoContent: TextView = itemView.findViewById(R.id.txtEventInfoContent)
        val txtEventInfoGroupName: TextView = itemView.findViewById(R.id.txtEventInfoGroupName)
    }

    /**
     * Looks up every view once per inflated row. The options icon and the nine image slots use ids
     * from the calendar module's resources.
     */
    class EventInfoCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutCommentContent: LinearLayout = itemView.findViewById(R.id.layoutCommentContent)
        val imgHead: CircleImgView = itemView.findViewById(R.id.imgCommentHead)
        val txtName: TextView = itemView.findViewById(R.id.txtCommentName)
        val txtId: TextView = itemView.findViewById(R.id.txtCommentUid)
        val imgCommentOpt: ImageView = itemView.findViewById(CalendarR.id.imgCommentOpt)
        val txtCommentDate: TextView = itemView.findViewById(R.id.txtCommentDate)
        val txtContent: TextView = itemView.findViewById(R.id.txtCommentContent)
        val imgComment1: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage1)
        val imgComment2: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage2)
        val imgComment3: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage3)
        val imgComment4: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage4)
        val imgComment5: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage5)
        val imgComment6: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage6)
        val imgComment7: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage7)
        val imgComment8: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage8)
        val imgComment9: ImageView = itemView.findViewById(CalendarR.id.imgCommentImage9)
    }


    /**
     * Only position 0 is the header (type 0); every other position is a comment (type 1).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }
}
