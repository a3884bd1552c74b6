/*
 * Shows one calendar event with its comment list, and lets the user act on the event and on
 * comments according to their role in the event's group. initData resolves the event and group
 * from the intent extra and starts an asynchronous comment load. handleCommentList casts the
 * recycler's adapter to EventInfoAdapter, so initView must have installed that adapter before a
 * response arrives. Loaded comments go into the shared commentList, sticky ones first, and then
 * their authors' info is refreshed. Comment edits, sticky toggles and results from the comment
 * editor (request code 1001) reload the list from the network, while a deleted comment is only
 * removed locally.
 */
package com.prinolor.android.teamie.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.jaldedex.uimodule.utils.DrawableUtils
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.CalendarDayEvent
import com.prinolor.android.teamie.data.entity.Event
import com.prinolor.android.teamie.data.entity.EventComment
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.interfaces.OnItemClickListener
import com.prinolor.android.teamie.interfaces.OnOptClickListener
import com.prinolor.android.teamie.ui.adapter.EventInfoAdapter
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity
import com.prinolor.android.teamie.ui.views.CustomCountDownTimer
import com.prinolor.android.teamie.ui.views.SelectionsDialog
import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarEventsManager
import com.prinolor.android.teamie.utils.DataSyncManager

class EventInfoActivity: TeamieBaseActivity() {

    /**
     * Stays null when the extra is absent or the lookup finds nothing; initView then sets up
     * nothing.
     */
    private var event: Event? = null
    /**
     * Kept so that Edit can hand the original day event to CreateEventActivity.
     */
    private var originDayEvent: CalendarDayEvent? = null
    /**
     * Looked up among the current user's groups and used for every role check on this screen.
     */
    private var group: Group? = null
    /**
     * The same instance is handed to the adapter, so handleCommentList clears and refills it
     * instead of replacing it.
     */
    var commentList: MutableList<EventComment> = mutableListOf()

    override fun getLayoutResId(): Int {
        return R.layout.activity_event_info
    }

    override fun addToolBar(): Boolean {
        return true
    }

    override fun initData() {
        // The serializable extra is read twice, once to test for it and once to cast it.
        if (intent.getSerializableExtra("calendarDayEvent") != null) {
            originDayEvent = intent.getSerializableExtra("calendarDayEvent") as CalendarDayEvent
            event = CalendarEventsManager.eventWithCalendarDayEvent(originDayEvent!!)
            if (event != null) {
                event!!.prepare()
                group = AppManager.user!!.groupWithId(event!!.groupId!!)

                // Runs before initView, and its result arrives later through handleCommentList.
                loadCommentListIfCould()
            }
        }
    }

    override fun initView() {

        if (event != null) {
            findViewById<TextView>(R.id.toolbar_txtTitle).text = getString(R.string.detail)
            // The option callback passes the row position straight to showOptCommentDialog, which
            // indexes commentList, so adapter positions must match list indices.
            findViewById<RecyclerView>(R.id.eventInfoRecyclerView).adapter = EventInfoAdapter(mContext, event!!, group, commentList, object : OnOptClickListener<EventComment> {
                override fun onOptClick(position: Int, item: EventComment) {
                    showOptCommentDialog(position)
                }
            })

            // The icon is only tinted here; it is made visible further down, and only when
            // canDealEvent allows.
            findViewById<ImageView>(R.id.toolbar_txtRightImg).setImageDrawable(DrawableUtils.getTintDrawable(mContext, R.mipmap.icon_opt, R.color.color_2ab7c9))
            // The add button stays visible for everyone in the default comment mode. Otherwise it
            // is hidden only for plain members who are not the event's creator.
            if (event!!.commentMode == null || event!!.commentMode != Event.Event_Comment_Mode_Default) {
                if (group!!.myRole() == Group.GroupUserRoleMember && !(event!!.uid != null && event!!.uid == AppManager.user!!.uid)) {
                    findViewById<ImageView>(R.id.imgAddComment).visibility = View.GONE
                }
            }
            findViewById<ImageView>(R.id.imgAddComment).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mContext, EventCommentActivity::class.java)
                    intent.putExtra("event", event)
                    // Request code 1001 is shared with comment editing, and onActivityResult
                    // reloads the list for it.
                    startActivityForResult(intent, 1001)
                }
            })
            if (event!!.canDealEvent()) {
                findViewById<ImageView>(R.id.toolbar_txtRightImg).visibility = View.VISIBLE

                // The creator gets Edit and Delete. The owner and admins get Delete only. Anyone else
                // gets two empty options.
                var selection1 = ""
                var selection2 = ""
                if (event!!.uid != null && event!!.uid == AppManager.user!!.uid) {
                    selection1 = "Edit"
                    selection2 = "Delete"
                } else if (group != null && group!!.myRole() == Group.GroupUserRoleOwner) {
                    selection1 = "Delete"
                } else if (group != null && group!!.myRole() == Group.GroupUserRoleAdmin) {
                    selection1 = "Delete"
                }

                findViewById<ImageView>(R.id.toolbar_txtRightImg).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The third label is blank here, and blank labels never match the Edit or
                        // Delete checks below.
                        SelectionsDialog(mContext, selection1, selection2, "", object : OnItemClickListener<String> {
                            override fun onItemClick(itemIndex: Int, item: String) {
                                // These are the literal labels assigned above, not the string
                                // resources that the comment menu uses.
                                if (item == "Edit") {
                                    val intent = Intent(mContext, CreateEventActivity::class.java)
                                    // Started without a result, so this screen does not reload
                                    // after an edit.
                                    intent.putExtra("calendarDayEvent", originDayEvent)
                                    mContext.startActivity(intent)
                                } else if (item == "Delete") {
                                    showDeleteDialog()
                                }
                            }
                        }).show()
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Covers both a new comment and an edited one, since both use request code 1001.
            if (requestCode == 1001) {
                loadCommentListIfCould()
            }
        }
    }

    /**
     * Each failure schedules another attempt 3000 ms later, so retries go on until one succeeds or
     * the activity is destroyed. Requires event and its eventId to be non-null.
     */
    private fun loadCommentListIfCould() {
        NetworkManager.getEventCommentList(event!!.eventId!!, object : HttpRequestCallBackKT<List<EventComment>> {
            override fun onSuccess(result: List<EventComment>?) {
                handleCommentList(result!!)
            }

            override fun onFail(e: APiExceptionKT) {
                // Retry once the timer runs out, unless the screen is gone by then
                object : CustomCountDownTimer(3000, 1000) {
                    override fun onFinish() {
                        super.onFinish()
                        if (!isDestroyed) loadCommentListIfCould()
                    }
                }.start()
            }
        })
    }

    /**
     * A stable split that keeps the server order within each group. For example, [N1, S1, N2, S2]
     * becomes [S1, S2, N1, N2].
     */
    private fun handleCommentList(resultCommentList: List<EventComment>) {
        commentList.clear()
        val topList: MutableList<EventComment> = mutableListOf()

        val otherList: MutableList<EventComment> = mutableListOf()

        // Comments put on top are listed first
        for (comment in resultCommentList) {
            if (comment.type == EventComment.COMMENT_TYPE_STICKY) {
                topList.add(comment)
            } else {
                otherList.add(comment)
            }
        }
        commentList.addAll(topList)
        commentList.addAll(otherList)
        (findViewById<RecyclerView>(R.id.eventInfoRecyclerView).adapter as EventInfoAdapter).reloadWith(commentList)
        refreshUserInfo()
    }

    /**
     * One uid per comment is collected, so repeated authors appear more than once. Every comment
     * must have a uid.
     */
    private fun refreshUserInfo() {
        val changedUids: MutableList<Int> = mutableListOf()

        for (comment in commentList) {
            changedUids.add(comment.uid!!)
        }

        // The adapter is redrawn only after DataSyncManager reports that it has finished.
        DataSyncManager.loadUserBasicInfoWithUids(changedUids) {
            (findViewById<RecyclerView>(R.id.eventInfoRecyclerView).adapter as EventInfoAdapter).reload()
        }
    }

    private fun showDeleteDialog() {
        val alertDialog = AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.confirm_delete))
                .setPositiveButton(getString(R.string.delete), DialogInterface.OnClickListener { dialog, which ->
                    showLoading()
                    // On success the local data is updated and the screen closes; on failure the
                    // screen stays open.
                    NetworkManager.deleteEvent(event!!.eventId!!, object : HttpRequestCallBackKT<Event> {
                        override fun onSuccess(result: Event?) {
                            hideLoading()
                            showSuccessToast(R.string.delete_successful)
                            // Local sync data is told about the deletion before onBackPressed
                            // leaves the screen.
                            DataSyncManager.handleDeleteEvent(event!!)
                            onBackPressed()
                        }

                        override fun onFail(e: APiExceptionKT) {
                            hideLoading()
                            showErrorToast(getString(R.string.failed))
                        }
                    })
                }).setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, which ->

                }).create()
        alertDialog.show()
        // The colours are set after show(), once the dialog's buttons exist.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.color_negative))
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_urgent))
    }

    /**
     * Public because the adapter's option callback calls it; position must be a valid index into
     * commentList.
     */
    fun showOptCommentDialog(position: Int) {
        var actionOption1 = ""
        var actionOption2 = ""
        var actionOption3 = ""

        val comment = commentList[position]

        // The list holds one to three entries, and Delete is always last. For example, an admin
        // who wrote a normal comment gets Edit, put on top, Delete.
        val actionList: MutableList<String> = mutableListOf()
        if (comment.uid != null && comment.uid == AppManager.user!!.uid) {
            actionList.add(getString(R.string.edit))
        }
        if (group!!.myRole() == Group.GroupUserRoleOwner || group!!.myRole() == Group.GroupUserRoleAdmin) {
            // Any other type, such as a reply, gets neither the put-on-top nor the put-back option.
            if (comment.type == EventComment.COMMENT_TYPE_STICKY) {
                actionList.add(getString(R.string.event_put_back))
            } else if (comment.type == EventComment.COMMENT_TYPE_NORMAL) {
                actionList.add(getString(R.string.event_put_on_top))
            }
        }
        actionList.add(getString(R.string.delete))
        // This check always passes because Delete is always added.
        if (actionList.size >= 1) {
            actionOption1 = actionList[0]
        }
        if (actionList.size >= 2) {
            actionOption2 = actionList[1]
        }
        if (actionList.size == 3) {
            actionOption3 = actionList[2]
        }
        // Actions are matched by their label text, so the edit, put-on-top, put-back and delete
        // strings must all differ.
        SelectionsDialog(mContext, actionOption1, actionOption2, actionOption3, object : OnItemClickListener<String> {
            override fun onItemClick(itemIndex: Int, item: String) {
                if (item == getString(R.string.edit)) {
                    val intent = Intent(mContext, EventCommentActivity::class.java)
                    // The comment is read from the list again at click time, not taken from the
                    // one captured above.
                    intent.putExtra("comment", commentList[position])
                    startActivityForResult(intent, 1001)
                } else if (item == getString(R.string.event_put_on_top) || item == getString(R.string.event_put_back)) {
                    updateCommentType(position)
                } else if (item == getString(R.string.delete)) {
                    showDeleteCommentDialog(position)
                }
            }
        }).show()
    }

    /**
     * Toggles the comment at position between normal and sticky and sends the new type to the
     * server.
     */
    private fun updateCommentType(position: Int) {
        val comment = commentList[position]
        // The original type is kept so that a failed request can restore it.
        val type = comment.type
        // Any type other than normal becomes normal. The in-memory comment is changed before the
        // request is sent, and changed back if the request fails.
        if (comment.type == EventComment.COMMENT_TYPE_NORMAL) {
           comment.type = EventComment.COMMENT_TYPE_STICKY
        } else {
            comment.type = EventComment.COMMENT_TYPE_NORMAL
        }
        showLoading()
        NetworkManager.updateEventCommentType(comment, object : HttpRequestCallBackKT<EventComment> {
            override fun onSuccess(result: EventComment?) {
                hideLoading()
                // The list is not reordered locally; a full reload brings the new sticky order.
                loadCommentListIfCould()
            }

            override fun onFail(e: APiExceptionKT) {
                hideLoading()
                comment.type = type
                showErrorToast(getString(R.string.update_failed))
            }
        })
    }

    private fun showDeleteCommentDialog(position: Int) {
        // The comment is captured when the dialog opens, and the removal looks it up again, so a
        // list reloaded in between loses that comment and no other.
        val comment = commentList[position]
        val alertDialog = AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.confirm_delete))
                .setPositiveButton(getString(R.string.delete), DialogInterface.OnClickListener { dialog, which ->
                    showLoading()
                    // The comment captured when the dialog opened is the one sent for deletion.
                    NetworkManager.deleteEventComment(comment, object : HttpRequestCallBackKT<Any> {
                        override fun onSuccess(result: Any?) {
                            hideLoading()
                            // Only the local list changes; the server is not asked for the list
                            // again after a deletion.
                            commentList.remove(comment)
                            (findViewById<RecyclerView>(R.id.eventInfoRecyclerView).adapter as EventInfoAdapter).reloadWith(commentList)
                            showSuccessToast(R.string.delete_successful)
                        }

                        override fun onFail(e: APiExceptionKT) {
                            hideLoading()
                            showErrorToast(getString(R.string.failed))
                        }
                    })
                }).setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, which ->

                }).create()
        alertDialog.show()
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.color_negative))
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_urgent))
    }

}
