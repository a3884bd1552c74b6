/*
 * Handles DownloadManager broadcasts: a finished download is opened with the package installer,
 * and a click on the download notification opens the system downloads list.
 */
package com.jaldedex.libmodule.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

class DownloadReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing extra yields -1, and installApk launches nothing when DownloadManager
            // returns no URI for the id.
            val apkDownloadId= intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val apkPath = ""
            installApk(context, apkDownloadId, apkPath)
        } else if (intent?.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            //点击通知栏时打开下载列表
            val viewDownloadIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(viewDownloadIntent)
        }
    }

    private fun installApk(mContext: Context?, downloadId: Long?, apkPath: String) {
        // With a null context the cast to the non-null DownloadManager type throws.
        val downloadManager = mContext?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val installApkIntent = Intent(Intent.ACTION_VIEW)
        val downloadFileUri = downloadId?.let { downloadManager.getUriForDownloadedFile(it) }
        if (downloadFileUri != null) {
            installApkIntent.setDataAndType(
                downloadFileUri,
                "application/vnd.android.package-archive"
            )
            // The read grant lets the installer open the content URI served by DownloadManager.
            installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            mContext.startActivity(installApkIntent)
        }
    }
}
