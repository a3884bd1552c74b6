/*
 * Holds a group's data and answers what the current user may do in it. roleForUid compares a uid
 * with the owner uid and with a cached set of manager ids. That set is built lazily from
 * memberIdList. canDealEvent and canInviteUser build on that role.
 */
package com.prinolor.android.teamie.data.entity

import com.blankj.utilcode.util.StringUtils
import com.prinolor.android.teamie.utils.AppManager
import java.io.Serializable

data class Group(
    /**
     * 日程标签默认颜色
     */
    var colorHex: String,
    /**
     * 当前用户自定义的标签颜色，如果是空就取colorHex
     */
    var customizedColorHex: String?,
    val createTime: String,
    var eventVersionCode: Int,
    val groupId: Int,
    var memberIdList: MutableList<Int>,
    var name: String,
    var userCount: Int,
    /**
     * 用户权限 0： 普通人 1： 管理员
     */
    var permission: Int,
    val status: Int,
    val uid: Int,
    val updateTime: String
) : Serializable {
    companion object {
        const val GroupUserRoleUnknown = 0
        const val GroupUserRoleMember = 1
        /**
         * 管理员
         */
        const val GroupUserRoleAdmin = 2
        /**
         * 群主
         */
        const val GroupUserRoleOwner = 3

        const val GroupPermissionDefault = 0
        const val GroupPermissionAdministrator = 1
    }

    /**
     * Prefers the user's custom colour and falls back to the default colour when it is null or
     * empty.
     */
    fun displayColorHex() : String {
        if (StringUtils.isEmpty(customizedColorHex)) {
            return colorHex
        } else {
            return customizedColorHex!!
        }
    }

    /**
     * 用户在当前组的权限
     */
    fun myRole() : Int {
        // Throws if no user is logged in, because of the non-null assertion.
        val user = AppManager.user!!
        return roleForUid(user.uid)
    }

    /**
     * Checks the owner before the manager set, so an owner listed in memberIdList still counts as
     * owner. It never returns GroupUserRoleUnknown.
     */
    fun roleForUid(anUid: Int) : Int {
        if (managerSet == null) {
            managerSet = mutableSetOf()
            reloadManagerSet()
        }

        if (uid == anUid) {
            return GroupUserRoleOwner
        } else if (managerSet!!.contains(anUid)) {
            return GroupUserRoleAdmin
        } else {
            return GroupUserRoleMember
        }
    }

    /**
     * This is a cache of memberIdList, so every id in that list is treated as an admin.
     */
    private var managerSet: MutableSet<Int>? = null

    /**
     * Call this after changing memberIdList, or roles keep using the old ids.
     */
    fun reloadManagerSet() {
        if (managerSet == null) {
            managerSet = mutableSetOf()
        }

        managerSet!!.clear()
        for (value in memberIdList) {
            managerSet!!.add(value)
        }
    }

    /**
     * Builds a request body with only name, colorHex and permission.
     */
    fun mapToAdd() : MutableMap<String, Any> {
        val body : MutableMap<String, Any> = mutableMapOf()

        body["name"] = name
        body["colorHex"] = colorHex
        body["permission"] = permission

        return body
    }

    /**
     * Owners and admins may always handle events. Other members may do so only when the group
     * permission is GroupPermissionDefault.
     */
    fun canDealEvent() : Boolean {
        if (myRole() == GroupUserRoleOwner || myRole() == GroupUserRoleAdmin) {
            return true
        }
        return permission == GroupPermissionDefault
    }

    fun canInviteUser() : Boolean {
        if (myRole() == GroupUserRoleOwner || myRole() == GroupUserRoleAdmin) {
            return true
        }

        return false
    }



}
