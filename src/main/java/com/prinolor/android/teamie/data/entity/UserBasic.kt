/*
 * Minimal user record with nullable name and head, plus display-name and ID-label helpers.
 */
package com.prinolor.android.teamie.data.entity

import android.content.Context

import com.blankj.utilcode.util.StringUtils
import com.prinolor.android.teamie.R

data class UserBasic(
    val uid: Int,
    val name: String?,
    val head: String?
) {
    /**
     * A null or empty name falls back to the user string plus uid.
     */
    fun displayName(context: Context): String {
        return if (StringUtils.isEmpty(name))
            context.getString(R.string.user) + uid
        else name!!
    }

    fun idStr(): String {
        return "ID:$uid"
    }
}
