/*
 * Holds a user's profile fields and derives display text from them: a fallback name, an ID label
 * and registration status.
 */
package com.prinolor.android.teamie.data.entity

import android.content.Context

import com.blankj.utilcode.util.StringUtils
import com.prinolor.android.teamie.R

data class User(
    val uid: Int,
    val uuid: String,
    val name: String,
    val head: String,
    val email: String,
    val account: String,
    val canBeSearched: Int,
    val versionCode: Int
) {
    fun displayName(context: Context): String {
        return if (StringUtils.isEmpty(name))
            context.getString(R.string.user) + uid
        else name
    }

    fun idStr(): String {
        return "ID:$uid"
    }

    /**
     * Registered means an email or an account is set; a name alone does not count.
     */
    fun registered(): Boolean {
        return !StringUtils.isEmpty(email) || !StringUtils.isEmpty(account)
    }
}
