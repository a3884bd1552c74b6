/*
 * Holds one comment on an event, keeping its images both as a JSON string (images) and as a list
 * (imageArray). prepare() fills the list from the string after loading. prepareImages() writes the
 * list back into the string. params() builds the request map, sending 0 or "" for null fields.
 * Edits to imageArray reach params() only after prepareImages() has run.
 */
package com.prinolor.android.teamie.data.entity

import com.google.gson.reflect.TypeToken
import com.jaldedex.libmodule.gson.GsonUtil

import java.io.Serializable
import java.util.Date

/**
 * 日程评论信息
 */
data class EventComment(var commentId: Int?,
                        var eventId: Int?,
                        var parentId: Int?,
                        var uid: Int?,
                        var content: String?,
                        var urls: String?,
                        var images: String?,
                        var coordinate: String?,
                        var createTime: Date?,
                        var updateTime: Date?,
                        var type: Int = COMMENT_TYPE_NORMAL,
                        var imageArray: MutableList<Any>?) : Serializable {

    companion object {
        /** 普通评论 **/
        const val COMMENT_TYPE_NORMAL = 0
        /** 置顶评论 **/
        const val COMMENT_TYPE_STICKY = 1
        /** 回复评论 **/
        const val COMMENT_TYPE_SUB = 2
    }

    fun prepare() {
        // The JSON is parsed only when the list is null. An existing list, even an empty one, is
        // kept and images is not read again.
        if (imageArray == null) {
            imageArray = mutableListOf()
            if (this.images == null) this.images = ""
            val imgsFromJson: List<String> = GsonUtil.getInstance().jsonToList<String>(this.images, object : TypeToken<List<String>>() {}.type)
            imageArray!!.addAll(imgsFromJson)
        }

    }

    fun prepareImages() {
        if (imageArray == null) {
            imageArray = mutableListOf()
        }
        // Serializes the whole list, replacing any earlier images string. If the result is null it
        // falls back to "".
        this.images = GsonUtil.getInstance().objectToJson(imageArray)
        if (images == null) images = ""
    }

    fun params(): MutableMap<String, Any> = linkedMapOf<String, Any>().apply {
        put("commentId", commentId ?: 0)
        put("eventId", eventId ?: 0)
        put("parentId", parentId ?: 0)
        put("uid", uid ?: 0)
        put("content", content ?: "")
        put("images", images ?: "")
        put("coordinate", coordinate ?: "")
        // type is always sent and defaults to COMMENT_TYPE_NORMAL. urls, createTime and updateTime
        // are left out of the map.
        put("type", type)
    }
}
