/*
 * Defines integer codes that identify event message kinds; each code is distinct, running in order
 * from 201 to 207.
 */
package com.prinolor.android.teamie.utils

object EventMessageType {

    const val TYPE_REFRESH_USER_INFO = 201
    const val TYPE_GROUP_INVITE = 202
    const val TYPE_REFRESH_EVENT = 203
    const val TYPE_APP_UPGRADE = 204
    const val TYPE_APP_SHARE = 205

    /**
     * 一周的第一天设置为了周几
     */
    const val TYPE_FIRST_OF_WEEKDAY_CHANGED = 206

    /**
     * 更新左侧抽屉的团队列表
     */
    const val TYPE_REFRESH_DRAWER_GROUP = 207

}
