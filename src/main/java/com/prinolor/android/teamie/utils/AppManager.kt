/*
 * Holds app-wide state in a singleton: the logged-in user, the app config, the language and the
 * launch flags. The user and config are kept as Gson JSON in the "appCache" SharedPreferences
 * file. prepare must run at startup before these fields are read, since it loads both objects and
 * sets the launch flags; saveUser and saveAppConfig write changes back. The send methods post
 * empty MessageEvents through EventUtil so that other screens can refresh.
 */
package com.prinolor.android.teamie.utils

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.jaldedex.libmodule.event.EventUtil
import com.jaldedex.libmodule.event.MessageEvent
import com.jaldedex.libmodule.gson.GsonUtil
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.data.entity.AppConfig
import com.prinolor.android.teamie.data.entity.AppUser

object AppManager {
    const val appCache = "appCache"
    private const val userCache = "currentUser"
    var user: AppUser? = null
    var appConfig: AppConfig? = null

    var firstLaunch = false //App是否是第一次启动
    var firstLaunchThisVersion = false //App是否是当前版本第一次启动
    var groupInviteDialog: AlertDialog? = null

    var appLanguage = "en"

    var kLastVersion = "kLastVersion"
    var kAgreedWithPrivacy = "kAgreedWithPrivacy"
    var agreedWithPrivacy = false

    /**
     * With no stored version this is a first launch and both flags are set. A stored version
     * unlike the current one (for example "1.2" stored and "1.3" running) sets only
     * firstLaunchThisVersion. Both cases store the current version, so on the next run the flags
     * are not set again; they are never reset to false here.
     */
    fun prepare(context: Context) {
        appLanguage = context.getString(R.string.Language)

        val lastVersion = SPUtils.getInstance(appCache).getString(kLastVersion)
        agreedWithPrivacy = SPUtils.getInstance(appCache).getBoolean(kAgreedWithPrivacy)

        if (StringUtils.isEmpty(lastVersion)) {
            firstLaunch = true
            firstLaunchThisVersion = true
            SPUtils.getInstance(appCache).put(kLastVersion, AppUtils.getAppVersionName())
        } else if (!StringUtils.equals(lastVersion, AppUtils.getAppVersionName())) {
            firstLaunchThisVersion = true
            SPUtils.getInstance(appCache).put(kLastVersion, AppUtils.getAppVersionName())
        }

        // A missing or empty entry leaves user or appConfig unchanged, which is null unless it was
        // set earlier.
        val userJsonStr = SPUtils.getInstance(appCache).getString(userCache)
        if (!StringUtils.isEmpty(userJsonStr)) {
            user = GsonUtil.getInstance().gsonToObject(userJsonStr, AppUser::class.java)
        }
        val appConfigJsonStr = SPUtils.getInstance(appCache).getString("appConfig")
        if (!StringUtils.isEmpty(appConfigJsonStr)) {
            appConfig = GsonUtil.getInstance().gsonToObject(appConfigJsonStr, AppConfig::class.java)
        }
    }

    /**
     * Setting user to null and then calling this removes the stored entry, so the next prepare
     * starts with no user.
     */
    fun saveUser() {
        if (user == null) {
            SPUtils.getInstance(appCache).remove(userCache)
        } else {
            val jsonStr = GsonUtil.getInstance().objectToJson(user)
            SPUtils.getInstance(appCache).put(userCache, jsonStr)
        }
    }

    /**
     * Unlike saveUser there is no null branch here. The key "appConfig" is a literal and must
     * match the one read in prepare.
     */
    fun saveAppConfig() {
        val jsonStr = GsonUtil.getInstance().objectToJson(appConfig)
        SPUtils.getInstance(appCache).put("appConfig", jsonStr)
    }

    fun sendRefreshUserInfoMessage() {
        // Subscribers tell these messages apart only by their EventMessageType code.
        val msg = MessageEvent<Any>(EventMessageType.TYPE_REFRESH_USER_INFO)
        EventUtil.getInstance().sendMsg(msg)
    }

    fun sendRefreshDrawerGroupMessage() {
        val msg = MessageEvent<Any>(EventMessageType.TYPE_REFRESH_DRAWER_GROUP)
        EventUtil.getInstance().sendMsg(msg)
    }

    fun sendGroupInvitationMessage() {
        val msg = MessageEvent<Any>(EventMessageType.TYPE_GROUP_INVITE)
        EventUtil.getInstance().sendMsg(msg)
    }

    fun sendRefreshMonthEventMessage() {
        val msg = MessageEvent<Any>(EventMessageType.TYPE_REFRESH_EVENT)
        EventUtil.getInstance().sendMsg(msg)
    }

    fun sendAppUpgradeMessage() {
        val msg = MessageEvent<Any>(EventMessageType.TYPE_APP_UPGRADE)
        EventUtil.getInstance().sendMsg(msg)
    }
}
