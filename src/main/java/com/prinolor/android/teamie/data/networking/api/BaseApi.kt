package com.prinolor.android.teamie.data.networking.api

import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.prinolor.android.teamie.data.entity.AppConfig
import com.prinolor.android.teamie.data.entity.AppUser
import com.prinolor.android.teamie.data.entity.Event
import com.prinolor.android.teamie.data.entity.EventComment
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.SyncInfo
import com.prinolor.android.teamie.data.entity.UserBasic
import com.prinolor.android.teamie.data.entity.results.GroupInviteData
import com.prinolor.android.teamie.data.entity.results.VerifyCodeResult

/**
 * Every call returns nothing and delivers its outcome only through the HttpRequestCallBackKT
 * argument, so callers must not expect a result on return. The register, login, connect,
 * removeUserFromGroup and leaveGroup calls take a callback typed Any, so the caller must read the
 * token or other data out of an untyped payload itself. In getEventsByVersionCode the two lists are paired by position: each
 * versionCode goes with the groupId at the same index, so both lists should have the same length
 * and order. updateGroup takes name, colorHex and permission as nullable.
 */
interface BaseApi {
    /**
     * 获取SyncInfo
     */
    fun getSyncInfo(versionCode: Int, callBack: HttpRequestCallBackKT<SyncInfo>)

    /**
     * 获取对应versionCode之后的所有事件
     *
     * @param groupIds
     * @param versionCodes
     * @param callBack
     */
    fun getEventsByVersionCode(
        groupIds: List<Int>, versionCodes: List<Int>,
        callBack: HttpRequestCallBackKT<List<Event>>
    )

    /**
     * 获取APP配置
     * @param version
     * @param callBack
     */
    fun getAppConfig(version: String, callBack: HttpRequestCallBackKT<AppConfig>)

    /**
     * 发送绑定邮箱的验证码
     * @param email
     * @param callBack
     */
    fun getEmailCode(email: String, callBack: HttpRequestCallBackKT<VerifyCodeResult>)

    /**
     * 使用邮箱账号注册
     * @param email
     * @param verifyCode
     * @param callBack 返回data:{token=...}
     */
    fun registerViaEmail(
        email: String,
        verifyCode: String,
        callBack: HttpRequestCallBackKT<Any>
    )

    /**
     * 使用邮箱账号登录
     * @param email
     * @param verifyCode
     * @param callBack 返回data:{token=...}
     */
    fun loginViaEmail(
        email: String,
        verifyCode: String,
        callBack: HttpRequestCallBackKT<Any>
    )

    /**
     * 用邮箱绑定帐号
     * @param email
     * @param verifyCode
     * @param callBack
     */
    fun connectEmail(
        email: String,
        verifyCode: String,
        callBack: HttpRequestCallBackKT<Any>
    )

    /**
     * 使用帐号登录
     * @param account
     * @param pwd
     * @param callBack
     */
    fun loginViaAccount(
        account: String,
        pwd: String,
        callBack: HttpRequestCallBackKT<Any>
    )

    /**
     * 使用帐号注册用户
     * @param account
     * @param pwd
     */
    fun registerViaAccount(
        account: String,
        pwd: String,
        callBack: HttpRequestCallBackKT<Any>
    )

    /**
     * 用帐号绑定邮箱
     * @param account
     * @param pwd
     * @param callBack
     */
    fun connectAccount(
        account: String,
        pwd: String,
        callBack: HttpRequestCallBackKT<Any>
    )

    /**
     * 根据自己的UID获取邀请信息
     */
    fun getInvitationByUid(callBack: HttpRequestCallBackKT<GroupInviteData>)

    /**
     * 回复邀请
     *
     * @param invitationId
     * @param type
     */
    fun optInvitation(
        invitationId: Int,
        type: Int,
        callBack: HttpRequestCallBackKT<String>
    )

    /**
     * 由UID搜索用户
     * @param searchUid
     * @param callBack
     */
    fun searchUser(searchUid: Int, callBack: HttpRequestCallBackKT<UserBasic>)

    /**
     * 邀请用户加入组
     * @param inviteUid
     * @param groupId
     * @param callBack
     */
    fun inviteUser(inviteUid: Int, groupId: Int, callBack: HttpRequestCallBackKT<String>)

    /**
     * 获取当前组的用户
     *
     * @param groupId
     * @param callBack
     */
    fun getGroupUserList(groupId: Int, callBack: HttpRequestCallBackKT<List<UserBasic>>)

    /**
     * 更新用户类型
     * @param groupId
     * @param targetUid
     * @param roleType
     * @param callBack
     */
    fun updateGroupUserRole(
        groupId: Int, targetUid: Int, roleType: Int,
        callBack: HttpRequestCallBackKT<Group>
    )

    /**
     * 由UID列表获取用户
     * @param uidList
     * @param callBack
     */
    fun getUserBasicsByUids(uidList: List<Int>, callBack: HttpRequestCallBackKT<List<UserBasic>>)

    /**
     * 更新用户昵称
     *
     * @param name
     */
    fun updateUserName(name: String, callBack: HttpRequestCallBackKT<AppUser>)

    /**
     * 更新用户头像
     *
     * @param head
     */
    fun updateUserHead(head: String, callBack: HttpRequestCallBackKT<AppUser>)

    /**
     * 更新用户信息
     *
     * @param canBeSearched
     */
    fun updateUser(canBeSearched: Int, callBack: HttpRequestCallBackKT<AppUser>)

    /**
     * 从组中移除用户
     * @param uid
     * @param groupId
     * @param callBack
     */
    fun removeUserFromGroup(
        uid: Int, groupId: Int,
        callBack: HttpRequestCallBackKT<Any>
    )

    /**
     * 退出一个组
     * @param groupId
     * @param callBack
     */
    fun leaveGroup(groupId: Int, callBack: HttpRequestCallBackKT<Any>)

    /**
     * 新建组
     * @param group
     * @param callBack
     */
    fun addGroup(group: Group, callBack: HttpRequestCallBackKT<Group>)

    /**
     * 更新组信息
     *
     * @param groupId
     * @param name
     * @param colorHex
     * @param permission
     * @param callBack
     */
    fun updateGroup(
        groupId: Int, name: String?, colorHex: String?,
        permission: Int?, callBack: HttpRequestCallBackKT<Group>
    )

    /**
     * 新建事件
     * @param event
     * @param callBack
     */
    fun addEvent(event: Event, callBack: HttpRequestCallBackKT<Event>)

    /**
     * 更新事件
     * @param event
     * @param callBack
     */
    fun updateEvent(event: Event, callBack: HttpRequestCallBackKT<Event>)

    /**
     * 删除事件
     * @param eventId
     * @param callBack
     */
    fun deleteEvent(eventId: Int, callBack: HttpRequestCallBackKT<Event>)

    /**
     * 更新事件评论
     * @param comment
     * @param callBack
     */
    fun updateEventComment(comment: EventComment, callBack: HttpRequestCallBackKT<EventComment>)

    /**
     * 获取事件评论列表
     * @param eventId
     * @param callBack
     */
    fun getEventCommentList(eventId: Int, callBack: HttpRequestCallBackKT<List<EventComment>>)

    /**
     * 更新事件评论类型
     * @param comment
     * @param callBack
     */
    fun updateEventCommentType(
        comment: EventComment,
        callBack: HttpRequestCallBackKT<EventComment>
    )

    /**
     * 删除事件评论
     * @param comment
     * @param callBack
     */
    fun deleteEventComment(comment: EventComment, callBack: HttpRequestCallBackKT<Any>)

    /**
     * 添加事件评论
     * @param comment
     * @param callBack
     */
    fun addEventComment(comment: EventComment, callBack: HttpRequestCallBackKT<EventComment>)
}
