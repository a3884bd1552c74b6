/*
 * Uploads either a local file or an in-memory byte array to Qiniu storage and reports the outcome
 * through UploadFileListener. Each call builds a fresh Configuration with a connect timeout of 10
 * and a response timeout of 60, adding the shared zone only when it is set. It then creates a new
 * UploadManager, so no upload state is kept between calls apart from zone. The upload token is
 * read from AppManager.appConfig at call time. Every completion handler logs the response, turns
 * an OK reply's JSON into an UploadResult through GsonUtil for uploadSuccess, and calls uploadFail
 * for any other reply.
 */
package com.prinolor.android.teamie.utils

import com.blankj.utilcode.util.LogUtils
import com.jaldedex.libmodule.gson.GsonUtil
import com.qiniu.android.common.Zone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.prinolor.android.teamie.data.entity.results.UploadResult
import org.json.JSONObject
import java.util.UUID

/**
 * @desc：七牛上传工具类
 *
 */
object QiNiuManager {
    // Zone of both upload configurations below; null keeps the SDK's own, a set one is reached over http.
    var zone: Zone? = null

    /*支持上传文件和data*/
    fun uploadFile(
        isPath: Boolean,
        filePath: String,
        data: ByteArray,
        uploadFileListener: UploadFileListener
    ) {
        // 构造配置类：连接超时与响应超时
        val configuration = Configuration.Builder()
            .connectTimeout(10)
            .responseTimeout(60)
            .apply { zone?.let { zone(it).useHttps(false) } }
            .build()
        val uploadManager = UploadManager(configuration, 3)
        //调用 put 方法上传
        if (isPath)
            // isPath picks the source: true uploads the file at filePath and ignores data, false
            // uploads data and ignores filePath; both branches pass a null key.
            uploadManager.put(
                filePath, null,
                AppManager.appConfig?.qiniuToken,
                object : UpCompletionHandler {
                    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                        LogUtils.e("NBA", response)
                        // A null info throws NullPointerException here instead of reaching either
                        // listener method.
                        if (info != null) {
                            // isOK decides the outcome; on success the JSON body is converted to
                            // its string form and mapped onto UploadResult.
                            if (info.isOK) {
                                uploadFileListener.uploadSuccess(
                                    GsonUtil.getInstance()
                                        .gsonToObject(response.toString(), UploadResult::class.java)
                                )
                            } else {
                                uploadFileListener.uploadFail()
                            }
                        } else throw NullPointerException()
                    }
                }, null
            )
        else
            uploadManager.put(
                data, null,
                AppManager.appConfig?.qiniuToken,
                object : UpCompletionHandler {
                    // Same handling as the file branch, applied to the byte-array upload.
                    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                        LogUtils.e("NBA", response)
                        if (info != null) {
                            if (info.isOK) {
                                uploadFileListener.uploadSuccess(
                                    GsonUtil.getInstance()
                                        .gsonToObject(response.toString(), UploadResult::class.java)
                                )
                            } else {
                                uploadFileListener.uploadFail()
                            }
                        } else throw NullPointerException()
                    }
                }, null
            )
    }

    /**
     * Uploads a file under a generated key and reports through the same listener as the other
     * overload.
     */
    fun uploadFile(filePath: String, uploadFileListener: UploadFileListener) {
        // 构造配置类：连接超时与响应超时
        val configuration = Configuration.Builder()
            .connectTimeout(10)
            .responseTimeout(60)
            .apply { zone?.let { zone(it).useHttps(false) } }
            .build()
        val uploadManager = UploadManager(configuration, 3)
        // The key is the call time in milliseconds and a random UUID, e.g. "1234_<uuid>", so two
        // calls in the same millisecond still get different keys.
        val key = System.currentTimeMillis().toString() + "_" + UUID.randomUUID()
        //调用 put 方法上传
        uploadManager.put(
            filePath,
            key,
            AppManager.appConfig?.qiniuToken,
            object : UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                    LogUtils.e("NBA", response)
                    if (info != null) {
                        if (info.isOK) {
                            uploadFileListener.uploadSuccess(
                                GsonUtil.getInstance()
                                    .gsonToObject(response.toString(), UploadResult::class.java)
                            )
                        } else {
                            // Any non-OK reply, whatever its status, only reaches uploadFail, so
                            // the listener gets no error details.
                            uploadFileListener.uploadFail()
                        }
                    } else throw NullPointerException()
                }
            },
            null
        )
    }

    /**
     * Callback for the upload methods above; for each finished upload with non-null info, exactly
     * one of these is called.
     */
    interface UploadFileListener {
        fun uploadSuccess(uploadResult: UploadResult?)
        fun uploadFail()
    }
}
