/*
 * Holds the compile-time string constants that the Retrofit service interface uses inside its
 * annotations: a domain key, a base URL, a share page URL and relative endpoint paths grouped into
 * common, user, schedule and group calls. Interface fields are implicitly public static final, and
 * every value here is a literal or a concatenation of literals, so they can appear as annotation
 * arguments such as @GET and @Headers.
 */
package com.prinolor.android.teamie.data.networking;

public interface NetworkConstants {

    /**
     * Each BaseApiService method sends this string as the value of its Domain-Name header; it is a
     * plain key, not a host name.
     */
    String TEAMIE_BASE = "TEAMIE_BASE";

    String BASE_URL = "http://www.appserver.example/";

    // Share URL
    String SHARE_URL = BASE_URL + "teamie/index.html";

    // *************** 通用接口 ***************
    String getAppConfig = "teamie/api/common/getAppConfig";  // 获取应用配置

    // *************** 用户相关 **************
    String getEmailCode = "teamie/api/user/getEmailCode";  // 获取邮箱验证码
    /**
     * Every path has no leading slash and starts with teamie/api/, so Retrofit resolves it
     * relative to the base URL its client is built with.
     */
    String loginViaAccount = "teamie/api/user/loginViaAccount";  // 账号登录
    String loginViaEmail = "teamie/api/user/loginViaEmail";  // 邮箱登录
    String registerViaAccount = "teamie/api/user/registerViaAccount";  // 账号注册
    String registerViaEmail = "teamie/api/user/registerViaEmail";  // 邮箱注册
    String connectAccount = "teamie/api/user/connectAccount";  // 关联账号
    String connectEmail = "teamie/api/user/connectEmail";  // 关联邮箱
    String updateUser = "teamie/api/user/updateUser";  // 修改用户信息
    String searchUserByUid = "teamie/api/user/searchUserByUid";  // 根据uid搜索用户
    /**
     * The constant name drops the ByUids suffix that the path carries; BaseApiService sends the
     * ids as repeated uids[] query parameters.
     */
    String getUserBasicInfo = "teamie/api/user/getUserBasicInfoByUids";  // 根据uid列表获取用户基本信息
    String getSyncInfo = "teamie/api/user/getSyncInfo";  // 获取同步信息
    // *************** 日程相关 **************
    String getEventsByVersionCode = "teamie/api/event/getEventsByVersionCode";  // 获取事件列表按groupIds+versionCodes
    String addEvent = "teamie/api/event/addEvent";  // 添加事件
    String updateEvent = "teamie/api/event/updateEvent";  // 修改事件
    String deleteEvent = "teamie/api/event/deleteEvent";  // 删除事件
    String addEventComment = "teamie/api/event/addEventComment";  // 添加事件评论
    String updateEventComment = "teamie/api/event/updateEventComment";  // 修改事件评论
    String updateEventCommentType = "teamie/api/event/updateEventCommentType";  // 修改评论类型
    String deleteEventComment = "teamie/api/event/deleteEventComment";  // 删除事件评论
    /**
     * BaseApiService.getEventCommentList requests this path by GET with a single eventId query
     * parameter.
     */
    String getEventCommentList = "teamie/api/event/gerCommentListByEventId";  // 根据事件ID获取评论
    // *************** 组群相关 **************
    String getGroupUserList = "teamie/api/group/getGroupUserList";  // 获取群用户
    String updateGroupUserRole = "teamie/api/group/updateGroupUserRole";  // 更改用户角色
    String removeUserFromGroup = "teamie/api/group/removeUserFromGroup";  // 从群组中删除用户
    String leaveGroup = "teamie/api/group/leaveGroup";  // 退出群组
    /**
     * Requested with only the token header and no query parameters.
     */
    String getInvitationsByUid = "teamie/api/group/getInvitationByUid";  // 获取群邀请
    String addGroup = "teamie/api/group/addGroup";  // 新建组群
    String updateGroup = "teamie/api/group/updateGroup";  // 更新组群
    String inviteUser = "teamie/api/group/inviteUser";  // 邀请用户加入群
    /**
     * Sent by POST with a body map and token header; BaseApiService types its payload as a String.
     */
    String optInvitation = "teamie/api/group/optInvitation";  // 操作群邀请


}
