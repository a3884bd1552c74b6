/*
 * Keeps the signed-in user's groups and calendar events in step with the server, and caches basic
 * user info. fetchIfCould asks for a SyncInfo by the user's versionCode. handleSyncInfo copies
 * user fields and the server group list into userGroupsFromServer.
 * contrastCurrentUserGroupEventsWithVersionCode then merges that list into AppManager.user,
 * queuing lagging groups in pendingSyncGroupEventInfoMap, and startSyncGroupEvent fetches their
 * events for handleSyncEvents to write to the database. The synchronizing flag spans that whole
 * chain so rounds do not overlap, and the one-minute countDownTimer keeps calling fetchIfCould.
 * Login, logout and repair reset this shared state; the handle*Event methods apply single changes
 * when versions are contiguous.
 */
package com.prinolor.android.teamie.utils

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.reflect.TypeToken
import com.jaldedex.libmodule.gson.GsonUtil
import com.jaldedex.libmodule.http.RetrofitUtils
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.prinolor.android.teamie.data.db.DBManager
import com.prinolor.android.teamie.data.entity.AppConfig
import com.prinolor.android.teamie.data.entity.AppUser
import com.prinolor.android.teamie.data.entity.Event
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.SyncInfo
import com.prinolor.android.teamie.data.entity.User
import com.prinolor.android.teamie.data.entity.UserBasic
import com.prinolor.android.teamie.data.networking.NetworkManager
import com.prinolor.android.teamie.ui.views.CustomCountDownTimer

object DataSyncManager {
    /**
     * Latest server response; login, logout and repair set it back to null, and handleSyncInfo
     * treats null as nothing to apply.
     */
    var syncInfo: SyncInfo? = null
    /**
     * Cache of basic user info keyed by uid, filled only by loadUserBasicInfoWithUids.
     */
    var users: MutableMap<Int, UserBasic> = mutableMapOf()
    /**
     * A miss returns a placeholder carrying only the uid and does not store it, so a later load
     * still requests that uid.
     */
    fun userWithUid(uid: Int): UserBasic {
        return users[uid] ?: UserBasic(uid, null, null)
    }

    /**
     *  加载本地不存在的用户信息
     */
    fun loadUserBasicInfoWithUids(uids: List<Int>, completion: () -> Unit) {
        // Starts from a copy and drops each cached uid; because the loop visits every occurrence,
        // cached duplicates all go, e.g. uids [3,5,3] with 3 cached leaves [5], while an uncached
        // duplicate is requested twice.
        val needLoadUids: MutableList<Int> = uids.toMutableList()
        for (uid in uids) {
            if (users.containsKey(uid)) {
                needLoadUids.remove(uid)
            }
        }
        if (needLoadUids.size > 0) {
            // completion runs once on success, on failure and when nothing needs loading, so
            // callers can always continue from it; a failure leaves the cache as it was.
            NetworkManager.getUserBasicsByUids(needLoadUids, object : HttpRequestCallBackKT<List<UserBasic>?> {
                override fun onSuccess(data: List<UserBasic>?) {
                    LogUtils.d("获取用户信息成功 ")
                    for (user in data!!) {
                        // A returned user replaces any entry with the same uid.
                        users[user.uid] = user
                    }
                    completion.invoke()
                }

                override fun onFail(e: APiExceptionKT) {
                    LogUtils.d("获取用户信息失败 " + e.msg)
                    completion.invoke()
                }
            })
        } else {
            completion.invoke()
        }
    }


    /**
     *  检测并获取 app 配置
     */
    fun getAppConfigIfNeeded() {
        // Requests the config for the running version name; success with null data does nothing
        // and schedules no retry.
        NetworkManager.getAppConfig(AppUtils.getAppVersionName(), object : HttpRequestCallBackKT<AppConfig?> {
            override fun onSuccess(data: AppConfig?) {
                data?.let { appConfig ->
                    LogUtils.d("配置信息获取成功 ")
                    // The token is decrypted before the config is stored, so AppManager.appConfig
                    // holds the decrypted value from here on.
                    appConfig.qiniuToken = AESCipher.aesDecryptString(appConfig.qiniuToken)
                    AppManager.appConfig = appConfig
                    AppManager.saveAppConfig()
                    // 检测版本更新
                    handleUpdateInfo()
                }
            }

            override fun onFail(e: APiExceptionKT) {
                LogUtils.d("配置信息获取失败 " + e.msg)
                // Retry loop: when the 5-second timer finishes it calls this method again, so
                // failures repeat every 5 seconds until a request succeeds.
                object : CustomCountDownTimer(5 * 1000, 1 * 1000) {
                    override fun onFinish() {
                        super.onFinish()
                        getAppConfigIfNeeded()
                    }
                }.start()
            }
        })
    }

    /**
     *  检测并处理版本更新
     */
    fun handleUpdateInfo() {
        // Acts only when a config is stored and its update field is non-empty; the upgrade message
        // is sent when the 5-second timer finishes.
        AppManager.appConfig?.let { appConfig ->
            if (!StringUtils.isEmpty(appConfig.update)) {
                // 5S 后执行
                object : CustomCountDownTimer(5 * 1000, 1 * 1000) {
                    override fun onFinish() {
                        super.onFinish()
                        LogUtils.d("提醒更新（强制）")
                        AppManager.sendAppUpgradeMessage()
                    }
                }.start()
            }
        }
    }

    /**
     *  处理登录逻辑
     */
    fun handleUserLogin(result: Map<*, *>) {
        // 解析数据
        val user: AppUser = GsonUtil.getInstance().gsonToObject(GsonUtil.getInstance().objectToJson(result["user"]), AppUser::class.java)
        // The "user" and "groups" entries of the login result are round-tripped through JSON to
        // turn them into typed objects.
        AppManager.user = user
        val groups: List<Group> = GsonUtil.getInstance().jsonToList(GsonUtil.getInstance().objectToJson(result["groups"]), object : TypeToken<List<Group>>() {
        }.type)
        // 保存用户信息
        userGroupsFromServer.clear()
        // The server group is kept unchanged in userGroupsFromServer while the local copy gets
        // version 0, so the contrast below sees local 0 below the server value and queues every
        // group; e.g. server version 12 gives pending[id] = 0, fetching all events.
        for (group in groups) {
            userGroupsFromServer.add(group)
            // 本地副本的事件版本号置 0，以便随后同步全部事件
            val copyGroup: Group = group.copy(eventVersionCode = 0)
            AppManager.user!!.groupMap[copyGroup.groupId] = copyGroup
            AppManager.user!!.groupIdList.add(copyGroup.groupId)
            AppManager.user!!.currentGroupIdSet.add(copyGroup.groupId)
        }
        // Cleared so that state from an earlier session cannot block the fetch below.
        syncInfo = null
        synchronizing = false
        AppManager.saveUser()

        // 构建事件
        contrastCurrentUserGroupEventsWithVersionCode()
        // 立即同步数据
        fetchIfCould()
    }

    /**
     *  处理登出事件
     */
    fun handleLogout() {
        // 关闭同步定时器
        countDownTimer.cancel()
        // 终止并停止所有对服务器的请求并不再接收请求的回调
        RetrofitUtils.getInstance().cancelAllRequest()
        // 关闭同步
        synchronizing = false
        // 关闭用户信息
        AppManager.user = null
        AppManager.saveUser()
        // 清理日历事件
        CalendarEventsManager.yearMonth_day_dayEvents_map.clear()
        CalendarEventsManager.eventId_event_map.clear()
        // Events are cleared from both the in-memory calendar maps and the database.
        DBManager.deleteAllEvents()
        // 清理用户群组数据
        userGroupsFromServer.clear()
        syncInfo = null
        pendingSyncGroupEventInfoMap.clear()
    }

    /**
     * 数据修复
     */
    fun repairData() {
        // 关闭同步定时器
        countDownTimer.cancel()
        // 终止并停止所有对服务器的请求并不再接收请求的回调
        RetrofitUtils.getInstance().cancelAllRequest()
        // 关闭同步
        synchronizing = false
        // 重置用户信息
        AppManager.user!!.groupIdList.clear()
        AppManager.user!!.groupMap.clear()
        AppManager.user!!.currentGroupIdSet.clear()
        AppManager.saveUser()
        // 清理日历事件
        CalendarEventsManager.yearMonth_day_dayEvents_map.clear()
        CalendarEventsManager.eventId_event_map.clear()
        DBManager.deleteAllEvents()
        // 清理用户群组数据
        userGroupsFromServer.clear()
        syncInfo = null
        pendingSyncGroupEventInfoMap.clear()
        // 重新构建信息
        AppManager.sendRefreshDrawerGroupMessage()
        AppManager.sendRefreshMonthEventMessage()
        // Starts a new round at once; synchronizing was set to false above, so fetchIfCould is not
        // blocked by an earlier round.
        fetchIfCould()
    }

    /**
     * While true, fetchIfCould skips the request and only arms the timer.
     */
    var appIsBackground: Boolean = false
    /**
     * Nullable, but every check uses == true, so null counts as idle; it stays true from a round's
     * start until whichever path ends it.
     */
    var synchronizing: Boolean? = false
    /**
     * One-minute timer whose finish calls fetchIfCould, which starts it again, forming the polling
     * loop.
     */
    private val countDownTimer = object : CustomCountDownTimer(1 * 60 * 1000, 1 * 1000) {
        override fun onFinish() {
            super.onFinish()
            fetchIfCould()
        }
    }

    // App 启动定时获取
    fun startSync() {
        fetchIfCould()
    }

    /**
     *  尝试获取最新的服务器数据
     */
    fun fetchIfCould() {
        // A busy or backgrounded app skips this round but still arms the timer, so polling
        // continues.
        if (synchronizing == true || appIsBackground) {
            countDownTimer.start()
            return
        }
        LogUtils.d("同步数据中...")
        synchronizing = true
        // Needs a signed-in user; the stored versionCode tells the server which user data this
        // client already has.
        NetworkManager.getSyncInfo(AppManager.user!!.versionCode, object : HttpRequestCallBackKT<SyncInfo?> {
            override fun onSuccess(data: SyncInfo?) {
                LogUtils.d("同步数据成功")
                syncInfo = data
                handleSyncInfo()
            }

            override fun onFail(e: APiExceptionKT) {
                LogUtils.d("同步数据失败 " + e.msg)
                // Only the flag is reset here; the timer armed below drives the next attempt.
                synchronizing = false
            }
        })
        // Armed as soon as the request is sent, not when it completes, so the next poll comes
        // about a minute after this one started.
        countDownTimer.start()
    }

    /**
     *  处理同步信息
     */
    private fun handleSyncInfo() {
        // A success carrying no data ends the round here.
        if (syncInfo == null) {
            synchronizing = false
            return
        }
        // 更新当前用户信息
        if (syncInfo!!.user != null) {
            LogUtils.d("用户信息数据有更新")
            val user: User = syncInfo!!.user!!
            AppManager.user!!.name = user.name
            AppManager.user!!.head = user.head
            AppManager.user!!.email = user.email
            AppManager.user!!.account = user.account
            AppManager.user!!.canBeSearched = user.canBeSearched
            // versionCode is copied along with the profile, so the next getSyncInfo sends the
            // newer value.
            AppManager.user!!.versionCode = user.versionCode
            AppManager.saveUser()
            // 发送更新用户信息广播
            AppManager.sendRefreshUserInfoMessage()
        }
        // 更新用户群组信息
        userGroupsFromServer.clear()
        userGroupsFromServer.addAll(syncInfo!!.groupList)

        // 检测是否群组有更新
        contrastCurrentUserGroupEventsWithVersionCode()
        //是否有未接受的群组邀请
        if (syncInfo!!.hasPendingInvitation == 1) {
            AppManager.sendGroupInvitationMessage()
        }
    }

    /**
     * Latest server group list; handleSyncEvents reads each group's target event version from it.
     */
    var userGroupsFromServer: MutableList<Group> = mutableListOf()
    /**
     * Maps groupId to the local event version that events are fetched from; emptied in
     * handleSyncEvents, on logout and on repair.
     */
    private var pendingSyncGroupEventInfoMap: MutableMap<Int, Int> = mutableMapOf()
    /**
     * Server groups win: members, count and permission are always overwritten, and name or color
     * differences set the result. Unmatched server groups are added, and local groups the server
     * omits are deleted along with their events. Member and permission changes alone return false.
     * Neither caller uses the result.
     */
    private fun contrastCurrentUserGroupEventsWithVersionCode(): Boolean {
        LogUtils.d("对比用户群组数据")
        // 是否有群组变化
        var hasGroupChange = false
        // 当前用户群组 id 列表
        val currentUserGroupIds: MutableList<Int> = mutableListOf()
        // A working copy: matched ids are removed below, so the ids left over are the groups the
        // server no longer lists; e.g. local [1,2,3] and server [2,3,4] adds 4 and removes 1.
        currentUserGroupIds.addAll(AppManager.user!!.groupIdList)
        for (serverGroup in userGroupsFromServer) {
            var matchedGroup: Group? = null
            for (groupId in currentUserGroupIds) {
                val localGroup: Group? = AppManager.user!!.groupMap[groupId]
                // An id in groupIdList without a map entry never matches; the guard below then
                // skips its server group, and the id is removed as a leftover.
                if (localGroup != null && localGroup.groupId == serverGroup.groupId) {
                    matchedGroup = localGroup
                    // 以服务器为准
                    localGroup.memberIdList = serverGroup.memberIdList
                    localGroup.reloadManagerSet()
                    localGroup.userCount = serverGroup.userCount
                    localGroup.permission = serverGroup.permission
                    // 名字
                    if (localGroup.name != serverGroup.name) {
                        hasGroupChange = true
                        LogUtils.d("群组名字变化 " + localGroup.name + "->" + serverGroup.name)
                        localGroup.name = serverGroup.name
                    }
                    // 默认颜色
                    if (localGroup.colorHex != serverGroup.colorHex) {
                        hasGroupChange = true
                        LogUtils.d("群组颜色变化 " + localGroup.colorHex + "->" + serverGroup.colorHex)
                        localGroup.colorHex = serverGroup.colorHex
                    }
                    // 自定义颜色
                    if (!localGroup.customizedColorHex.equals(serverGroup.customizedColorHex)) {
                        hasGroupChange = true
                        LogUtils.d("群组自定义颜色变化 " + localGroup.customizedColorHex + "->" + serverGroup.customizedColorHex)
                        localGroup.customizedColorHex = serverGroup.customizedColorHex
                    }
                    // 版本号
                    if (localGroup.eventVersionCode < serverGroup.eventVersionCode) {
                        LogUtils.d("需要更新的群组 " + localGroup.name + "->" + localGroup.eventVersionCode)
                        pendingSyncGroupEventInfoMap[groupId] = localGroup.eventVersionCode
                    }
                    break
                }
            }
            if (matchedGroup != null) {
                currentUserGroupIds.remove(matchedGroup.groupId)
            } else {
                // 新增群组（防护）
                if (!AppManager.user!!.groupIdList.contains(serverGroup.groupId)) {
                    hasGroupChange = true
                    val newGroup: Group = serverGroup.copy()
                    LogUtils.d("需要新增的群组 " + serverGroup.name + "->" + newGroup.eventVersionCode)
                    // A new group starts at version 0 so that all of its events are fetched.
                    newGroup.eventVersionCode = 0
                    // The new group is made visible only when the user currently shows every
                    // group.
                    if (AppManager.user!!.currentGroupsContainsAllGroups()) {
                        // 默认显示
                        AppManager.user!!.currentGroupIdSet.add(newGroup.groupId)
                    }
                    // 插入用户群组列表
                    AppManager.user!!.groupIdList.add(newGroup.groupId)
                    AppManager.user!!.groupMap[newGroup.groupId] = newGroup
                    // 刷新本地群组
                    pendingSyncGroupEventInfoMap[newGroup.groupId] = newGroup.eventVersionCode
                }
            }
        }
        // 本地群组，被删除
        for (groupId in currentUserGroupIds) {
            hasGroupChange = true
            val group: Group? = AppManager.user!!.groupMap[groupId]
            LogUtils.d("需要本地清空的群组 " + group?.name + "->" + group?.eventVersionCode)
            // 本地清空群组
            AppManager.user!!.groupIdList.remove(groupId)
            AppManager.user!!.groupMap.remove(groupId)
            AppManager.user!!.currentGroupIdSet.remove(groupId)
            // 数据库清理
            DBManager.deleteAllEventsOfGroupId(groupId)
        }

        // 群组信息发生变化
        if (hasGroupChange) {
            LogUtils.d("用户群组信息发生了变化")
            // 刷新月视图事件
            AppManager.sendRefreshMonthEventMessage()
        }
        // 刷新侧边栏群组
        AppManager.sendRefreshDrawerGroupMessage()
        // 保存当前用户修改
        AppManager.saveUser()
        // 对比事件版本号，进行事件同步
        startSyncGroupEvent()
        return hasGroupChange
    }

    /**
     *  处理群组事件数据
     */
    private fun startSyncGroupEvent() {
        if (!pendingSyncGroupEventInfoMap.isEmpty()) {
            LogUtils.d("开始同步群组事件")
            // Both lists are filled in one pass over the map, so index i of groupIds pairs with
            // index i of eventVersionCodes.
            val groupIds: MutableList<Int> = mutableListOf()
            val eventVersionCodes: MutableList<Int> = mutableListOf()
            for (entry in pendingSyncGroupEventInfoMap.entries) {
                groupIds.add(entry.key)
                eventVersionCodes.add(entry.value)
            }
            // Set before the request and cleared in both callbacks, so a round that reaches here
            // ends only when events arrive or fail.
            synchronizing = true
            NetworkManager.getEventsByVersionCode(groupIds, eventVersionCodes, object : HttpRequestCallBackKT<List<Event>?> {
                override fun onSuccess(data: List<Event>?) {
                    LogUtils.d("同步事件成功")
                    // Events are applied before the flag clears, so a poll cannot start a new
                    // round in the middle of the write.
                    handleSyncEvents(data)
                    synchronizing = false
                }

                override fun onFail(e: APiExceptionKT) {
                    LogUtils.d("同步事件失败" + e.msg)
                    synchronizing = false
                }
            })

        } else {
            LogUtils.d("暂无群组事件需要更新")
            synchronizing = false
        }
    }

    /**
     * 处理增量同步得到的事件
     */
    fun handleSyncEvents(eventList: List<Event>?) {
        // 刷新群组版本号
        for (entry in pendingSyncGroupEventInfoMap.entries) {
            val groupId = entry.key
            for (group in userGroupsFromServer) {
                if (groupId == group.groupId) {
                    val localGroup: Group? = AppManager.user!!.groupMap[groupId]
                    if (localGroup != null) {
                        localGroup.eventVersionCode = group.eventVersionCode
                    }
                }
            }
        }
        // Emptied so the next contrast queues only newly lagging groups.
        pendingSyncGroupEventInfoMap.clear()

        if (eventList == null || eventList.isEmpty()) {
            AppManager.saveUser()
            LogUtils.d("事件无改动信息")
            return
        }
        // 操作数据库
        val adds: MutableList<Event> = mutableListOf()
        val updates: MutableList<Event> = mutableListOf()
        val deletes: MutableList<Event> = mutableListOf()
        val relate: MutableList<Event> = mutableListOf()
        for (event in eventList) {
            event.prepare()
            // 状态 1 为删除，其余为增/改
            if (event.status != null && event.status == 1) {
                LogUtils.d("需要删除事件" + event.eventId)
                deletes.add(event)
            } else {
                relate.add(event)
            }
        }

        if (relate.size > 0) {
            // One database lookup finds which ids already exist; existing ids become updates and
            // the rest become adds.
            val existIds: List<Int> = DBManager.findEventIdsExistWithEvents(relate)
            for (event in relate) {
                if (existIds.contains(event.eventId)) {
                    LogUtils.d("需要更新事件" + event.eventId)
                    updates.add(event)
                } else {
                    LogUtils.d("需要新增事件" + event.eventId)
                    adds.add(event)
                }
            }
        }

        // 批量合并数据库 CRUD
        if (adds.size > 0 || updates.size > 0 || deletes.size > 0) {
            // All three lists go to the database in a single batch call, which is skipped when all
            // are empty.
            DBManager.batchHandleCRUD(adds, updates, deletes)
        }
        AppManager.saveUser()
        // 刷新月视图事件
        AppManager.sendRefreshMonthEventMessage()
    }

    /**
     * 处理手动增加事件
     */
    fun handleAddEvent(event: Event) {
        // Applies a single change when its versionCode is at most one above the group's; e.g.
        // group 7 with event 8 is applied and the group becomes 8, while event 10 is a gap of 3
        // and triggers a full sync instead. An unknown group is ignored.
        val group: Group? = AppManager.user!!.groupWithId(event.groupId!!)
        if (group != null) {
            // 检测版本号
            if (event.versionCode!! - group.eventVersionCode > 1) {
                // 开始同步
                fetchIfCould()
            } else {
                group.eventVersionCode = event.versionCode
                AppManager.saveUser()
                DBManager.insertEvent(event)
                // The month view is refreshed only when the event's group is currently shown.
                if (AppManager.user!!.currentGroupIdSet.contains(event.groupId!!)) {
                    AppManager.sendRefreshMonthEventMessage()
                }
            }
        }
    }

    /**
     * 处理手动更新事件
     */
    fun handleUpdateEvent(event: Event) {
        // Same version rule as handleAddEvent, but the event is updated in the database.
        val group: Group? = AppManager.user!!.groupWithId(event.groupId!!)
        if (group != null) {
            // 检测版本号
            if (event.versionCode!! - group.eventVersionCode > 1) {
                // 开始同步
                fetchIfCould()
            } else {
                group.eventVersionCode = event.versionCode
                AppManager.saveUser()
                DBManager.updateEvent(event)
                if (AppManager.user!!.currentGroupIdSet.contains(event.groupId!!)) {
                    AppManager.sendRefreshMonthEventMessage()
                }
            }
        }
    }

    /**
     * 处理手动删除事件
     */
    fun handleDeleteEvent(event: Event) {
        // Same version rule as handleAddEvent, but the event is deleted from the database.
        val group: Group? = AppManager.user!!.groupWithId(event.groupId!!)
        if (group != null) {
            // 检测版本号
            if (event.versionCode!! - group.eventVersionCode > 1) {
                // 开始同步
                fetchIfCould()
            } else {
                group.eventVersionCode = event.versionCode
                AppManager.saveUser()
                DBManager.deleteEvent(event)
                if (AppManager.user!!.currentGroupIdSet.contains(event.groupId!!)) {
                    AppManager.sendRefreshMonthEventMessage()
                }
            }
        }
    }
}
