/*
 * Wraps RxPermissions for one FragmentActivity to check a single runtime permission synchronously,
 * or to request it and report the user's answer through RequestPermissionsListener.
 */
package com.jaldedex.libmodule.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

class PermissionsUtils(activity: FragmentActivity) {
    private var rxPermissions: RxPermissions = RxPermissions(activity)

    interface RequestPermissionsListener {
        fun onRequestPermissionCallBack(isAgree: Boolean)
    }

    //检查是否有权限
    fun checkPermissions(mContext: Context, permission: String):Boolean {
        // The check is strictly greater than LOLLIPOP, so API 21 itself is also reported as granted.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {//高于API 21时检查运行时权限，否则视为已授权
            val mPermission =
                ActivityCompat.checkSelfPermission(
                    mContext,
                    permission
                )
            // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
            if (mPermission != PackageManager.PERMISSION_GRANTED) {
                false
            } else true
        }else{
            true
        }
    }

    //请求权限
    fun requestPermission(permission: String, callback: RequestPermissionsListener){
        // The returned subscription is not stored, so nothing here cancels a pending request.
        rxPermissions.request(permission)
            .subscribe {
                // The listener receives true only when the emitted value is true; any other
                // emission reports false.
                callback.onRequestPermissionCallBack(it == true)
            }
    }
}
