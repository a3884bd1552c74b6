/*
 * Holds one calendar event whose begin and end are epoch-millisecond times. prepare() turns those
 * times into Date objects and day strings, and marks the event as continuous when it starts and
 * ends on different days. canDealEvent() checks the current user's role in the event's group to
 * decide whether they may handle the event. params() flattens the editable fields into a request
 * map, sending 0 or "" in place of nulls.
 */
package com.prinolor.android.teamie.data.entity

import com.prinolor.android.teamie.utils.AppManager
import com.prinolor.android.teamie.utils.CalendarUtils

import java.io.Serializable
import java.util.Date

data class Event(val eventId: Int?,
                 val parentEventId: Int?,
                 val uid: Int?,
                 var groupId: Int?,
                 var content: String?,
                 var allDay: Boolean?,
                 var beginDateTime: Long,
                 var endDateTime: Long,
                 val versionCode: Int?,
                 var commentMode: Int?,
                 val createTime: String?,
                 val updateTime: String?,
                 var todoInfo: String?,
                 val status: Int?) : Serializable {

    companion object {
        /** 事件的评论模式: 默认 */
        const val Event_Comment_Mode_Default = 0
        /** 事件的评论模式: 管理员 */
        const val Event_Comment_Mode_Administrator = 1
    }

    var beginDate: Date? = null
    var endDate: Date? = null
    var dateStr: String? = null
    var endDateStr: String? = null
    /**
     * Once set to true it never goes back to false, so calling prepare() again after shortening
     * the event to one day leaves it true.
     */
    var continuous = false

    fun prepare() {
        beginDate = Date(beginDateTime)
        endDate = Date(endDateTime)
        // The strings differ whenever begin and end fall on different calendar days, even within
        // hours. For example, 23:00 to 01:00 the next day counts as continuous.
        dateStr = CalendarUtils.yyyyMMddDateFormat.format(beginDate!!)
        endDateStr = CalendarUtils.yyyyMMddDateFormat.format(endDate!!)
        testIfContinuous()
    }

    private fun testIfContinuous() {
        if (continuous) {
            return
        }
        if (dateStr != endDateStr) {
            continuous = true
        }
    }

    fun canDealEvent(): Boolean {
        // Throws if there is no current user or groupId is null. A group that is not found gives
        // false, because the else branch also requires group != null.
        val group = AppManager.user!!.groupWithId(groupId!!)
        return if (group?.myRole() == Group.GroupUserRoleOwner || group?.myRole() == Group.GroupUserRoleAdmin) {
            // 群主或管理员可以处理
            true
        } else {
            // 其他情况仅当事件创建者 uid 与当前用户一致时可处理
            group != null && uid == AppManager.user!!.uid
        }
    }

    fun params(): MutableMap<String, Any> = linkedMapOf<String, Any>().apply {
        put("eventId", eventId ?: 0)
        put("parentEventId", parentEventId ?: 0)
        put("uid", uid ?: 0)
        put("groupId", groupId ?: 0)
        put("content", content ?: "")
        put("beginDateTime", beginDateTime)
        put("endDateTime", endDateTime)
        put("commentMode", commentMode ?: 0)

    }
}
