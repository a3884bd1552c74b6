package com.prinolor.android.teamie.data.entity

/**
 * 同步的数据
 */
data class SyncInfo(
    val user: User? = null,
    var groupList: List<Group> = arrayListOf(),
    var hasPendingInvitation: Int
)
