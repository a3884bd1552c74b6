package com.prinolor.android.teamie

import android.app.Activity
import android.app.Application
import com.blankj.utilcode.util.Utils

class TeamieApplication : Application() {

    // Activities from first to last started; the last one is in front.
    private val activityList: MutableList<Activity> = mutableListOf()

    val currentActivity: Activity?
        get() = activityList.lastOrNull()

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
    }

    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    /**
     * Finishes every activity it holds. The launch screen that the caller has just started is not
     * created yet, so it is not among them.
     */
    fun finishOtherActivities() {
        for (activity in activityList.toList()) {
            activity.finish()
        }
    }
}
