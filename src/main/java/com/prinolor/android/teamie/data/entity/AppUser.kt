package com.prinolor.android.teamie.data.entity

import com.blankj.utilcode.util.StringUtils

/**
 * 当前使用本应用的用户 实体类
 */
class AppUser {
    // 用户在数据库里储存的 id
    var uid: Int = 0
    // 唯一标识 uuid
    var uuid: String? = null
    // 登录身份验证 token
    var token: String? = null
    // 昵称
    var name: String? = null
    // 头像
    var head: String? = null
    // 账号邮箱
    var email: String? = null
    // 账号登录名
    var account: String? = null
    // 是否可以通过 邮箱/team-id 搜索到
    var canBeSearched: Int = 1
    // 用户所加入所有分组 id列表
    var groupIdList: MutableList<Int> = ArrayList()
    // 当前正在显示事件的分组 id集合
    var currentGroupIdSet: MutableSet<Int> = LinkedHashSet()
    // 用户所加入所有分组<id，实体>
    var groupMap: MutableMap<Int, Group> = LinkedHashMap()
    // app当前版本号
    var versionCode: Int = 0

    // 从 User 复制属性
    fun copyFrom(user: User) {
        // Only these fields are copied; token, account, groupIdList, currentGroupIdSet and
        // groupMap keep their current values.
        this.uid = user.uid
        this.uuid = user.uuid
        this.name = user.name
        this.head = user.head
        this.email = user.email
        this.canBeSearched = user.canBeSearched
        this.versionCode = user.versionCode
    }

    // 是否显示了所有分组
    fun currentGroupsContainsAllGroups(): Boolean {
        // Compares sizes only, so the result is right only if currentGroupIdSet holds ids from
        // groupIdList and the list has no duplicates.
        return currentGroupIdSet.size == groupIdList.size
    }

    // 根据 分组的 id 获取 分组的实体
    fun groupWithId(groupId: Int): Group? {
        return groupMap[groupId]
    }

    // 获取显示名
    fun displayName(): String? {
        // A null or empty name falls back to User plus uid, so uid 7 gives "User7".
        return if (StringUtils.isEmpty(this.name)) {
            "User$uid"
        } else this.name
    }

    // 获取用户 id 字符串
    fun idStr(): String {
        return "ID:$uid"
    }

}
